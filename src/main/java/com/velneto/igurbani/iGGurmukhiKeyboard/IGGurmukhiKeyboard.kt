/*
 * Builds an on-screen Gurmukhi keyboard as a view of five rows of buttons, and reports each tapped
 * key's label as a string to a registered listener. The constructor measures the display and
 * derives key and row sizes from it. It builds four letter rows from forty labels in groups of
 * ten, then stacks them above a bottom row of wider function keys using relative-layout rules.
 * Every key shares one click handler: the "123" key is handled locally by relabeling the letter
 * rows from a second label set, while any other key's text goes to the listener. The isAlt flag
 * records which label set is currently shown.
 */
package com.velneto.igurbani.iGGurmukhiKeyboard

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.velneto.igurbani.R

class IGGurmukhiKeyboard constructor(context: Context) : RelativeLayout(context) {
    // Keyboard Labels
    private val kAltLabel = "123"

    var gurmukhiKeyboardKeyPressListener: OnKeyboardKeyPressListener? = null
    private var keyboardHeight: Int = 0
    var isAlt = false

    /**
     * Forty labels, split in order into four rows of ten. The empty strings produce blank keys,
     * and the last entry must equal kBackSpaceLabel so that key gets the dark style. Upper- and
     * lowercase letters are separate keys.
     */
    private val kChar = arrayOf("a", "A", "e", "s", "h", "q", "Q", "d", "D", "n", "k", "K",
            "g", "G", "|", "p", "P", "b", "B", "m", "c", "C", "j", "J", "\\", "X", "r", "l",
            "v", "V", "t", "T", "f", "F", "x", "", "", "", "", "\u21d0")

    /**
     * Thirty-five labels, shown in place of the first thirty-five entries of kChar while the
     * alternate set is active. Some labels are several characters long and are passed to the
     * listener as whole strings.
     */
    private val kCharAlt = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "_y", "_Y",
            "i", "I", "w", "W", "*u", "*U", "_N", "_M", "*R", "_`", "_~", "_o", "_O", "*H", "\u0086",
            "*\u02dc", "^", "\u00b4", "\u00cd", "\u00cf", "\u00e7", "*", "E")


    /**
     * Pixel sizes are converted from dp in property initializers, which run before init because
     * they are declared above it, and init reads them for every key.
     */
    private val kTopMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            4f, resources.displayMetrics).toInt()
    private val kBottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            4f, resources.displayMetrics).toInt()
    private val firstRowMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            2f, resources.displayMetrics).toInt()
    private val kGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            4f, resources.displayMetrics).toInt()
    private val kBackGroundColor = "#262626"

    private val keysRowHeight: Int
    private val keyWidth: Int
    private val keyHeight: Int

    private val kFont = Typeface.createFromAsset(context.assets, "fonts/GURAKH_H.otf")//Gurakh_H

    /**
     * Clicks are dropped entirely while no listener is set, including the 123 toggle. The toggle
     * is recognised only by its current label text.
     */
    private val onClickListener = View.OnClickListener { view ->
        val button = view as Button
        if (gurmukhiKeyboardKeyPressListener != null) {
            if (button.text.toString().compareTo(kAltLabel) == 0) {
                altButtonPressed()
            } else {
                gurmukhiKeyboardKeyPressListener?.onKeyPress(button.text.toString())
            }
        }
    }

    private val screenWidth: Int
    private val screenHeight: Int

    init {

        val metrics = context.resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels

        // Height is fixed at construction as a share of screen height; for example, a 1920 px tall
        // portrait screen gives 0.375 × 1920 = 720 px.
        keyboardHeight = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            (screenHeight * 0.425).toInt()
        } else {
            (screenHeight * 0.375).toInt()
        }

        // Worked numbers: with keyboardHeight 720 and 10 px margins, rows are 144 - 8 = 136 px and
        // keys 136 - 10 - 10 = 116 px tall. A 1080 px wide screen with a 10 px gap gives keys 108
        // - 10 = 98 px wide.
        keysRowHeight = keyboardHeight / 5 - 4 * kBottomMargin / 5
        keyWidth = screenWidth / 10 - kGap
        keyHeight = keysRowHeight - kTopMargin - kBottomMargin

        // The end index of copyOfRange is exclusive, so these calls take indices 0–9, 10–19, 20–29
        // and 30–39, and need kChar to hold at least forty labels.
        val firstRowKeysString = kChar.copyOfRange(0, 10)
        val secondRowKeysString = kChar.copyOfRange(10, 20)
        val thirdRowKeysString = kChar.copyOfRange(20, 30)
        val fourthRowKeysString = kChar.copyOfRange(30, 40)

        // Row numbers become the frame ids that the BELOW rules refer to, so each must be distinct
        // within this view.
        val firstRowKey = createRowOfKeys(firstRowKeysString, 1)
        val secondRowKey = createRowOfKeys(secondRowKeysString, 2)
        val thirdRowKey = createRowOfKeys(thirdRowKeysString, 3)
        val fourthRowKey = createRowOfKeys(fourthRowKeysString, 4)
        val lastRowOfKeys = createLastRowofKeys()

        // addView comes before the cast because RelativeLayout replaces the row's FrameLayout
        // params with RelativeLayout.LayoutParams when the child is added.
        this.addView(firstRowKey)
        var layoutParams = firstRowKey.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(ALIGN_PARENT_TOP)
        firstRowKey.layoutParams = layoutParams
        firstRowKey.setPaddingRelative(0, 0, 0, kBottomMargin)

        this.addView(secondRowKey)
        layoutParams = secondRowKey.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(BELOW, firstRowKey.id)
        secondRowKey.layoutParams = layoutParams
        secondRowKey.setPaddingRelative(0, 0, 0, kBottomMargin)

        this.addView(thirdRowKey)
        layoutParams = thirdRowKey.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(BELOW, secondRowKey.id)
        thirdRowKey.layoutParams = layoutParams
        thirdRowKey.setPaddingRelative(0, 0, 0, kBottomMargin)

        this.addView(fourthRowKey)
        layoutParams = fourthRowKey.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(BELOW, thirdRowKey.id)
        fourthRowKey.layoutParams = layoutParams
        fourthRowKey.setPaddingRelative(0, 0, 0, kBottomMargin)

        this.addView(lastRowOfKeys)
        layoutParams = lastRowOfKeys.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(BELOW, fourthRowKey.id)
        lastRowOfKeys.layoutParams = layoutParams
    }

    /**
     * Same effect as assigning gurmukhiKeyboardKeyPressListener directly.
     */
    fun setKeyboardKeyPressListener(eventListener: IGGurmukhiKeyboard.OnKeyboardKeyPressListener) {
        this.gurmukhiKeyboardKeyPressListener = eventListener
    }

    interface OnKeyboardKeyPressListener {
        fun onKeyPress(keyText: String)
    }

    /**
     * Each key starts at keyWidth × keyHeight, with kTopMargin above, kGap to the right and
     * kBottomMargin below. Callers override the size or margins afterwards for edge keys and wide
     * keys.
     */
    private fun createKey(KeyLabel: String): Button {
        val keyButton = Button(context)
        var layoutParams = LinearLayout.LayoutParams(this.keyWidth, this.keyHeight)
        layoutParams.setMargins(0, this.kTopMargin, this.kGap, this.kBottomMargin)
        keyButton.layoutParams = layoutParams
        keyButton.text = KeyLabel
        keyButton.textSize = 20f
        keyButton.includeFontPadding = false
        keyButton.setTextColor(Color.WHITE)
        keyButton.setBackgroundResource(R.drawable.gurmukhi_keyboard_key)
        keyButton.typeface = kFont

        // Removing the transformation method keeps labels from being case-transformed, which
        // matters because "a" and "A" are different keys.
        keyButton.transformationMethod = null
        keyButton.setOnClickListener(onClickListener)
        keyButton.id = 0

        if (KeyLabel.compareTo(kBackSpaceLabel) == 0) {
            keyButton.setBackgroundResource(R.drawable.gurmukhi_keyboard_key_dark)
        }
        return keyButton
    }

    private fun createKeys(KeyLabels: Array<String>): ArrayList<Button> {
        val keys = ArrayList<Button>()
        for (KeyLabel in KeyLabels) {
            val key = this.createKey(KeyLabel)
            keys.add(key)
        }
        return keys
    }

    /**
     * Wraps a horizontal LinearLayout of keys in a FrameLayout. altButtonPressed depends on that
     * shape, reading child 0 of each FrameLayout as the key strip.
     */
    private fun createRowOfKeys(KeyLabels: Array<String>, rowNum: Int): FrameLayout {
        var keys = this.createKeys(KeyLabels)
        var layoutParams: ViewGroup.MarginLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

        val frameLayout = FrameLayout(context)
        frameLayout.layoutParams = layoutParams
        frameLayout.id = rowNum
        frameLayout.setBackgroundColor(Color.parseColor(kBackGroundColor))

        val linearLayout = LinearLayout(context)
        linearLayout.layoutParams = layoutParams
        linearLayout.setBackgroundColor(Color.parseColor(kBackGroundColor))
        frameLayout.addView(linearLayout)

        for ((i, key) in keys.withIndex()) {
            // The first and last keys swap the kGap side margin for the narrower firstRowMargin at
            // the screen edges. In a one-key row the second assignment would overwrite the first.
            if (i == 0) {
                layoutParams = key.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(firstRowMargin, kTopMargin, kGap, kBottomMargin)
                key.layoutParams = layoutParams
            }

            if (i == KeyLabels.size - 1) {
                layoutParams = key.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(0, kTopMargin, firstRowMargin, kBottomMargin)
                key.layoutParams = layoutParams
            }

            // Keys at positions 5–9 of each letter row get the alternate background, except the
            // backspace key, which keeps the dark one from createKey.
            if (i > 4 && !(KeyLabels[i].compareTo(kBackSpaceLabel) == 0)) {
                key.setBackgroundColor(Color.parseColor("#404040"))
                key.setBackgroundResource(R.drawable.gurmukhi_keyboard_key_alt)
                key.id = 1
            }
            linearLayout.addView(key)
        }
        return frameLayout
    }

    /**
     * The row is a LinearLayout rather than a FrameLayout, so altButtonPressed skips it and these
     * labels never change.
     */
    private fun createLastRowofKeys(): LinearLayout {
        var layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val linearLayout = LinearLayout(context)
        linearLayout.layoutParams = layoutParams
        linearLayout.setBackgroundColor(Color.parseColor(kBackGroundColor))

        // Function keys use the default typeface at a smaller size, so their labels render as
        // ordinary text rather than through the Gurmukhi font.
        var key = this.createKey(kAltLabel)
        key.typeface = Typeface.DEFAULT
        key.textSize = 14f
        key.setBackgroundResource(R.drawable.gurmukhi_keyboard_key_dark)
        linearLayout.addView(key)
        layoutParams = key.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(firstRowMargin, kTopMargin, kGap, kBottomMargin)
        key.layoutParams = layoutParams

        key = this.createKey(kKeyboardLabel)
        key.typeface = Typeface.DEFAULT
        key.textSize = 14f
        key.setBackgroundResource(R.drawable.gurmukhi_keyboard_key_dark)
        linearLayout.addView(key)

        key = this.createKey(kSpaceLabel)
        key.typeface = Typeface.DEFAULT
        key.textSize = 14f
        linearLayout.addView(key)
        // Space takes the width left after the alt key, the keyboard key, the double-width search
        // key and the gaps. With 1080 px, 98 px keys, 10 px gaps and 5 px edge margins it gets
        // 1080 - 392 - 30 - 10 = 648 px.
        layoutParams = LinearLayout.LayoutParams(screenWidth - 4 * keyWidth - 3 * kGap - 2 * firstRowMargin, keyHeight)
        layoutParams.setMargins(0, kTopMargin, kGap, kBottomMargin)
        key.layoutParams = layoutParams

        key = this.createKey(kSearchLabel)
        key.typeface = Typeface.DEFAULT
        key.textSize = 14f
        key.setBackgroundResource(R.drawable.gurmukhi_keyboard_key_dark)
        linearLayout.addView(key)
        layoutParams = LinearLayout.LayoutParams(2 * keyWidth, keyHeight)
        layoutParams.setMargins(0, kTopMargin, kGap, kBottomMargin)
        key.layoutParams = layoutParams

        return linearLayout
    }

    /**
     * Flips isAlt and rewrites labels on the letter rows in child order. Setting isAlt directly
     * changes only which set the next press picks, not what is shown.
     */
    private fun altButtonPressed() {
        var keysList: Array<String>
        if (isAlt) {
            keysList = kChar
            isAlt = false
        } else {
            keysList = kCharAlt
            isAlt = true
        }

        var pos = 0
        for (i in 0 until this.childCount) {
            val view = getChildAt(i)
            if (view is FrameLayout) {
                val linearLayout = view.getChildAt(0) as LinearLayout
                for (j in 0 until linearLayout.childCount) {
                    val child = linearLayout.getChildAt(j)
                    // The cap of 35 matches kCharAlt's length, so the last five buttons of the
                    // fourth row (the four blank keys and backspace) keep their labels in both
                    // modes.
                    if (child is Button && pos < 35) {
                        child.text = keysList[pos]
                        pos += 1
                    }
                }
            }
        }
    }

    companion object {
        /**
         * These strings are compared against button text in createKey and createRowOfKeys, and
         * they also reach the listener unchanged when those keys are tapped.
         */
        private val kSearchLabel = "search"
        private val kSpaceLabel = "space"
        private val kBackSpaceLabel = "\u21d0"
        private val kKeyboardLabel = "\u25a3"
    }
}

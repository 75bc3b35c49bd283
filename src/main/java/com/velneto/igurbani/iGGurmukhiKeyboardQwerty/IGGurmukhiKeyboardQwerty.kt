/*
 * Builds a custom on-screen Gurmukhi QWERTY keyboard as a RelativeLayout of four stacked rows of
 * buttons sized from the screen's pixel dimensions. The init block computes key sizes, slices the
 * shared label array into three letter rows and anchors each row below the previous one by view
 * id. One click listener serves every button: the shift and "123" labels relabel the letter rows
 * in place, and any other label is forwarded as text to the registered listener. The isShifted and
 * isAlt flags hold the current layout, and relabeling walks the buttons in the order they were
 * added, so label arrays and row order must stay aligned.
 */
package com.velneto.igurbani.iGGurmukhiKeyboardQwerty

import android.annotation.SuppressLint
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

@SuppressLint("ViewConstructor")
class IGGurmukhiKeyboardQwerty(context: Context) : RelativeLayout(context){

    /**
     * Margins are converted from dp to whole pixels at the current density; at density 2.0, 5dp
     * becomes 10px and 2dp becomes 4px.
     */
    private val kTopMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, resources.displayMetrics).toInt()
    private val kBottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, resources.displayMetrics).toInt()
    private val kFirstRowMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, resources.displayMetrics).toInt()
    /**
     * Declared var because init overwrites it with the value that centres the nine-key second row.
     */
    private var kSecondRowMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7F, resources.displayMetrics).toInt()
    private val kGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, resources.displayMetrics).toInt()

    private val kBackGroundColor: String = "#262626"

    /**
     * The typeface is loaded once per keyboard and applied to every key by createKey; the function
     * keys on the last row switch back to the default typeface afterwards.
     */
    private val kFont: Typeface = Typeface.createFromAsset(context.assets, "fonts/GURAKH_H.otf")

    private val kAltLabel: String = "123"
    private val kSearchLabel: String = "search"
    private val kSpaceLabel: String = "space"
    private val kShiftLabel: String = "\u21d1"
    private val kBackSpaceLabel: String = "\u21d0"
    private val kKeyboardLabel: String = "\u25a3"


    private val screenWidth: Int
    private val screenHeight: Int

    private var keyboardHeight: Int
    private val keysRowHeight: Int

    private val keyWidth: Int
    private val keyHeight: Int

    /**
     * Both flags only change through the shift and alt handlers; isShifted picks between kChar and
     * kCharShift on the next shift press.
     */
    var isShifted: Boolean = false
    var isAlt: Boolean = false

    /**
     * Each label array holds 28 entries by position: 0 to 9 form the first row, 10 to 18 the
     * second, and 19 to 27 the third, with shift at 19 and backspace at 27. The relabel loops copy
     * entries by index, so all three arrays must keep this order.
     */
    private val kChar = arrayOf("q","w","e","r","t","_y","*u","i", "_o","p","a","s","d","f","g","h","j","k","l",kShiftLabel,"z","x","c","v","b","n","m",kBackSpaceLabel)
    private val kCharShift = arrayOf("Q","W","E","*R","T","_Y","*U","I", "_O","P","A","S","D","F","G","*H","J","K","L",kShiftLabel,"Z","X","C","V","B","_N","_M",kBackSpaceLabel)
    /**
     * In this layout, position 19 holds a space instead of the shift label, so while it is shown
     * that key forwards its text rather than toggling shift.
     */
    private val kCharAlt = arrayOf("1","2","3","4","5","6","7","8","9","0","*\u2020","*˜","*œ","´","Í","Ï","ç","Î","®", " ","^"," "," "," "," "," "," ",kBackSpaceLabel)

    /**
     * Until a listener is set, the click handler does nothing at all, including the shift and alt
     * toggles.
     */
    var gurmukhiKeyboardQwertyKeyPressListener: OnKeyboardKeyPressListener? = null

    interface OnKeyboardKeyPressListener {
        fun onKeyPress(keyText:String )
    }

    fun setKeyboardKeyPressListener(eventListener: OnKeyboardKeyPressListener) {
        gurmukhiKeyboardQwertyKeyPressListener = eventListener
    }

    /**
     * Dispatch is by the button's current text, so a key's role follows whatever label the relabel
     * loops last gave it. Labels such as "space", "search" and the keyboard symbol are passed to
     * the listener unchanged.
     */
    private val onClickListener = OnClickListener{ v ->
        val keyTapped = v as Button

        val listener = gurmukhiKeyboardQwertyKeyPressListener
        if (listener != null) {
            when (keyTapped.text.toString()) {
                kAltLabel ->{
                    altButtonPressed()
                }
                kShiftLabel -> {
                    shiftButtonPressed()
                }
                else -> {
                    listener.onKeyPress(keyTapped.text.toString())

                }
            }
        }
    }

    //Constructor
    init {

        val displayMetrics = context.resources.displayMetrics

        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels

        // Landscape gives the keyboard 45% of screen height, otherwise 35%; a 2000px-tall portrait
        // screen gives 700px.
        keyboardHeight = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) (screenHeight * 0.45).toInt() else (screenHeight * 0.35).toInt()

        // The height is split over four rows, minus a share of three bottom margins; with 700px
        // and a 10px margin, 175 - 30/4 gives 168px per row.
        keysRowHeight = (keyboardHeight / 4) - ((kBottomMargin * 3) / 4)

        // Ten keys plus their gaps fill the width; 1080px with an 8px gap gives keys 100px wide,
        // and 168 - 10 - 10 gives keys 148px high.
        keyWidth = (screenWidth / 10) - kGap
        keyHeight = (keysRowHeight) - kTopMargin - kBottomMargin

        // Centres the nine second-row keys: (1080 - 900 - 64) / 2 gives a 58px leading margin.
        kSecondRowMargin = (screenWidth - (keyWidth * 9) - (kGap * 8)) / 2


        // copyOfRange excludes its end index, so the slices hold 10, 9 and 9 labels, covering all
        // 28.
        val firstRowKeys: Array<String> = kChar.copyOfRange(0,10)
        val secondRowKeys: Array<String> = kChar.copyOfRange(10,19)
        val thirdRowKeys: Array<String> = kChar.copyOfRange(19,28)

        val firstRow: FrameLayout = createRowofKeys(firstRowKeys, 1)
        val secondRow: FrameLayout = createRowofKeys(secondRowKeys, 2)
        val thirdRow: FrameLayout = createRowofKeys(thirdRowKeys, 3)
        val lastRow: LinearLayout = createLastRowOfKeys()

        // addView converts the row's FrameLayout params into RelativeLayout params, which is why
        // the cast on the next line only comes after the view is added.
        addView(firstRow)
        var frameLayoutParams = firstRow.layoutParams as RelativeLayout.LayoutParams
        frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        firstRow.layoutParams = frameLayoutParams
        // Bottom padding adds space under each row beyond the keys' own margins.
        firstRow.setPaddingRelative(0, 0, 0, kBottomMargin)

        addView(secondRow)
        frameLayoutParams = secondRow.layoutParams as RelativeLayout.LayoutParams
        // The BELOW rule relies on the ids 1, 2 and 3 that createRowofKeys gives the rows.
        frameLayoutParams.addRule(RelativeLayout.BELOW, firstRow.id)
        secondRow.layoutParams = frameLayoutParams
        secondRow.setPaddingRelative(0, 0, 0, kBottomMargin)

        addView(thirdRow)
        frameLayoutParams = thirdRow.layoutParams as RelativeLayout.LayoutParams
        frameLayoutParams.addRule(RelativeLayout.BELOW, secondRow.id)
        thirdRow.layoutParams = frameLayoutParams
        thirdRow.setPaddingRelative(0, 0, 0, kBottomMargin)

        addView(lastRow)
        frameLayoutParams = lastRow.layoutParams as RelativeLayout.LayoutParams
        frameLayoutParams.addRule(RelativeLayout.BELOW, thirdRow.id)
        lastRow.layoutParams = frameLayoutParams 
    }
    /**
     * Creates one styled key at the standard size with a right gap; shift and backspace are
     * detected by label and given a wider size and darker background.
     */
    private fun createKey(keyLabel: String): Button {

        val key = Button(context)

        var keyLayoutParams = LinearLayout.LayoutParams(keyWidth, keyHeight)
        keyLayoutParams.setMargins(0, kTopMargin, kGap, kBottomMargin)

        key.layoutParams = keyLayoutParams
        key.text = keyLabel
        key.textSize = 20F
        key.includeFontPadding =false
        key.setTextColor(Color.WHITE)

        key.setBackgroundResource(R.drawable.gurmukhi_keyboard_key)

        key.typeface = kFont
        // Clearing the transformation stops the button's default text transformation, so lowercase
        // labels show exactly as written.
        key.transformationMethod = null

        key.setOnClickListener(onClickListener)

        if (keyLabel.compareTo(kBackSpaceLabel) == 0 || keyLabel.compareTo(kShiftLabel) == 0) {
            // Shift and backspace share what the seven letters of the third row leave over: (1080
            // - 700 - 64 - 8) / 2 gives 154px each.
            val keyW = ((screenWidth - (keyWidth * 7) - (kGap * 8) - (kFirstRowMargin * 2)) / 2)
            keyLayoutParams = LinearLayout.LayoutParams(keyW, keyHeight)
            keyLayoutParams.setMargins(0, kTopMargin, kGap, kBottomMargin)
            key.layoutParams = keyLayoutParams
            key.setBackgroundResource(R.drawable.gurmukhi_keyboard_key_dark)
        }

        return key
    }


    private fun createKeys(keyLabels: Array<String>): ArrayList<Button> {

        val keysButtonlist = arrayListOf<Button>()

        for (key in keyLabels) {
            val keyButton = createKey(key)
            keysButtonlist.add(keyButton)
        }
        return keysButtonlist
    }

    /**
     * Wraps a horizontal LinearLayout of keys in a FrameLayout; the relabel loops depend on that
     * exact nesting, reading the LinearLayout as child 0.
     */
    private fun createRowofKeys(keyLabels: Array<String>, row: Int): FrameLayout {

        val keysButtonlist:ArrayList<Button> = createKeys(keyLabels)

        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val frameLayout = FrameLayout(context)

        frameLayout.layoutParams = layoutParams
        // The row number doubles as the view id that the BELOW rules in init refer to.
        frameLayout.id = row
        frameLayout.setBackgroundColor(Color.parseColor(kBackGroundColor))

        val linearLayout = LinearLayout(context)

        linearLayout.layoutParams = layoutParams
        linearLayout.setBackgroundColor(Color.parseColor(kBackGroundColor))

        frameLayout.addView(linearLayout)

        var labelIndex = 0
        for (key in keysButtonlist) {
            val rowKeysLayoutParams = key.layoutParams as LinearLayout.LayoutParams
             // The first key gets the small edge margin on its left; for row 2 the next check
             // replaces it with the centring margin.
             if (labelIndex == 0) {
                 rowKeysLayoutParams.setMargins(kFirstRowMargin,kTopMargin,kGap,kBottomMargin)
                 key.layoutParams = rowKeysLayoutParams
             }

            if (row == 2  && labelIndex == 0) {
                rowKeysLayoutParams.setMargins(kSecondRowMargin,kTopMargin,kGap,kBottomMargin)
                key.layoutParams = rowKeysLayoutParams
            }

            // The last key drops its left margin and takes the edge margin on its right instead of
            // a gap. These checks mutate the same params object the button already holds, so
            // reassigning it makes the change take effect.
            if (labelIndex == keyLabels.size - 1) {
                rowKeysLayoutParams.setMargins(0,kTopMargin,kFirstRowMargin,kBottomMargin)
                key.layoutParams = rowKeysLayoutParams
            }
            labelIndex += 1
            linearLayout.addView(key)
        }
        return frameLayout
    }
    /**
     * Builds the bottom row of function keys, 123, keyboard switch, space and search, as a plain
     * LinearLayout, so the relabel loops, which only visit FrameLayouts, never change these
     * labels.
     */
    private fun createLastRowOfKeys(): LinearLayout {

        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val linearLayout = LinearLayout(context)

        linearLayout.layoutParams = layoutParams
        linearLayout.setBackgroundColor(Color.parseColor(kBackGroundColor))

        val altButton = createKey(kAltLabel)

        altButton.typeface = Typeface.DEFAULT
        altButton.textSize = 14F
        altButton.setBackgroundResource(R.drawable.gurmukhi_keyboard_key_dark)
        linearLayout.addView(altButton)

        var rowKeysLayoutParams = altButton.layoutParams as LinearLayout.LayoutParams
        rowKeysLayoutParams.setMargins(kFirstRowMargin, kTopMargin, kGap, kBottomMargin)
        altButton.layoutParams = rowKeysLayoutParams

        val changeKeyboardButton = createKey(kKeyboardLabel)
        changeKeyboardButton.typeface = Typeface.DEFAULT
        changeKeyboardButton.textSize = 14F
        changeKeyboardButton.setBackgroundResource(R.drawable.gurmukhi_keyboard_key_dark)
        linearLayout.addView(changeKeyboardButton)


        val spaceButton = createKey(kSpaceLabel)
        spaceButton.typeface = Typeface.DEFAULT
        spaceButton.textSize = 14F
        linearLayout.addView(spaceButton)

        // Space takes the width left after four key widths, three gaps and two edge margins; 1080
        // - 400 - 24 - 8 gives 648px.
        var keyW = (screenWidth - (keyWidth * 4) - (kGap * 3) - (kFirstRowMargin * 2))
        rowKeysLayoutParams = LinearLayout.LayoutParams(keyW,keyHeight)
        rowKeysLayoutParams.setMargins(0,kTopMargin,kGap,kBottomMargin)

        spaceButton.layoutParams = rowKeysLayoutParams


        val searchButton = createKey(kSearchLabel)
        searchButton.typeface = Typeface.DEFAULT
        searchButton.textSize = 14F

        searchButton.setBackgroundResource(R.drawable.gurmukhi_keyboard_key_dark)
        linearLayout.addView(searchButton)

        // Search is two standard keys wide, 200px in the running example.
        keyW = (keyWidth * 2)
        rowKeysLayoutParams = LinearLayout.LayoutParams(keyW,keyHeight)
        rowKeysLayoutParams.setMargins(0,kTopMargin,kGap,kBottomMargin)

        searchButton.layoutParams = rowKeysLayoutParams

        return linearLayout
    }

    /**
     * Toggles between the lowercase and shifted labels and rewrites the letter-row buttons in
     * order; key widths are left unchanged, so the wide keys stay at positions 19 and 27.
     */
    private fun shiftButtonPressed(){
        val keysList: Array<String>
        if (isShifted) {
            keysList = kChar
            isShifted = false
        } else {
            keysList = kCharShift
            isShifted = true
        }
        var j = 0
        val childCount = childCount
        for (i in 0 until childCount) {
            val view = getChildAt(i)

            // Only the three letter rows are FrameLayouts; the last row is skipped.
            if (view is FrameLayout) {
                val linearLayout = view.getChildAt(0) as LinearLayout
                val keysInRowView = linearLayout.childCount
                for (r in 0 until keysInRowView) {
                    val button = linearLayout.getChildAt(r)
                    // The limit of 27 stops before index 27, so backspace keeps its label; isAlt
                    // is left unchanged here.
                    if (button is Button && j < 27) {
                        button.text = keysList[j]
                        j ++
                    }
                }
            }
        }
    }
    /**
     * Toggles between the alt symbols and the lowercase letters, relabeling the letter rows the
     * same way as shiftButtonPressed.
     */
    private fun altButtonPressed() {
        val keysList: Array<String>
        if (isAlt) {
            keysList = kChar
            isAlt = false
            // Leaving alt always returns to lowercase, so isShifted is reset to match the kChar
            // labels just chosen.
            isShifted = false
        } else {
            keysList = kCharAlt
            isAlt = true
        }
        var j = 0
        val childCount = childCount
        for (i in 0 until childCount) {
            val view = getChildAt(i)

            if (view is FrameLayout) {
                val linearLayout = view.getChildAt(0) as LinearLayout
                val keysInRowView = linearLayout.childCount

                for (r in 0 until keysInRowView) {
                    val button = linearLayout.getChildAt(r)
                    // Here all 28 positions are written, including backspace, which has the same
                    // label in both arrays.
                    if (button is Button && j < 28) {
                        button.text = keysList[j]
                        j ++
                    }
                }
            }
        }
    }
}

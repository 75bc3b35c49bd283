/*
 * A LinearLayout that reads its hidden, enabled and value settings from the CustomStepper
 * styleable and then inflates custom_stepper into itself. All three constructors go through init.
 * Hidden state is kept in a private flag, and each assignment also switches visibility between
 * GONE and VISIBLE. isEnabled reports a private flag rather than the framework state.
 */
package com.velneto.igurbani.utilities

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.velneto.igurbani.R

class CustomStepper : LinearLayout {
    /**
     * Setting this during init also applies the visibility, so a stepper declared hidden in XML
     * starts out GONE.
     */
    var isHidden: Boolean
        get() = isStepperHidden
        set(value) { isStepperHidden = value; visibility = if (value) { View.GONE } else { View.VISIBLE } }

    private var isStepperEnabled = false

    var value: Int = 0
    private var isStepperHidden = false

    override fun setEnabled(value: Boolean) {
        isStepperEnabled = value
        super.setEnabled(value)
    }

    /**
     * init sets isStepperEnabled from XML without calling super.setEnabled, so this can report
     * false while the framework view is still enabled.
     */
    override fun isEnabled(): Boolean {
        return isStepperEnabled
    }

    constructor(context: Context): super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.CustomStepper, 0, 0)

        try {
            // Goes through the isHidden property rather than the backing field so the visibility
            // is applied as well.
            isHidden = attributes.getBoolean(R.styleable.CustomStepper_hidden, false)
            isStepperEnabled = attributes.getBoolean(R.styleable.CustomStepper_enabled, true)
            // Falls back to 12 when the layout gives no value attribute.
            value = attributes.getInt(R.styleable.CustomStepper_value, 12)
        } finally {
            // Runs in finally so the TypedArray is returned even if a read throws.
            attributes.recycle()
        }

        View.inflate(context, R.layout.custom_stepper, this)
    }
}

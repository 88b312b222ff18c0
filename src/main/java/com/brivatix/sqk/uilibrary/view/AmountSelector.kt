/*
 * Compound amount picker that inflates view_amount_selector into itself and keeps three preset
 * radio buttons and a free-text amount field mutually exclusive. Clicking a preset clears the
 * field's focus. Focusing the field unchecks every preset and turns the currency symbol white, and
 * losing focus restores the symbol's color. getAmount then reads whichever source is active, and
 * focus on the field makes the field win over the radio group.
 */
package com.brivatix.sqk.uilibrary.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.brivatix.sqk.uilibrary.R

class AmountSelector(context: Context?, attrs: AttributeSet?) :
        ConstraintLayout(context, attrs),
        View.OnClickListener,
        View.OnFocusChangeListener {

    init {
        // Inflating with attachToRoot true makes the layout's children descendants of this view,
        // so the later findViewById calls on this view find them.
        val view = LayoutInflater.from(context).inflate(R.layout.view_amount_selector, this, true)

        view.findViewById<RadioButton>(R.id.rb_amount_100)?.setOnClickListener(this)
        view.findViewById<RadioButton>(R.id.rb_amount_300)?.setOnClickListener(this)
        view.findViewById<RadioButton>(R.id.rb_amount_500)?.setOnClickListener(this)
        view.findViewById<AppCompatEditText>(R.id.et_amount)?.onFocusChangeListener = this
    }

    /**
     * Clearing the field's focus in each preset branch is what makes getAmount read the radio
     * group instead of the typed text.
     */
    override fun onClick(v: View?) {
        when {
            v == findViewById<RadioButton>(R.id.rb_amount_100) -> {
                findViewById<RadioButton>(R.id.rb_amount_100)?.isChecked = true
                findViewById<AppCompatEditText>(R.id.et_amount)?.clearFocus()
                findViewById<TextView>(R.id.tv_symbol)?.setTextColor(Color.parseColor("#4B546A"))
            }
            v == findViewById<RadioButton>(R.id.rb_amount_300) -> {
                findViewById<AppCompatEditText>(R.id.et_amount)?.clearFocus()
                findViewById<TextView>(R.id.tv_symbol)?.setTextColor(Color.parseColor("#4B546A"))
            }
            v == findViewById<RadioButton>(R.id.rb_amount_500) -> {
                findViewById<AppCompatEditText>(R.id.et_amount)?.clearFocus()
                findViewById<TextView>(R.id.tv_symbol)?.setTextColor(Color.parseColor("#4B546A"))
            }
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v == findViewById<AppCompatEditText>(R.id.et_amount)) {
            if (hasFocus) {
                findViewById<RadioButton>(R.id.rb_amount_100)?.isChecked = false
                findViewById<RadioButton>(R.id.rb_amount_300)?.isChecked = false
                findViewById<RadioButton>(R.id.rb_amount_500)?.isChecked = false
                findViewById<TextView>(R.id.tv_symbol)?.setTextColor(Color.WHITE)
            } else {
                findViewById<TextView>(R.id.tv_symbol)?.setTextColor(Color.parseColor("#4B546A"))
            }
        }
    }

    // Entered or selected amount, multiplied by 100; 0 when nothing is chosen
    fun getAmount(): Int {
        return (if (true == findViewById<AppCompatEditText>(R.id.et_amount)?.hasFocus()) {
            try {
                findViewById<AppCompatEditText>(R.id.et_amount)?.text?.toString()?.trim()?.toDouble() ?: 0.0
            } catch (e: Exception) {
                e.printStackTrace()
                0.0
            }
        } else when (findViewById<RadioGroup>(R.id.rg_amount).checkedRadioButtonId) {
            R.id.rb_amount_100 -> 100.0
            R.id.rb_amount_300 -> 300.0
            R.id.rb_amount_500 -> 500.0
            else -> null
        })?.times(100.0)?.toInt() ?: 0
    }
}

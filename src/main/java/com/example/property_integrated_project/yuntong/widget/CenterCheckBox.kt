/*
 * Draws only the button drawable, centred in the view, in place of the normal check box drawing.
 */
package com.example.property_integrated_project.yuntong.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.CompoundButtonCompat

/**
 * 选择框图标居中显示的 CheckBox
 */
class CenterCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.checkboxStyle) :
    AppCompatCheckBox(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        val button = CompoundButtonCompat.getButtonDrawable(this)
        if (button == null) {
            // Without a button drawable it falls back to normal drawing. With one, super.onDraw is
            // skipped, so any text is not drawn.
            super.onDraw(canvas)
            return
        }
        // Example: width 100 and an icon of 24 give left 38; integer division drops any odd pixel.
        val left = (width - button.intrinsicWidth) / 2
        val top = (height - button.intrinsicHeight) / 2
        button.setBounds(left, top, left + button.intrinsicWidth, top + button.intrinsicHeight)
        button.draw(canvas)
    }
}

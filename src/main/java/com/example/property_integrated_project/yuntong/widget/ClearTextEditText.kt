/*
 * updateClearIcon shows or hides the right compound drawable based on the current text.
 * onTouchEvent treats a release over that area as a clear request.
 */
package com.example.property_integrated_project.yuntong.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.example.property_integrated_project.R

/**
 * 有内容时右侧显示清除图标、点击即清空的输入框
 */
class ClearTextEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    private val mClearDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.isc_icon_clear)?.apply {
        // setCompoundDrawables uses a drawable's own bounds, so they are set once here to its
        // intrinsic size.
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    init {
        // If onTextChanged ran during the superclass constructor, mClearDrawable was still null
        // then; this call shows the icon for initial text.
        updateClearIcon()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        updateClearIcon()
    }

    private fun updateClearIcon() {
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0], drawables[1], if (text.isNullOrEmpty()) null else mClearDrawable, drawables[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Example: width 300 and totalPaddingRight 40 clear the text for releases at x 260 or
        // more; setText then hides the icon through onTextChanged.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null && event.x >= width - totalPaddingRight) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}

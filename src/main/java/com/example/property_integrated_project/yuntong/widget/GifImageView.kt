/*
 * Both methods act only when the current drawable implements Animatable; with a plain bitmap or no
 * drawable they do nothing.
 */
package com.example.property_integrated_project.yuntong.widget

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 播放和暂停其动画图片的 ImageView
 */
class GifImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    fun play() {
        (drawable as? Animatable)?.start()
    }

    fun pause() {
        (drawable as? Animatable)?.stop()
    }
}

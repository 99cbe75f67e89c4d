/*
 * Exposes a blank TextView, built from the given context, as a Flutter platform view; getView
 * always returns that same view and dispose releases nothing.
 */
package com.example.property_integrated_project.yuntong.flutterview.property.view

import android.content.Context
import android.view.View
import android.widget.TextView
import io.flutter.plugin.platform.PlatformView

class WyBackView(context: Context) :PlatformView {
    val contentView: TextView
    override fun getView(): View {
        return contentView
    }

    override fun dispose() {
    }

    init {
        this.contentView = TextView(context)
    }
}

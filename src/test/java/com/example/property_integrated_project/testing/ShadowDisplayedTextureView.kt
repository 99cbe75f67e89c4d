/*
 * Robolectric shadow for TextureView that always reports the view as available. It returns one
 * SurfaceTexture per view, created on the first request and reused after that.
 */
package com.example.property_integrated_project.testing

import android.graphics.SurfaceTexture
import android.view.TextureView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowView

/**
 * Gives each TextureView its SurfaceTexture, as a display would; Robolectric draws nothing, so
 * no TextureView gets one otherwise.
 */
@Implements(TextureView::class)
class ShadowDisplayedTextureView : ShadowView() {
    private val texture by lazy { SurfaceTexture(false) }

    @Implementation
    fun getSurfaceTexture(): SurfaceTexture = texture

    @Implementation
    fun isAvailable(): Boolean = true
}

package com.example.property_integrated_project.yuntong.back

/**
 * Completion callback with an empty body; completion triggers nothing here.
 */
internal object WYIscLiveActivityGetVideoUrl3 : () -> Unit {
    override fun invoke() {
    }
}

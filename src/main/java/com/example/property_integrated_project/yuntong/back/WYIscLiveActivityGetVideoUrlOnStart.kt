/*
 * A stateless singleton usable wherever a () -> Unit is expected; invoking it has no effect.
 */
package com.example.property_integrated_project.yuntong.back

/**
 * Start callback (the onStart of rxLifeScope.launch) with an empty body; it triggers nothing.
 */
internal object WYIscLiveActivityGetVideoUrlOnStart : () -> Unit {
    override fun invoke() {
    }
}

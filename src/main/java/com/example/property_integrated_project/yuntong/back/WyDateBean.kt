/*
 * Holds one date and whether it is the chosen one in IscBackDateAdapter.
 */
package com.example.property_integrated_project.yuntong.back

import java.util.Date

data class WyDateBean(
        val date: Date,
        var choose: Boolean
)

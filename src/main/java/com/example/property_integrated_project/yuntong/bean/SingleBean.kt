/*
 * The picker shows data exactly as set, so an unset entry gives a null label.
 */
package com.example.property_integrated_project.yuntong.bean

import com.contrarywind.interfaces.IPickerViewData

/**
 * 单列选择器的一项
 */
class SingleBean : IPickerViewData {
    var data: String? = null

    override fun getPickerViewText(): String? {
        return data
    }
}

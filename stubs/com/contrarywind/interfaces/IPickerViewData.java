// Stand-in for Android-PickerView's wheel data type (JitPack only, not served here).
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}

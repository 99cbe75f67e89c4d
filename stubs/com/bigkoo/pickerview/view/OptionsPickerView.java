// Stand-in for Android-PickerView (JitPack only, not served here): the type only, as nothing
// builds an options picker.
package com.bigkoo.pickerview.view;

public class OptionsPickerView<T> {
}

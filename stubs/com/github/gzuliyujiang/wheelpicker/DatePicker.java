// Stand-in for AndroidPicker's date picker (JitPack only, not served here): the type only, as
// nothing builds it.
package com.github.gzuliyujiang.wheelpicker;

public class DatePicker {
}

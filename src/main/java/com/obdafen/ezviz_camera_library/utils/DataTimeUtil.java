/*
 * Holds one static helper that supplies time text for temporary file names.
 */
package com.obdafen.ezviz_camera_library.utils;

public class DataTimeUtil {

    /**
     * 临时文件用的时间信息，目前固定返回空字符串
     */
    public static String getSimpleTimeInfoForTmpFile() {
        return "";
    }

}

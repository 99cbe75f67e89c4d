/*
 * Keeps one process-wide map from device serial to verify code, reached through getInstance. Every
 * access is synchronized on that single instance, so writer and reader may run on different
 * threads.
 */
package com.obdafen.ezviz_camera_library.playback;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备序列号对应的验证码，实时监控页记下，回放时取出。
 */
public class DataManager {
    private static DataManager mDataManager;
    private final Map<String, String> mVerifyCodes = new HashMap<>();

    public static synchronized DataManager getInstance() {
        if (mDataManager == null) {
            mDataManager = new DataManager();
        }
        return mDataManager;
    }

    /**
     * A later code for the same serial replaces the earlier one, and an unknown serial reads back
     * null.
     */
    public synchronized void setDeviceSerialVerifyCode(String deviceSerial, String verifyCode) {
        mVerifyCodes.put(deviceSerial, verifyCode);
    }

    public synchronized String getDeviceSerialVerifyCode(String deviceSerial) {
        return mVerifyCodes.get(deviceSerial);
    }
}

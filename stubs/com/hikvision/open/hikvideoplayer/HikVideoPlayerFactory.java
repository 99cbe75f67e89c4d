// Stand-in for the Hikvision player SDK (a renderer and device client no registry serves).
package com.hikvision.open.hikvideoplayer;

public class HikVideoPlayerFactory {
    private static boolean initialized;

    public static void initLib(String appLog, boolean printLog) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static HikVideoPlayer provideHikVideoPlayer() {
        return new HikVideoPlayer();
    }
}

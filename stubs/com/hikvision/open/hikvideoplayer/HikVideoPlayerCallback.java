// Stand-in for the Hikvision player SDK (a renderer and device client no registry serves).
package com.hikvision.open.hikvideoplayer;

public interface HikVideoPlayerCallback {

    void onPlayerStatus(Status status, int errorCode);

    enum Status {
        SUCCESS, FAILED, EXCEPTION, FINISH
    }

    interface VoiceTalkCallback {
        void onTalkStatus(Status status, int errorCode);
    }
}

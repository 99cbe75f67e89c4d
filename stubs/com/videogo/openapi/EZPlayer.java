// Stand-in for the EZ Open SDK's player (a device client no registry serves): it draws no video.
// It checks the camera, the app key, the token and the verify code against EZOpenSDK's data and
// reports through the Handler as the SDK does: 102 playing, 103 failed (ErrorInfo), 134 video
// size "width:height", 113 talk started, 114 talk ended, 115 talk failed (ErrorInfo).
package com.videogo.openapi;

import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import org.json.JSONObject;

public class EZPlayer {
    private final EZOpenSDK sdk;
    private final String deviceSerial;
    private String verifyCode;
    private Handler handler;
    private SurfaceHolder surfaceHolder;
    private boolean playing;
    private boolean talking;

    EZPlayer(EZOpenSDK sdk, String deviceSerial) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean setSurfaceHold(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        return true;
    }

    public boolean startRealPlay() {
        return start();
    }

    public boolean stopRealPlay() {
        playing = false;
        return true;
    }

    public boolean startPlayback(EZDeviceRecordFile recordFile) {
        // recordFile is ignored here, unlike the SDK, which plays back that recording's time span.
        return start();
    }

    public boolean stopPlayback() {
        playing = false;
        return true;
    }

    public boolean startVoiceTalk() {
        if (!playing) {
            report(115, new ErrorInfo(EZOpenSDK.ERROR_NOT_PLAYING, "未在播放"));
            return false;
        }
        talking = true;
        report(113, null);
        return true;
    }

    public boolean stopVoiceTalk() {
        if (talking) {
            talking = false;
            report(114, null);
        }
        return true;
    }

    public void release() {
        playing = false;
        talking = false;
        handler = null;
        surfaceHolder = null;
    }

    private boolean start() {
        try {
            String code = sdk.device(deviceSerial).optString("verifyCode");
            if (!TextUtils.isEmpty(code) && !code.equals(verifyCode)) {
                throw new BaseException(new ErrorInfo(EZOpenSDK.ERROR_VERIFY_CODE, "验证码错误"));
            }
        } catch (BaseException e) {
            playing = false;
            report(103, e.getObject());
            return false;
        }
        playing = true;
        report(102, null);
        // The size is always 1920:1080 here; the SDK reports the stream's own size.
        report(134, "1920:1080");
        return true;
    }

    private void report(int what, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}

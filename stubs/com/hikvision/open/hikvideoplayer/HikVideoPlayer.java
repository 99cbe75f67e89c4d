// Stand-in for the Hikvision player SDK's player (a renderer and device client no registry
// serves): it draws no video. It decides from its input: an rtsp:// URI plays once the library
// is initialised and a surface is set, anything else fails with lastError. A capture writes a
// small real JPEG, a recording writes the file it is given, and the OSD time follows the
// playback window, its pauses and its seeks.
package com.hikvision.open.hikvideoplayer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class HikVideoPlayer {
    public static final int ERROR_NOT_INITIALIZED = 0x100;
    public static final int ERROR_NO_SURFACE = 0x101;
    public static final int ERROR_URI = 0x102;
    public static final int ERROR_NOT_PLAYING = 0x103;
    public static final int ERROR_TIME = 0x104;
    public static final int ERROR_FILE = 0x105;

    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]");

    private SurfaceTexture surfaceTexture;
    private int lastError;
    private boolean playing;
    private boolean playback;
    private boolean paused;
    private boolean talking;
    private long beginTime;
    private long endTime;
    private long position;
    private long positionSince;
    private FileOutputStream record;

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public boolean startRealPlay(String uri, HikVideoPlayerCallback callback) {
        if (!open(uri)) {
            return false;
        }
        playback = false;
        callback.onPlayerStatus(HikVideoPlayerCallback.Status.SUCCESS, 0);
        return true;
    }

    public boolean startPlayback(String uri, String startTime, String stopTime, HikVideoPlayerCallback callback) {
        long begin;
        long end;
        try {
            begin = millis(startTime);
            end = millis(stopTime);
        } catch (DateTimeParseException e) {
            return fail(ERROR_TIME);
        }
        if (end < begin) {
            return fail(ERROR_TIME);
        }
        if (!open(uri)) {
            return false;
        }
        playback = true;
        beginTime = begin;
        endTime = end;
        moveTo(begin);
        callback.onPlayerStatus(HikVideoPlayerCallback.Status.SUCCESS, 0);
        return true;
    }

    public boolean seekAbsPlayback(String time, HikVideoPlayerCallback callback) {
        if (!playing || !playback) {
            return fail(ERROR_NOT_PLAYING);
        }
        long target;
        try {
            target = millis(time);
        } catch (DateTimeParseException e) {
            return fail(ERROR_TIME);
        }
        if (target < beginTime || target > endTime) {
            return fail(ERROR_TIME);
        }
        moveTo(target);
        callback.onPlayerStatus(HikVideoPlayerCallback.Status.SUCCESS, 0);
        return true;
    }

    /** The time of the picture shown, in milliseconds; -1 when nothing plays. */
    public long getOSDTime() {
        if (!playing) {
            return -1;
        }
        if (!playback) {
            return System.currentTimeMillis();
        }
        long time = paused ? position : position + System.currentTimeMillis() - positionSince;
        return Math.min(time, endTime);
    }

    public boolean pause() {
        if (!playing || paused) {
            return fail(ERROR_NOT_PLAYING);
        }
        position = getOSDTime();
        paused = true;
        return true;
    }

    public boolean resume() {
        if (!playing || !paused) {
            return fail(ERROR_NOT_PLAYING);
        }
        moveTo(position);
        return true;
    }

    public boolean stopPlay() {
        if (!playing) {
            return fail(ERROR_NOT_PLAYING);
        }
        if (record != null) {
            stopRecord();
        }
        playing = false;
        return true;
    }

    /**
     * Sound is never switched here; only the playing check is made, whereas the Hikvision player
     * turns the audio on or off.
     */
    public boolean enableSound(boolean enable) {
        return playing || fail(ERROR_NOT_PLAYING);
    }

    public boolean capturePicture(String path) {
        if (!playing) {
            return fail(ERROR_NOT_PLAYING);
        }
        // The capture is always a plain dark-grey 64 by 36 JPEG, not the frame on screen that the
        // Hikvision player saves.
        Bitmap picture = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(prepare(path))) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 90, out) || fail(ERROR_FILE);
        } catch (IOException e) {
            return fail(ERROR_FILE);
        }
    }

    public boolean startRecord(String path) {
        if (!playing || record != null) {
            return fail(ERROR_NOT_PLAYING);
        }
        try {
            record = new FileOutputStream(prepare(path));
            // The recording file holds only a start line and a stop line of text, not the recorded
            // stream the Hikvision player writes.
            record.write(("recording started " + System.currentTimeMillis() + "\n").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            record = null;
            return fail(ERROR_FILE);
        }
    }

    public boolean stopRecord() {
        if (record == null) {
            return fail(ERROR_NOT_PLAYING);
        }
        try {
            record.write(("recording stopped " + System.currentTimeMillis() + "\n").getBytes(StandardCharsets.UTF_8));
            record.close();
            return true;
        } catch (IOException e) {
            return fail(ERROR_FILE);
        } finally {
            record = null;
        }
    }

    public boolean startVoiceTalk(String uri, HikVideoPlayerCallback.VoiceTalkCallback callback) {
        if (!HikVideoPlayerFactory.isInitialized()) {
            return fail(ERROR_NOT_INITIALIZED);
        }
        if (uri == null || !uri.startsWith("rtsp://")) {
            return fail(ERROR_URI);
        }
        talking = true;
        return true;
    }

    public boolean stopVoiceTalk() {
        if (!talking) {
            return fail(ERROR_NOT_PLAYING);
        }
        talking = false;
        return true;
    }

    public int getLastError() {
        return lastError;
    }

    private boolean open(String uri) {
        if (!HikVideoPlayerFactory.isInitialized()) {
            return fail(ERROR_NOT_INITIALIZED);
        }
        if (surfaceTexture == null) {
            return fail(ERROR_NO_SURFACE);
        }
        if (uri == null || !uri.startsWith("rtsp://")) {
            return fail(ERROR_URI);
        }
        playing = true;
        paused = false;
        return true;
    }

    private void moveTo(long time) {
        position = time;
        positionSince = System.currentTimeMillis();
        paused = false;
    }

    private boolean fail(int error) {
        lastError = error;
        return false;
    }

    private static long millis(String time) {
        return OffsetDateTime.parse(time, TIME).toInstant().toEpochMilli();
    }

    private static File prepare(String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        return file;
    }
}

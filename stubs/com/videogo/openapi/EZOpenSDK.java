// Stand-in for the EZ Open SDK (a camera cloud and device client no registry serves). It holds
// no cloud: the app key, the access token, the cameras with their verify codes, alarms and
// recordings come from ezviz-cloud.json beside it, where "day" counts from today (0 today, -1
// yesterday). Queries filter that data by camera and time; a wrong app key, token or serial
// fails as the cloud would.
package com.videogo.openapi;

import android.app.Application;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EZOpenSDK {
    static final int ERROR_APP_KEY = 10001;
    static final int ERROR_ACCESS_TOKEN = 10002;
    static final int ERROR_DEVICE = 20002;
    static final int ERROR_VERIFY_CODE = 400035;
    static final int ERROR_NOT_PLAYING = 400001;

    private static EZOpenSDK instance;
    private final JSONObject cloud;
    private final String appKey;
    private String accessToken;

    private EZOpenSDK(JSONObject cloud, String appKey) {
        this.cloud = cloud;
        this.appKey = appKey;
    }

    public static boolean initLib(Application application, String appKey) {
        try (InputStream in = EZOpenSDK.class.getResourceAsStream("ezviz-cloud.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            instance = new EZOpenSDK(new JSONObject(out.toString(StandardCharsets.UTF_8.name())), appKey);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("ezviz-cloud.json", e);
        }
        return instance.cloud.optString("appKey").equals(appKey);
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * cameraNo is ignored here, unlike the SDK, whose player plays that channel of the device.
     */
    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial);
    }

    /** The camera's alarms inside [startTime, endTime], newest first, one page of them. */
    public List<EZAlarmInfo> getAlarmList(String deviceSerial, int pageStart, int pageSize,
                                          Calendar startTime, Calendar endTime) throws BaseException {
        JSONArray alarms = device(deviceSerial).optJSONArray("alarms");
        List<Calendar> times = new ArrayList<>();
        List<EZAlarmInfo> found = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (int i = 0; alarms != null && i < alarms.length(); i++) {
            JSONObject alarm = alarms.optJSONObject(i);
            Calendar time = at(alarm.optInt("day"), alarm.optString("time"));
            if (time.before(startTime) || time.after(endTime)) {
                continue;
            }
            int index = 0;
            while (index < times.size() && times.get(index).after(time)) {
                index++;
            }
            times.add(index, time);
            found.add(index, new EZAlarmInfo(alarm.optString("name"), format.format(time.getTime())));
        }
        int from = Math.min(pageStart * pageSize, found.size());
        return new ArrayList<>(found.subList(from, Math.min(from + pageSize, found.size())));
    }

    /** The recordings on the camera's storage that overlap [startTime, endTime]. */
    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo,
                                                               Calendar startTime, Calendar endTime) throws BaseException {
        // cameraNo is ignored here, so every channel's recordings come back; the SDK searches only
        // the given channel.
        JSONArray records = device(deviceSerial).optJSONArray("records");
        List<EZDeviceRecordFile> found = new ArrayList<>();
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            Calendar begin = at(record.optInt("day"), record.optString("begin"));
            Calendar end = at(record.optInt("day"), record.optString("end"));
            if (end.before(startTime) || begin.after(endTime)) {
                continue;
            }
            found.add(new EZDeviceRecordFile(begin, end));
        }
        return found;
    }

    /** The camera's entry, once the app key and the access token are the cloud's. */
    JSONObject device(String deviceSerial) throws BaseException {
        if (!cloud.optString("appKey").equals(appKey)) {
            throw new BaseException(new ErrorInfo(ERROR_APP_KEY, "appKey 无效"));
        }
        if (!cloud.optString("accessToken").equals(accessToken)) {
            throw new BaseException(new ErrorInfo(ERROR_ACCESS_TOKEN, "accessToken 无效或过期"));
        }
        JSONArray devices = cloud.optJSONArray("devices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            if (devices.optJSONObject(i).optString("deviceSerial").equals(deviceSerial)) {
                return devices.optJSONObject(i);
            }
        }
        throw new BaseException(new ErrorInfo(ERROR_DEVICE, "设备不存在"));
    }

    private static Calendar at(int day, String time) {
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, Integer.parseInt(parts[2]));
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}

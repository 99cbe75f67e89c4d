/*
 * Shows a live video stream from one camera through the EZOpenSDK player. In monitor mode it also
 * offers voice talk, alarm messages and recorded playback. onCreate reads the device serial,
 * camera number, verification code, app key and token from the launching intent and sets up the
 * SDK. It then creates the player and binds it to the SurfaceView's holder and to a Handler whose
 * messages drive the timer, toasts and microphone icon. Playback follows the lifecycle: onResume
 * starts it, onPause stops it and onDestroy releases the player.
 */
package com.obdafen.ezviz_camera_library;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.DateTimeUtil;
import com.videogo.util.LocalInfo;
import com.obdafen.ezviz_camera_library.playback.DataManager;
import com.obdafen.ezviz_camera_library.playback.EZPlayBackListActivity;
import com.obdafen.ezviz_camera_library.utils.DoubleClickUtils;
import com.obdafen.ezviz_camera_library.utils.FlutterUtils;
import com.obdafen.ezviz_camera_library.utils.SpTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 实时监控页面
 */
public class EZRealPlayActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback, Handler.Callback {
    private static final String TAG = "EZRealPlayActivity";
    /**
     * Intent extra key holding the page mode; its value is compared with PAGE_MONITOR, and any
     * other value, null included, gives the intercom layout.
     */
    public static final String PAGE_TYPE = "callMode";
    public static final String PAGE_MONITOR = "0";
    public static final String PAGE_INTERCOM = "1";
    private String page_type = PAGE_MONITOR;

    /**
     * 萤石的设备信息
     */
    private EZDeviceInfo mDeviceInfo = null;

    /**
     * 萤石camera信息
     */
    private EZCameraInfo mCameraInfo = null;

    /**
     * 萤石播放器
     */
    private EZPlayer player;
    /**
     * Device verification code from the intent, handed both to the player through
     * setPlayVerifyCode and to DataManager under the device serial.
     */
    private String verificationCode;

    /**
     * 预览页面的surfaceview
     */
    private SurfaceHolder mRealPlaySh;

    /**
     * Created in onCreate with this activity as its callback, so SDK player events reach
     * handleMessage on the main thread.
     */
    private Handler mHandler;

    /**
     * Last video size reported by SDK message 134; only handleMessage writes these.
     */
    private int mVideoWidth, mVideoHeight;


    /**
     * 播放计时
     */
    private Chronometer timer;
    private View hangup;
    private View video_playback;
    private View alarm_information;
    /**
     * True after the SDK reports talk started (113) and false after 114 or 115; afterHasPermission
     * reads it to decide whether a tap starts or stops talk.
     */
    private boolean isTalking;
    private ImageView microphone_iv;
    private View hang_up_iv;


    /**
     * Starts this screen with the camera and device info stored as parcelable extras under the
     * SDK's extra keys.
     */
    public static void launch(Context context, EZDeviceInfo info, EZCameraInfo ezCameraInfo) {
        Intent i = new Intent(context, EZRealPlayActivity.class);
        i.putExtra("com.videogo.EXTRA_CAMERA_INFO", ezCameraInfo);
        i.putExtra("com.videogo.EXTRA_DEVICE_INFO", info);
        context.startActivity(i);
    }

    /**
     * Builds a camera info holding only the serial and camera number, pairs it with an empty
     * device info and delegates to the other launch.
     */
    public static void launch(Context context, String deviceSerial, int id) {
        EZCameraInfo ezCameraInfo = new EZCameraInfo();
        ezCameraInfo.setDeviceSerial(deviceSerial);
        ezCameraInfo.setCameraNo(id);
        launch(context, new EZDeviceInfo(), ezCameraInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ezviz_camera_page);
        SpTool.init(this.getApplication());
        //根据intend拿到传递的参数，如果没参数，跳转该页面，无法获取萤石信息
        Intent intend = getIntent();
        if (intend != null) {
            page_type = intend.getStringExtra(PAGE_TYPE);
            String deviceSerial = intend.getStringExtra("deviceSerial");
            // Camera number defaults to 1 when the extra is absent.
            int cameraNo = intend.getIntExtra("cameraNo", 1);
            verificationCode = intend.getStringExtra("verificationCode");
            mCameraInfo = new EZCameraInfo();
            mCameraInfo.setDeviceSerial(deviceSerial);
            mCameraInfo.setCameraNo(cameraNo);
            mDeviceInfo = new EZDeviceInfo();
            String appKey = intend.getStringExtra("appKey");
            String accessToken = intend.getStringExtra("token");
            // Registers the serial with its verification code in the shared DataManager before the
            // SDK is initialised.
            DataManager.getInstance().setDeviceSerialVerifyCode(deviceSerial, verificationCode);
            //初始化萤石sdk
            FlutterUtils.getFlutterUtils().initEzLib(this.getApplication(), appKey);
            //设置萤石token
            FlutterUtils.getFlutterUtils().setAToken(accessToken);
        }
        // Wires every click listener and sets control visibility from page_type.
        initView(page_type);
        SurfaceView realPlaySurface = (SurfaceView) this.findViewById(R.id.realplay_sv);
        // The player reports its events through this handler, so it has to exist before setHandler
        // below.
        mHandler = new Handler(this);
        // Creating the player does not start the stream; onResume, which runs after onCreate,
        // calls startRealPlay.
        player = EZOpenSDK.getInstance().createPlayer(mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo());

        player.setPlayVerifyCode(verificationCode);

        player.setHandler(mHandler);

        // The holder is given to the player now and again in each surface callback, because the
        // surface may not be ready yet when onCreate runs.
        mRealPlaySh = realPlaySurface.getHolder();
        mRealPlaySh.addCallback(this);
        player.setSurfaceHold(mRealPlaySh);
    }

    private void initView(String p) {
        timer = findViewById(R.id.timer);

        hangup = findViewById(R.id.hangup);
        hangup.setOnClickListener(this);
        video_playback = findViewById(R.id.video_playback);
        video_playback.setOnClickListener(this);
        alarm_information = findViewById(R.id.alarm_information);
        alarm_information.setOnClickListener(this);
        microphone_iv = findViewById(R.id.microphone_iv);
        microphone_iv.setOnClickListener(this);
        hang_up_iv = findViewById(R.id.hang_up_iv);
        hang_up_iv.setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this::onClick);
        findViewById(R.id.iv_back).setOnClickListener(this::onClick);
        // Monitor mode shows the playback, alarm, microphone and hang-up icons and hides the
        // hangup view; every other mode does the reverse.
        hangup.setVisibility(PAGE_MONITOR.equals(p) ? View.GONE : View.VISIBLE);
        video_playback.setVisibility(PAGE_MONITOR.equals(p) ? View.VISIBLE : View.GONE);
        alarm_information.setVisibility(PAGE_MONITOR.equals(p) ? View.VISIBLE : View.GONE);
        hang_up_iv.setVisibility(PAGE_MONITOR.equals(p) ? View.VISIBLE : View.GONE);
        microphone_iv.setVisibility(PAGE_MONITOR.equals(p) ? View.VISIBLE : View.GONE);
        timer.setText("00:00:00");
    }


    /**
     * 萤石sdk回调监听
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Events that arrive while the activity is closing are ignored, so no toasts or view
        // updates reach a finishing screen.
        if (this.isFinishing()) {
            return false;
        }
        switch (msg.what) {
            case 102: // 播放成功
                // Restarts the on-screen timer from zero each time playback succeeds.
                startChronometer();
                break;
            case 103: // 播放失败
                if (msg.obj != null) {
                    ErrorInfo info = (ErrorInfo) msg.obj;
                    Toast.makeText(this, "播放失败:" + info.errorCode, Toast.LENGTH_SHORT).show();
                }
                break;
            case 134: // 视频尺寸变化，格式为 "宽:高"
                // For example "1920:1080" gives width 1920 and height 1080; a null obj or a
                // malformed string throws and is only logged, keeping the previous size.
                try {
                    String strInfo = (String) msg.obj;
                    String[] vHeightAndWidth = strInfo.split(":");
                    mVideoWidth = Integer.parseInt(vHeightAndWidth[0]);
                    mVideoHeight = Integer.parseInt(vHeightAndWidth[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 113: // 对讲开启
                isTalking = true;
                microphone_iv.setImageResource(R.drawable.microphone_open);
                break;
            case 114: // 对讲结束
            // 114 falls through to 115: both clear the talking flag and reset the icon, and a
            // toast appears only when the SDK attached an ErrorInfo.
            case 115: // 对讲失败
                isTalking = false;
                microphone_iv.setImageResource(R.drawable.microphone_close);
                if (msg.obj != null) {
                    Toast.makeText(this, "对讲失败:" + ((ErrorInfo) msg.obj).errorCode, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Rebinds the player to the new surface, and mRealPlaySh tracks whichever holder is
        // current.
        if (player != null)
            player.setSurfaceHold(surfaceHolder);
        mRealPlaySh = surfaceHolder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        if (player != null)
            player.setSurfaceHold(surfaceHolder);
        mRealPlaySh = surfaceHolder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Detaches the player from the surface that is going away and clears the stored holder.
        if (player != null)
            player.setSurfaceHold(null);
        mRealPlaySh = null;
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickUtils counts as too soon after the previous one are dropped, so a
        // double tap cannot open two activities or toggle talk twice.
        if (DoubleClickUtils.isFastDoubleClick()) {
            return;
        }
        int viewId = v.getId();
        // Back, the hang-up icon and the hangup view all just close the screen; onPause and
        // onDestroy then stop and release the player.
        if (viewId == R.id.iv_back || viewId == R.id.hang_up_iv || viewId == R.id.hangup) {
            finish();
        } else if (viewId == R.id.microphone_iv) {
            checkAndRequestPermission();//运行时权限 check && request
        } else if (viewId == R.id.alarm_information) {
            Intent intent = new Intent(this, MessageActivity.class);
            intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", mCameraInfo);
            startActivity(intent);
        } else if (viewId == R.id.video_playback) {
            Intent intent = new Intent(this, EZPlayBackListActivity.class);
            // The playback list starts at today's date taken from the SDK's clock.
            intent.putExtra("queryDate", DateTimeUtil.getNow());
            intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", mCameraInfo);
            startActivity(intent);
        } else if (viewId == R.id.tv_setting) {//设置
            // Notifies the Flutter side's event listener first, then closes this screen.
            FlutterUtils.getFlutterUtils().getEventListener().settingClick();
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the SDK player after the base teardown; stopRealPlay has already run in onPause.
        if (player != null)
            player.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stream restarts each time the activity returns to the foreground, including the
        // first time after onCreate.
        if (player != null)
            player.startRealPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here means nothing plays while another activity, such as the playback or alarm
        // list, covers this one.
        if (player != null)
            player.stopRealPlay();
    }

    // ############################################ Android 权限分割线 ############################################
    private boolean isFromPermissionSetting;

    /**
     * Collects the audio permissions not yet granted. If none are missing, it toggles talk at
     * once. Otherwise it requests the missing ones with code 1000, and onRequestPermissionsResult
     * finishes the job.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }
        if (!(checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.RECORD_AUDIO);
        }
        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            afterHasPermission();
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1000);
        }
    }

    /**
     * Below Android M permissions are granted at install time, so the runtime check is skipped and
     * talk is toggled directly.
     */
    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            afterHasPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 检查该权限是否已经获取
        boolean isAllGranted;
        // 判断是否所有的权限都已经授予了
        if (requestCode == 1000 && hasAllPermissionsGranted(grantResults)) {
            isAllGranted = true;
        } else {
            isAllGranted = false;
        }
        // 如果所有的权限都授予了, 则开始或结束对讲
        if (isAllGranted) {
            afterHasPermission();
        } else {

            // Any exception from building or showing the dialog is only logged.
            try {
                showPermissionDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Touching outside does not cancel this dialog. The positive button opens this app's system
     * settings page, and the negative button finishes the activity and ends the whole process with
     * System.exit(0).
     */
    private void showPermissionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isFromPermissionSetting = true;
                        dialog.dismiss();
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                }).setNegativeButton("退出应用", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        System.exit(0);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // For example, a 1080-pixel-wide screen gives a 972-pixel-wide dialog.
        params.width = (int) (LocalInfo.getInstance().getScreenWidth() * 0.9); // 宽度为屏幕的90%
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        dialog.show();
    }

    /**
     * Chooses stop or start from isTalking, which is set from the SDK's talk messages rather than
     * here.
     */
    private void afterHasPermission() {
        if (isTalking) {
            stopTalk();
        } else {
            startTalk();
        }

    }

    /**
     * An empty array, as a cancelled request delivers, grants nothing.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        // A single denied entry fails the whole request.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    ///###############对讲##################################

    private void stopTalk() {
        // isTalking is not changed here; handleMessage updates it when the SDK sends its talk
        // messages.
        if (player != null) {
            player.stopVoiceTalk();
        }
    }

    private void startTalk() {
        if (player != null) {
            player.startVoiceTalk();
        }
    }

    ///时间显示
    private void startChronometer() {
        // The tick listener measures from this wall-clock start and formats the elapsed
        // milliseconds as a UTC time of day. For example, 3725000 ms shows 01:02:05, and the
        // display wraps to 00:00:00 after 24 hours.
        long startTime = System.currentTimeMillis();
        // This listener overwrites the Chronometer's own text on every tick, once per second.
        timer.setOnChronometerTickListener(chronometer -> {
            long milliseconds = System.currentTimeMillis() - startTime;//已经过的毫秒数
            Date date = new Date(milliseconds);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));//设置时区必须要，否则时间会有错误
            timer.setText(dateFormat.format(date));
        });
        timer.setBase(SystemClock.elapsedRealtime());//必要的设置，否则会出现有时间显示过大的问题
        timer.start();
    }
}

/*
 * Lists one camera's recorded segments for one day and plays a tapped segment on a SurfaceView.
 * onCreate reads the camera and the day from the intent, builds an inline adapter over
 * mRecordFiles and calls loadRecords. loadRecords queries the device on a background thread and
 * swaps the results in on the UI thread. play reuses a single EZPlayer whose status messages come
 * back to handleMessage, and onDestroy releases that player.
 */
package com.obdafen.ezviz_camera_library.playback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdafen.ezviz_camera_library.R;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 摄像头某一天的录像列表，点一段即以记下的验证码回放。
 */
public class EZPlayBackListActivity extends AppCompatActivity implements Handler.Callback {
    /**
     * Used only on the UI thread, from row binding and from play, which matters because
     * SimpleDateFormat is not thread-safe.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * Changed only inside runOnUiThread, because the adapter reads it during layout on that
     * thread.
     */
    private final List<EZDeviceRecordFile> mRecordFiles = new ArrayList<>();
    private EZCameraInfo mCameraInfo;
    private EZPlayer mPlayer;
    private SurfaceView mSurfaceView;
    private TextView mPlayingTv;
    private String mPlayingRange;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_playback_list);
        // Null when the intent carries no queryDate, and then today is queried instead.
        Date queryDate = (Date) getIntent().getSerializableExtra("queryDate");
        mCameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        mSurfaceView = findViewById(R.id.realplay_sv);
        mPlayingTv = findViewById(R.id.tv_playing);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ezviz_item_text, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(timeRange(mRecordFiles.get(position)));
                // The position is read again at click time instead of being captured at bind time,
                // so a row that moved after a later refresh plays the segment it now shows.
                holder.itemView.setOnClickListener(view -> play(mRecordFiles.get(holder.getAdapterPosition())));
            }

            @Override
            public int getItemCount() {
                return mRecordFiles.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        loadRecords(queryDate == null ? new Date() : queryDate);
    }

    /**
     * Widens the given instant to its whole calendar day, so a time of 14:05:10 becomes a range
     * from 00:00:00 to 23:59:59 of the same day. end is cloned from start so that it keeps the
     * date and only its clock fields change.
     */
    private void loadRecords(Date day) {
        Calendar start = Calendar.getInstance();
        start.setTime(day);
        start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        // 查询录像是网络请求，放在子线程
        new Thread(() -> {
            try {
                List<EZDeviceRecordFile> files = EZOpenSDK.getInstance().searchRecordFileFromDevice(
                        mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo(), start, end);
                // Clearing, refilling and notifyDataSetChanged happen in one UI-thread step, so
                // the adapter never sees a count that differs from the data.
                runOnUiThread(() -> {
                    mRecordFiles.clear();
                    mRecordFiles.addAll(files);
                    mAdapter.notifyDataSetChanged();
                });
            } catch (BaseException e) {
                runOnUiThread(() -> Toast.makeText(this, "查询录像失败:" + ((ErrorInfo) e.getObject()).errorCode, Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * The first tap creates the player and binds it to the surface and to this activity, through a
     * Handler made on the UI thread's looper. Later taps reuse that player and stop the running
     * playback before starting the next one. The verify code is looked up again on every tap by
     * device serial and is null if none was stored.
     */
    private void play(EZDeviceRecordFile recordFile) {
        if (mPlayer == null) {
            mPlayer = EZOpenSDK.getInstance().createPlayer(mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo());
            mPlayer.setHandler(new Handler(this));
            mPlayer.setSurfaceHold(mSurfaceView.getHolder());
        } else {
            mPlayer.stopPlayback();
        }
        mPlayer.setPlayVerifyCode(DataManager.getInstance().getDeviceSerialVerifyCode(mCameraInfo.getDeviceSerial()));
        // Set before startPlayback because the success message arrives later through the handler
        // and must show the segment just chosen.
        mPlayingRange = timeRange(recordFile);
        mPlayer.startPlayback(recordFile);
    }

    private String timeRange(EZDeviceRecordFile recordFile) {
        // Formats both ends as clock times, so a segment from 08:00:00 to 08:30:00 reads "08:00:00
        // - 08:30:00".
        return mTimeFormat.format(recordFile.getStartTime().getTime()) + " - " + mTimeFormat.format(recordFile.getStopTime().getTime());
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages can still arrive while the activity is closing, and the views are then left
        // alone.
        if (isFinishing()) {
            return false;
        }
        if (msg.what == 102) { // 回放成功
            mPlayingTv.setText("正在回放 " + mPlayingRange);
        } else if (msg.what == 103 && msg.obj != null) { // 回放失败
            mPlayingTv.setText("");
            Toast.makeText(this, "回放失败:" + ((ErrorInfo) msg.obj).errorCode, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
        }
    }
}

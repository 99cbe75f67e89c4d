/*
 * Lists the alarm messages of one camera for a chosen day, starting with today. onCreate takes the
 * camera info from the intent, attaches a MessageAdapter that receives a null list at first, and
 * stores today's year, month and day. updateData turns those into a day-long time range, fetches
 * the alarms on a new thread and hands the list to the adapter on the UI thread. Confirming a date
 * in the dialog overwrites year, month and day and reloads.
 */
package com.obdafen.ezviz_camera_library;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.util.DateTimeUtil;
import com.videogo.util.LogUtil;
import com.obdafen.ezviz_camera_library.utils.DoubleClickUtils;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

public class MessageActivity extends AppCompatActivity {
    private EZCameraInfo mCameraInfo = null;

    private RecyclerView recyclerview;
    private MessageAdapter mAdapter;
    /**
     * The selected day's month is zero-based, as in Calendar and DatePicker, so January is 0.
     */
    private int year;
    private int month;
    private int day;
    private View tv_date;

    /**
     * A worker thread writes this and the UI thread hands it to the adapter. It is null until the
     * first load and after a failed one.
     */
    List<EZAlarmInfo> result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        Intent intent = getIntent();
        if (intent != null) {
            mCameraInfo = intent.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        }
        tv_date = findViewById(R.id.tv_date);
        tv_date.setOnClickListener(view -> {
            if (DoubleClickUtils.isFastDoubleClick()) {
                return;
            }
            showDatePicker();
        });
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        recyclerview = findViewById(R.id.recyclerview);
        // result is still null here, so the adapter gets null until the first load completes.
        mAdapter = new MessageAdapter(this, result);
        recyclerview.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerview.setAdapter(mAdapter);

        // Today's date from the SDK's clock seeds the first query.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateTimeUtil.getNow());
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        updateData();
    }

    private void updateData() {
        // The range covers the selected day from 00:00:00 to 23:59:59 in the device's default time
        // zone.
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(Calendar.AM_PM, Calendar.AM);
        calendarStart.set(year, month, day, 0, 0, 0);

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.set(Calendar.AM_PM, Calendar.AM);
        calendarEnd.set(year, month, day, 23, 59, 59);
        // The network call runs off the main thread; each date change starts another thread, and
        // whichever finishes last decides what is shown.
        new Thread(() -> {
            try {

                // This fetches only the first page of at most 100 alarms. On a BaseException the
                // list is emptied, so another day's alarms are not shown for this one.
                result = EZOpenSDK.getInstance().getAlarmList(mCameraInfo.getDeviceSerial(), 0, 100, calendarStart, calendarEnd);
            } catch (BaseException e) {
                result = null;
                e.printStackTrace();
                LogUtil.d("EM", e.getObject().toString());
            }
            // Adapter data is posted back to the UI thread before notifying, since views may only
            // be changed there.
            runOnUiThread(() -> {
                mAdapter.mData = result;
                mAdapter.notifyDataSetChanged();
            });

        }).start();
    }

    private void showDatePicker() {
        // The picker always opens on today, not on the day currently shown.
        Calendar c = Calendar.getInstance();
        c.setTime(DateTimeUtil.getNow());
        // No date-set listener is passed; the positive button set below replaces the default one
        // and reads the date itself.
        final DatePickerDialog dlg = new DatePickerDialog(
                this, null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        dlg.setCancelable(true);
        dlg.setTitle(R.string.select_date);
        dlg.setCanceledOnTouchOutside(true);

        dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.certain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // 通过反射取出对话框内部的DatePicker
                Field[] fields = dialog.getClass().getDeclaredFields();
                DatePicker mDatePicker = null;
                for (Field field : fields) {
                    field.setAccessible(true);
                    if (field.getName().equals("mDatePicker")) {
                        try {
                            mDatePicker = (DatePicker) field.get(dialog);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (mDatePicker != null) {
                    // Clearing focus commits a value still being typed into the picker before it
                    // is read.
                    mDatePicker.clearFocus();

                    year = mDatePicker.getYear();
                    month = mDatePicker.getMonth();
                    day = mDatePicker.getDayOfMonth();
                    onDateChanged();
                }
            }
        });

        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.d("Picker", "Cancel!");
                // Dismisses only while the activity is not finishing.
                if (!isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

        dlg.show();
    }

    /**
     * Reloads the list for the year, month and day just set from the picker.
     */
    private void onDateChanged() {
        updateData();
    }

}

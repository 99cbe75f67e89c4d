// Stand-in for Android-PickerView (JitPack only, not served here): shows the custom layout over
// a plain date chooser limited to the range; returnData() hands the chosen date to the select
// listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private final TimePickerBuilder builder;
    private final Dialog dialog;
    private final View customView;
    private final DatePicker datePicker;

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        LinearLayout content = new LinearLayout(builder.context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        customView = LayoutInflater.from(builder.context).inflate(builder.layoutRes, content, false);
        content.addView(customView);
        datePicker = new DatePicker(builder.context);
        if (builder.startDate != null) {
            datePicker.setMinDate(builder.startDate.getTimeInMillis());
        }
        if (builder.endDate != null) {
            datePicker.setMaxDate(builder.endDate.getTimeInMillis());
        }
        Calendar date = builder.date == null ? Calendar.getInstance() : builder.date;
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        content.addView(datePicker);
        dialog = new Dialog(builder.context);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        if (builder.customListener != null) {
            builder.customListener.customLayout(customView);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void returnData() {
        Calendar chosen = Calendar.getInstance();
        // Only the day comes from the chooser; hour, minute and second stay those of the moment of
        // the call, whereas Android-PickerView returns the time its wheels show.
        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        builder.timeSelectListener.onTimeSelect(chosen.getTime(), customView);
    }
}

/*
 * Binds a list of EZAlarmInfo alarms into a RecyclerView, one ezviz_item_text row per alarm with
 * its name in tv_title and its start time in tv_time. The adapter keeps the same list object it
 * was given and reads it on every bind, so a caller can replace mData and then notify the adapter.
 */
package com.obdafen.ezviz_camera_library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.videogo.openapi.bean.EZAlarmInfo;

import java.util.List;

/**
 * 告警消息列表：每行是告警名称和时间。
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * null 时列表为空。
     */
    public List<EZAlarmInfo> mData;

    public MessageAdapter(Context context, List<EZAlarmInfo> list) {
        mContext = context;
        mData = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params resolve against it.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.ezviz_item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // RecyclerView calls this only for positions below getItemCount, so it is never reached
        // while mData is null.
        EZAlarmInfo info = mData.get(position);
        holder.titleTv.setText(info.getAlarmName());
        holder.timeTv.setText(info.getAlarmStartTime());
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTv;
        final TextView timeTv;

        ViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.tv_title);
            timeTv = itemView.findViewById(R.id.tv_time);
        }
    }
}

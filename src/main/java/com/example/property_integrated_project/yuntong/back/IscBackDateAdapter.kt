/*
 * RecyclerView adapter that shows a list of WyDateBean entries as selectable dates. Each row's
 * text comes from CalendarUtil.date2String. A bean whose choose flag is true gets the highlight
 * background and blue text, and every other bean gets no background and black text. A tap reports
 * the position and date to the callback given through setClickListener. The adapter never changes
 * choose flags itself, so the caller updates the beans and passes the list back through
 * setListDate.
 */
package com.example.property_integrated_project.yuntong.back

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.example.property_integrated_project.R
import com.example.property_integrated_project.yuntong.utils.CalendarUtil

import java.util.Date

class IscBackDateAdapter(arrayData: ArrayList<WyDateBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Must be set through setClickListener before any row is tapped; being lateinit, reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: (Int, Date) -> Unit
    private var listData = arrayData;

    fun setClickListener(listener: (Int, Date) -> Unit) {
        this.listener = listener;
    }

    /**
     * Swaps the list reference and redraws every row, since no per-item change range is known.
     */
    fun setListDate(listData: ArrayList<WyDateBean>) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    class IscWyDateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mDateText: TextView? = null

        init {
            mDateText = itemView.findViewById(R.id.isc_wy_text_date);
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.isc_wy_item_date_layout, parent, false);
        return IscWyDateViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is IscWyDateViewHolder) {
            holder.itemView.setOnClickListener {
                listener.invoke(position, listData[position].date)
            }
            holder.mDateText?.text = CalendarUtil.date2String(listData[position].date);
            if (listData[position].choose) {
                holder.mDateText?.setBackgroundResource(R.drawable.isc_wy_shape_date);
                holder.mDateText?.setTextColor(ColorUtils.getColor(R.color.isc_blue_0074ff))
            } else {
                // Resource 0 clears the background so a recycled view does not keep the highlight
                // from a previously chosen date.
                holder.mDateText?.setBackgroundResource(0);
                holder.mDateText?.setTextColor(ColorUtils.getColor(R.color.common_black))
            }
        }
    }

    override fun getItemCount(): Int {
        return listData.size;
    }


}

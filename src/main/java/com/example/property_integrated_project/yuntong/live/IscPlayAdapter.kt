/*
 * Shows a RecyclerView list of RecordBean monitoring points, one row per bean, with its name, a
 * blue or gray dot for online or offline, and a play label on the checked point. Tapping a row
 * passes the row position to the callback registered through setClickListener, but only for online
 * devices; offline rows show a toast instead. The callback must be registered before the first tap
 * on an online row.
 */
package com.example.property_integrated_project.yuntong.live

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.ToastUtils
import com.example.property_integrated_project.R
import com.example.property_integrated_project.yuntong.bean.RecordBean

/**
 * 监控点列表适配器.
 */
class IscPlayAdapter(arrayData: ArrayList<RecordBean>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays uninitialized until setClickListener runs; invoking it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: (Int)->Unit

    // 监控点列表
    private var listData: List<RecordBean> ?= null

    init {
        listData = arrayData
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.isc_item_list_layout, parent, false)
        viewHolder = IscPlayViewHolder(view)
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is IscPlayViewHolder) {
            holder.itemView.setOnClickListener {
                // 判断设备是否在线
                if (listData!!.get(position).onlineStatus == 1){
                    listener.invoke(position)
                }else{
                    ToastUtils.showShort("设备不在线");
                }
            }
            holder.mTitleText?.text = listData?.get(position)?.name
            // onlineStatus 1 means online; any other value, or a null item, shows the gray dot.
            if (listData?.get(position)?.onlineStatus==1){
                holder.mLineView?.background= ResourceUtils.getDrawable(R.drawable.isc_shape_circle_blue_back)
            }else{
                holder.mLineView?.background= ResourceUtils.getDrawable(R.drawable.isc_shape_circle_gray_back)
            }
            // Only isCheck == true shows the play label; false or null hides it with GONE so it
            // takes no space in the row.
            if (listData?.get(position)?.isCheck == true) {
                holder.mPlayText?.visibility = View.VISIBLE
            } else {
                holder.mPlayText?.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        // listData is assigned from the non-null constructor argument in init and is never
        // reassigned, so this !! does not see null.
        return listData?.size!!
    }

    /**
     * RecycleView条目点击监听.
     */
    fun setClickListener(listener: (Int)->Unit) {
        this.listener = listener
    }


    class IscPlayViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var mLineView: View? = null
        var mTitleText: TextView? = null
        var mPlayText: TextView? = null

        init {
            // The inflated layout must contain these three ids; a missing id leaves its field
            // null, and the ?. calls in onBindViewHolder then skip it.
            mLineView = itemView.findViewById(R.id.isc_list_view_line)
            mTitleText = itemView.findViewById(R.id.isc_list_text_title)
            mPlayText = itemView.findViewById(R.id.isc_list_text_play)
        }
    }


}

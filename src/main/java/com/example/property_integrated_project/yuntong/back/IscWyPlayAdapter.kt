/*
 * RecyclerView adapter for a list of RecordBean entries, each row showing a name, a status dot and
 * a play marker. An onlineStatus of 1 gives a blue dot and makes a tap call the listener with the
 * position. Any other value gives a gray dot, and a tap only shows a toast saying the device is
 * not online. The play marker is visible only when isCheck is true. When keyword is non-empty,
 * matches of it in the name, and in the string PinYin.getFirstLetter returns for the name, are
 * coloured blue; a new keyword shows on the next bind.
 */
package com.example.property_integrated_project.yuntong.back

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.example.property_integrated_project.R
import com.example.property_integrated_project.yuntong.bean.RecordBean
import com.example.property_integrated_project.yuntong.utils.PinYin

import java.util.regex.Pattern

class IscWyPlayAdapter(arrayData: ArrayList<RecordBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    private var listData = arrayData
    /**
     * Lateinit, so setClickListener must be called before an online row is tapped.
     */
    private lateinit var listener: (Int) -> Unit
    private var spannableString: SpannableString? = null;
    /**
     * Null or empty turns highlighting off; rows rebind to show a change only after a notify call.
     */
    var keyword: String? = null

    /**
     * Replaces the whole list and redraws all rows.
     */
    fun setNewData(list: ArrayList<RecordBean>){
        this.listData = list;
        notifyDataSetChanged();
    }

    fun setClickListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    class IscPlayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTitleText: TextView? = null;
        var mPlayText: TextView? = null;
        var mLineView: View? = null

        init {
            mTitleText = itemView.findViewById(R.id.isc_list_text_title)
            mPlayText = itemView.findViewById(R.id.isc_list_text_play)
            mLineView = itemView.findViewById(R.id.isc_list_view_line)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.isc_item_list_layout, parent, false)
        return IscPlayViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is IscPlayViewHolder) {
            holder.itemView.setOnClickListener {
                if (listData[position].onlineStatus == 1) {
                    listener.invoke(position)
                } else {
                    ToastUtils.showShort("设备不在线");
                }
            }
            if (listData[position].onlineStatus == 1) {
                holder.mLineView?.background = ResourceUtils.getDrawable(R.drawable.isc_shape_circle_blue_back);
            } else {
                holder.mLineView?.background = ResourceUtils.getDrawable(R.drawable.isc_shape_circle_gray_back);
            }

            // Both branches set visibility because recycled holders keep the previous row's state.
            if (listData[position].isCheck) {
                holder.mPlayText?.visibility = View.VISIBLE;
            } else {
                holder.mPlayText?.visibility = View.GONE;
            }

            //指定的字体颜色
            spannableString = SpannableString(listData[position].name);
            if (!StringUtils.isEmpty(keyword)) {
                // Pattern.quote makes the keyword literal and the flag ignores case; for example,
                // "a.b" matches "A.B" but not "axb".
                val pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
                val m1 = pattern.matcher(spannableString);
                // Offsets found in the first-letter string are applied to the name text at the
                // same positions. For example, keyword "a" in name "CamA" matches at 1–2 and 3–4
                // through m1, so both letters turn blue.
                val m2 = pattern.matcher(PinYin.getFirstLetter(listData[position].name));
                while (m1.find()) {
                    val start = m1.start();
                    val end = m1.end();
                    spannableString?.setSpan(ForegroundColorSpan(ColorUtils.getColor(R.color.isc_blue_0074ff)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                while (m2.find()) {
                    val start = m2.start();
                    val end = m2.end();
                    spannableString?.setSpan(ForegroundColorSpan(ColorUtils.getColor(R.color.isc_blue_0074ff)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // With no keyword this is the plain name, since no spans were added.
            holder.mTitleText?.text = spannableString;
        }
    }

    override fun getItemCount(): Int {
        return listData.size;
    }
}

/*
 * Record list adapter built on BaseQuickAdapter with LoadMoreModule, so the base class holds the
 * data list and calls convert for each bound item. Rows render as in IscWyPlayAdapter: the dot
 * colour comes from onlineStatus, the play marker from isCheck, and keyword matches in the name
 * and in its PinYin.getFirstLetter string are coloured blue. Here selection is set through
 * setPointId, and this class registers no click handling itself.
 */
package com.example.property_integrated_project.yuntong.back

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.property_integrated_project.R
import com.example.property_integrated_project.yuntong.bean.RecordBean
import com.example.property_integrated_project.yuntong.utils.PinYin

import java.util.regex.Pattern

class IscWyPlayAdapter2 :
    BaseQuickAdapter<RecordBean, BaseViewHolder>(R.layout.isc_item_list_layout), LoadMoreModule {

    private var spannableString: SpannableString? = null;
    var keyword: String? = null

    /**
     * Checks every item whose id equals pointId and unchecks all others; null unchecks all. For
     * example, ids [3,5,7] with pointId 5 give isCheck false, true, false. All rows are then
     * redrawn so the play marker follows.
     */
    fun setPointId(pointId: Int?) {
        for (i in 0 until data.size) {
            data[i].isCheck = pointId != null && data[i].id == pointId
        }
        notifyDataSetChanged();
    }

    override fun convert(holder: BaseViewHolder, item: RecordBean) {

        if (item.onlineStatus == 1) {
            holder.setBackgroundResource(R.id.isc_list_view_line, R.drawable.isc_shape_circle_blue_back)
        } else {
            holder.setBackgroundResource(R.id.isc_list_view_line, R.drawable.isc_shape_circle_gray_back)
        }
        if (item.isCheck) {
            // setGone with false shows the play text, and with true hides it.
            holder.setGone(R.id.isc_list_text_play, false);
        } else {
            holder.setGone(R.id.isc_list_text_play, true);
        }

        //指定的字体颜色
        spannableString = SpannableString(item.name);
        if (!StringUtils.isEmpty(keyword)) {
            // Literal, case-insensitive match of the keyword, as in IscWyPlayAdapter.
            val pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
            val m1 = pattern.matcher(spannableString);
            val m2 = pattern.matcher(PinYin.getFirstLetter(item.name));
            while (m1.find()) {
                val start = m1.start();
                val end = m1.end();
                spannableString?.setSpan(
                    ForegroundColorSpan(ColorUtils.getColor(R.color.isc_blue_0074ff)),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            // Offsets from the first-letter string are coloured at the same indices of the name.
            while (m2.find()) {
                val start = m2.start();
                val end = m2.end();
                spannableString?.setSpan(
                    ForegroundColorSpan(ColorUtils.getColor(R.color.isc_blue_0074ff)),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }
        holder.setText(R.id.isc_list_text_title, spannableString);
    }
}

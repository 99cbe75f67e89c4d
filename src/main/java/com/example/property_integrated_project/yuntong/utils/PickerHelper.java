/*
 * Shows a year-month-day date picker and turns strings into SingleBean picker items, through one
 * lazily created shared instance. showTimePikerView stores the caller's callback, builds a picker
 * from a custom layout and shows it. The layout's confirm button makes the picker deliver its
 * current date to the builder's listener, and that listener forwards the date to the stored
 * callback. Because the callback and the picker live in fields, each call replaces those used by
 * the picker already on screen. getData is a plain conversion that touches no shared state.
 */
package com.example.property_integrated_project.yuntong.utils;

import android.content.Context;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.interfaces.IPickerViewData;
import com.example.property_integrated_project.R;
import com.example.property_integrated_project.yuntong.bean.SingleBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A single shared instance. It keeps the time picker it built last, which its own buttons use.
 */
public class PickerHelper {

    private static PickerHelper mPickerHelper;
    private PickerHelper(){}
    /**
     * The null check runs both before and inside the lock, so the lock is taken only until the
     * instance exists.
     */
    public static PickerHelper getInstance(){
        if (mPickerHelper==null){
            synchronized (PickerHelper.class){
                if (mPickerHelper==null){
                    mPickerHelper = new PickerHelper();
                }
            }
        }
        return mPickerHelper;
    }
    //选择项的回调
    private PickerSelected mPickerSelected = null;
    private TimePikerBack mTimePickerBack = null;

    private OptionsPickerView pvOptions;
    private TimePickerView pvTime;

    /**
     * 显示年月日时间选择器
     *
     * @param context
     * @param startY   开始年
     * @param startMon 开始月
     * @param startD   开始日
     * @param endY     结束年
     * @param endMon   结束月
     * @param endD     结束日
     * @param calendar 默认选中的日期，为空时使用当前时间
     * @param mTimePickerBack 选中时间的回调
     */
    public void showTimePikerView(Context context,  int startY, int startMon, int startD, int endY, int endMon,int endD,Calendar calendar, TimePikerBack mTimePickerBack){
        this.mTimePickerBack = mTimePickerBack;

        if (calendar==null){
            calendar = Calendar.getInstance();
        }
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar months are zero-based, so startMon 0 means January and 11 means December. The
        // hour, minute and second fields keep the current time taken from getInstance.
        startDate.set(startY, startMon, startD);
        endDate.set(endY, endMon, endD);

        // The six flags follow the order year, month, day, hour, minute, second, the same order as
        // the labels set below, and only the first three are on.
        boolean[] type= new boolean[]{true, true, true, false, false, false};
        //时间选择器: built anew for each call, so it holds this call's range, date and context
        pvTime = new TimePickerBuilder(context, (date, v) -> {//选中事件回调

            // Reads the field rather than the parameter, so the date goes to the callback stored
            // by the most recent call.
            this.mTimePickerBack.dateBack(date);
        }).setRangDate(startDate,endDate)
                .setLayoutRes(R.layout.view_common_time_picker, v -> {
                    TextView tv_cancel = v.findViewById(R.id.tv_cancel);//自定义布局中的控件初始化
                    TextView tv_confirm = v.findViewById(R.id.tv_confirm);//自定义布局中的控件初始化
                    tv_confirm.setOnClickListener(view -> {
                        // returnData hands the wheels' current date to the listener given to the
                        // builder, and dismiss then closes the picker.
                        pvTime.returnData();
                        pvTime.dismiss();
                    });
                    tv_cancel.setOnClickListener(view -> pvTime.dismiss());
                })
                .setContentTextSize(18)
                .setType(type)//只显示年月日
                .setLabel("年", "月", "日", "", "", "")
                .setLineSpacingMultiplier(3)//设置两横线之间的间隔倍数
                .setBackgroundId(0xCC000000)//设置外部遮罩颜色
                .setDate(calendar)
                .isCenterLabel(false)
                .setOutSideCancelable(true)
                .isDialog(false)
                .build();
        // Each call shows a new picker and keeps it in pvTime, the field that the layout's buttons
        // read.
        pvTime.show();
    }




    /**
     * Produces one SingleBean per string, in the same order. An empty list gives an empty result,
     * and a null list throws a NullPointerException at the loop.
     */
    public List<SingleBean> getData(List<String> mlist){
        List<SingleBean> SingleBeanList = new ArrayList<>();
        for (String data : mlist){
            SingleBean singleBean = new SingleBean();
            singleBean.setData(data);
            SingleBeanList.add(singleBean);
        }
        return SingleBeanList;
    }


    public interface PickerSelected<T extends IPickerViewData>{
        void singleBack(T t);
    }
    /**
     * Receives the chosen date, with the time-of-day fields taken from the picker's starting
     * calendar.
     */
    public interface TimePikerBack{
        void dateBack(Date date);
    }
}

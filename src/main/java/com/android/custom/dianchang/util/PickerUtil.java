/*
 * Shows a time picker with year, month, day, hour, minute and second wheels. It is limited to
 * dates from 1 January 1990 up to now and starts on the current moment. The chosen value reaches
 * the caller's listener.
 */
package com.android.custom.dianchang.util;

import android.content.Context;
import android.graphics.Color;

import com.android.custom.dianchang.R;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class PickerUtil {
    public static void showLaterNowTimePicker(Context context, OnTimeSelectListener listener) {
        Calendar timeCal = Calendar.getInstance();//起始时间
        Calendar selectedTime = Calendar.getInstance();//设置选中的时间
        int begin_year = 1990;
        int begin_month = Calendar.JANUARY;
        int begin_day = 1;
        // Only year, month and day are set, so the lower bound keeps the current time of day.
        timeCal.set(begin_year, begin_month, begin_day);
        // Writes today's date back onto itself, leaving the calendar at the current moment. It is
        // both the initial selection and the upper bound, so later times cannot be picked.
        selectedTime.set(selectedTime.get(Calendar.YEAR),selectedTime.get(Calendar.MONTH),selectedTime.get(Calendar.DAY_OF_MONTH));
        TimePickerView pvTime = new TimePickerBuilder(context, listener)
                .setType(new boolean[]{true, true, true, true, true, true})// 默认全部显示
                .setCancelText("")
                .setSubmitText("")
                .setContentTextSize(13)
                .setSubCalSize(13)
                .setLineSpacingMultiplier(3f)//行间距
                .setTitleSize(13)//标题文字大小
                .setTitleText("时间选择")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.BLUE)//确定按钮文字颜色
                .setCancelColor(context.getResources().getColor(R.color.color_333333))//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setDate(selectedTime)// 如果不设置的话，默认是系统时间
                .setRangDate(timeCal, selectedTime)//起始终止年月日设定
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)
                .build();

        pvTime.show();
    }
}

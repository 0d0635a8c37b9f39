// Stand-in for Android-PickerView (not served): written from the app's calls only.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** Everything TimePickerBuilder collected; read by TimePickerView. */
public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    /** Year, month, day, hours, minutes, seconds. */
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public String textContentCancel;
    public String textContentConfirm;
    public String textContentTitle;
    public int textSizeContent;
    public int textSizeSubmitCancel;
    public int textSizeTitle;
    public float lineSpacingMultiplier;
    public boolean cancelable = true;
    public boolean cyclic;
    public boolean isCenterLabel;
    public boolean isDialog;
    public int textColorTitle;
    public int textColorConfirm;
    public int textColorCancel;
    public int bgColorTitle;
    public int bgColorWheel;
    public String[] labels = new String[6];
}

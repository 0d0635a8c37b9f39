// Stand-in for Android-PickerView (not served): written from the app's calls only.
// Instead of wheels it asks with the platform dialogs: a DatePickerDialog when setType shows any
// of year/month/day, then a TimePickerDialog when it shows hours or minutes. The OK of the last
// dialog delivers the choice (clamped to setRangDate) to OnTimeSelectListener.onTimeSelect.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private final PickerOptions options;
    private final Calendar selected = Calendar.getInstance();
    private Dialog dialog;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        if (options.date != null) {
            selected.setTimeInMillis(options.date.getTimeInMillis());
        }
        clamp();
    }

    private boolean shows(int index) {
        return options.type != null && index < options.type.length && options.type[index];
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        // Seconds (index 5 of setType) are never offered here, unlike the library's seconds wheel,
        // so they keep their starting value.
        if (shows(0) || shows(1) || shows(2)) {
            showDateDialog();
        } else if (shows(3) || shows(4)) {
            showTimeDialog();
        } else {
            returnData();
        }
    }

    private void showDateDialog() {
        DatePickerDialog d = new DatePickerDialog(options.context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // All three date fields are taken even when setType hides some of them, because
                // the platform dialog always shows a whole date, whereas the library shows only
                // the wheels asked for.
                selected.set(year, month, dayOfMonth);
                clamp();
                if (shows(3) || shows(4)) {
                    showTimeDialog();
                } else {
                    returnData();
                }
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        if (options.startDate != null) {
            d.getDatePicker().setMinDate(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null) {
            d.getDatePicker().setMaxDate(options.endDate.getTimeInMillis());
        }
        open(d);
    }

    private void showTimeDialog() {
        TimePickerDialog d = new TimePickerDialog(options.context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The dialog shows both hour and minute whatever setType says, and a field that
                // was not asked for keeps its old value. The library shows only the wheels asked
                // for.
                if (shows(3)) {
                    selected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                }
                if (shows(4)) {
                    selected.set(Calendar.MINUTE, minute);
                }
                clamp();
                returnData();
            }
        }, selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE), true);
        open(d);
    }

    private void open(Dialog d) {
        if (!TextUtils.isEmpty(options.textContentTitle)) {
            d.setTitle(options.textContentTitle);
        }
        d.setCanceledOnTouchOutside(options.cancelable);
        if (d instanceof android.app.AlertDialog) {
            android.app.AlertDialog ad = (android.app.AlertDialog) d;
            if (!TextUtils.isEmpty(options.textContentConfirm)) {
                ad.setButton(DialogInterface.BUTTON_POSITIVE, options.textContentConfirm, (DialogInterface.OnClickListener) d);
            }
            if (!TextUtils.isEmpty(options.textContentCancel)) {
                ad.setButton(DialogInterface.BUTTON_NEGATIVE, options.textContentCancel, (DialogInterface.OnClickListener) d);
            }
        }
        dialog = d;
        d.show();
    }

    /** Sets the date the dialogs start from (clamped to the range). */
    public void setDate(Calendar date) {
        if (date != null) {
            selected.setTimeInMillis(date.getTimeInMillis());
            clamp();
        }
    }

    /** The date that OK would deliver now. */
    public Date getSelectedDate() {
        return selected.getTime();
    }

    /** Delivers the current choice to the listener and closes any open dialog. */
    public void returnData() {
        dismiss();
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(selected.getTime(), null);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public boolean isDialog() {
        return options.isDialog;
    }

    private void clamp() {
        if (options.startDate != null && selected.before(options.startDate)) {
            selected.setTimeInMillis(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null && selected.after(options.endDate)) {
            selected.setTimeInMillis(options.endDate.getTimeInMillis());
        }
    }
}

/*
 * Formats epoch milliseconds and Date objects into display strings through shared SimpleDateFormat
 * constants, and parses server strings in "yyyy-MM-dd HH:mm:ss" back to milliseconds with
 * dateToStamp. The string-based getTimeStr overload chains the two: it parses with dateToStamp,
 * then reformats with the caller's chosen constant. Several constants build their patterns from
 * string resources at class load. The calendar comparisons and the current year and month helpers
 * read the device's default time zone and locale.
 */
package com.android.custom.dianchang.util;

import com.android.custom.dianchang.App;
import com.android.custom.dianchang.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    private static final String TAG = DateUtils.class.getSimpleName();

    public static final SimpleDateFormat YYYYMMDDHHMMSS = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat EE = new SimpleDateFormat("EEEE");//星期几
    public static final SimpleDateFormat YYYY_MM_DD_HH_MM_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat MM_DD_HH_MM = new SimpleDateFormat("MM-dd HH:mm");
    public static final SimpleDateFormat YYYY_MM_DD_HH_MM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat YYYY_DOT_MM_DOT_DD_HH_MM = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    public static final SimpleDateFormat YYYY_DOT_MM_DOT_DD_HH_MM_SS = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    /**
     * These patterns append string resources read through App.INSTANCE when the class is first
     * loaded, so DateUtils must not be touched before the application context is available.
     */
    public static final SimpleDateFormat YYYY_YEAR_MM_MONTH_DD_DAY_HH_MM = new SimpleDateFormat("yyyy" + App.INSTANCE.getContext().getResources().getString(R.string.year) +"MM"
            + App.INSTANCE.getContext().getResources().getString(R.string.month) +"dd" + App.INSTANCE.getContext().getResources().getString(R.string.day) +" HH:mm");
    public static final SimpleDateFormat YYYY = new SimpleDateFormat("yyyy");
    public static final SimpleDateFormat YYYY_YEAR = new SimpleDateFormat("yyyy" + App.INSTANCE.getContext().getResources().getString(R.string.year) );
    public static final SimpleDateFormat MM = new SimpleDateFormat("MM");
    public static final SimpleDateFormat MM_MONTH = new SimpleDateFormat("MM" + App.INSTANCE.getContext().getResources().getString(R.string.month) );
    public static final SimpleDateFormat DD = new SimpleDateFormat("dd");
    public static final SimpleDateFormat DD_DAY = new SimpleDateFormat("dd" + App.INSTANCE.getContext().getResources().getString(R.string.day) );
    public static final SimpleDateFormat MM_MONTH_DD_DAY = new SimpleDateFormat("MM" + App.INSTANCE.getContext().getResources().getString(R.string.month)  + "dd" + App.INSTANCE.getContext().getResources().getString(R.string.day) );
    public static final SimpleDateFormat HH_MM = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat MM_MONTH_DD_DAY_HH_MM = new SimpleDateFormat("MM" + App.INSTANCE.getContext().getResources().getString(R.string.month)  + "dd" + App.INSTANCE.getContext().getResources().getString(R.string.mark )+ "HH:mm");

    /**
     * The zone is written into the passed format object itself, so it stays in effect for every
     * later caller that uses the same shared constant; a null zone resets it to the device
     * default.
     */
    public static String getTimeStr(SimpleDateFormat dateFormat, TimeZone timeZone, long timeMillis) {
        Date dt = new Date(timeMillis);
        if (timeZone == null) {
            dateFormat.setTimeZone(TimeZone.getDefault());
        } else {
            dateFormat.setTimeZone(timeZone);
        }
        return dateFormat.format(dt);
    }

    private static TimeZone getDefaultTimeZone() {
        return TimeZone.getTimeZone("GMT+08:00");
    }

    public static String getTimeStr(SimpleDateFormat dateFormat, Date date) {
        return dateFormat.format(date);
    }
    /**
     * The string must hold decimal epoch milliseconds, or Long.parseLong throws
     * NumberFormatException; the output uses the dotted pattern with seconds.
     */
    public static String getTimeStr(String timeMillis) {
        Date date = new Date(Long.parseLong(timeMillis));
        return YYYY_DOT_MM_DOT_DD_HH_MM_SS.format(date);
    }
    public static String getTimeLong(Long timeMillis) {
        Date date = new Date(timeMillis);
        return YYYY_YEAR_MM_MONTH_DD_DAY_HH_MM.format(date);
    }
    /**
     * @param serverTimeStr yyyy-MM-dd HH:mm:ss
     */
    public static String getTimeStr(SimpleDateFormat dateFormat, String serverTimeStr) {
        // Returns an empty string for null or empty input and for any value dateToStamp rejects;
        // because 0 doubles as the failure value, a valid time at or before the epoch also yields
        // "".
        String date = "";
        if (serverTimeStr != null && serverTimeStr.length() > 0) {
            long time = dateToStamp(serverTimeStr);
            if (time > 0) {
                date = dateFormat.format(new Date(time));
            }
        }
        return date;
    }

    /**
     * @return 虚拟时长
     */
    public static String getDatePoor(long endTime, long startTime,int times) {
        // Whole days, then the leftover hours, are taken from the millisecond gap, and the day
        // count is rounded up when the leftover hours exceed times: a gap of 2 days 5 hours with
        // times 4 gives day 2, hour 5, and returns 3 followed by the R.string.sky text; with times
        // 5 it returns 2.
        long diff = new Date(endTime).getTime() - new Date(startTime).getTime();
        long day = diff / (1000 * 60 * 60 * 24);
        long hour = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long min = ((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);
        if(hour>times){
            return (day+1)+ App.INSTANCE.getContext().getResources().getString(R.string.sky)  ;
        }
        return  day+ App.INSTANCE.getContext().getResources().getString(R.string.sky)  ;
    }


    /************************
     * 时间字符串转换为时间戳
     */
    public static long dateToStamp(String str) {
        // A new formatter is built on each call and parses in the device default zone; a
        // ParseException is swallowed and reported as 0. Parsing is lenient by default, so an
        // out-of-range field such as month 13 rolls into the next year instead of failing.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            d = format.parse(str);
        } catch (ParseException e) {
        }
        if (d != null) {
            return d.getTime();
        }
        return 0;
    }

    /**
     * <p>判断两个日期是否是同一年</p>
     */
    public static boolean isSameYear(final Date d1, final Date d2) {
        // Both calendars use the default zone, so two instants can land in different years here
        // even when they share a year in another zone.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
    }

    /**
     * <p>判断两个日期是否是同一月</p>
     */
    public static boolean isSameMonth(final Date d1, final Date d2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH));
    }

    /**
     * <p>判断两个日期是否是同一天</p>
     */
    public static boolean isSameDay(final Date d1, final Date d2) {
        // Year, month and day of month are all compared, since matching DATE alone would equate
        // the 5th of two different months.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))
                && (cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE));
    }

    /**
     * <p>获取当前系统年份</p>
     */
    public static String getCurrentYear() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        Calendar cal = Calendar.getInstance();
        return sdf.format(cal.getTime());
    }

    /**
     * <p>获取当前系统月份</p>
     */
    public static String getCurrentMonth() {
        // Months come out zero-padded, so March is "03".
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        Calendar cal = Calendar.getInstance();
        return sdf.format(cal.getTime());
    }
    /**
     * <p>安全的格式化</p>
     */
    public static String getFormatTime(final Date date) {
        // A null date makes format throw; any exception falls back to the epoch string rather than
        // propagating.
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        } catch (Exception e) {
            return "1970-01-01 00:00:00";
        }
    }
}

/*
 * Formats epoch milliseconds as date strings and durations as clock-style text. Most date helpers
 * take a pattern by index from a string array loaded from resources when the class initializes,
 * then pass it to millisToDateTime, which reuses one shared SimpleDateFormat under the class lock.
 * millisToDate and the today and yesterday checks compare calendar year and day of year in the
 * default time zone. getCurrentTime builds its own formatter for an explicit zone.
 */
package com.evrebex.maxhub.mobile.assistant.utils;

import com.evrebex.maxhub.mobile.assistant.R;
import com.evrebex.maxhub.screensharesdk.ScreenShare;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * These select the format for getShowTime: only TIME_LONG_TYPE gives the padded-hours form,
     * and any other non-null string gives the short form.
     */
    public static final String TIME_SHORT_TYPE = "time_short_type";
    public static final String TIME_LONG_TYPE = "time_long_type";
    private static final String TODAY = "今天";
    private static final String YESTERDAY = "昨天";
    /**
     * The array is read during class initialization, so ScreenShare must already hold a context
     * when TimeUtil is first touched. The helpers below expect indices 0 through 13 to exist.
     */
    private static final String[] mDateFormats = ScreenShare.getInstance().getContext().getResources().getStringArray(R.array.date_format_array);

    private static volatile SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat();

    private TimeUtil() {
    }

    /**
     * The method is synchronized because applyPattern changes the shared formatter and
     * SimpleDateFormat is not thread-safe. Without the lock, one thread's pattern could be used
     * for another thread's format call. It formats in the default time zone.
     */
    public static synchronized String millisToDateTime(long millis, String formatStr) {
        mSimpleDateFormat.applyPattern(formatStr);
        return mSimpleDateFormat.format(new Date(millis));
    }

    public static String millisToyyyyMdSkew(long millis) {
        return millisToDateTime(millis, mDateFormats[0]);
    }

    public static String millisToyyyyMdLine(long millis) {
        return millisToDateTime(millis, mDateFormats[1]);
    }

    public static String millisToyyyyMdDot(long millis) {
        return millisToDateTime(millis, mDateFormats[2]);
    }

    public static String millisToyyyyMMddSkew(long millis) {
        return millisToDateTime(millis, mDateFormats[3]);
    }

    public static String millisToyyyyMMddLine(long millis) {
        return millisToDateTime(millis, mDateFormats[4]);
    }

    public static String millisToyyyyMMddDot(long millis) {
        return millisToDateTime(millis, mDateFormats[5]);
    }

    public static String millisToyyMdSkew(long millis) {
        return millisToDateTime(millis, mDateFormats[6]);
    }

    public static String millisToyyMdLine(long millis) {
        return millisToDateTime(millis, mDateFormats[7]);
    }

    public static String millisToyyMdDot(long millis) {
        return millisToDateTime(millis, mDateFormats[8]);
    }

    public static String millisToyyMMddSkew(long millis) {
        return millisToDateTime(millis, mDateFormats[9]);
    }

    public static String millisToyyyyMdWord(long millis) {
        return millisToDateTime(millis, mDateFormats[10]);
    }

    public static String millisToyyyyMMdd(long millis) {
        return millisToDateTime(millis, "yyyy-MM-dd");
    }

    public static String millisToyyyyMdEEEEWord(long millis) {
        return millisToDateTime(millis, mDateFormats[11]);

    }

    public static String millisToEEEEyyyyMdWord(long millis) {
        return millisToDateTime(millis, mDateFormats[12]);
    }

    public static String millisToyyyyMMddNone(long millis) {
        return millisToDateTime(millis, mDateFormats[13]);
    }

    /**
     * Today is checked before yesterday, and anything else falls back to the pattern at index 10,
     * so only dates outside those two calendar days get a formatted string.
     */
    public static String millisToDate(long millis) {
        Date date = new Date(millis);
        if (isToday(date)) {
            return TODAY;
        } else if (isYesterday(date)) {
            return YESTERDAY;
        } else {
            return millisToyyyyMdWord(millis);
        }
    }

    /**
     * Both calendars use the default zone, so a day runs from local midnight to local midnight,
     * not over the 24 hours before now.
     */
    public static boolean isToday(Date date) {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(new Date(System.currentTimeMillis()));

        Calendar dateCalendarBack = Calendar.getInstance();
        dateCalendarBack.setTime(date);

        return (dateCalendarBack.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)) &&
                (dateCalendarBack.get(Calendar.DAY_OF_YEAR) - dateCalendar.get(Calendar.DAY_OF_YEAR) == 0);
    }

    public static boolean isYesterday(Date date) {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(new Date(System.currentTimeMillis()));
        // Step back one day so that the year boundary is handled
        dateCalendar.add(Calendar.DAY_OF_YEAR, -1);

        Calendar dateCalendarBack = Calendar.getInstance();
        dateCalendarBack.setTime(date);

        return (dateCalendarBack.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)) &&
                (dateCalendarBack.get(Calendar.DAY_OF_YEAR) == dateCalendar.get(Calendar.DAY_OF_YEAR));
    }

    public static String getShowTime(long time, String type) {
        // The fields come from whole seconds, and hours wrap at 24. For example, 3725000 ms gives
        // hours 1, minutes 2 and seconds 5, so the long type yields 01:02:05 and the short type
        // yields 1:02:05. In short form, 65000 ms gives 01:05.
        long seconds = time / 1000 % 60;
        long minutes = time / 1000 / 60 % 60;
        long hours = time / 1000 / 60 / 60 % 24;
        // type must be non-null, or equals throws a NullPointerException.
        if (type.equals(TIME_LONG_TYPE)) {
            return getFillTime(hours) + ":" + getFillTime(minutes) + ":" + getFillTime(seconds);
        } else {
            if (hours > 0) {
                return hours + ":" + getFillTime(minutes) + ":" + getFillTime(seconds);
            } else {
                return getFillTime(minutes) + ":" + getFillTime(seconds);
            }
        }
    }

    /**
     * Values below 10 are padded to two characters, so 7 becomes 07 and 12 stays 12. Hours,
     * minutes and seconds all use this.
     */
    public static String getFillTime(long minutes) {
        return minutes < 10 ? "0" + minutes : Long.toString(minutes);
    }

    public static long makeMillisToDate(long millis) {
        // Long.parseLong throws NumberFormatException unless the pattern at index 13 formats to
        // digits only.
        return Long.parseLong(millisToyyyyMMddNone(millis));
    }

    public static String getCurrentTime(String format) {
        // This overload always uses the fixed GMT+8:00 offset, whatever the device zone is.
        return getCurrentTime(format, "GMT+8:00");
    }

    /**
     * 获取当前时间
     *
     * @param format     时间格式
     * @param timeZoneId 时区
     * @return 格式化后的当前时间
     */
    public static String getCurrentTime(String format, String timeZoneId) {
        if (format == null || format.isEmpty() || timeZoneId == null || timeZoneId.isEmpty()) {
            return null;
        }

        // A new formatter on each call keeps this method off the shared synchronized instance.
        // TimeZone.getTimeZone falls back to GMT for an unrecognized ID instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));

        return sdf.format(new Date());
    }
}

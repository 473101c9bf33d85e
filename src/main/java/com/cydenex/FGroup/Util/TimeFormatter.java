/*
 * Converts between dates and strings and builds relative time labels. String2Date chooses a
 * pattern from whether the text has a colon and how long it is, and returns null rather than
 * throwing. showTimeFormat buckets the age against the current clock. getChatTimeStr takes epoch
 * seconds and compares them with the start of today, of yesterday and of the current year.
 */
package com.cydenex.FGroup.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {
    public static String date2String(Date date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }


    public final static Date String2Date(String dateString) {

        Date result = null;

        if (dateString == null)
            return null;

        try {

            // A colon means there is a time part: a trimmed length of 16 or less parses minutes,
            // up to 19 parses seconds, and anything longer leaves the result null.
            if (dateString.indexOf(":") > -1) {

                if (dateString.trim().length() <= 16) {
                    result = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateString);
                } else if (dateString.trim().length() <= 19) {
                    result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
                }

            } else {
                result = new SimpleDateFormat("yyyy-MM-dd").parse(dateString.trim());
            }

        } catch (Exception e) {
            result = null;
        }

        return result;

    }

    public static String showTimeFormat(Date date) {

        if (date == null) {
            return "";
        }

        // A future date gives a negative count and lands in the just-now bucket.
        long ts = System.currentTimeMillis() - date.getTime();
        ts = ts / 1000;

        int minute = (int) (ts / 60);
        int hour = (int) (ts / 3600);
        int day = (int) (ts / (24 * 3600));
        int month = (int) (ts / (30 * 24 * 3600));
        int year = (int) (ts / (365 * 24 * 3600));

        // Ten minutes or less counts as just now; for example, 90 minutes gives hour 1 and the
        // hour label.
        if (minute <= 10) {
            return "刚刚";
        } else if (minute < 60) {
            return "" + minute + "分钟前";
        } else if (hour < 24) {
            return "" + hour + "小时前";
        } else if (day < 30) {
            if (day == 1) {
                return "昨天";
            } else if (day == 2) {
                return "前天";
            } else {
                return String.valueOf(day) + "天前";
            }
        } else if (month < 12) {
            SimpleDateFormat formatter = new SimpleDateFormat("M月d日");
            return formatter.format(date);
        } else if (year >= 1) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年M月d日");
            return formatter.format(date);
        }

        return "";
    }

    public static String getChatTimeStr(long timesamp) {
        String result = "";
        if (timesamp == 0)
            return result;
        Calendar cal = Calendar.getInstance();
        // The argument is in seconds; zero was already mapped to an empty string.
        cal.setTimeInMillis(timesamp * 1000);
        Date date = cal.getTime();
        Calendar todayCal = Calendar.getInstance();
        Calendar otherCal = (Calendar) cal.clone();
        if (todayCal.after(otherCal)) {
            // todayCal moves back to midnight, then to yesterday's midnight, then to the start of
            // the year. Each check picks, in turn, time only, the yesterday label, month-day-time,
            // or the full date.
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            todayCal.set(Calendar.MILLISECOND, 0);
            if (!todayCal.before(otherCal)) {
                todayCal.add(Calendar.DATE, -1);
                if (!todayCal.before(otherCal)) {
                    todayCal.set(Calendar.DATE, 1);
                    todayCal.set(Calendar.MONTH, 0);
                    if (!todayCal.before(otherCal)) {
                        result = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
                    } else {
                        result = new SimpleDateFormat("M月d日 HH:mm").format(date);
                    }
                } else {
                    result = "昨天 " + new SimpleDateFormat("HH:mm").format(date);
                }
            } else {
                result = new SimpleDateFormat("HH:mm").format(date);
            }
        } else {
            result = new SimpleDateFormat("yyyy年MM月dd日").format(date);
        }
        return result;
    }
}

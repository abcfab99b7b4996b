/*
 * Converts between Date objects, epoch milliseconds and text, using SimpleDateFormat patterns that
 * callers pass or that a method fixes. Each method builds its own formatter, so no formatter is
 * shared between calls or threads. The parsing methods and DateToString catch failures and return
 * null, the unchanged input or an empty string, so callers must check results. The millisecond
 * formatters do not catch. JsonDateStringToStr builds on JsonDateStringToDate, and getShotTimeStr
 * builds on Now and DateToString.
 */
package com.example.menhoo.toollibrary.common.helper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * Pattern strings for the methods that take a format. TimeFormatOne3 adds milliseconds after a
     * colon, and TimeFormatFour uses a two-digit year and the full weekday name (EEEE).
     */
    public static String TimeFormatOne = "yyyy-MM-dd HH:mm:ss";
    public static String TimeFormatOne2 = "yyyy-MM-dd HH:mm";
    public static String TimeFormatOne3 = "yyyy-MM-dd HH:mm:ss:SSS";
    public static String TimeFormatTwo = "yyyy/MM/dd HH:mm:ss";
    public static String TimeFormatThree = "yyyy年MM月dd日 HH:mm:ss";
    public static String TimeFormatFour = "yy-MM-dd EEEE HH:mm";

    public static Date Now() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * 将json date 格式的数据转换成date
     *
     * @param JsonDateString
     * @return
     */
    public static Date JsonDateStringToDate(String JsonDateString) {
        // Strips the wrapper, e.g. "/Date(123+0800)/" becomes "123+0800". The input must be
        // non-null because replace is called on it.
        String jsonDate = JsonDateString.replace("/Date(", "").replace(")/", "");
        // lastIndexOf("-") > 0 ignores a minus at index 0, so a negative epoch such as "-5" is not
        // taken for an offset. The split regex also needs a digit before the sign.
        if (jsonDate.indexOf("+") >= 0 || jsonDate.lastIndexOf("-") > 0) {
            // Drops the "+" or "-" offset, so the result uses only the epoch milliseconds.
            jsonDate = jsonDate.split("(?<=\\d)[+-]")[0];
        }
        Date date_ = null;
        // A non-numeric remainder makes Long.valueOf throw; the trace is printed and null is
        // returned.
        try {
            date_ = new Date(Long.valueOf(jsonDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date_;
    }

    /**
     * 将json date 格式的数据按指定格式转换成str
     *
     * @param JsonDateString
     * @return
     */
    public static String JsonDateStringToStr(String JsonDateString, String format) {
        // An invalid pattern throws here, outside the try, and reaches the caller.
        SimpleDateFormat formatDate = new SimpleDateFormat(format);
        Date date_ = JsonDateStringToDate(JsonDateString);
        String tiemStr = null;
        try {
            // If the JSON string did not parse, date_ is null and the exception from format is
            // caught, so the result is null.
            tiemStr = formatDate.format(date_);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tiemStr;
    }


    //str 转化为 date
    public static Date StringToDate(String time) {
        // Fixed to the same pattern as TimeFormatOne; text that cannot be parsed gives null.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date_ = null;
        try {
            date_ = formatDate.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date_;
    }

    //str 转化为 date
    public static Date StringToDate(String time, String format) {
        SimpleDateFormat formatDate = new SimpleDateFormat(format);
        Date date_ = null;
        try {
            date_ = formatDate.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date_;
    }

    //date 转换成 str
    public static String DateToString(Date time, String format) {
        SimpleDateFormat formatDate = new SimpleDateFormat(format);
        String re = null;
        try {
            re = formatDate.format(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * 以友好的方式显示时间
     *
     * @param milliseconds
     * @return
     */
    public static String getSimpleDatetime(long milliseconds) {
        Date date = new Date(milliseconds);
        // Uses the default locale's medium date and time style, so the text differs between
        // devices.
        DateFormat sdf = SimpleDateFormat.getDateTimeInstance();
        return sdf.format(date);
    }

    /**
     * 自定义 获取Date字符串
     *
     * @param milliseconds
     * @return
     */
    public static String getDatetime(long milliseconds, String format) {
        Date date = new Date(milliseconds);
        DateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * 以标准的方式显示时间
     *
     * @param milliseconds
     * @return 2012-01-16 11:32:00 +0800
     */
    public static String getDefaultDatetime(long milliseconds) {
        Date date = new Date(milliseconds);
        // Z appends the default time zone's offset, such as +0800.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        return sdf.format(date);
    }

    /**
     * 以时间戳的方式显示时间
     *
     * @param milliseconds
     * @return 2012-01-16 11:32:00
     */
    public static String getTimestampDatetime(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 将服务器返回的一串纯数字的日期转换成一般格式的日期
     *
     * @param strTime ；20120116113200000+0800
     * @return 2012-01-16 11:32:00 +0800
     */
    public static String getTimeString(String strTime) {
        try {
            // Expects 17 digits of date and time followed by an offset. The parsed instant is then
            // formatted in the default zone, so the printed offset can differ from the input's.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSSZ");
            Date d = formatter.parse(strTime);

            DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            strTime = df1.format(d);

            return strTime;
        } catch (ParseException e) {
            // Unparseable text comes back unchanged, while a NullPointerException, as from null
            // input, gives an empty string.
            return strTime;
        } catch (NullPointerException n) {
            return "";
        }
    }

    /**
     * 获取简短的Data字符串 如果是当年显示：04月07日，否则显示yyyy年
     *
     * @param date
     * @return
     */
    public static String getShotTimeStr(Date date) {
        // Compares through Date's year, month and day fields in the default zone. An earlier year
        // gives only the year. The same month and day of month gives HH:mm, and anything else
        // gives MM月dd日. A null date gives null.
        Date now = Now();
        if (date != null) {
            if (now.getYear() - date.getYear() > 0) {
                return DateToString(date, "yyyy年");
            } else {
                if (now.getMonth() == date.getMonth() && now.getDate() - date.getDate() == 0) {
                    return DateToString(date, "HH:mm");
                } else {
                    return DateToString(date, "MM月dd日");
                }
            }
        } else {
            return null;
        }
    }

    /**
     * 计算后面时间-前面时间 跟准确时间
     */
    public static String getDistanceTime(String str1, String str2, String format) {
        // Both strings must match this one format; a parse failure of either returns null.
        DateFormat df = new SimpleDateFormat(format);

        Date one = null;
        Date two = null;
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        try {
            one = df.parse(str1);
            two = df.parse(str2);
            long time1 = one.getTime();
            long time2 = two.getTime();
            long diff;
            // Takes the absolute difference, so swapping the arguments gives the same text.
            if (time1 < time2) {
                diff = time2 - time1;
            } else {
                diff = time1 - time2;
            }
            // Each unit subtracts the larger units already counted. For example, diff 90061000 ms
            // gives day 1, hour 25-24=1, min 1501-1440-60=1 and sec 90061-86400-3600-60=1, so
            // "1天1小时1分1秒". Days are not split further into months or years.
            day = diff / (24 * 60 * 60 * 1000);
            hour = (diff / (60 * 60 * 1000) - day * 24);
            min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        } catch (ParseException e) {
            // If either string fails to parse, the result is null, as in StringToDate.
            e.printStackTrace();
            return null;
        }
        return day + "天" + hour + "小时" + min + "分" + sec + "秒";
    }
}

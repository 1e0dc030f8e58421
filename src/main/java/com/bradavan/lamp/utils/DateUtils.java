/*
 * Date helpers that read fields from one shared static Calendar set to a stored timestamp,
 * currentTime, which is fixed when the class loads and replaced only by setTime. The getters from
 * getYear to getWeek each reset the calendar to currentTime before reading one field, and month,
 * day, hour and minute are zero-padded to two digits. setTimeZone changes the calendar's zone and
 * records it for getTimeId. getStartTime and getEndTime combine today's date from those getters
 * with a TimeBean's hour and minute and return epoch seconds. All callers see the same timestamp
 * and zone.
 */
package com.bradavan.lamp.utils;

import com.bradavan.lamp.bean.TimeBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Does not advance with the clock; the getters keep returning this moment until setTime stores
     * a new value.
     */
    static long currentTime = System.currentTimeMillis(); // 当前时间的时间戳（毫秒为单位）
    static Calendar calendar = Calendar.getInstance(); // 日历对象
    private static TimeZone desTz;

    /**
     * 获取年份
     */
    public static String getYear() {
        // 将时间戳转为日历
        calendar.setTimeInMillis(currentTime);
        // 从日历中取出需要的数据
        return "" + calendar.get(Calendar.YEAR);
    }

    /**
     * 获取月份
     */
    public static String getMonth() {
        // 将时间戳转为日历
        calendar.setTimeInMillis(currentTime);
        // 从日历中取出需要的数据
        String month = "" + (calendar.get(Calendar.MONTH) + 1);
        // 如果月份格式是如6，变成06，7变成07格式
        if (month.length() < 2) {
            month = "0" + month;
        }
        return month;
    }

    /**
     * 获取日期
     */
    public static String getDay() {
        // 将时间戳转为日历
        calendar.setTimeInMillis(currentTime);
        // 从日历中取出需要的数据
        String day = "" + calendar.get(Calendar.DATE);
        // day如果是3，变成03,如果是22，变成22格式
        if (day.length() < 2) {
            day = "0" + day;
        }
        return day;
    }

    public static String getH() {
        // 将时间戳转为日历
        calendar.setTimeInMillis(currentTime);
        // 从日历中取出需要的数据
        String h = "" + calendar.get(Calendar.HOUR_OF_DAY);
        if (h.length() < 2) {
            h = "0" + h;
        }
        return h;
    }

    public static String getM() {
        // 将时间戳转为日历
        calendar.setTimeInMillis(currentTime);
        // 从日历中取出需要的数据
        String m = "" + calendar.get(Calendar.MINUTE);
        if (m.length() < 2) {
            m = "0" + m;
        }
        return m;
    }

    public static int getS() {
        // 将时间戳转为日历
        calendar.setTimeInMillis(currentTime);
        // 从日历中取出需要的数据
        return calendar.get(Calendar.SECOND);
    }

    /**
     * 获取当前日期是何曜日(日曜日是0，其他延续)
     */
    public static int getWeek() {
        int ww;
        // 将时间戳转为日历
        calendar.setTimeInMillis(currentTime);
        // 从日历中取出需要的数据
        ww = calendar.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Wednesday reads 4 and is
        // returned as 3.
        return ww - 1;
    }

    /**
     * 根据日期获取星期几
     *
     * @param strDate 格式为 yyyyMMdd 的日期
     */
    public static String getWeekByDateStr(String strDate) {
        Calendar c = null;
        int w = 0;
        // Characters 0-3 are the year, 4-5 the month and 6-7 the day; input shorter than eight
        // characters throws StringIndexOutOfBoundsException and non-digits throw
        // NumberFormatException.
        String year = strDate.substring(0, 4);
        String month = strDate.substring(4, 6);
        String day = strDate.substring(6, 8);
        // Starts from the current time, so the hour and minute keep the current values; the
        // calendar is lenient, so an out-of-range day rolls into the next month.
        c = Calendar.getInstance();
        c.set(Calendar.YEAR, Integer.parseInt(year));
        // Calendar 的月份从0开始，所以减1
        c.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        c.set(Calendar.DATE, Integer.parseInt(day));
        w = c.get(Calendar.DAY_OF_WEEK);
        String weekString = "";
        switch (w) {
            case 2:
                weekString = "Mon.";
                break;
            case 3:
                weekString = "Tues.";
                break;
            case 4:
                weekString = "Wed.";
                break;
            case 5:
                weekString = "Thurs.";
                break;
            case 6:
                weekString = "Friday";
                break;
            case 7:
                weekString = "Sat.";
                break;
            case 1:
                weekString = "Sun.";
                break;
        }
        return weekString;
    }


    /**
     * Sets the shared calendar to the real current instant, not currentTime, in the named zone; an
     * unknown ID yields GMT. The next getter resets the instant to currentTime but keeps this
     * zone.
     */
    public static void setTimeZone(String timeZone) {
        TimeZone gmtTz = TimeZone.getTimeZone("GMT");
        desTz = TimeZone.getTimeZone(timeZone);
        GregorianCalendar rightNow = new GregorianCalendar(gmtTz);
        Date mydate = rightNow.getTime();
        calendar.setTime(mydate);
        calendar.setTimeZone(desTz);

    }

    /*
    * 获取所设置时区的ID
    * */
    public static String getTimeId() {
        // desTz stays null until setTimeZone runs, so calling this first throws
        // NullPointerException.
        return desTz.getID();
    }

    /*
    * 获取当前时区的时间偏移
    * */
    public static String getCurrentTimeOffset() {
        // Uses the device's default zone and its raw offset, which leaves out daylight saving, and
        // keeps whole hours only: -330 minutes gives sign '-' and 330/60 = 5, so the result is
        // "-05".
        final StringBuilder tz = new StringBuilder();
        TimeZone defaultTimeZone = TimeZone.getDefault();
        int minutes = defaultTimeZone.getRawOffset() / 60000;
        char sign = '+';
        if (minutes < 0) {
            sign = '-';
            minutes = -minutes;
        }
        tz.append(sign);
        appendNumber(tz, 2, minutes / 60);
        return tz.toString();
    }


    private static void appendNumber(StringBuilder tz, int count, int value) {
        String string = Integer.toString(value);
        // Pads with zeros up to count digits: count 2 with value 8 gives "08", while 12 is
        // appended unchanged because the loop starts at zero.
        for (int c = count - string.length(); c-- > 0; ) {
            tz.append('0');
        }
        tz.append(string);
    }


    /*
    * 获取起始时间
    * */
    public static int getStartTime(TimeBean model) throws ParseException {
        String curYear = getYear();
        String curMonth = getMonth();
        String curDay = getDay();

        int startH = model.startH;
        int startM = model.startM;
        // Hour and minute are not padded, so 7 and 5 give ":7/5", which SimpleDateFormat still
        // parses as 07:05.
        String time = curYear + "/" + curMonth + "/" + curDay + ":" + startH + "/" + startM;
        // Parsing uses the device's default zone, not the zone set through setTimeZone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd:HH/mm");
        Date parse = simpleDateFormat.parse(time);
        // Converts milliseconds to seconds and adds 10, e.g. 1,000,000 ms becomes 1000 + 10 =
        // 1010; getEndTime adds nothing.
        return (int) (parse.getTime() / 1000 + 10);
    }

    /**
     * Formats in the default zone and parses the text, so pattern "HH" turns 14:05 into 14 and
     * "mm" turns it into 5.
     */
    public static int getStartOrEndTime(long startTime, String hm) {
        Date date = new Date(startTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(hm);
        String timeStr = simpleDateFormat.format(date);
        return Integer.parseInt(timeStr);
    }

    //获取结束时间
    public static int getEndTime(TimeBean model) throws ParseException {
        String curYear = getYear();
        String curMonth = getMonth();
        String curDay = getDay();

        int endH = model.endH;
        int endM = model.endM;
        String time = curYear + "/" + curMonth + "/" + curDay + ":" + endH + "/" + endM;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd:HH/mm");
        Date parse = simpleDateFormat.parse(time);
        return (int) (parse.getTime() / 1000);
    }

    /**
     * 设置当前时间
     *
     * @param timeStamp
     */
    public static void setTime(long timeStamp) {
        // Milliseconds; every later getter reads this value instead of the clock.
        currentTime = timeStamp;
    }

}

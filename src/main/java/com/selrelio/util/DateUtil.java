/*
 * Static helpers that parse date-time strings with one SimpleDateFormat pattern and print them
 * with another, plus small calendar and number helpers. Formatters are created inside each call
 * rather than held in fields, so calls share no state. Most string helpers return an empty string
 * for null or empty input. Those with a try block also return it, after printing the stack trace,
 * when parsing fails.
 */
package com.selrelio.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间操作工具类
 * 
 */
public class DateUtil {

    /**
     * 格式化时间为 yyyy-MM-dd HH:mm:ss
     * 
     * @param origin
     * @return
     */
    public static String defaultDateFormat(String origin) {
        String ret = "";
        // Parses with the deprecated Date(String) constructor, and there is no try block here, so
        // an exception from an unreadable string reaches the caller.
        if (!"".equals(origin) && origin != null) {
            Date date = new Date(origin);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ret = sdf.format(date);
        }
        return ret;
    }

    /**
     * Parses a yyyyMMddHHmmss string and reads the 24-hour field. On a ParseException it returns
     * 0, which cannot be told apart from midnight.
     */
    public static int getHourValue(String time) {
        int hour = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date date = sdf.parse(time);
            Calendar now = Calendar.getInstance();
            now.setTime(date);
            hour = now.get(Calendar.HOUR_OF_DAY);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hour;
    }

    public static int getDaysOfCurrentMonth() {
        Calendar mCalendar = Calendar.getInstance();
        // Rolling day 1 back by one wraps to the last day of the same month without changing the
        // month, so a 30-day month yields 30.
        mCalendar.set(Calendar.DATE, 1);
        mCalendar.roll(Calendar.DATE, -1);
        int total_days_current_month = mCalendar.get(Calendar.DATE);
        return total_days_current_month;
    }

    /**
     * 2位小数格式
     */
    public static double dataDoubleFormat(double data) {
        // Locale.US fixes the decimal separator to a dot so parseDouble can read the text back.
        // For example 3.14159 becomes "3.14" and then 3.14, and 1.5 becomes "1.50" and then 1.5.
        DecimalFormat numberformat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
        double ret = 0;
        try {
            ret = Double.parseDouble(numberformat.format(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 显示日期格式 20130312 转成 2013-03-12
     * 
     * @param origin
     * @return
     */
    public static String displayDateFormat(String origin) {
        String result = "";
        if (origin != null && !"".equalsIgnoreCase(origin)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd");
            try {
                result = sdfOut.format(sdf.parse(origin));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 显示日期时间格式
     * 
     * @param origin
     * @return
     */
    public static String dataTimeFormat(String origin) {
        String result = "";
        if (origin != null && !"".equalsIgnoreCase(origin)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            try {
                result = sdfOut.format(sdf.parse(origin));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String dataTimeFormat1(String origin) {
        String result = "";
        if (origin != null && !"".equalsIgnoreCase(origin)) {
            // Reads a dash-separated date with a 12-hour hh field and keeps only the yyyy-MM-dd
            // part.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd");
            try {
                result = sdfOut.format(sdf.parse(origin));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String currentDateTime(){
        // Uses the device's default time zone and locale.
        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String    date    =    sDateFormat.format(new    java.util.Date());
        return date;
    }

    /**
     * 显示日期格式
     * 
     * @param origin
     * @return
     */
    public static String dataFormat(String origin) {
        String result = "";
        if (origin != null && !"".equalsIgnoreCase(origin)) {
            // Same input pattern as dataTimeFormat, but the output drops the time of day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy年MM月dd日");
            try {
                result = sdfOut.format(sdf.parse(origin));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}

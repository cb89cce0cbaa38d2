package com.syratec.integrations.client.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Utility class for converting Date/Time to the format expected by JavaScript/HTML
 *
 */
public class DateTimeUtils {

    private static final Logger LOG = Logger.getLogger(DateTimeUtils.class);
    private static DateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

    /*
     * MM - returns month number in year
     * dd - returns day in month
     * yyyy - year
     * HH - hour in day (0-23)
     * mm - minutes
     */
    private static DateFormat worksheetDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    private static DateFormat jsLogDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    private static DateFormat chatDateFormat = new SimpleDateFormat("HH:mm");

    /**
     * Uses the JVM default time zone, and the pattern has no seconds, so parseDateTime on this
     * output drops them.
     */
    public static String convertDateTime(long datetime) {
        Date date = new Date(datetime);
        return simpleDateFormat.format(date);
    }

    public static String convertJsLogDate(long datetime) {
        Date date = new Date(datetime);
        return jsLogDateFormat.format(date);
    }

    public static String convertDateTime2(long datetime, String format) {
        DateFormat dateFormat = new SimpleDateFormat(format);
        Date date = new Date(datetime);
        // The output is lower-cased, so text fields such as "PM" come out as "pm".
        return dateFormat.format(date).toLowerCase();
    }
    
    /**
     * Convert given UNIX timestamp to UTC date/time with format
     * specified in 2nd parameter
     * @param datetime UNIX timestamp in miliseconds
     * @param format DateFormat Dateformat as specified in https://docs.oracle.com/javase/7/docs/api/java/text/SimpleDateFormat.html
     * @return converted date/time in UTC
     */
    public static String convertDateTimeToUTC(long datetime, String format) {
        DateFormat dateFormat = new SimpleDateFormat(format);
        // GMT is forced so the output does not depend on the machine's zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = new Date(datetime);
        return dateFormat.format(date).toLowerCase();
    }
    
    public static String convertUTCtoLocalTime(String datetime, String format) {
        DateFormat dateFormat = new SimpleDateFormat(format);
        // The input is parsed as GMT, then the same formatter switches to the default zone, so the
        // parsed instant prints as local time.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String result = "";
        try {
            Date date = dateFormat.parse(datetime);
            dateFormat.setTimeZone(TimeZone.getDefault());
            result = dateFormat.format(date).toLowerCase();
        } catch (Exception ex) {
            LOG.error("Error during date parsing", ex);
        }
        
        return result;
    }

    public static long parseDateTime(String datetime) {
        try {
            return simpleDateFormat.parse(datetime).getTime();
        } catch (ParseException ex) {
            LOG.error("Error during date parsing", ex);
        }

        // -1 is returned when the text does not match "MM/dd/yyyy HH:mm".
        return -1;
    }

    public static boolean checkWorksheetDateFormat(String date) {
        try {
            // SimpleDateFormat is lenient by default and parse may stop before the end of the
            // text, so "13/40/2020 10:00 extra" still passes.
            worksheetDateFormat.parse(date);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public static String convertChatDateTime(long datetime) {
        Date date = new Date(datetime);
        return chatDateFormat.format(date);
    }
}

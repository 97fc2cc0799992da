// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers: formatting, parsing, arithmetic and period boundaries, in the default time zone.
 */
public class DateUtils
{
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMddHHmmssZ", "yyyyMMddHHmmss", "yyyyMMdd"};

    public static DateFormat getDateFormat(String pattern)
    {
        return new SimpleDateFormat(pattern);
    }

    /**
     * yyyy-MM-dd HH:mm:ss, or yyyy-MM-dd when the time is midnight; null gives null.
     */
    public static String toString(Date date)
    {
        if (date == null)
            return null;

        Calendar c = calendar(date);
        boolean midnight = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
                && c.get(Calendar.SECOND) == 0;
        return toString(date, midnight ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
    }

    public static String toString(Date date, String pattern)
    {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Parses a date in one of the common patterns (dashes or slashes, with or without time, or a
     * compact timestamp with or without zone offset), or milliseconds since the epoch; text that
     * matches none gives null.
     */
    public static Date toDate(String s)
    {
        if (s == null || s.trim().isEmpty())
            return null;

        String text = s.trim();
        if (text.matches("\\d{9,}") && !text.matches("\\d{8}|\\d{14}"))
            return new Date(Long.parseLong(text));

        for (String pattern : PATTERNS)
        {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length())
                return date;
        }

        return null;
    }

    public static java.sql.Date toSQLDate(Date date)
    {
        return date == null ? null : new java.sql.Date(truncate(date).getTime());
    }

    /**
     * Today as a SQL date.
     */
    public static java.sql.Date getSQLDate()
    {
        return toSQLDate(new Date());
    }

    private static Calendar calendar(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    private static Date add(Date date, int field, int amount)
    {
        Calendar c = calendar(date);
        c.add(field, amount);
        return c.getTime();
    }

    public static Date addDate(Date date, int days)
    {
        return add(date, Calendar.DATE, days);
    }

    public static Date addHour(Date date, int hours)
    {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date addMinute(Date date, int minutes)
    {
        return add(date, Calendar.MINUTE, minutes);
    }

    /**
     * The start (midnight) of the date's day.
     */
    public static Date truncate(Date date)
    {
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static int getYear()
    {
        return getYear(new Date());
    }

    public static int getYear(Date date)
    {
        return calendar(date).get(Calendar.YEAR);
    }

    /**
     * The month, 1 to 12.
     */
    public static int getMonth(Date date)
    {
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static Date getYearStart(int year)
    {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Calendar.JANUARY, 1);
        return c.getTime();
    }

    public static Date getMonthStart(Date date)
    {
        Calendar c = calendar(truncate(date));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /**
     * The last millisecond of the date's month.
     */
    public static Date getMonthEnd(Date date)
    {
        Calendar c = calendar(getMonthStart(date));
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }
}

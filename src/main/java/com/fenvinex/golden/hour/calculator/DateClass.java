/*
 * A calendar date (month zero-based, as in java.util.Calendar) and a time of day in hours and
 * minutes. Times travel through the astronomy as HHMM integers, 1315 being 13:15; 0 and values
 * from 2400 on mark an event that does not happen.
 */
package com.fenvinex.golden.hour.calculator;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateClass {

    private int m_year;
    private int m_month;
    private int m_day;
    private int m_hour;
    private int m_min;

    /** Today and the current time. */
    public DateClass() {
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        setCurrentTime();
    }

    public int getYear() {
        return m_year;
    }

    public int getMonth() {
        return m_month;
    }

    public int getDay() {
        return m_day;
    }

    public int getHour() {
        return m_hour;
    }

    public int getMin() {
        return m_min;
    }

    public void setDate(int year, int month, int day) {
        m_year = year;
        m_month = month;
        m_day = day;
    }

    /** Copies the date alone; true only when it changed. */
    public boolean setDate(DateClass date) {
        if (m_year == date.m_year && m_month == date.m_month && m_day == date.m_day) {
            return false;
        }
        setDate(date.m_year, date.m_month, date.m_day);
        return true;
    }

    public void setDay(int day) {
        m_day = day;
    }

    public void incDay(int days) {
        add(Calendar.DAY_OF_MONTH, days);
    }

    public void incMonth(int months) {
        add(Calendar.MONTH, months);
    }

    private void add(int field, int amount) {
        Calendar calendar = getCalendar();
        calendar.add(field, amount);
        setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public boolean isMonthTheSame(DateClass date) {
        return m_year == date.m_year && m_month == date.m_month;
    }

    /** Takes an HHMM time such as 1315. */
    public void setTime(int hhmm) {
        setTime(hhmm / 100, hhmm % 100);
    }

    public void setTime(int hour, int minute) {
        m_hour = hour;
        m_min = minute;
    }

    /** Copies the time of day alone. */
    public void setTime(DateClass time) {
        setTime(time.m_hour, time.m_min);
    }

    /** Sets the time to now; true only when it changed. */
    public boolean setCurrentTime() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        boolean changed = hour != m_hour || minute != m_min;
        setTime(hour, minute);
        return changed;
    }

    private Calendar getCalendar() {
        return new GregorianCalendar(m_year, m_month, m_day, m_hour, m_min);
    }

    public long getTimeInMillis() {
        return getCalendar().getTimeInMillis();
    }

    /** A real time of day: above 0 and below 2400, with minutes below 60. */
    public static boolean timeIsCorrect(int hhmm) {
        return hhmm > 0 && hhmm < 2400 && hhmm % 100 < 60;
    }

    private static String format(DateFormat dateFormat, int hour, int minute) {
        return dateFormat.format(new GregorianCalendar(2000, Calendar.JANUARY, 1, hour, minute).getTime());
    }

    /** A correct HHMM time in the given format, otherwise the "no event" text. */
    public static String getTimeString(Resources res, DateFormat dateFormat, int hhmm) {
        if (!timeIsCorrect(hhmm)) {
            return res.getString(R.string.no_event);
        }
        return format(dateFormat, hhmm / 100, hhmm % 100);
    }

    public String getTimeString(DateFormat dateFormat) {
        return format(dateFormat, m_hour, m_min);
    }

    public String getDateString(Context context) {
        return android.text.format.DateFormat.getDateFormat(context).format(getCalendar().getTime());
    }

    /** Month and year, such as "December 2026". */
    public String getMonthOnlyDateString(Context context) {
        return DateUtils.formatDateTime(context, getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
    }

    /** The month's short name, such as "Dec". */
    public String getShortMonthString(Resources res) {
        return new SimpleDateFormat("MMM", res.getConfiguration().locale).format(getCalendar().getTime());
    }
}

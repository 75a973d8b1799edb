/*
 * Holds the time-zone fields for one place (country code and name, zone id, DST, GMT and raw
 * offsets, and a time string) behind package-private setters, and builds a GMT-offset id string
 * from the GMT offset.
 */
package com.fenvinex.golden.hour.calculator;

public class TimeZoneDataSet
{
    private String m_countryCode;
    private String m_countryName;
    private String m_timezoneId;
    private double m_dstOffset;
    private double m_gmtOffset;
    private double m_rawOffset;
    private String m_time;

    void setCountryCode(String _countryCode) {
        m_countryCode = _countryCode;
    }

    String getCountryCode() {
        return m_countryCode;
    }

    void setCountryName(String _countryName) {
        m_countryName = _countryName;
    }

    String getCountryName() {
        return m_countryName;
    }

    void setTimezoneId(String _timezoneId) {
        m_timezoneId = _timezoneId;
    }

    public String getTimezoneId() {
        return m_timezoneId;
    }

    public String getCustomTimezoneId() {
        // Uses the stored m_gmtOffset.
        return getCustomTimezoneId(m_gmtOffset);
    }

    /**
     * Returns "GMT" alone for 0; otherwise "GMT", a sign, Add.pad(hours) and, only when the
     * floored minute part is nonzero, ":" and Add.pad(minutes). For example, 5.75 gives "GMT+" +
     * pad(5) + ":" + pad(45), and -3.5 gives "GMT-" + pad(3) + ":" + pad(30).
     */
    public static String getCustomTimezoneId(double _gmtOffset) {
        String timezoneId = "GMT";
        if (_gmtOffset != 0.0D) {
            timezoneId += _gmtOffset > 0.0D ? "+" : "-";
            _gmtOffset = Math.abs(_gmtOffset);
            int hour = (int)Math.floor(_gmtOffset);
            timezoneId += Add.pad(hour);
            int minute = (int)Math.floor((_gmtOffset - hour) * 60.0D);
            if (minute != 0) {
                timezoneId += ":";
                timezoneId += Add.pad(minute);
            }
        }
        return timezoneId;
    }

    void setDstOffset(double _dstOffset) {
        m_dstOffset = _dstOffset;
    }

    double getDstOffset() {
        return m_dstOffset;
    }

    void setGmtOffset(double _gmtOffset) {
        m_gmtOffset = _gmtOffset;
    }

    double getGmtOffset() {
        return m_gmtOffset;
    }

    void setRawOffset(double _rawOffset) {
        m_rawOffset = _rawOffset;
    }

    double getRawOffset() {
        return m_rawOffset;
    }

    void setTime(String _time) {
        m_time = _time;
    }

    String getTime() {
        return m_time;
    }
}

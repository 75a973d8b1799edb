/*
 * Holds the app's one chosen location, its time zone and some display preferences, and turns them
 * into the text the screens show. A lazily created shared instance is reached through
 * getCurrentPosition, while the point, the zone and the lookup flag are static and so shared by
 * every instance. Setting a position stores the point, picks a zone by the time zone mode, sets
 * the name and can write everything to shared preferences. In auto-detect mode the zone comes from
 * the GeoNames time zone service on a background thread, and a handler then refreshes the display.
 * setupGoldenHour must be called first, since resources, preferences and display refreshes all go
 * through that object.
 */
package com.fenvinex.golden.hour.calculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GlobalPosition {

    /**
     * Stored in preferences by enum name and shown to the user through localized labels.
     */
    public enum TimeZoneMode {
        SYSTEM,
        AUTO_DETECT,
        MANUAL
    }

    static LatLng m_geoPoint = null;
    private static TimeZone m_timeZone;
    /**
     * True while a background zone lookup runs; set by getGeoTimeZone and cleared only by the
     * handler below, so at most one lookup runs at a time.
     */
    private static boolean m_inThread = false;
    private static DateClass m_date = null;
    private static GlobalPosition m_globalPosition;
    /**
     * Created with the looper of the thread that first loads the class, so handleMessage runs
     * there; it gets the message sent when a lookup ends and asks the display to redraw with the
     * current zone.
     */
    static Handler m_timeZoneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            m_inThread = false;
            m_goldenHour.updateDisplay(false);
        }
    };
    static golden_hour m_goldenHour;
    private static final String ID_MAP_MODE = "MapMode";
    private static final String ID_SHOW_MAP_MODE = "ShowMapMode";
    private static final String ID_ACTIVE_PANEL = "ActivePanel";
    private static final String ID_TIME_ZONE_MODE = "TimeZoneMode";
    private static final String ID_SHOW_HOUR_PANEL = "ShowHourPanel";
    private static final String ID_NAME = "Name";
    private static final String ID_LATITUDE = "Latitude";
    private static final String ID_LONGITUDE = "Longitude";
    private static final String ID_TIME_ZONE = "TimeZone";

    private boolean m_showHourPanel = true;
    private boolean m_showDatePanel = false;
    private boolean m_showMapMode;
    private int m_mapMode = GoogleMap.MAP_TYPE_NORMAL;
    /**
     * True until a position is set through setPosition, so callers can tell the default location
     * from a chosen one.
     */
    private boolean m_startupValue = true;
    private String m_name;
    private TimeZoneMode m_timeZoneMode = TimeZoneMode.AUTO_DETECT;
    private boolean m_autoZoom = false;

    /**
     * Resets the shared point and zone each time it runs, so a second instance would overwrite
     * what the first had set; the name starts empty so getTitle falls back to coordinates.
     */
    public GlobalPosition() {

        m_inThread = false;
        m_geoPoint = new LatLng(51.477682, 0);// London
        m_name = "";
        if (m_date == null) {
            synchronized (GlobalPosition.class) {
                m_date = new DateClass();
            }
        }
        setupTimeZone("Europe/London");
        m_startupValue = true;
    }

    /**
     * Double-checked lazy creation; the inner test stops two threads that both saw null from each
     * building an instance.
     */
    public static GlobalPosition getCurrentPosition() {
        if (m_globalPosition == null) {
            synchronized (GlobalPosition.class) {
                if (m_globalPosition == null) {
                    m_globalPosition = new GlobalPosition();
                }
            }
        }
        return m_globalPosition;
    }

    public static void setupGoldenHour(golden_hour _goldenHour) {
        m_goldenHour = _goldenHour;
    }

    public boolean startupValue() {
        return m_startupValue;
    }

    protected double getLatitude() {
        return m_geoPoint.latitude;
    }

    protected double getLongitude() {
        return m_geoPoint.longitude;
    }

    /**
     * Keeps the plain Double text when it fits in nine characters, else uses six decimals in the
     * default locale; 51.477682 stays as is, while 0.123456789 becomes 0.123457, or 0,123457 where
     * the locale uses a decimal comma.
     */
    public static String getShortDouble(double _value) {
        String ret = Double.toString(_value);

        if (ret.length() > 9) {
            ret = String.format(Locale.getDefault(), "%.6f", _value);
        }

        return ret;
    }

    public String getLatitudeString() {
        return getShortDouble(getLatitude());
    }

    public String getLongitudeString() {
        return getShortDouble(getLongitude());
    }

    public boolean isNorth() {
        return getLatitude() >= 0;
    }

    public boolean isEast() {
        return getLongitude() >= 0;
    }

    /**
     * An empty name is replaced by the coordinate text; either is followed by a space and the
     * offset, such as GMT+1 or GMT-3:30.
     */
    public String getTitle(Resources _res, DateClass _date) {
        String name = getName();

        if (name.length() <= 0) {
            name = getCoordinatesString(_res);
        }
        return name + " " + getTimeZoneGMTString(_date);
    }

    private String getCoordinatesString(Resources _res) {
        return getLatitudeFullString(_res) + ", " + getLongitudeFullString(_res);
    }

    public void setName(String _name) {
        m_name = _name;
    }

    public String getName() {
        return m_name;
    }

    public String getLatitudeFullString(Resources _res) {
        String ns, text;

        text = getDegreesString(Math.abs(getLatitude())) + " ";

        if (isNorth()) {
            ns = _res.getString(R.string.north);
        } else {
            ns = _res.getString(R.string.south);
        }

        text += ns;

        return text;
    }

    public String getLongitudeFullString(Resources _res) {
        String text, ew;

        text = getDegreesString(Math.abs(getLongitude())) + " ";

        if (isEast()) {
            ew = _res.getString(R.string.east);
        } else {
            ew = _res.getString(R.string.west);
        }

        text += ew;

        return text;
    }

    /**
     * Splits a non-negative decimal degree value into floored degrees, minutes and seconds and
     * leaves out zero parts; 51.5 gives 51 degrees, 0.5 × 60 = 30 minutes and 0 seconds, so "51°
     * 30'". A value under one second gives "0 °". Callers pass the absolute value and add the
     * hemisphere word themselves.
     */
    private String getDegreesString(double _pos) {
        int degrees, min, sec;
        double local;
        String ret = "";

        degrees = (int) Math.floor(_pos);

        local = _pos - degrees;
        local *= 60;
        min = (int) Math.floor(local);
        local -= min;
        local *= 60;
        sec = (int) Math.floor(local);

        if (degrees > 0) {
            ret += Integer.toString(degrees);
            ret += "°";
        }
        if (min > 0) {
            if (ret.length() > 0) {
                ret += " ";
            }
            ret += Integer.toString(min);
            ret += "'";
        }
        if (sec > 0) {
            if (ret.length() > 0) {
                ret += " ";
            }
            ret += Integer.toString(sec);
            ret += "\"";
        }
        if (degrees == 0 && min == 0 && sec == 0) {
            ret = "0 °";
        }

        return ret;
    }

    /**
     * Calendar.getInstance uses the device's default zone, so this returns the zone the system is
     * set to.
     */
    public static TimeZone getSystemTimeZone() {
        Calendar calendar;

        calendar = Calendar.getInstance();

        return calendar.getTimeZone();
    }

    public String getTimeZoneId() {
        return m_timeZone.getID();
    }

    /**
     * TimeZone.getTimeZone falls back to GMT for an id it does not know, so an unknown stored id
     * yields GMT with no error.
     */
    public void setupTimeZone(String _id) {
        m_timeZone = TimeZone.getTimeZone(_id);
    }

    public LatLng getGeoPoint() {
        return m_geoPoint;
    }

    public void setPosition(double _latitude, double _longitude) {
        setPosition(_latitude, _longitude, "", true);
    }

    public void setPosition(double _latitude, double _longitude, String _name) {
        setPosition(_latitude, _longitude, _name, true);
    }

    /**
     * Every public setPosition overload ends here; it marks the startup default as replaced before
     * handing off to setGeoPoint.
     */
    public void setPosition(double _latitude, double _longitude, String _name, boolean _store) {

        m_startupValue = false;

        setGeoPoint(new LatLng(_latitude, _longitude), _name, _store);
    }

    /**
     * MANUAL leaves the current zone untouched; AUTO_DETECT returns at once and the zone changes
     * later, when the lookup thread finishes.
     */
    public void detectTimeZone() {
        switch (getTimeZoneMode()) {
            case SYSTEM:
                setupTimeZone(getSystemTimeZone().getID());
                break;
            case AUTO_DETECT:
                getGeoTimeZone();
                break;
        }
    }

    public boolean autoDetectTimeZone() {
        return getTimeZoneMode() == TimeZoneMode.AUTO_DETECT;
    }

    public void setPosition(double _latitude, double _longitude, boolean _store) {
        setPosition(_latitude, _longitude, "", _store);
    }

    public void setGeoPoint(LatLng _geoPoint) {
        setGeoPoint(_geoPoint, "", true);
    }

    /**
     * The zone is detected before storing, so in auto-detect mode the stored zone id is still the
     * previous zone, since the lookup has not finished yet. m_goldenHour must be set when _store
     * is true.
     */
    public void setGeoPoint(LatLng _geoPoint, String _name, boolean _store) {
        m_geoPoint = _geoPoint;

        detectTimeZone();

        setName(_name);

        if (_store) {
            storeSettings(m_goldenHour.getSharedPreferences(golden_hour.PREFS_NAME, Context.MODE_PRIVATE));
        }
    }

    /**
     * The offset at _date, or the raw offset when it is null, decides the sign: 0 gives "GMT", 5.5
     * gives "GMT+5:30" and -3.5 gives "GMT-3:30".
     */
    public String getTimeZoneGMTString(DateClass _date) {
        String text = "GMT";

        if (getTimeZoneDouble(_date) > 0) {
            text += "+" + getTimeZoneString(_date);
        } else if (getTimeZoneDouble(_date) < 0) {
            text += "-" + getDoubleZone(Math.abs(getTimeZoneDouble(_date)));
        }

        return text;
    }

    /**
     * Expects a non-negative hour count; the fraction becomes floored minutes, so 5.75 gives
     * "5:45" and 5.5 gives "5:30". Minutes are not zero-padded.
     */
    public String getDoubleZone(double _value) {
        String ret;
        double local;
        int min, iValue;

        iValue = (int) Math.floor(_value);

        if (_value == iValue) {
            ret = Integer.toString(iValue);
        } else {
            ret = Integer.toString(iValue);
            local = iValue;
            local = _value - local;
            local *= 60;
            min = (int) Math.floor(local);
            ret += ":";
            ret += Integer.toString(min);
        }

        return ret;
    }

    public String getTimeZoneString(DateClass _date) {
        return getDoubleZone(getTimeZoneDouble(_date));
    }

    /**
     * Without a date the raw offset is used, which leaves out daylight saving; with a date the
     * offset in force at that instant is used. Milliseconds divided by 3600000 give hours, so
     * 19800000 gives 5.5.
     */
    public double getTimeZoneDouble(DateClass _date) {
        double ret;

        if (_date == null) {
            ret = m_timeZone.getRawOffset();
        } else {
            ret = m_timeZone.getOffset(_date.getTimeInMillis());
        }
        ret /= 3600000;

        return ret;
    }

    /**
     * Runs a blocking network request and SAX parse, so it must not run on the UI thread; any
     * exception makes it return null.
     */
    public static TimeZone getTimeZoneFromServer(double _latitude, double _longitude) {
        TimeZone ret = null;
        GeoNamesTimeZonesHandler geoNamesHandler;

        try {
            String tmp = "http://ws.geonames.org/timezone?lat=";
            tmp += Double.toString(_latitude);
            tmp += "&lng=";
            tmp += Double.toString(_longitude);
            tmp += "&username=YOUR_GEONAMES_USERNAME"; // add your username here!!!

            URL geoNamesApiCall = new URL(tmp);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            geoNamesHandler = new GeoNamesTimeZonesHandler();
            xr.setContentHandler(geoNamesHandler);
            try (InputStream stream = geoNamesApiCall.openStream()) {
                xr.parse(new InputSource(stream));
            }
            TimeZoneDataSet timeZoneDataSet = geoNamesHandler.getParsedData();

            if (timeZoneDataSet.getTimezoneId() != null && timeZoneDataSet.getTimezoneId().length() > 0) {
                ret = TimeZone.getTimeZone(timeZoneDataSet.getTimezoneId());
            }

            // The service reports the offset in hours, so it is scaled to milliseconds to compare
            // with getRawOffset; when the id is missing or the offsets differ, the zone built from
            // the data set's custom id is used instead.
            double parsedRawOffset = (timeZoneDataSet.getRawOffset() * 3600000);
            if ((ret != null) && (ret.getRawOffset() == parsedRawOffset)) {
            } else {
                ret = TimeZone.getTimeZone(timeZoneDataSet.getCustomTimezoneId());
            }
        } catch (Exception ignored) {
        }

        return ret;
    }

    /**
     * Calls made while a lookup runs are ignored, so a position set during a lookup does not start
     * a new one; the thread reads m_geoPoint when it runs, not when this is called.
     */
    public void getGeoTimeZone() {
        try {
            if (m_inThread == false) {
                m_inThread = true;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            TimeZone tz = getTimeZoneFromServer(m_geoPoint.latitude, m_geoPoint.longitude);
                            if (tz != null) {
                                // A failed lookup leaves the previous zone in place.
                                m_timeZone = tz;
                            }
                        } catch (Exception ignored) {
                        }
                        // Sent even when the lookup failed, so the flag is cleared and the display
                        // refreshes with whatever zone is current.
                        m_timeZoneHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Any mode other than AUTO_DETECT or MANUAL gets the system label.
     */
    CharSequence getTimeZoneModeText() {
        int strId;
        switch (getTimeZoneMode()) {
            case AUTO_DETECT:
                strId = R.string.tzm_auto_detect;
                break;
            case MANUAL:
                strId = R.string.tzm_manual;
                break;
            case SYSTEM:
            default:
                strId = R.string.tzm_system;
                break;
        }
        return getResources().getString(strId);
    }

    /**
     * Reverse of getTimeZoneModeText, matching the localized labels exactly; text matching neither
     * gives SYSTEM.
     */
    public TimeZoneMode getTimeZoneModeFromString(String _tzm) {
        Resources res = getResources();
        return res.getString(R.string.tzm_auto_detect).compareTo((_tzm)) == 0 ? TimeZoneMode.AUTO_DETECT
                : (res.getString(R.string.tzm_manual).compareTo((_tzm)) == 0 ? TimeZoneMode.MANUAL
                : TimeZoneMode.SYSTEM);
    }

    private static Resources getResources() {
        return m_goldenHour.getResources();
    }

    public boolean autoZoom() {
        return m_autoZoom;
    }

    public void autoZoom(boolean b) {
        m_autoZoom = b;
    }

    /**
     * Reads a boolean stored as a string: a missing key gives _default, exactly "True" gives true,
     * and any other stored text gives false.
     */
    protected static boolean DecodeBooleanSetting(SharedPreferences _settings, String _name, boolean _default) {
        boolean ret;
        String strValue = _settings.getString(_name, "undefined");
        if (strValue.compareTo("undefined") != 0) {
            ret = strValue.compareTo("True") == 0; // convert string to boolean
        } else {
            ret = _default;
        }

        return ret;
    }

    /**
     * Matches the enum names that storeSettings writes; a missing or unknown value gives SYSTEM.
     */
    protected static TimeZoneMode DecodeTZMSetting(SharedPreferences _settings, String _name) {
        TimeZoneMode ret;
        String strValue = _settings.getString(_name, "undefined");
        if (strValue.compareTo(TimeZoneMode.AUTO_DETECT.toString()) == 0) {
            ret = TimeZoneMode.AUTO_DETECT;
        } else if (strValue.compareTo(TimeZoneMode.MANUAL.toString()) == 0) {
            ret = TimeZoneMode.MANUAL;
        } else {
            ret = TimeZoneMode.SYSTEM;
        }

        return ret;
    }


    /**
     * Panel, map and mode settings are applied before the position checks, so they take effect
     * even when the method returns false for a missing latitude, longitude or zone. Null settings
     * change nothing and return true.
     */
    public boolean restoreSettings(SharedPreferences _settings) {
        boolean ret;

        ret = true;
        if (_settings != null) {
            showHourPanel(_settings.getBoolean(ID_SHOW_HOUR_PANEL, true));
            showMapMode(_settings.getBoolean(ID_SHOW_MAP_MODE, false));
            mapMode(_settings.getInt(ID_MAP_MODE, GoogleMap.MAP_TYPE_NORMAL));
            setTimeZoneMode(DecodeTZMSetting(_settings, ID_TIME_ZONE_MODE));

            String latitudeStr = _settings.getString(ID_LATITUDE, "undefined");
            if (latitudeStr.compareTo("undefined") == 0) {
                return false;
            }

            String longitudeStr = _settings.getString(ID_LONGITUDE, "undefined");
            if (longitudeStr.compareTo("undefined") == 0) {
                return false;
            }

            String timeZoneStr = _settings.getString(ID_TIME_ZONE, "undefined");
            if (timeZoneStr.compareTo("undefined") == 0) {
                return false;
            }

            String name = _settings.getString(ID_NAME, "");

            // Both numbers are parsed before setPosition runs, so a bad value in either leaves the
            // position unchanged; _store is false because the values came from preferences. In
            // auto-detect mode a lookup started by setPosition may replace the restored zone when
            // it finishes.
            try {
                setPosition(Double.parseDouble(latitudeStr), Double.parseDouble(longitudeStr), name, false);
                setupTimeZone(timeZoneStr);
            } catch (NumberFormatException e) {
                ret = false;
            }
        }

        return ret;
    }

    void showHourPanel(boolean b) {
        m_showHourPanel = b;
    }

    boolean showHourPanel() {
        return m_showHourPanel;
    }

    /**
     * Writes only position, name, mode and zone id; panel and map settings go through
     * storeVisiblitySettings. apply commits in memory at once and writes to disk in the
     * background.
     */
    protected void storeSettings(SharedPreferences _settings) {

        // Save the data that needs to be persistent
        SharedPreferences.Editor editor;

        editor = _settings.edit();
        editor.putString(ID_TIME_ZONE_MODE, getTimeZoneMode().toString());
        editor.putString(ID_NAME, getName());
        editor.putString(ID_LATITUDE, Double.toString(getLatitude()));
        editor.putString(ID_LONGITUDE, Double.toString(getLongitude()));
        editor.putString(ID_TIME_ZONE, getTimeZoneId());
        editor.apply();
    }

    /**
     * Null settings or a missing key give panel 0.
     */
    protected int getActivePanel(SharedPreferences _settings) {
        int ret = 0;
        if (_settings != null) {
            ret = _settings.getInt(ID_ACTIVE_PANEL, ret);
        }
        return ret;
    }

    protected void storeActivePanel(SharedPreferences _settings, int _index) {

        // Save the data that needs to be persistent
        SharedPreferences.Editor editor;

        editor = _settings.edit();
        editor.putInt(ID_ACTIVE_PANEL, _index);
        editor.apply();
    }

    protected void storeVisiblitySettings(SharedPreferences _settings) {

        // Save the data that needs to be persistent
        SharedPreferences.Editor editor;

        editor = _settings.edit();
        editor.putBoolean(ID_SHOW_HOUR_PANEL, showHourPanel());
        editor.putBoolean(ID_SHOW_MAP_MODE, showMapMode());
        editor.putInt(ID_MAP_MODE, mapMode());
        editor.apply();
    }

    public void mapMode(int mode) {
        m_mapMode = mode;
    }

    int mapMode() {
        return m_mapMode;
    }

    public void showMapMode(boolean value) {
        m_showMapMode = value;
    }

    boolean showMapMode() {
        return m_showMapMode;
    }

    /**
     * Switches to SYSTEM and applies the device zone at once, with no lookup.
     */
    public void setupSystemTimeZone() {
        setTimeZoneMode(GlobalPosition.TimeZoneMode.SYSTEM);
        setupTimeZone(getSystemTimeZone().getID());
    }

    public TimeZoneMode getTimeZoneMode() {
        return m_timeZoneMode;
    }

    public void setTimeZoneMode(TimeZoneMode m_timeZoneMode) {
        this.m_timeZoneMode = m_timeZoneMode;
    }

    /**
     * SYSTEM gives 0, AUTO_DETECT 1 and MANUAL 2.
     */
    public int getTimeZoneModeId() {
        int i = 0;
        if (getTimeZoneMode() != TimeZoneMode.SYSTEM) {
            if (getTimeZoneMode() == TimeZoneMode.AUTO_DETECT) {
                i = 1;
            } else if (getTimeZoneMode() == TimeZoneMode.MANUAL) {
                i = 2;
            }
        }

        return i;
    }

    public boolean showDatePanel() {
        return m_showDatePanel;
    }

    public void showDatePanel(boolean b) {
        m_showDatePanel = b;
    }

}

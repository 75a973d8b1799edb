/*
 * Asks the time zone service for the zone of the given coordinates in the background. When one
 * comes back, its ID goes into the button and the auto-detect label into the mode view, where
 * LocationView.storeValues reads them; otherwise both stay as they were.
 */
package com.fenvinex.golden.hour.calculator;

import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;

import java.util.TimeZone;

public class DetectingTimeZone extends AsyncTask<String, Void, TimeZone> {

    private final Button m_timeZoneButton;
    private final TextView m_timeZoneMode;
    private final String m_autoDetectLabel;
    private final double m_latitude;
    private final double m_longitude;

    public DetectingTimeZone(Button _timeZoneButton, TextView _timeZoneMode, String _autoDetectLabel,
                             double _latitude, double _longitude) {
        m_timeZoneButton = _timeZoneButton;
        m_timeZoneMode = _timeZoneMode;
        m_autoDetectLabel = _autoDetectLabel;
        m_latitude = _latitude;
        m_longitude = _longitude;
    }

    @Override
    protected TimeZone doInBackground(String... _params) {
        return GlobalPosition.getTimeZoneFromServer(m_latitude, m_longitude);
    }

    @Override
    protected void onPostExecute(TimeZone _timeZone) {
        if (_timeZone != null) {
            m_timeZoneButton.setText(_timeZone.getID());
            m_timeZoneMode.setText(m_autoDetectLabel);
        }
    }
}

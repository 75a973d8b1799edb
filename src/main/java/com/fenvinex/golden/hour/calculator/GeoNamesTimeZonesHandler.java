/*
 * Reads the GeoNames time zone service's answer,
 * <geonames><timezone><timezoneId/><gmtOffset/>...</timezone></geonames>, into a TimeZoneDataSet;
 * the offsets are decimal hours.
 */
package com.fenvinex.golden.hour.calculator;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class GeoNamesTimeZonesHandler extends DefaultHandler {

    /**
     * One data set per handler. Each matching element overwrites its field, so if the answer holds
     * several timezone entries, the last one wins.
     */
    private final TimeZoneDataSet m_parsedData = new TimeZoneDataSet();
    private final StringBuilder m_text = new StringBuilder();

    public TimeZoneDataSet getParsedData() {
        return m_parsedData;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Cleared at every start tag, so a leaf element's value holds only its own characters.
        m_text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // The parser may split one element's text over several calls, so the pieces are appended.
        m_text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = m_text.toString().trim();
        // Matches on the raw tag name. Parent elements and unlisted tags fall through with no
        // effect.
        switch (qName) {
            case "countryCode":
                m_parsedData.setCountryCode(value);
                break;
            case "countryName":
                m_parsedData.setCountryName(value);
                break;
            case "timezoneId":
                m_parsedData.setTimezoneId(value);
                break;
            case "dstOffset":
                // An empty or non-numeric offset makes Double.parseDouble throw
                // NumberFormatException out of the parse.
                m_parsedData.setDstOffset(Double.parseDouble(value));
                break;
            case "gmtOffset":
                m_parsedData.setGmtOffset(Double.parseDouble(value));
                break;
            case "rawOffset":
                m_parsedData.setRawOffset(Double.parseDouble(value));
                break;
            case "time":
                m_parsedData.setTime(value);
                break;
        }
    }
}

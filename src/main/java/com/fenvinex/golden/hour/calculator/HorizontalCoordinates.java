/*
 * Converts a body's equatorial position, given as right ascension in hours and declination in
 * degrees, into altitude and azimuth for a location and local time. setup must be called first;
 * the two-argument form changes only the body and keeps the last location and zone. calculate
 * turns the date into a fractional day, shifts it by the zone offset and gets a sidereal value
 * from Add.sidt_. It then forms the hour angle and passes it to eq2hor_, which stores radians in
 * Altitude and Azimuth, and the getters return degrees.
 */
package com.fenvinex.golden.hour.calculator;

public class HorizontalCoordinates {
    
    /**
     * time zone offset in hours
     */
    double m_istref;
    double m_longitude;
    double m_latitude;
    private double m_declination;
    private double m_rightAscension;

    public double Altitude=0.0;
    public double Azimuth=0.0;
    
    /**
     * constructor
     */
    public HorizontalCoordinates() {
    }
    /**
     * constructor
     */
    public HorizontalCoordinates( double _alt,double _az) {
        Altitude=_alt;
        Azimuth=_az;
    }

    void setup(double _rightAscension,double _declination,double _longitude,
                double _latitude,double _zone){
        m_rightAscension=_rightAscension;
        m_declination=_declination;
        m_longitude=_longitude;
        m_latitude=_latitude;
        m_istref=_zone;
    }

    void setup(double _rightAscension,double _declination){
        m_rightAscension=_rightAscension;
        m_declination=_declination;
    }

    public boolean calculate (DateClass _dateTime){
        int iy0 = _dateTime.getYear();
        int im=_dateTime.getMonth()+1;
        int id = _dateTime.getDay();

            double jd_current = Add.jd_(iy0,im,id,0);                           // juliusi nap

        double rhour=_dateTime.getHour();
        double rmin=_dateTime.getMin();
        double rsec=0.0;
        
            // Example: at 18:30, 0.5 is subtracted and (18 + 0.5)/24 = 0.7708 of a day is added.
            double dj=jd_current-0.5+(rhour+rmin/60.0+rsec/3600.0)/24.0;
            // Removes the zone offset: a zone of +2 subtracts 2/24 = 0.0833 day.
            dj=dj-m_istref/24.0;                                              // sidereal converter
            double sidt=Add.sidt_(dj, m_longitude);
            // Right ascension becomes a fraction of a turn, for example 6 h gives 0.25;
            // multiplying by 2π on the next line turns it into radians.
            double rect=sidt-(m_rightAscension/24.0);                          // h
            double ect=rect*Math.PI*2;    
            eq2hor_(degrees2radians(m_declination),ect,degrees2radians(m_latitude));

            return true;
    }

    public static double degrees2radians(double _degrees) {
        return (_degrees * Math.PI) / 180.0;
    }
    public static double radians2degrees(double _radians) {
        return (_radians * 180.0) / Math.PI;
    }
    /**
     * Only values above 360 are reduced. Seconds are dropped and zero parts are left out, so 12.5
     * gives "12° 30'", -0.25 gives "-15'" and 0.005 gives an empty string.
     */
    public static String printDegrees(double d) {
        while (d>360) d-=360;
        String result="";
        if (d<0) {
            d*=-1;
            result="-";
        }
        int deg=(int)Math.floor(d);
        d-=deg;
        int min=(int)Math.floor(d*60.0);
        if (deg!=0) result+=deg+"\u00b0";
        if (min!=0) {
            if (result.length()>0) result+=" ";
            result+=min+"'";
        }
        return result;
    }

    /**
     * declination and angle are taken in degrees, but fi must already be in radians.
     */
    public void eq2hor(double declination,double angle,double fi) {
        eq2hor_(degrees2radians(declination), degrees2radians(angle), fi);
    }

    /*
     *  Name    : eqhor_
     *  Purpose : convert polar coordinates to horizon
     *
     *  Input:
     *      d__ (in radians)
     *      t (in radians)
     *      fi (in radians)
     *
     *  Output (object properties):
     *      Azimuth, Altitude
     */
    protected void eq2hor_(double d__, double t, double fi) {
        double sinfi = Math.sin(fi);
        
        // This stays non-negative, which matches cos φ for latitudes between -90 and 90 degrees.
        double cosfi = Math.sqrt(1.0 - sinfi*sinfi);                                    // not quite precise e.g. 90deg
        // cos(asin(sinfi))
        Azimuth = Math.atan2(Math.sin(t),(Math.cos(t) * sinfi) - (Math.tan(d__) * cosfi ));
        Altitude = Math.asin((sinfi * Math.sin(d__)) + (cosfi * Math.cos(d__) * Math.cos(t)));
        // atan2 returns values in (-π, π], so 2π is added before the value is passed to Add.r_mod.
        Azimuth = Add.r_mod(Azimuth + 2 * Math.PI, 2 * Math.PI);

    }

    public double getAltitude() {
        return radians2degrees(Altitude);
    }

    public double getAzimuth() {
        return radians2degrees(Azimuth);
    }

    }

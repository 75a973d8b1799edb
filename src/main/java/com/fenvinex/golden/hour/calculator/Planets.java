/*
 * Holds an observer's location, time zone and date, and computes the Sun's position for a Julian
 * date. Any setter that actually changes a value sets a shared dirty flag, and the constructor
 * starts it as true, so getDirty reports when earlier results no longer match the inputs. The
 * rise, set, right ascension and declination getters first call calculateSetRise. That method does
 * nothing here, but an overriding class can use it to refresh m_rise, m_set, m_ra and m_dekl
 * before they are returned. sunfn writes its results into the protected sunfn_ and suncom_2_
 * fields, which hold the last call's values and are read through their getters.
 */
package com.fenvinex.golden.hour.calculator;

import android.content.res.Resources;

import java.text.DateFormat;

public class Planets {

	private double m_longitude=19.017;
	private double m_latitude=50.267;
	private double m_timezone=1;
	protected DateClass m_date=new DateClass();
	private boolean m_Dirty;
	public double m_ra;
	public double m_dekl;
	private int m_set;
	private int m_rise;

	protected double suncom_2_xi0;
	protected double get_suncom_2_xi0() {
		return suncom_2_xi0;
	}

	protected double suncom_2_eta0;
	protected double get_suncom_2_eta0() {
		return suncom_2_eta0;
	}

	protected double suncom_2_se;
	protected double get_suncom_2_se() {
		return suncom_2_se;
	}

	protected double sunfn_ra;
	protected double get_sunfn_ra() {
		return sunfn_ra;
	}

	protected double sunfn_dec;
	protected double get_sunfn_dec() {
		return sunfn_dec;
	}
	
	protected double sunfn_rs;
	protected double get_sunfn_rs() {
		return sunfn_rs;
	}

	protected double sunfn_eqt;
	protected double get_sunfn_eqt() {
		return sunfn_eqt;
	}

	protected double sunfn_gst;
	protected double get_sunfn_gst() {
		return sunfn_gst;
	}

	protected double suncom_2_dla;
	protected double get_suncom_2_dla() {
		return suncom_2_dla;
	}

	protected double suncom_2_ce;
	protected double get_suncom_2_ce() {
		return suncom_2_ce;
	}
	
	protected double sunfn_dl;
	protected double get_sunfn_dl() {
		return sunfn_dl;
	}

	public Planets() {
		super();
		setDirty(true);
	}

	protected int getYear() {
		return m_date.getYear();
	}

	protected int getMonth() {
		return m_date.getMonth();
	}

	protected int getDay() {
		return m_date.getDay();
	}


	/**
	 * Marks the object dirty only when DateClass reports that the date changed. The time zone,
	 * longitude and latitude setters follow the same compare-then-set rule: given the current
	 * value, they return false and leave the flag alone.
	 */
	public boolean setDate(DateClass _date) {
		if (this.m_date.setDate(_date)) {
			setDirty(true);
			return true;
		}
		return false;
	}

	public double getTimeZone() {
		return m_timezone;
	}

	public Boolean setTimeZone(double _timeZone) {
		if (m_timezone != _timeZone) {
			m_timezone=_timeZone;
			setDirty(true);
			return true;
		}
		return false;
	}

	public Boolean setLongitude(double _longitude) {
		if (m_longitude != _longitude) {
			m_longitude=_longitude;
			setDirty(true);
			return true;
		}
		return false;
	}

	public double getLongitude() {
		return m_longitude;
	}

	public Boolean setLatitude(double _latitude)
	{
		if (m_latitude != _latitude) {
			m_latitude=_latitude;
			setDirty(true);
			return true;
		}
		return false;
	}

	public double getLatitude() {
		return m_latitude;
	}

	public void setSet(int set) {
		m_set = correctHour(set);
	}

	public int getSet() {

		calculateSetRise();
		return m_set;
	}

	public String getSetTime(Resources _res, DateFormat _dateFormat)
	{
		return DateClass.getTimeString(_res, _dateFormat, getSet());
	}

	
	/**
	 * Times are encoded as hours times 100 plus minutes. A minute part of 60 or more is carried
	 * into the hour by adding 40, so 1275 becomes 1315. Only one carry is made, which covers
	 * minute parts up to 99.
	 */
	protected int correctHour(int _val) {
		if (_val % 100 >= 60){
			_val +=40;
		}
		return _val;
	}

	public void setRise(int rise) {
		m_rise = correctHour(rise);
	}

	public int getRise() {
		calculateSetRise();
		return m_rise;
	}

	public static String getFormattedTime(int time, Resources _res, DateFormat _dateFormat)
	{
		return DateClass.getTimeString(_res, _dateFormat, time);
	}

	public boolean getDirty() {
		return m_Dirty;
	}

	public void setDirty(boolean dirty) {
		m_Dirty = dirty;
	}

	/**
	 * Empty here. Every getter for m_rise, m_set, m_ra and m_dekl calls this first, so an override
	 * can fill them.
	 */
	public void calculateSetRise() {

	}
	
	/*
	 * Computes the Sun's ecliptic longitude and distance, its right ascension
	 * and declination, the equation of time and the Greenwich sidereal time
	 * for the Julian date dj.
	 */
	public void sunfn(double dj) {

		double p2 = 6.283185307179586;
		double arc = 206264.8;

		// al holds the constant parts of the arguments of the 38 periodic terms, and em holds
		// their rates per unit of t. ye holds the longitude amplitudes. xr holds distance
		// amplitudes for the first 18 terms only.
		double al[] =
				{6.24005, 6.1969147, 6.15378, 4.315, 5.198, 2.846, 1.423, 8.63, 3.193, 1.223,
						2.75, 9.944, 4.5, 2.84, 1.92, 4.27, 1.89, 5.98, 4.533, 0.061,
						2.828, 4.654, 3.229, 4.374, 4.345, 3.44, 4.24, 5.96, 0.09, 4.03,
						2.65, 1.72, 4.27, 0.93, 2.21, 3.59, 4.97, 5.69};
		double em[] =
				{0.0, 0.0, 0.0, 57533.85,
						777137.71, 78604.2, 39302.1,
						115067.7, 15774.34, 15773.85, 52237.69,
						58849.26, 55076.5, 55075.7, 54868.6,
						117906.3, 109771.2, -55731.4, -33.93,
						-34.86, 5296.67, 5296.11, 261.08,
						264.89, -3980.7, -7756.6, -7752.8,
						-7961.4, 25443.9, 60697.8, 207.8,
						2132.2, 2132.8, -8.0, 46941.1,
						-68.3, 29424.6, 157208.4};
		double ye[] =
				{0.0, 0.0, 0.0, 350.0,
						314.0, -268.0, 234.0, 132.0,
						129.0, 64.0, 78.0, -99.0,
						72.0, 29.0, 24.0, -32.0,
						27.0, 21.0, 334.0, 158.0,
						114.0, 93.0, 68.0, 37.0,
						86.0, 38.0, 14.0, 28.0,
						21.0, 20.0, 13.0, 27.0,
						18.0, 12.0, 10.0, 10.0,
						13.0, -10.0};

		double xr[] =    
				{0.0, 0.0, 0.0, -163.0, 309.0,  
						158.0, -54.0, -93.0, -23.0, -11.0, 
						-33.0, 47.0, -33.0, -14.0, -11.0, 
						24.0, -19.0, 31.0};

		double f = 0.0;

		/* time in units of 10000 Julian years since J2000.0 */
		double t = (dj - 2451545.0) / 3652500.0;

		/* time dependent amplitudes of the first three terms */
		ye[0] = ((2885.0*t - 25347.0)*t - 84065.0)*t + 334166.0;
		ye[1] = ((194.0*t - 309.0)*t - 1755.0)*t + 3489.0;
		ye[2] = 51.0 - 38.0*t;
		xr[0] = ye[0] * -0.499961;
		xr[1] = ye[1] * -0.4;
		xr[2] = ye[2] * -0.346;
		em[0] = (((-0.0024*t - 0.0055)*t + 0.0007)*t - 0.02682)*t + 62830.1955;
		em[1] = em[0] * 2.0;
		em[2] = em[0] * 3.0;

		/* mean longitude, scaled by 1e7 */
		double arg = 62833.1966661*t + 4.8950592;
		double dl = (Add.r_mod(arg, p2)
				+ t*t*(((((0.00063*t + 0.00082)*t - 0.00088)*t - 0.011408)*t + 0.00035)*t + 0.052919)) * 1e7;
		double rsd = ((80.0*t - 120.0)*t - 702.0)*t;
		double ml = dl * 1e-7;

		/* periodic terms of longitude and distance */
		for (int j=38; j>=1; j--)
		{
			// The loop counts down, so when it ends f holds the reduced argument of the first
			// term, which the aberration step reuses. Only j below 19 adds to the distance,
			// because xr has 18 entries.
			arg = al[j-1] + em[j-1]*t;
			f = Add.r_mod(arg, p2);
			if (j < 19) rsd += xr[j-1]*Math.cos(f);
			dl += ye[j-1]*Math.sin(f);
		}

		/* nutation */
		arg = (0.36244*t - 3375.7)*t + 2.1824;
		ye[0] = Add.r_mod(arg, p2);
		arg = (0.106*t + 125666.39)*t + 3.507;
		ye[1] = Add.r_mod(arg, p2);
		arg = (al[4] + ml + em[4]*t) * 2.0;
		double dlk2 = Add.r_mod(arg, p2);

		// The coefficients are in arcseconds, and dividing by arc, the number of arcseconds in a
		// radian, gives radians. de stays in arcseconds because it is added to the obliquity
		// polynomial before the division by 3600 to degrees.
		suncom_2_dla = ((-17.1996 - 1.742*t)*Math.sin(ye[0]) - Math.sin(ye[1])*1.3187 - Math.sin(dlk2)*0.2274
				+ Math.sin(ye[0]*2.0)*0.2062) / arc;
		double de = Math.cos(ye[0])*9.2025 + Math.cos(ye[1])*0.5736 + Math.cos(dlk2)*0.0977
				- Math.cos(ye[0]*2.0)*0.0895;

		/* sine and cosine of the obliquity of the ecliptic */
		suncom_2_se = Math.sin(((((((((10.0*t - 39.0)*t - 250.0)*t - 51.4)*t + 1999.3)*t - 1.6)*t - 4680.93)
				*t + 21.448 + de) / 3600.0 + 23.433333333333334) * p2 / 360.0);
		suncom_2_ce = Math.sqrt(1 - suncom_2_se*suncom_2_se);

		/* apparent longitude including aberration and nutation */
		arg = (dl - (Math.cos(f)*17.0 + 993.651)) * 1e-7 + suncom_2_dla + p2;
		// dl is still scaled by 1e7 here, so the aberration term is subtracted before scaling
		// back. The nutation dla is then added in radians, and p2 is added before the reduction.
		dl = Add.r_mod(arg, p2);

		sunfn_dl = dl; 

		sunfn_rs = 1e-7*rsd + 1.0001399;

		suncom_2_xi0 = sunfn_rs*Math.cos(dl);    

		suncom_2_eta0 = sunfn_rs*Math.sin(dl);    

		sunfn_ra = Math.atan2(suncom_2_ce*Math.sin(dl), Math.cos(dl));    

		sunfn_dec = Math.asin(suncom_2_se*Math.sin(dl));

		/* equation of time */
		sunfn_eqt = Add.r_mod(ml - sunfn_ra, p2);

		// eqt is the difference of two angles that each lie within a full turn. When its magnitude
		// passes 3 radians, the two angles sit on opposite sides of the wrap, so a full turn
		// carrying eqt's sign through Add.r_sign is removed to bring it back near zero.
		if (Math.abs(sunfn_eqt) > 3.0) sunfn_eqt -= Add.r_sign(p2, sunfn_eqt);

		// atan2 returns values from minus pi to pi, so negatives are moved into the range 0 to 2
		// pi. This runs after eqt has used the unshifted value.
		if (sunfn_ra < 0)
			sunfn_ra = sunfn_ra + p2;

		/* Greenwich sidereal time */
		arg = (dj - 2451545.0)*p2 + ml + suncom_2_dla;
		sunfn_gst = Add.r_mod(arg, p2);
		if (sunfn_gst < 0)
			sunfn_gst = sunfn_gst + p2;
	}



	/**
	 * The sign is dropped first. With suffixes "h" and "min", 125 gives "2 h 5 min", 120 gives "2
	 * h " with a trailing space, and 0 gives "0 min" through the empty-result check.
	 */
	public static String getDurationString(int _inMinutes, String _hSuffix, String _mSuffix)
	{
		String result="";
		if (_inMinutes < 0) {
			_inMinutes = _inMinutes * -1;
		}
		int hours=_inMinutes / 60;
		int mins=_inMinutes - (hours * 60);
		if (hours > 0) {
			result += Integer.toString(hours);
			result += " ";
			result += _hSuffix;
			result += " ";
		}
		//display Mins always if duration is 0 (otherwise nothing will be displayed).
		if (mins > 0 || result.length() <= 0) {
			result += Integer.toString(mins);
			result += " ";
			result += _mSuffix;
		}
		return result;
	}

	public String getShortMonthString(Resources _res) {
		return m_date.getShortMonthString(_res);
	}

	public DateClass getDateClass() {
		return m_date;
	}

	public double getRightAscension() {
		calculateSetRise();
		// m_ra is in radians, and 12/pi turns it into hours, so pi becomes 12.
		return m_ra*12/Math.PI;
	}

	public double getDeclination() {
		calculateSetRise();
		return m_dekl*180/Math.PI;
	}

	protected double get_ra() {
		return m_ra;
	}

	protected void set_ra(double ra) {
		m_ra = ra;
	}

	protected double get_dekl() {
		return m_dekl;
	}

	protected void set_dekl(double dekl) {
		m_dekl = dekl;
	}

}

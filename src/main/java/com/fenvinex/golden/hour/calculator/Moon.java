/*
 * Computes the Moon's rise, set and meridian-transit times for the observer's date and place, the
 * Moon's age since its last principal phase, and the principal phase events that fall in the
 * current month. calculateMoonPosition is the core routine: it writes the Moon's ecliptic and
 * equatorial coordinates and distance into fields that calculateRiseSet, phase_ and
 * calculatePhases read straight after each call, so a caller must read those fields before the
 * next call. Three cached results are each guarded by a dirty flag: rise/set by the inherited
 * flag, the current phase by m_DirtyPhase, and the monthly phase list by m_DirtyPhases. setDate
 * and setTimeZone raise these flags so that the getters recompute on their next call.
 */
package com.fenvinex.golden.hour.calculator;

import android.content.res.Resources;

import java.text.DateFormat;

public class Moon extends Planets {
    /**
     * getMoonPhase maps each pair of codes (1-2, 3-4, 5-6, 7-8) to one value here; Undefined
     * covers an index out of range or any other code.
     */
    public enum PhaseEnum {Undefined, NewMoon, FirstQuarter, FullMoon, LastQuarter}

    /**
     * Results of calculateRiseSet as angles in which 2π is one day (riseAngle = 2π·ut). Values
     * below zero are clamped in calculateSetRise, and 1000 is added to both when rise and set
     * coincide.
     */
    private double zach, poludn, riseAngle;
    /**
     * Written by calculateMoonPosition; calculateRiseSet uses it to compute the horizon altitude
     * h0, and a copy is kept in savedDistance.
     */
    private double m_distance2Earth; // distance to earth in radii
    private int    m_noon;
    /**
     * Days from the last principal phase to the requested moment, as found by phase_;
     * m_phase_quarter is that phase's quarter, 1 to 4.
     */
    private double m_phase_day;
    private int    m_phase_quarter;
    /**
     * Hours (HHMM), days of the month and quarter codes of up to five phase events, filled by
     * calculatePhases; unused code slots hold -1.
     */
    private int[] m_moonPhasesHour = {0,0,0,0,0,0};
    private int[] m_moonPhasesDays = {0,0,0,0,0,0};
    private int   m_moonPhasesCount;
    private int[] m_moonPhases = {0,0,0,0,0,0};
    private boolean m_DirtyPhase;
    private boolean m_DirtyPhases;
    private double rightAscension, declination;
    /**
     * Moon values captured at local noon (ut = 0.5) during pass 1 of calculateRiseSet, so
     * getDistance reports the distance at noon, not at the rise time.
     */
    private double savedLongitude, savedLatitude, savedDistance, siderealTime;
    private double moonLatitude, moonLongitude; // ecliptic, in radians
    public Moon(){
        setDirtyPhases(true);
        setDirtyPhase(true);
    }
    /**
     * Recomputes only when the inherited dirty flag is set; otherwise it returns the distance from
     * the last computation.
     */
    public double getDistance(){
        calculateSetRise();
        return savedDistance;
    }
    /**
     * Stores whatever correctHour returns for the HHMM value.
     */
    public void setNoon(int _noon){m_noon = correctHour(_noon);}
    public int  getNoon(){calculateSetRise(); return m_noon;}
    public String  getNoonTime(Resources _res, DateFormat _dateFormat){return DateClass.getTimeString(_res, _dateFormat, getNoon());}

    /**
     * Compares the months before super.setDate replaces the current date; after the call both
     * dates would be the same and a month change would be missed.
     */
    @Override
    public boolean setDate(DateClass _date) {
        if(!getDateClass().isMonthTheSame(_date)){
            setDirtyPhases(true);
        }
        if(super.setDate(_date)){
            setDirtyPhase(true);
            return true;
        }
        return false;
    }
    /**
     * A time-zone change shifts every time-of-day result, so both the current phase and the month
     * list are marked stale.
     */
    public Boolean setTimeZone(double _timeZone) {
        if(super.setTimeZone(_timeZone)){
            setDirtyPhase(true);
            setDirtyPhases(true);
            return true;
        }
        return false;
    }

    public boolean getDirtyPhase(){return m_DirtyPhase;}
    public void setDirtyPhase(boolean dirty){m_DirtyPhase=dirty;}

    public boolean getDirtyPhases(){return m_DirtyPhases;}
    public void setDirtyPhases(boolean dirty){m_DirtyPhases=dirty;}


    /**
     * Rounds up, so an age of 0.2 days reports as 1 and exactly 0 reports as 0.
     */
    public double getPhaseDay() // Calculate age of Moon (days)
    {
        calculateMoonPhase();
        return Math.ceil(m_phase_day);
    }

    public int getPhaseQuarter(){
        calculateMoonPhase();
        return m_phase_quarter;
    }

    /**
     * calculateMoonPhase runs twice here, since getPhaseDay also calls it; the result equals
     * getPhaseDay as an int.
     */
    public int getPhaseDayTitle() {
        calculateMoonPhase();
        return (int)Math.ceil(getPhaseDay());
    }
    static int getPhaseQuarterTitle(Resources _res, int _phase){
        int result=-1;
        switch (_phase){
            case 1:
            case 2: result=R.string.new_moon;      break;
            case 3:
            case 4: result=R.string.first_quarter;  break;
            case 5:
            case 6: result=R.string.full_moon;     break;
            case 7:
            case 8: result=R.string.last_quarter;     break;
        }
        return result;
    }
    /**
     * Builds a code from 1 to 8: twice the quarter, minus one when the phase is at most one day
     * old. For example, quarter 3 at 0.6 days gives 5 (full moon) and quarter 3 at 4 days gives 6.
     */
    public int getPhaseQuarterTitle(Resources _res){
        double k = getPhaseQuarter() * 2;
        double dd = getPhaseDay();
        if (dd <= 1) k--;
        return getPhaseQuarterTitle(_res, (int)k);
    }
    /**
     * Age since new moon: each earlier quarter adds 29.53059/4 = 7.3826475 days. For example,
     * quarter 2 with 0.82 days gives ceil(7.38 + 0.82) = 9.
     */
    public int getMoonMonthDay() {
        calculateMoonPhase();
        double e = (m_phase_quarter - 1) * 7.3826475; // days in quarter
        return (int)Math.ceil(e + m_phase_day);
    }

    @Override
    public void calculateSetRise() {
        // Returns the cached rise, set and noon values unless an inherited setter has marked them
        // dirty.
        if (!getDirty()) return;
        double latitudeDeg = getLatitude();
        double longitudeDeg = getLongitude();
        int year = getYear();

        double szg = Math.PI * latitudeDeg / 180.0;
        double dlg = Math.PI * longitudeDeg / 180.0;
        // Only the year's magnitude is passed to Add.jd_, and the month is passed as getMonth() +
        // 1.
        int m = Math.abs(year);
        int e = 0;
        int d = getDay();
        int n = getMonth() + 1;
        double aj = Add.jd_(m, n, d, e);
        calculateRiseSet(aj, dlg, szg, getTimeZone());
        // A negative result becomes -0.002181662, which the half-minute offset added below turns
        // into exactly 0, that is 0000.
        if (riseAngle < 0.0) riseAngle = -0.002181662;
        if (poludn < 0.0) poludn = -0.002181662;
        if (zach < 0.0) zach = -0.002181662;
        // Only days 29 and later can fall past the end of a short month, so the check against
        // JD2Date is skipped for earlier days.
        if (d >= 29) {
            int nd = (int) aj;
            JD2Date data = new JD2Date();
            data.calculate(nd, e);
            // discard the results when the day maps outside the current month
            if (n != data.getMonth()) {
                riseAngle = 0.0;
                poludn = 0.0;
                zach = 0.0;
            }
        }
        // angle -> hours -> HHMM (whole hours plus minutes)
        double rise = riseAngle + 0.002181662;
        // Hours are H = angle·3.819719; 0.6·H + floor(H)·0.4 = whole hours + 0.6·fraction, and
        // ×100 gives HHMM. The added 0.002181662 equals half a minute, so the floor rounds to the
        // nearest minute: 6.5 h gives 0.6·6.5 + 6·0.4 = 6.3, which is 630.
        setRise((int) Math.floor((2.2918312 * rise + (int) (3.819719 * rise) * 0.4) * 100.0));
        double set = zach + 0.002181662;
        setSet((int) Math.floor((2.2918312 * set + (int) (3.819719 * set) * 0.4) * 100.0));
        double noon = poludn + 0.002181662;
        setNoon((int) Math.floor((2.2918312 * noon + (int) (3.819719 * noon) * 0.4) * 100.0));
        setDirty(false);
    }

    /**
     * Iterates the time of day (ut, a fraction of a day) until the Moon's hour angle matches its
     * horizon altitude. Pass 1 also first converges on the meridian transit; the result is left in
     * zach, riseAngle and poludn, and the method returns 0 in every case.
     */
    int calculateRiseSet(double aj, double dlg, double szg, double istr) {
        // Convergence tolerance, as a fraction of a day.
        double epsilon = 0.02;
        double ut = 0.5;
        // Days since J2000.0 at local midnight, moved to UT by the time zone; ut is added to this
        // to get each trial instant.
        double djd = aj - 2451545.0 - istr / 24.0 - 0.5;

        // pass 1 finds the set, pass 3 the rise
        for (int pass = 1; pass <= 3; pass += 2) {
            // j counts rise/set iterations; its sign and size control both the transit step and
            // the loop exits.
            int j = -1;
            double dh;
            double hourAngle;
            while (true) {
                djd += ut;
                calculateMoonPosition(djd + 2451545.0);
                // local sidereal time
                double sit = Add.r_mod(Add.r_mod(djd + djd, 2.0) + 1.55811454652
                        + ((1.61549e-15 - 1.473e-24 * djd) * djd + 0.00547581870159) * djd + dlg / Math.PI, 2.0)
                        * Math.PI;
                djd -= ut;
                // Target altitude for rise or set, which depends on the current distance in Earth
                // radii.
                double h0 = Math.sin(0.727507 / m_distance2Earth - 0.00989);
                double ce = Math.cos(declination);
                // Scale factor dh, from declination and moonLatitude, turns each residual
                // (fraction of a day) into a ut step; it is also the wrap length when seeding the
                // next pass.
                dh = (0.917 - Math.sin(declination) * Math.sin(moonLatitude)) * 0.0365 / (ce * ce) + 1.0;
                // True only on pass 1 while j is still -1, so the transit is refined once, before
                // the set search begins.
                if (pass * j == -1) {
                    // ut equals 0.5 only on the first evaluation, at local noon; that is when the
                    // sidereal time, RA, declination and ecliptic values are saved.
                    if (ut == 0.5) {
                        double out = sit + Math.PI + Math.PI + get_suncom_2_dla() * get_suncom_2_ce();
                        siderealTime = Add.r_mod(out, Math.PI + Math.PI);
                        set_ra(rightAscension);
                        set_dekl(declination);
                        savedLongitude = moonLongitude;
                        savedLatitude = moonLatitude;
                        savedDistance = m_distance2Earth;
                    }
                    // Residual of the hour angle in turns, wrapped into (-0.5, 0.5] so that the
                    // step goes the short way round.
                    poludn = Add.r_mod((rightAscension - sit) / 6.283185307179586 + 1.0, 1.0);
                    if (poludn > 0.5) {
                        poludn += -1.0;
                    }
                    // Transit iterations repeat without changing j until the residual is under
                    // 0.02 day, then poludn is turned into an angle.
                    if (Math.abs(poludn) >= epsilon) {
                        ut += poludn * dh;
                        continue;
                    }
                    poludn = (poludn * dh + ut) * (Math.PI + Math.PI);
                }
                double cosH = (h0 - Math.sin(declination) * Math.sin(szg)) / (Math.cos(declination) * Math.cos(szg));
                // cosH is clamped to [-1, 1] so acos cannot return NaN when the Moon never reaches
                // the horizon altitude; (2 - pass) is +1 on pass 1 and -1 on pass 3, selecting the
                // western or eastern hour angle; 0.1591549 converts radians to turns.
                hourAngle = Math.acos(Math.min(1.0, Math.max(-1.0, cosH))) * 0.1591549 * (2 - pass);
                // Residual between the needed and the current hour angle, in turns, wrapped into
                // (-0.5, 0.5].
                double wj = Add.r_mod((rightAscension - sit) / 6.283185307179586 + hourAngle + 2.0, 1.0);
                if (wj > 0.5) {
                    wj += -1.0;
                }
                // Adjusts declination by an amount proportional to the residual, then recomputes
                // the hour angle and residual from the adjusted value.
                declination += Math.cos(rightAscension) * 0.0917 * wj * dh;
                cosH = (h0 - Math.sin(declination) * Math.sin(szg)) / (Math.cos(declination) * Math.cos(szg));
                hourAngle = Math.acos(Math.min(1.0, Math.max(-1.0, cosH))) * 0.1591549 * (2 - pass);
                wj = Add.r_mod((rightAscension - sit) / 6.283185307179586 + hourAngle + 2.0, 1.0);
                if (wj > 0.5) {
                    wj += -1.0;
                }
                ut += wj * dh;
                j += Add.i_sign(1, j);
                // Stops refining after the residual falls within epsilon or |j| exceeds 3,
                // whichever comes first.
                if (Math.abs(wj) > epsilon && Math.abs(j) <= 3) {
                    continue;
                }
                // An angle in [0, 2π] lies within the requested day, and the loop accepts it.
                riseAngle = (Math.PI + Math.PI) * ut;
                // If the result lies outside the day and j is still negative, it retries once
                // below after shifting ut by dh.
                if (!(Math.abs(riseAngle - Math.PI) > Math.PI) || j > 0) {
                    break;
                }
                // With j positive, the next time this check is reached the loop exits whatever the
                // angle, so each pass retries at most once.
                j = 1;
                ut -= Add.r_sign(dh, riseAngle);
            }
            // Pass 1's result is the set; riseAngle is then overwritten by pass 3 and holds the
            // rise.
            if (pass == 1) zach = riseAngle;
            // Seeds ut for the next pass from the current ut and the last hour angle, wrapped into
            // [0, dh).
            ut = Add.r_mod(ut + (1.0 - hourAngle - hourAngle) * dh, dh);
        }
        // rise and set coincide: move both out of range
        if (!(Math.abs(riseAngle - zach) > 0.0005)) {
            // Adding 1000 makes both times far larger than a 24-hour day.
            riseAngle += 1000.0;
            zach += 1000.0;
        }
        return 0;
    }

    /**
     * dj is the Julian date of the instant; each angle is a fraction of a revolution times 2π. The
     * sums are arcseconds, and dividing by 206264.8 arcseconds per radian gives radians.
     */
    void calculateMoonPosition(double dj) {
        double t = dj - 2451545.0;
        double dlm = Add.r_mod(0.606434 + 0.03660110129 * t, 1.0) * 6.283185307179586;
        double mm = Add.r_mod(0.374897 + 0.03629164709 * t, 1.0) * 6.283185307179586;
        double ls = Add.r_mod(0.259091 + 0.0367481952 * t, 1.0) * 6.283185307179586;
        double f = Add.r_mod(0.779072 + 0.00273790931 * t, 1.0) * 6.283185307179586;
        double dla = dlm - f;
        double d = Add.r_mod(0.993126 + 0.0027377785 * t, 1.0) * 6.283185307179586;
        double n = Add.r_mod(0.505498 + 0.00445046867 * t, 1.0) * 6.283185307179586;
        // series terms are in arcseconds
        moonLongitude = dlm - Math.sin(dlm - ls) * 8.34e-05 + (Math.sin(mm) * 22640.0 - Math.sin(mm - dla - dla) * 4586.0
                + Math.sin(dla + dla) * 2370.0 + Math.sin(mm + mm) * 769.0 - Math.sin(d) * 668.0 - Math.sin(dla) * 125.0
                - Math.sin(ls + ls) * 412.0 - Math.sin((mm - dla) * 2.0) * 212.0 - Math.sin(mm - dla - dla + d) * 206.0
                + Math.sin(mm + dla + dla) * 192.0 + Math.sin(dla + dla - d) * 165.0 + Math.sin(mm - d) * 148.0
                - Math.sin(mm + d) * 110.0 - Math.sin((ls - dla) * 2.0) * 55.0 - Math.sin(mm + ls + ls) * 45.0
                + Math.sin(mm - ls - ls) * 40.0 - Math.sin(mm - 4.0 * dla) * 38.0 + Math.sin(3.0 * mm) * 36.0
                - Math.sin((mm - dla - dla) * 2.0) * 31.0 + Math.sin(mm - dla - dla - d) * 28.0
                - Math.sin(dla + dla + d) * 24.0 + Math.sin(mm - dla) * 19.0 + Math.sin(dla + d) * 18.0
                + Math.sin(mm + dla + dla - d) * 15.0 + (Math.sin((mm + dla) * 2.0) + Math.sin(4.0 * dla)) * 14.0
                - Math.sin(3.0 * mm - dla - dla) * 13.0 - Math.sin(16.0 * f + mm - 18.0 * n) * 11.0
                + Math.sin(mm + mm - d) * 10.0 + (Math.sin(mm - (ls + dla) * 2.0)
                + Math.cos(16.0 * f + mm - 18.0 * n) - Math.sin((mm - dla) * 2.0 + d)) * 9.0
                - Math.sin(mm + dla) * 8.0 + (Math.sin((dla - d) * 2.0) - Math.sin(2.0 * mm - -d)) * 8.0
                - (Math.sin(d + d) + Math.sin((d - dla) * 2.0 + mm) - Math.sin(dlm - ls)) * 7.0
                - (Math.sin((dla - ls) * 2.0 + mm) + Math.sin((ls + dla) * 2.0)) * 6.0
                - (Math.sin(mm - 4.0 * dla + d) + Math.sin((mm + ls) * 2.0)) * 4.0 + (Math.sin(mm - 3.0 * dla)
                - Math.sin(2.0 * dla + mm + d) - Math.sin(2.0 * mm - 4.0 * dla + d) + Math.sin(mm - d - d)
                + Math.sin(mm - (d + dla) * 2.0)) * 3.0 + (Math.sin(mm + mm - dla) + Math.sin(4.0 * dla - d)
                + Math.sin(4.0 * mm) + Math.sin(4.0 * dla + mm) - Math.sin((ls - dla) * 2.0 + d)
                - Math.sin((mm - dla) * 2.0 - d)) * 2.0
                + (t / 36525.0 + 1.0) * 5.6569 * Math.sin(16.0 * f + mm - 18.0 * n + 0.785398)) / 206264.8;
        // Keeps the longitude in [0, 2π), which the phase arithmetic in phase_ and calculatePhases
        // relies on.
        if (moonLongitude < 0.0) moonLongitude += 6.283185307179586;
        moonLatitude = (Math.sin(ls) * 18461.0 + Math.sin(mm + ls) * 1010.0 + Math.sin(mm - ls) * 1000.0
                - Math.sin(ls - dla - dla) * 624.0 - Math.sin(mm - ls - dla - dla) * 199.0
                - Math.sin(mm + ls - dla - dla) * 167.0 + Math.sin(ls + dla + dla) * 117.0 + Math.sin(mm + mm + ls) * 62.0
                + Math.sin(mm - ls + dla + dla) * 33.0 + Math.sin(mm + mm - ls) * 32.0
                - Math.sin(ls - dla - dla + d) * 30.0 - Math.sin(mm + mm + ls - dla - dla) * 16.0
                + Math.sin(mm + ls + 2.0 * dla) * 15.0 + Math.sin(ls - dla - dla - d) * 12.0 - Math.sin(dlm) * 8.0
                - Math.sin(mm - ls - dla - dla + d) * 9.0 + Math.sin(ls + dla + dla - d) * 8.0
                + (Math.sin(mm + ls - d) - Math.sin(mm + ls - 2.0 * dla + d) - Math.sin(mm + ls - 4.0 * dla)) * 7.0
                - (Math.sin(ls + d) + Math.sin(3.0 * ls) - Math.sin(mm - ls - d)) * 6.0 + (Math.sin(ls - dla)
                + Math.sin(ls - d) - Math.sin(ls + dla) - Math.sin(mm + ls + d) - Math.sin(mm - ls + d)) * 5.0
                + (Math.sin(3.0 * mm + ls) - Math.sin(ls - 4.0 * dla)) * 4.0
                + (Math.sin(mm - 3.0 * ls) - Math.sin(mm - ls - 4.0 * dla)) * 3.0 + (Math.sin(3.0 * mm - ls)
                + Math.sin(mm + mm - ls - dla - dla) + Math.sin(mm - ls + dla + dla - d)
                - Math.sin(mm + mm - ls - 4.0 * dla) + Math.sin(mm + mm - ls + dla + dla) - Math.sin(3.0 * ls - dla - dla))
                * 2.0) / 206264.8;
        // Distance in Earth radii: a constant minus periodic terms, plus a smaller group of terms
        // scaled by 1e-05.
        m_distance2Earth = 60.36298 - Math.cos(mm) * 3.27746 - Math.cos(mm - dla - dla) * 0.57994
                - Math.cos(dla + dla) * 0.46357 - Math.cos(mm + mm) * 0.08904 + Math.cos((mm - dla) * 2.0) * 0.03865
                - Math.cos(dla + dla - d) * 0.03237 - Math.cos(mm + dla + dla) * 0.02688
                - Math.cos(mm - dla - dla + d) * 0.02358 + Math.cos(mm - ls - ls) * 0.01247 + (Math.cos(d) * 704.0
                + Math.cos(dla + dla + d) * 529.0 - Math.cos(mm - d) * 2030.0 + Math.cos(dla) * 1719.0
                + Math.cos(mm + d) * 1671.0 - Math.cos(mm - 4.0 * dla) * 524.0 + Math.cos(mm - dla - dla - d) * 398.0
                - Math.cos(3.0 * mm) * 366.0 - Math.cos(mm + mm - 4.0 * dla) * 295.0 - Math.cos(dla + d) * 263.0
                + Math.cos(3.0 * mm - dla - dla) * 249.0 - Math.cos(mm + dla + dla - d) * 221.0
                + Math.cos((ls - dla) * 2.0) * 185.0 - Math.cos((dla - d) * 2.0) * 161.0
                + Math.cos(mm - (ls - dla) * 2.0) * 147.0 - Math.cos(4.0 * dla) * 142.0
                + Math.cos((mm - dla) * 2.0 + d) * 139.0 - Math.cos(mm - 4.0 * dla + d) * 118.0
                - Math.cos((mm + dla) * 2.0) * 116.0 - Math.cos(mm + mm - d) * 110.0) * 1e-05;
        // obliquity of the ecliptic
        double se = Math.sin(0.40905013 - 6.214e-09 * t + Math.cos(dlm - ls) * 4.36e-05);
        // Cosine of the obliquity, taken as positive.
        double ce = Math.sqrt(1.0 - se * se);
        double sd = Math.sin(moonLongitude);
        declination = Math.asin(sd * se * Math.cos(moonLatitude) + Math.sin(moonLatitude) * ce);
        // atan2 gives (-π, π]; adding 2π and reducing mod 2π gives RA in [0, 2π).
        double ra = Math.atan2(sd * ce - Math.tan(moonLatitude) * se, Math.cos(moonLongitude)) + 6.283185307179586;
        rightAscension = Add.r_mod(ra, 6.283185307179586);
    }

    /**
     * Recomputes the phase on every call, without checking or clearing any dirty flag, unlike
     * calculatePhase.
     */
    public void calculateMoonPhase()
        {
        int       m = getYear();
        int       nd = Math.abs(m);
        int       n = getDay();
        m = getMonth();
        double aj = Add.jd_(nd, ++m, n, 0);
        // Julian date
        double ut = 12.0 - getTimeZone();
        phase_(aj, ut);
        }


    public void calculatePhase()
    {
        // Clears only m_DirtyPhase; the inherited rise/set flag is left as it is.
        if(getDirty() || getDirtyPhase()) {
            int       m = getYear();
            int       nd = Math.abs(m);
            int       n = getDay();
            m = getMonth();
            double aj = Add.jd_(nd, ++m, n, 0);
            // Julian date
            double ut = 12.0 - getTimeZone();
            phase_(aj, ut);
            setDirtyPhase(false);
        }
    }

    /**
     * Moves back in time from the instant until the Moon-Sun elongation reaches an exact multiple
     * of 90°. The elongation is measured in quarters (0 to 4), and each quarter of residual is
     * worth 29.53059/4 days of moving back.
     */
    public void phase_(double aj, double ut) {
        // ut = 12 - timeZone from the callers makes this aj - timeZone/24.
        double  x = aj + (ut - 12.0) / 24.0;
        double  faz;

        m_phase_day = 0.0;
        m_phase_quarter = 0;

        do {
            sunfn(x - m_phase_day);
            double ds = get_sunfn_dl();
            calculateMoonPosition(x - m_phase_day);
            double    dk = moonLongitude;
            faz = Add.r_mod((dk - ds) * 2.0 / Math.PI + 4.0, 4.0);
            // The quarter is fixed on the first iteration only: an elongation of 1.11 quarters
            // (100°) gives quarter 2.
            if (m_phase_quarter <= 0) m_phase_quarter = (int) (1.0 + faz);
            // Negative of how far the elongation lies past the quarter's start: 2 - 1 - 1.11 =
            // -0.11, which moves m_phase_day back 0.11·7.38 ≈ 0.82 days.
            faz = m_phase_quarter - 1 - faz;

            // On the first step the residual must not be positive, so the search only goes back in
            // time.
            if ((m_phase_day == 0.0) && (faz > 0.0)) faz += -4.0;
            // Later steps wrap the residual into [-2, 2] quarters so that it cannot jump a whole
            // cycle.
            if ((m_phase_day != 0.0) && (Math.abs(faz) > 2.0)) faz -= Add.r_sign(4.0, faz);

            m_phase_day -= 29.53059 * faz / 4.0;

        } while (Math.abs(faz) > 0.0001);

    }
    /**
     * Scans each day of the month plus one day after it, finds days where a new quarter has begun,
     * refines each with phase_, and keeps the events that fall within the month. The count is
     * cached until m_DirtyPhases is set again.
     */
    public int calculatePhases()
        {
        if (!getDirtyPhases()) return m_moonPhasesCount;
        int maxDay, lastDay; // last day of the month, and the day after it
            DateClass date = new DateClass();
            date.setDate(getDateClass());
            date.setDay(1);
            date.incMonth(1);
            date.incDay(-1);
            // For February with 28 days, lastDay is 29 and maxDay is 28, so the scan includes one
            // day past the month.
            lastDay = date.getDay() + 1;
            maxDay = lastDay - 1;

            int       ifa = 0;
            int month = getMonth() + 1;
            double    istr = getTimeZone();
            double[] f = {0,0,0,0,0,0,0,0,0,0};
            double[] alf = {0,0,0,0,0,0,0,0,0,0};
            double[] del = {0,0,0,0,0,0,0,0,0,0};
            double[] ws = {0,0,0,0,0,0,0,0,0,0};
            int year = getYear();
            double dt1 = year + 0.5;
            // f[8] holds the expected days since the last recorded event. It starts at 9, above a
            // quarter's length of about 7.38 days, so day 1 is never skipped.
            f[8] = 9.0;
            double dt = Add.dtuts_(dt1) / 86400.0;
            Sun sun = new Sun();
            for (int  nd = 1; nd <= lastDay; nd++) {
                    double aj = Add.jd_(year, month, nd, 0);
                    double m = aj + 1.0;
                    double mt = aj - istr / 24.0;
                    sun.earth_(mt);
                    double nt = sun.get_dlu();
                    calculateMoonPosition(mt);
                    // Elongation in quarters (0.6366198 = 2/π), with 4 added so that r_mod
                    // receives a positive value.
                    double f9 = (moonLongitude - nt) * 0.6366198 + 4.0;
                    int k = (int) (Add.r_mod(f9, 4.0) + 1.0);
                    // Rough days into the current quarter, from the fractional part of the
                    // elongation.
                    f9 = Add.r_mod(f9, 1.0) * 29.53059 * 0.25;
                    // While the estimate keeps growing past f[8], no new quarter has begun since
                    // the last event, and the marker 5 skips the precise search.
                    if (f9 > f[8]) k = 5;
                    // Ages the expectation by one day; it is reset to the precise value whenever
                    // phase_ runs.
                    if (nd <= maxDay) f[8] += 1.0;
                    if (k != 5) {
                        double ut = 12.0 - istr;
                        // keep the current phase while computing the one for this day
                        double phaseDay = m_phase_day;
                        int phaseQuarter = m_phase_quarter;
                        phase_(aj, ut);
                        f9 = m_phase_day;
                        k = m_phase_quarter;
                        m_phase_day = phaseDay;
                        m_phase_quarter = phaseQuarter;
                        // Day of the event: the day's number plus 0.5, less the age. For nd = 10
                        // and an age of 2.3 this gives 8.2, which is day 8.
                        double dd = nd - f9 + 0.5;
                        if (nd <= maxDay) f[8] = f9;
                        int day = (int) dd;
                        // Events that fall before day 1 or after maxDay are dropped, including any
                        // found from the extra day.
                        if (day > 0 && day <= maxDay) {
                            ifa++;
                            alf[ifa - 1] = day;
                            // Hours of the event, after subtracting dt (days) and adding half a
                            // minute (0.008333 h).
                            dd = Add.r_mod(dd - dt, 1.0) * 24.0 + 0.008333333333333333;
                            // Builds hours.minutes: 14.258333 becomes 14.258333 - 0.103333 - 0.005
                            // = 14.15. After ×100 and Math.round this gives 1415, that is 14:15;
                            // the -0.005 cancels the rounding up.
                            del[ifa - 1] = dd - Add.r_mod(dd, 1.0) * 0.4 - 0.005;
                            ws[ifa - 1] = k;
                        }
                    }
                }
            m_moonPhasesCount = ifa;
            // Copies at most five events; slots from the count up to five get code -1.
            for (int i = 1; i <= 5; i++) {
                    if (i <= m_moonPhasesCount) {
                        m_moonPhasesHour[i - 1] = (int) Math.round(del[i - 1] * 100.0);
                        m_moonPhasesDays[i - 1] = (int) alf[i - 1];
                        m_moonPhases[i - 1] = (int) ws[i - 1];
                    } else {
                        m_moonPhases[i - 1] = -1;
                    }
            }
            setDirtyPhases(false);
            return m_moonPhasesCount;

        }
        /**
         * Returns the stored quarter value, or -1 for an index outside the count.
         */
        public int getMoonPhases(int _idx){
            calculatePhases();
            if( _idx < 0 || _idx >= m_moonPhasesCount ) return -1;
            return m_moonPhases[_idx];
        }
        /**
         * A negative index selects the current phase, coded as in getPhaseQuarterTitle; otherwise
         * the code is read from the month list.
         */
        public PhaseEnum getMoonPhase(int _idx){
            int kwadra ;
            if(_idx<0) {
                kwadra = getPhaseQuarter() * 2;
                if (getPhaseDay() <= 1) kwadra--;
            }else{
                calculatePhases();
                if( _idx < 0 || _idx >= m_moonPhasesCount ) return PhaseEnum.Undefined;
                kwadra = m_moonPhases[_idx];
            }
            switch (kwadra){
                case 1:
                case 2: return PhaseEnum.NewMoon;
                case 3:
                case 4: return PhaseEnum.FirstQuarter;
                case 5:
                case 6: return PhaseEnum.FullMoon;
                case 7:
                case 8: return PhaseEnum.LastQuarter;
            }
            return PhaseEnum.Undefined;
        }
        public int getMoonPhasesDay(int _idx){
            calculatePhases();
            if( _idx < 0 || _idx >= m_moonPhasesCount ) return 0;
            return m_moonPhasesDays[_idx];
        }
        public String getMoonPhasesTime(Resources _res, DateFormat _dateFormat, int _idx){
            calculatePhases();
            if( _idx < 0 || _idx >= m_moonPhasesCount ) return "";
            return DateClass.getTimeString(_res, _dateFormat, m_moonPhasesHour[_idx]);
        }

        /**
         * Computes the Moon's position at the date's hour, moved to UT by the time zone, and
         * passes RA and declination to the inherited setters without touching any dirty flag.
         */
        public void ksiezyc(DateClass date) {
        int e = 0;
        int year = date.getYear();
        int day = date.getDay();
        int month = date.getMonth() + 1;
        double aj = Add.jd_(year, month, day, e);
        double hour = date.getHour();
        // The -0.5 moves from the day number to that day's midnight, before the hour is added.
        aj = (hour - getTimeZone()) / 24.0 + aj - 0.5;
        calculateMoonPosition(aj);
        set_ra(rightAscension);
        set_dekl(declination);
    }
}

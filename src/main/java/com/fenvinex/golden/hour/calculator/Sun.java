/*
 * Computes, for one date and place, the Sun's position and the local times of sunrise, sunset,
 * noon and the golden- and blue-hour boundaries, and caches them until the inherited dirty flag is
 * set again. The time and distance getters here call calculateSetRise first, which does work only
 * when getDirty() is true. It converts the date to a Julian day, and sunset_ calls earth_ to set
 * declination, right ascension, distance and rcz. sunset_ then derives event angles in radians,
 * which calculateSetRise turns into HHMM integers. When rise or set is invalid, the Sun's altitude
 * at noon decides m_night, which getNoon and getDurationInMinutes consult.
 */
package com.fenvinex.golden.hour.calculator;

import android.content.res.Resources;

import java.text.DateFormat;

public class Sun extends Planets
{
    /**
     * Length of earth_'s rectangular vector, returned by getDistance.
     */
    private double m_distance2Earth;
    /**
     * Set in earth_ to the wrapped longitude plus π; read only through get_dlu, which does not
     * trigger a recalculation.
     */
    private double dlu;
    private int    m_goldRise;
    private int    m_goldSet;
    /**
     * The blue-hour angles in radians live in m_blueRise/m_blueSet, while their HHMM forms are
     * m_blueRiseTime/m_blueSetTime.
     */
    private int    m_blueRiseTime;
    private double m_blueRise;
    private int    m_blueSetTime;
    private double m_blueSet;
    private double m_goldenRise;
    private double m_goldenSet;
    /**
     * Sunrise and sunset angles in radians from sunset_, or the 1000 sentinel when the altitude is
     * not crossed that day.
     */
    private double m_wsch;
    private double m_zach;
    private int m_noon;
    /**
     * Noon angle in radians: (diff + 0.5)·2π minus longitude and rcz.
     */
    private double poludn;
    /**
     * Set by earth_ and subtracted from every event angle in sunset_, so sunset_ must call earth_
     * before using it.
     */
    private double rcz;
    private double st;
    /**
     * True only when rise or set is invalid and the Sun is below the horizon at noon; makes
     * getNoon return 0 and correctTimeForDuration map invalid times to 0.
     */
    private boolean m_night;

    /**
     * Each getter below triggers calculateSetRise, which does nothing while the dirty flag is
     * clear, and then returns the cached HHMM value.
     */
    public int getGoldRise() {
        calculateSetRise();
        return m_goldRise;
    }

    protected void setGoldRise(int _v) {
        m_goldRise = correctHour(_v);
    }

    public int getGoldSet() {
        calculateSetRise();
        return m_goldSet;
    }

    protected void setGoldSet(int _v) {
        m_goldSet = correctHour(_v);
    }

    public int getBlueRise() {
        calculateSetRise();
        return m_blueRiseTime;
    }

    protected void setBlueRise(int _v) {
        m_blueRiseTime = correctHour(_v);
    }

    public int getBlueSet() {
        calculateSetRise();
        return m_blueSetTime;
    }

    protected void setBlueSet(int _v) {
        m_blueSetTime = correctHour(_v);
    }

    public double getDistance() {
        calculateSetRise();
        return m_distance2Earth;
    }

    public void setNoon(int _noon) {
        m_noon = correctHour(_noon);
    }

    public int getNoon() {
        calculateSetRise();
        // On a night day the stored noon is hidden and 0 is returned.
        return m_night?0:m_noon;
    }

    public String getNoonTime(Resources _res,
                              DateFormat _dateFormat)
    {
        // Goes through getNoon(), so a night day is formatted from 0.
        return DateClass.getTimeString(_res,
                                       _dateFormat,
                                       getNoon());
    }

    @Override
    public void calculateSetRise() {
        // Recomputes only when marked dirty; every output field is overwritten in one pass.
        if (getDirty()) {
            // Reset first so an earlier night result cannot carry over into a day that has a valid
            // rise and set.
            m_night = false;
            double latitude = getLatitude();
            double longitude = getLongitude();

            int year = getYear();
            int month = getMonth();
            int day = getDay();
            // Degrees to radians; sunset_ expects both angles in radians.
            double szerok = Math.PI*latitude/180.0;
            double dlugws = Math.PI*longitude/180.0;

            // Negative years are treated as their absolute value before the Julian-day conversion.
            year = Math.abs(year);

            // getMonth() is treated as zero-based here: one is added both for Add.jd_ and for the
            // month check below.
            double aj = Add.jd_(year, month+1, day, 0);
            sunfn(aj);
            // Fills m_wsch, m_zach, poludn and the golden and blue angles from aj, the radian
            // coordinates and the zone offset in hours.
            sunset_(aj, dlugws, szerok,
                    getTimeZone());

            // the day does not exist in this month
            if(day >= 29)
            {
                // For days 29 to 31 the Julian day is converted back to a date; if its month
                // differs from month+1, the requested day does not exist and rise and set are
                // zeroed.
                int mc = month+1;
                JD2Date jd2Date = new JD2Date();
                jd2Date.calculate((int) aj, 0);
                if(mc != jd2Date.getMonth())
                {
                    m_wsch = 0;
                    m_zach = 0;
                }
            }

            // Angle to HHMM: with x = 3.819719·timevar, and 2.2918312 about 0.6·3.819719, the
            // expression equals 100·int(x) + 60·frac(x); x = 6.5 gives 600 + 30 = 630. A 1000
            // sentinel gives a value far above 2400. The same steps repeat below for set, noon,
            // golden and blue times.
            double timevar = m_wsch+0.002181662;
            double TimeIntPart = (2.2918312*timevar +
                    0.4*((int)(3.819719*timevar)))*100.0;
            TimeIntPart = Math.floor(TimeIntPart);
            setRise((int) TimeIntPart);
            timevar = m_zach+0.002181662;
            TimeIntPart = (2.2918312*timevar +
                    0.4*((int)(3.819719*timevar)))*100.0;
            TimeIntPart = Math.floor(TimeIntPart);
            setSet((int) TimeIntPart);
            timevar = poludn+0.002181662;
            TimeIntPart = (2.2918312*timevar +
                    0.4*((int)(3.819719*timevar)))*100.0;
            TimeIntPart = Math.floor(TimeIntPart);
            setNoon((int) TimeIntPart);

            timevar = m_goldenRise+0.002181662;
            TimeIntPart = (2.2918312*timevar +
                    0.4*((int)(3.819719*timevar)))*100.0;
            TimeIntPart = Math.floor(TimeIntPart);
            setGoldRise((int) TimeIntPart);

            timevar = m_goldenSet+0.002181662;
            TimeIntPart = (2.2918312*timevar +
                    0.4*((int)(3.819719*timevar)))*100.0;
            TimeIntPart = Math.floor(TimeIntPart);
            setGoldSet((int) TimeIntPart);

            timevar = m_blueRise+0.002181662;
            TimeIntPart = (2.2918312*timevar +
                    0.4*((int)(3.819719*timevar)))*100.0;
            TimeIntPart = Math.floor(TimeIntPart);
            setBlueRise((int) TimeIntPart);

            timevar = m_blueSet+0.002181662;
            TimeIntPart = (2.2918312*timevar +
                    0.4*((int)(3.819719*timevar)))*100.0;
            TimeIntPart = Math.floor(TimeIntPart);
            setBlueSet((int) TimeIntPart);

            // Cleared only after every value is stored, so later calls skip recomputation until
            // the flag is set again.
            setDirty(false);
            // The night check runs only when rise or set is invalid: a negative solar altitude at
            // the stored noon time marks night, otherwise the day is treated as light.
            if(!DateClass.timeIsCorrect(getRise()) ||
                    !DateClass.timeIsCorrect(getSet()))
            {
                HorizontalCoordinates horizontalCoordinates =
                        new HorizontalCoordinates();
                double rightAscension = getRightAscension();
                double declination = getDeclination();
                // date refers to the inherited m_date object itself, so setTime moves its time to
                // the computed noon.
                DateClass date = m_date;
                date.setTime(m_noon);
                horizontalCoordinates.setup(rightAscension,
                                            declination,
                                            getLongitude(),
                                            getLatitude(),
                                            getTimeZone());
                horizontalCoordinates.calculate(date);
                m_night = horizontalCoordinates.Altitude < 0.0;
            }
        }
    }

    /**
     * Takes the Julian day, longitude and latitude in radians and the zone offset in hours. It
     * fills noon, rise/set, blue and golden angles in radians of the local day. Each stays 1000
     * when the Sun never reaches its altitude that day.
     */
    int sunset_(double aj, double dlugws, double szerok, double istref)
    {
        double cos;
        double tan;
        double acos;
        double d1;
        double rk;
        double cosph6;
        double sinph6;
        double ga;
        double eq;
        double rc;

        // earth_ is evaluated at aj − istref/24; with istref = 2, diff ≈ 0.0833 days.
        double diff = istref/24.0;
        double djd = aj-diff;

        // Must run first because it sets the declination, right ascension and rcz used by every
        // step below.
        earth_(djd);
        poludn=(diff+0.5)*2.0*Math.PI-dlugws-rcz;

        // sunrise and sunset
        d1=(-.14543100E-01-Math.sin(get_dekl()) * Math.sin(szerok))/
                (Math.cos(get_dekl()) * Math.cos(szerok));
        // d1 above is the cosine of the hour angle at which sin(altitude) equals −0.0145431. When
        // |d1| ≥ 1 the Sun stays on one side of that altitude all day, so both angles keep the
        // 1000 sentinel.
        m_wsch=1000.0;
        m_zach=1000.0;
        if(Math.abs(d1) < 1.0)
        {
            acos=Math.acos(d1);
            cos=Math.cos(get_dekl());
            // tan is a small factor that scales rise by (1 − tan) and set by (1 + tan) around
            // poludn ∓ acos, with the π·tan terms offsetting them.
            tan=Math.tan(szerok)*Math.cos(get_ra())*0.27379110E-02/
                    (Math.sin(acos)*(cos*cos));
            m_wsch=Math.PI*tan+(poludn-acos)*(1.0-tan);
            m_zach=-tan*Math.PI+(poludn+acos)*(1.0+tan);
            // Angles past 2π or below 0 are pulled back by one scaled turn so both stay within the
            // local day.
            if(m_zach > 2.0*Math.PI)
                m_zach=m_zach-(1.0-tan)*2.0*Math.PI;
            if(m_wsch < 0.0)
                m_wsch=m_wsch+(1.0+tan)*2.0*Math.PI;
        }

        // blue hour: Sun 6 degrees below the horizon
        cosph6=Math.cos(0.10471975511965978);
        sinph6=Math.sin(0.10471975511965978);

        rk=0.27304340E-02;
        m_blueRise=1000.0;
        m_blueSet=1000.0;

        d1=(-sinph6-Math.sin(get_dekl())*Math.sin(szerok))/
                (Math.cos(get_dekl())*Math.cos(szerok));
        // Same hour-angle test as for sunrise, applied to the blue-hour altitude.
        if(Math.abs(d1) < 1.0)
        {
            acos=Math.acos(d1);

            cos=Math.cos(get_dekl());
            // gc plays the part that tan plays for rise and set, built from suncom_2_se and rk.
            double gc=Math.tan(Math.asin((Math.sin(szerok)+
                    Math.sin(get_dekl())*sinph6)/(cos*cosph6)))
                    *suncom_2_se*Math.cos(get_ra())*rk/cos;

            // ga is the zone offset in radians (π/12 per hour) minus longitude and rcz; istref = 1
            // gives π/12 before the subtractions.
            ga=Math.PI*istref/12.0;
            ga=ga-dlugws-rcz;
            // Measured from π rather than poludn: rise is π − (acos − ga) and set is π + (acos +
            // ga), each scaled by (1 ∓ gc).
            m_blueRise=Math.PI-(1.0-gc)*(acos-ga);

            m_blueSet=Math.PI+(1.0+gc)*(acos+ga);

            if(m_blueRise < 0.0)
                m_blueRise=m_blueRise+2.0*Math.PI*(1.0+gc);

            if(m_blueSet > 2.0*Math.PI)
                m_blueSet=m_blueSet-2.0*Math.PI*(1.0-gc);
        }

        // golden hour: Sun 6 degrees above the horizon
        cosph6=Math.cos(-0.10471975511965978);
        sinph6=Math.sin(-0.10471975511965978);
        m_goldenRise=1000.0;
        m_goldenSet=1000.0;
        d1=(-sinph6-Math.sin(get_dekl())*Math.sin(szerok))/
                (Math.cos(get_dekl())*Math.cos(szerok));
        // Golden hour repeats the blue-hour steps with the mirrored angle, using rc and eq in
        // place of gc and ga.
        if(Math.abs(d1) < 1.0)
        {
            acos=Math.acos(d1);
            cos=Math.cos(get_dekl());
            rc=Math.tan(Math.asin((Math.sin(szerok)+
                    Math.sin(get_dekl())*sinph6)/
                    (cos*cosph6)))
                    *suncom_2_se*Math.cos(get_ra())*rk/cos;
            eq=Math.PI*istref/12.0-dlugws-rcz;
            m_goldenRise = Math.PI - (1.0-rc)*(acos-eq);
            m_goldenSet = Math.PI+(1.0+rc)*(acos+eq);
            if(m_goldenRise < 0.0)
                m_goldenRise +=  2.0*Math.PI*(1.0+rc);
            if(m_goldenSet > 2.0*Math.PI)
                m_goldenSet -=  2.0*Math.PI*(1.0-rc);
        }
        // Always returns 0; results are delivered only through fields.
        return 0;
    }

    /**
     * Evaluates series in t, Julian centuries since JD 2415020.0, and stores the results through
     * set_dekl, set_ra, m_distance2Earth, dlu, rcz and st. The tables are rebuilt on each call and
     * indexed in fixed-size groups, so changing any table length breaks the index arithmetic.
     */
    public void earth_(double dje) {
        double[] dcfel = new double[24];
        dcfel[0] = 1.7400353;
        dcfel[1] = 628.33195099091;
        dcfel[2] = 0.52796E-5;
        dcfel[3] = 6.2565836;
        dcfel[4] = 628.30194572673998;
        dcfel[5] = -0.26180000000000002E-5;
        dcfel[6] = 4.7199666;
        dcfel[7] = 8399.7091449253993;
        dcfel[8] = -0.19780000000000001E-4;
        dcfel[9] = 0.19636505;
        dcfel[10] = 8433.4662911719993;
        dcfel[11] = -0.56044E-4;
        dcfel[12] = 4.1547339;
        dcfel[13] = 52.993466764997;
        dcfel[14] = 0.58845000000000002E-5;
        dcfel[15] = 4.6524223;
        dcfel[16] = 21.354275911213001;
        dcfel[17] = 0.56797000000000002E-5;
        dcfel[18] = 4.2620486;
        dcfel[19] = 7.5025342197655997;
        dcfel[20] = 0.55317000000000003E-5;
        dcfel[21] = 1.4740694;
        dcfel[22] = 3.8377331909192999;
        dcfel[23] = 0.56093000000000002E-5;
        double[] dceps = new double[3];
        dceps[0] = 0.40931980;
        dceps[1] = -0.2271110E-3;
        dceps[2] = -0.2860401E-7;
        double[] ccsel = {0.16751040E-1, -0.41795790E-4, -0.12605160E-6
        };
        double[] dcargs = new double[30];
        dcargs[0] = 5.0974222;
        dcargs[1] = -786.04195454651998;
        dcargs[2] = 3.9584962;
        dcargs[3] = -575.33848094673999;
        dcargs[4] = 1.633807;
        dcargs[5] = -1150.6769618934999;
        dcargs[6] = 2.5487111;
        dcargs[7] = -393.02097727325999;
        dcargs[8] = 4.9255514;
        dcargs[9] = -588.49265665348005;
        dcargs[10] = 1.3363463;
        dcargs[11] = -550.76098609303003;
        dcargs[12] = 1.6072053;
        dcargs[13] = -522.37501616674004;
        dcargs[14] = 1.3629480;
        dcargs[15] = -1179.0629318198001;
        dcargs[16] = 5.5657014;
        dcargs[17] = -1097.7134971135001;
        dcargs[18] = 5.0708205;
        dcargs[19] = -157.74000881977999;
        dcargs[20] = 3.9318944;
        dcargs[21] = 52.963464780000001;
        dcargs[22] = 4.8989497;
        dcargs[23] = 39.809289073258;
        dcargs[24] = 1.3097446;
        dcargs[25] = 77.540959633708002;
        dcargs[26] = 3.5147141;
        dcargs[27] = 79.618578146517001;
        dcargs[28] = 3.5413158;
        dcargs[29] = -548.68336758022005;
        double[] ccamps = {-0.22795940E-4, 0.14074140E-4, 0.82731880E-5,
                0.13405650E-4, -0.24908170E-6, -0.34945370E-4, 0.28604010E-6, 0.12894480E-6,
                0.16272370E-4, -0.18231380E-6, 0.65934660E-6, 0.13225720E-4, 0.92586950E-5,
                -0.46742480E-6, -0.36462750E-6, 0.11407670E-4, -0.20497920E-4, -0.47479300E-5,
                -0.26387630E-5, -0.12454080E-6, 0.95168930E-5, -0.27488940E-5, -0.13193810E-5,
                -0.45499080E-5, -0.18648210E-6, 0.73109900E-5, -0.19247100E-5, -0.87728490E-6,
                -0.33341430E-5, -0.17452560E-6, -0.26034490E-5, 0.73594720E-5, 0.31683570E-5,
                0.11190560E-5, -0.16553070E-6, -0.32288590E-5, 0.13089970E-6, 0.10131370E-6,
                0.24038990E-5, -0.37362250E-6, 0.34421770E-6, 0.26713230E-5, 0.18328580E-5,
                -0.23946880E-6, -0.34784440E-6, 0.87024060E-5, -0.84212140E-5, -0.13723410E-5,
                -0.14552340E-5, -0.49984790E-7, -0.14883780E-5, -0.12517890E-4, 0.52268680E-6,
                -0.20493010E-6, 0.0, -0.80430590E-5, -0.29913000E-5, 0.14736540E-6,
                -0.31545420E-6, 0.0, 0.36991280E-5, -0.33161260E-5, 0.29012570E-6,
                0.34078260E-6, 0.0, 0.25501200E-5, -0.12411230E-5, 0.99011160E-7,
                0.22104820E-6, 0.0, -0.63510590E-6, 0.23416500E-5, 0.10614920E-5,
                0.28782310E-6, 0.0
        };
        double[] ccsec = {0.12896E-5, 0.55501470E0, 0.20769420E1,
                0.31028100E-4, 0.40350270E1, 0.35255650E0, 0.91241900E-5, 0.99902650E0,
                0.26227060E1, 0.97932400E-6, 0.55082590E1, 0.15591030E2
        };
        double[] dcargm = new double[6];
        dcargm[0] = 5.167983;
        dcargm[1] = 8328.6911095275008;
        dcargm[2] = 5.4913150;
        dcargm[3] = -7214.0632838099995;
        dcargm[4] = 5.9598530;
        dcargm[5] = 15542.754389685001;
        double[] ccampm = {0.10975940, 0.28967730E-6, 0.54504740E-1,
                0.14384910E-6, -0.22235810E-1, 0.50831030E-7, 0.10025480E-1, -0.22918230E-7,
                0.11489660E-1, 0.56588880E-7, 0.82494390E-2, 0.40630150E-7
        };
        double dt, dtsq, dml, t, tl;
        int  k;
        double e, twoe, g, twog;
        double phi;
        double sigma;
        double esq;
        double pertl, pertp, pertr, a;
        double tlse, sinlse, coslse;
        double flatm, dxh, dyh, dzh;
        double[] f = new double [4];
        double[] sn = new double[4];
        double d1d, d1pdro, dsinls, dcosls, dpsi;
        double d1, d2;
        double deps, coseps, sineps, dyeh, dzeh, dr2ea, ra, a1;


        dml = 0.0;
        // dje = 2451545.0 gives t = 36525/36525 = 1.
        dt=(dje-2415020.0)/36525.0;

        t = dt;
        dtsq = dt*dt;

        // mean elements
        for(k=1; k<=4; k++)
        {
            // Row k of dcfel holds the constant, linear and quadratic coefficients at 3k−3..3k−1;
            // k = 1 fills dml and k = 2..4 fill f[0..2].
            d1 = dcfel[3*k-3] + dcfel[3*k-2]*t + dcfel[3*k-1]*dtsq;
            a = Add.r_mod(d1, 2.0*Math.PI);
            if (k == 1)
            {
                dml = a;
            }
            if (k != 1)
            {
                f[k - 1 - 1] = a;
            }
        }
        // e is a quadratic in t from ccsel, reduced by Add.r_mod in the same way as the angles.
        d1 = ccsel[0] + ccsel[1]*t + ccsel[2]*dtsq;
        e = Add.r_mod(d1, 2.0*Math.PI);
        for (k = 1; k<= 4; k++)
        {
            // ccsec is read in triples: indices 3k−2 and 3k−1 are the phase and rate for sn[k−1],
            // and 3k−3 is its amplitude in pertl below.
            d1 = ccsec[3*k-2] + ccsec[3*k-1]*t;
            sn[k-1] = Math.sin(Add.r_mod(d1, 2.0*Math.PI));
        }
        // The third term's amplitude also drifts linearly with t.
        pertl = ccsec[0]*sn[0] + ccsec[3]*sn[1] + (ccsec[6] + -0.77570200E-07*t)*sn[2] + ccsec[9]*sn[3];
        pertr = 0.0;

        for(k=1; k<= 15; k++)
        {
            // Fifteen terms from dcargs pairs; ccamps entries 5k−5 and 5k−4 add cosine and sine
            // amplitudes to pertl, and 5k−3 and 5k−2 add them to pertr.
            d1 = dcargs[2*k-2] + dcargs[2*k-1]*t;
            a = Add.r_mod(d1, 2.0*Math.PI);
            double cosa = Math.cos(a);
            double sina = Math.sin(a);
            pertl = ccamps[5*k-5]*cosa + pertl + ccamps[5*k-4]*sina;
            pertr = ccamps[5*k-3]*cosa + pertr + ccamps[5*k-2]*sina;
        }
        g = f[0];
        esq = e*e;
        twoe = e + e;
        twog = g + g;
        // phi is a series in e and g = f[0] with sin g, sin 2g and sin 3g terms; dpsi is (1 −
        // e²)/(1 + e·cos(g + phi)), and d1pdro scales it by the radius perturbation.
        phi = twoe*((1.0 - 0.125*esq)*Math.sin(g) + 0.625*e*Math.sin(twog) + 0.5416667*esq*Math.sin(g+twog));
        dpsi=(1.0 - esq)/(1.0 +Math.cos(g+phi)*e);
        d1pdro = 1.0+pertr;
        // Dividing the bracket by 206265 turns arcsecond-sized terms into radians before they are
        // added to dml.
        dml = dml + (-(17.1822 + 0.01742*t)*Math.sin(f[1]-f[2]) - 1.3187*Math.sin(dml+dml) +
        0.2062*Math.sin(2.0*(f[1] - f[2])) - 0.2274*Math.sin(f[1]*2.0) + 0.1426*Math.sin(f[0]) - 20.49)/206265.0;

        d1 = dml + phi + pertl;
        tl = Add.r_mod(d1, 2.0*Math.PI);
        // longitude plus pi
        d2 = tl + 9.42477796076938;
        dlu = Add.r_mod(d2, 2.0*Math.PI);
        dsinls = Math.sin(tl);
        dcosls = Math.cos(tl);

        // pertl and pertp are reset and reused for a second three-term series from dcargm and
        // ccampm, where entry 4k−4 is a sine amplitude and 4k−2 a cosine amplitude.
        pertl=0.0;
        pertp=0.0;
        for ( k = 1; k <= 3; k++)
        {
            d1 = dcargm[2*k-2] + dcargm[2*k-1]*t;
            a = Add.r_mod(d1, 2.0*Math.PI);
            pertl = pertl + ccampm[4*k-4]*Math.sin(a);
            pertp = pertp + ccampm[4*k-2]*Math.cos(a);
        }
        tlse = f[1] + pertl;
        sinlse = Math.sin(tlse);
        coslse = Math.cos(tlse);
        sigma = 0.312214E-4/(1.0+pertp);

        // dxh, dyh and dzh combine the main vector of length d1d along tl with a small vector of
        // size sigma along tlse, inclined by flatm.
        d1d = dpsi*d1pdro;
        flatm = 0.89787490E-1*Math.sin(f[2]);
        a = sigma*Math.cos(flatm);
        dxh = d1d*dcosls - a*coslse;
        dyh = d1d*dsinls - a*sinlse;
        dzh = -sigma*Math.sin(flatm);
        // obliquity of the ecliptic
        d1 = dceps[0] + dceps[1]*t + dceps[2]*dtsq;
        deps = Add.r_mod(d1, 2.0*Math.PI);

        // Same arcsecond-to-radian scaling, using 206264.8 here.
        deps = deps + (9.2025*Math.cos(f[1]-f[2]) + .5736*Math.cos(dml+dml)+
        .0977*Math.cos(f[1]+f[1]) - .0895*Math.cos(2.0*(f[1] - f[2])))/206264.8;

        // rotate into equatorial coordinates
        coseps = Math.cos(deps);
        sineps = Math.sin(deps);
        dyeh = coseps*dyh - sineps*dzh;
        dzeh = sineps*dyh + coseps*dzh;
        // Taken before the rotation; a rotation about x keeps the length, so it is also the norm
        // of the rotated vector used for dzeh.
        dr2ea = Math.sqrt(dxh*dxh + dyh*dyh + dzh*dzh);
        m_distance2Earth = dr2ea;
        // Negated components give the opposite direction of the vector for declination and right
        // ascension.
        set_dekl(Math.asin(-dzeh/dr2ea));
        // atan2 returns values in (−π, π]; adding 2π before Add.r_mod keeps the argument positive.
        a1 = Math.atan2(-dyeh,-dxh)+2.0*Math.PI;
        ra = Add.r_mod(a1, 2.0*Math.PI);
        set_ra(ra);
        // rcz, the difference between dml and ra reduced by π, is what sunset_ subtracts from noon
        // and every event angle; when its magnitude exceeds 1.5 it is shifted by Add.r_sign(π,
        // rcz).
        a1 = Add.r_mod(dml - ra, Math.PI);
        rcz = a1;
        if(Math.abs(rcz) > 1.5)
            rcz = rcz - Add.r_sign(Math.PI, rcz);
        a1 = (dje - 2451545.5)*(2.0*Math.PI) + dml;
        st = Add.r_mod(a1, 2.0*Math.PI);
        if(st<0.0)
            st=st+2.0*Math.PI;
    }
    /**
     * An invalid time becomes 0 on a night day and 2400 otherwise, so a day with no rise or set
     * counts as wholly dark or wholly light.
     */
    protected int correctTimeForDuration(int _time,
                                          boolean _setTime)
    {
        if (!DateClass.timeIsCorrect(_time)) {
            if (m_night) {
                _time = 0;
            } else {
                _time = 2400;
            }
        }
        return _time;
    }

    /**
     * Minutes from rise to set using HHMM arithmetic; if rise is later than set, 2400 is added to
     * set to span midnight. Example: set 1930 and rise 0645 give 30 − 45, which borrows an hour
     * (h1 = 18, 45 min), plus (18 − 6)·60, for 765 minutes.
     */
    public int getDurationInMinutes() {
        int time1 = correctTimeForDuration(getSet(), true);
        int time2 = correctTimeForDuration(getRise(), false);
        if (time2 > time1) {
            time1 += 2400;
        }
        int h1 = time1 / 100;
        int m1 = time1 % 100;
        // Both invalid on a night day gives 0; both invalid on a light day gives the full 1440.
        if ((time1 == 0) && (time2 == 0)) {
            return 0;
        } else if ((time1 == 2400) && (time2 == 2400)) {
            return 1440;
        }

        int h2 = time2 / 100;
        int m2 = time2 % 100;
        int durationInMinutes = m1 - m2;
        if (durationInMinutes < 0) {
            h1--;
            durationInMinutes += 60;
        }
        durationInMinutes += (h1 - h2)*60;
        if (durationInMinutes < 0) {
            durationInMinutes = 1440 - durationInMinutes;
        }
        return durationInMinutes;
    }

    /**
     * Returns whatever earth_ last stored without calling calculateSetRise, so it reflects the
     * most recent recalculation only.
     */
    public double get_dlu() {
        return dlu;
    }
}

/*
 * Static helpers named after the Fortran/f2c routines the astronomy was ported from, plus the
 * number input helper of the location screen.
 */
package com.fenvinex.golden.hour.calculator;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

public class Add {

    /**
     * Julian Day Number of a date (the day that begins at its noon), month 1-based; a calendar of
     * zero or less is the Gregorian one, as in JD2Date. A day past the month's end counts on into
     * the next month, so jd_(2000, 1, 1, 0) is 2451545 and Feb 30 gives the day of Mar 1 or 2.
     */
    public static double jd_(int year, int month, int day, int calendar) {
        int a = (14 - month) / 12;
        long y = year + 4800 - a;
        long m = month + 12 * a - 3;
        long jd = day + (153 * m + 2) / 5 + 365 * y + Math.floorDiv(y, 4);
        if (calendar <= 0) {
            jd += -Math.floorDiv(y, 100) + Math.floorDiv(y, 400) - 32045;
        } else {
            jd -= 32083;
        }
        return jd;
    }

    /** The remainder of a / b with the sign of a. */
    public static double r_mod(double a, double b) {
        return a % b;
    }

    /** |a| with the sign of b. */
    public static double r_sign(double a, double b) {
        double x = Math.abs(a);
        return b >= 0 ? x : -x;
    }

    public static int i_sign(int a, int b) {
        int x = Math.abs(a);
        return b >= 0 ? x : -x;
    }

    /**
     * Local mean sidereal time as a fraction of a turn in [0, 1), for the UT Julian date jd and the
     * longitude in degrees, east positive.
     */
    public static double sidt_(double jd, double longitude) {
        double d = jd - 2451545.0;
        double t = d / 36525.0;
        double degrees = 280.46061837 + 360.98564736629 * d + t * t * (0.000387933 - t / 38710000.0)
                + longitude;
        double turn = r_mod(degrees / 360.0, 1.0);
        return turn < 0 ? turn + 1.0 : turn;
    }

    /** Delta T = TT - UT in seconds for a decimal year (Espenak and Meeus polynomials). */
    public static double dtuts_(double year) {
        double t = year - 2000.0;
        double u = (year - 1820.0) / 100.0;
        if (year < 1986.0) {
            return -20.0 + 32.0 * u * u;
        } else if (year < 2005.0) {
            return 63.86 + t * (0.3345 + t * (-0.060374 + t * (0.0017275 + t * (0.000651814 + t * 0.00002373599))));
        } else if (year < 2050.0) {
            return 62.92 + t * (0.32217 + t * 0.005589);
        } else if (year < 2150.0) {
            return -20.0 + 32.0 * u * u - 0.5628 * (2150.0 - year);
        }
        return -20.0 + 32.0 * u * u;
    }

    /** Two digits with a leading zero: 5 gives "05". */
    public static String pad(int value) {
        return (value < 10 ? "0" : "") + value;
    }

    /**
     * The field's text as a double. An empty or unreadable field shows the matching message, takes
     * the focus and throws NumberFormatException.
     */
    public static double GetDouble(Context context, EditText edit, int emptyMessage, int wrongMessage) {
        String text = edit.getText().toString().trim();
        int message = emptyMessage;
        if (text.length() > 0) {
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException e) {
                message = wrongMessage;
            }
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        edit.requestFocus();
        throw new NumberFormatException(context.getString(message));
    }
}

/*
 * Checks the astronomy on three paths. The first is the main screen at a place in the Arctic
 * winter, where sunrise, sunset and golden hour have no event. The second is the Julian Day Number
 * round trip between Add.jd_ and JD2Date. The third is LocationView refusing an empty latitude.
 * Each test starts from the cleared statics and London zone that AppTest sets up.
 */
package com.fenvinex.golden.hour.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

public class AstronomyTest extends AppTest {

    @Test
    public void polarNightShowsNoSunriseSunsetOrGoldenHourAfterAnotherPlace() {
        // Set before start, so the expected times below are in Oslo's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Oslo"));
        golden_hour activity = start();
        pickDate(activity, 2026, 11, 18);
        map(activity).getOnMapClickListener().onMapClick(new LatLng(69.65, 18.96));
        // Only the blue hour ends keep times, because the sun stays below the horizon all day, so
        // its rise and set and the golden hours show the no-event text.
        assertTimes(activity, SUN, "09:29", "-", "-", "-", "-", "13:53");
        assertTimes(activity, MOON, "11:05", "18:43", "01:07");
        assertFalse(map(activity).getPolylines().get(0).isVisible());
        assertFalse(map(activity).getPolygons().get(2).isVisible());
    }

    @Test
    public void julianDayNumbersRoundTripThroughJD2Date() {
        assertEquals(2451545.0, Add.jd_(2000, 1, 1, 0), 0);
        JD2Date date = new JD2Date();
        // Steps of 97 days from 2415021 to below 2488070 give about 750 samples over some 200
        // years.
        for (int jd = 2415021; jd < 2488070; jd += 97) {
            date.calculate(jd, 0);
            assertEquals(jd, Add.jd_(date.getYear(), date.getMonth(), date.getDay(), 0), 0);
        }
        // a day past the month's end is the next month's date: February 30, 2026 is March 2
        date.calculate((int) Add.jd_(2026, 2, 30, 0), 0);
        assertEquals(3, date.getMonth());
        assertEquals(2, date.getDay());
    }

    @Test
    public void locationViewRefusesAnEmptyLatitude() {
        golden_hour activity = start();
        LocationView view = openLocationView(activity, "", "16.37");
        shadowOf(view).clickMenuItem(R.id.confirm_edit);
        assertFalse(view.isFinishing());
        assertEquals(view.getString(R.string.enter_latitude_not_empty), ShadowToast.getTextOfLatestToast());
        // The place keeps its start latitude, so the refused entry changed nothing.
        assertEquals(51.477682, GlobalPosition.getCurrentPosition().getLatitude(), 1e-9);
    }
}

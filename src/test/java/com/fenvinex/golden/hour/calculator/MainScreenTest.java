/*
 * Drives the main screen through its controls and checks what it shows. This covers the London
 * start with its sun and moon times and map overlays, the times with no map, and the date buttons
 * and picker across a rebuild. It also covers a map tap and a marker drag, the sun and moon pages
 * flipped by menu and fling, the hour seek bar with its running clock, the map layer spinner and
 * the legal notice. Restarts after clearStatics check what comes back from stored settings rather
 * than static state.
 */
package com.fenvinex.golden.hour.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MainScreenTest extends AppTest {

    /**
     * Checks overlay visibility for one page. Polylines 0 and 1 and every polygon show on the sun
     * page, and polylines 4 and 5 show on the moon page. Polylines 2 and 3 are not checked here.
     * Each shown wedge must be a triangle of three points.
     */
    private static void assertSunOverlays(GoogleMap map, boolean sun) {
        List<Polyline> lines = map.getPolylines();
        assertEquals(sun, lines.get(0).isVisible());
        assertEquals(sun, lines.get(1).isVisible());
        assertEquals(!sun, lines.get(4).isVisible());
        assertEquals(!sun, lines.get(5).isVisible());
        for (Polygon wedge : map.getPolygons()) {
            assertEquals(sun, wedge.isVisible());
            if (sun) {
                assertEquals(3, wedge.getPoints().size());
            }
        }
    }

    @Test
    public void startShowsLondonWithItsTimesAndMapOverlays() {
        golden_hour activity = start();
        pickDate(activity, 2026, 11, 18);
        // 0.477682° is 28.66092', and 0.66092' is 39.66", shown as 39, so the seconds are cut
        // rather than rounded.
        assertEquals("51° 28' 39\" N, 0 ° E GMT", text(activity, R.id.location));
        assertTimes(activity, SUN, "07:21", "08:01", "09:03", "14:50", "15:52", "16:32");
        assertTimes(activity, MOON, "12:07", "19:01", "00:55");
        // The two spaces before the day number are part of the expected text.
        assertEquals("First quarter day  2", text(activity, R.id.phase));
        GoogleMap map = map(activity);
        assertEquals(51.477682, activity.m_marker.getPosition().latitude, 1e-9);
        assertSunOverlays(map, true);
        // the sunrise ray points south-east in December, 400 km out
        LatLng end = map.getPolylines().get(0).getPoints().get(1);
        assertTrue(end.latitude < 51.477682 && end.longitude > 0);

        pickDate(activity, 2026, 5, 21);
        // In June London keeps GMT+1, so the suffix follows the chosen date's daylight saving.
        assertEquals("51° 28' 39\" N, 0 ° E GMT+1", text(activity, R.id.location));
        assertTimes(activity, SUN, "03:55", "04:43", "05:37", "20:27", "21:21", "22:09");
        assertTimes(activity, MOON, "12:40", "18:51", "00:34");

        // the moon's distance stays the day's when its phase is looked up
        Moon moon = new Moon();
        moon.setLatitude(51.477682);
        double distance = moon.getDistance();
        moon.getPhaseDay();
        assertEquals(distance, moon.getDistance(), 0);

        // the panel measures itself without a text
        GoldenHoursPanel panel = new GoldenHoursPanel(activity);
        int wrap = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED specs let the panel choose its own size, so the width is what it takes with
        // no text.
        panel.measure(wrap, wrap);
        assertEquals(6, panel.getMeasuredWidth());
    }

    /** Without Google Play services' maps there is no map. */
    @Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
    public static class ShadowMapUnavailable {
        @Implementation
        protected GoogleMap getMap() {
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowMapUnavailable.class, instrumentedPackages = "com.google.android.gms.maps")
    public void startWithoutAMapStillShowsTheTimes() {
        golden_hour activity = start();
        // Checked right after start, while the map warning is still the latest toast.
        assertEquals(activity.getString(R.string.map_not_ready), ShadowToast.getTextOfLatestToast());
        pickDate(activity, 2026, 11, 18);
        assertTimes(activity, SUN, "07:21", "08:01", "09:03", "14:50", "15:52", "16:32");
    }

    @Test
    public void dateButtonsStepADayAndTheDateLineTogglesTheDatePanel() {
        ActivityController<golden_hour> controller = Robolectric.buildActivity(golden_hour.class);
        golden_hour activity = start(controller);
        pickDate(activity, 2026, 11, 18);
        String date = text(activity, R.id.date_line);
        String moonRise = text(activity, R.id.moon_rise);
        activity.findViewById(R.id.DateNextBtn).performClick();
        // The date appears in the short date format of the test's default locale. The moon rise
        // moves from day to day, so a changed label shows that the times were recalculated.
        assertEquals("12/19/26", text(activity, R.id.date_line));
        assertNotEquals(moonRise, text(activity, R.id.moon_rise));
        activity.findViewById(R.id.DatePrevBtn).performClick();
        assertEquals(date, text(activity, R.id.date_line));
        assertTimes(activity, SUN, "07:21", "08:01", "09:03", "14:50", "15:52", "16:32");

        View datePanel = activity.findViewById(R.id.DateLayout);
        // The date panel starts hidden, and each tap on the date line flips it.
        assertEquals(View.GONE, datePanel.getVisibility());
        activity.findViewById(R.id.date_line).performClick();
        assertEquals(View.VISIBLE, datePanel.getVisibility());
        activity.findViewById(R.id.date_line).performClick();
        assertEquals(View.GONE, datePanel.getVisibility());

        // the screen is made again (it turned) while the date picker is open
        activity.findViewById(R.id.DateBtn).performClick();
        idle();
        // recreate rebuilds the activity as a turn does. The picker opened before it must then
        // write into the new screen, so the date is read from turned.
        golden_hour turned = controller.recreate().get();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("12/24/26", text(turned, R.id.date_line));
    }

    @Test
    public void mapTapAndMarkerDragMoveThePlace() {
        // Set before start, so the times after the tap come out in Vienna's zone, GMT+1 in
        // December.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Vienna"));
        golden_hour activity = start();
        pickDate(activity, 2026, 11, 18);
        GoogleMap map = map(activity);
        map.getOnMapClickListener().onMapClick(new LatLng(48.2, 16.37));
        assertEquals(48.2, activity.m_marker.getPosition().latitude, 1e-9);
        assertEquals(16.37, activity.m_marker.getPosition().longitude, 1e-9);
        assertTimes(activity, SUN, "07:04", "07:41", "08:35", "15:08", "16:02", "16:38");
        assertTimes(activity, MOON, "12:06", "18:54", "00:43");
        assertTrue(text(activity, R.id.location).endsWith("GMT+1"));

        activity.m_marker.setPosition(new LatLng(51.477682, 0));
        // Drag end reads the marker's new position. Back at Greenwich with the zone still one hour
        // ahead of London's, every December time moves an hour later than at start: 07:21 becomes
        // 08:21.
        map.getOnMarkerDragListener().onMarkerDragEnd(activity.m_marker);
        assertEquals(51.477682, GlobalPosition.getCurrentPosition().getLatitude(), 1e-9);
        assertTimes(activity, SUN, "08:21", "09:01", "10:03", "15:50", "16:52", "17:32");
    }

    @Test
    public void menuAndFlingFlipTheSunAndMoonPagesAndTheStartOpensOnTheStoredOne() {
        golden_hour activity = start();
        pickDate(activity, 2026, 11, 18);
        // The menu turns to the moon page, which hides the sun rays and wedges and shows polylines
        // 4 and 5.
        shadowOf(activity).clickMenuItem(R.id.changePanel);
        assertSunOverlays(map(activity), false);

        long now = SystemClock.uptimeMillis();
        // A 300 pixel swipe from right to left within 20 ms flings back to the sun page.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 250, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        assertSunOverlays(map(activity), true);
        // Flipped to the moon page again before the restart, which must then open on page 1.
        shadowOf(activity).clickMenuItem(R.id.changePanel);

        // Drops the static state but keeps the settings, so the page comes back from the stored
        // choice.
        clearStatics();
        golden_hour restarted = start();
        assertEquals(1, ((android.widget.ViewFlipper) restarted.findViewById(R.id.pages)).getDisplayedChild());
        assertSunOverlays(map(restarted), false);
    }

    @Test
    public void hourPanelSetsTheHourDrawsTheRayAndHidesBackToNow() {
        ActivityController<golden_hour> controller = Robolectric.buildActivity(golden_hour.class);
        golden_hour activity = start(controller);
        View panel = activity.findViewById(R.id.fullscreen_content_controls);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A tap on a time label switches the panel: here the sunset label hides it and the moon
        // rise label brings it back.
        activity.findViewById(R.id.sunset_hour).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.moon_rise).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        pickDate(activity, 2026, 11, 18);
        SeekBar seekBar = activity.findViewById(R.id.hourChanger);
        seekBar.setProgress(14 * 60 + 35);
        // The listener is called again with fromUser true, as after a user's drag. Progress counts
        // minutes after midnight: 14 * 60 + 35 = 875 for 14:35.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 14 * 60 + 35, true);
        assertEquals(14 * 60 + 35, minutes(text(activity, R.id.currentHour)));
        Polyline day = map(activity).getPolylines().get(2);
        assertTrue(day.isVisible());
        // 14:35 falls before the 15:52 sunset of this day, so polyline 2 shows and polyline 3
        // stays hidden.
        assertFalse(map(activity).getPolylines().get(3).isVisible());
        // at 14:35 in December the sun stands south-west of London
        LatLng end = day.getPoints().get(1);
        assertTrue(end.latitude < 51.477682 && end.longitude < 0);

        activity.findViewById(R.id.hidePanel).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Reopening the panel sets the hour back to now, within a minute.
        activity.findViewById(R.id.sunrise_hour).performClick();
        assertNow(minutes(text(activity, R.id.currentHour)));
        activity.findViewById(R.id.hidePanel).performClick();
        assertClockRuns();

        // a closed screen's clock stops
        controller.pause().stop().destroy();
        DateClass time = ReflectionHelpers.getStaticField(golden_hour.class, "m_time");
        time.setTime((time.getHour() + 1) % 24, time.getMin());
        int set = time.getHour() * 60 + time.getMin();
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertEquals(set, time.getHour() * 60 + time.getMin());
        clearStatics();
        // A fresh start after clearing the statics has its clock running again.
        start();
        assertClockRuns();
    }

    @Test
    public void layerMenuShowsTheSpinnerAndThePickedLayerIsKept() {
        golden_hour activity = start();
        Spinner layers = activity.findViewById(R.id.layers_spinner);
        // The spinner starts hidden, and the layer menu item shows it.
        assertEquals(View.GONE, layers.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.map_mode);
        idle();
        assertEquals(View.VISIBLE, layers.getVisibility());
        // Item 1 of the spinner is the satellite layer.
        layers.setSelection(1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(activity).getMapType());

        clearStatics();
        golden_hour restarted = start();
        // After the restart, the map type, the spinner's visibility and its selection all come
        // back from the stored settings.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(restarted).getMapType());
        Spinner restartedLayers = restarted.findViewById(R.id.layers_spinner);
        assertEquals(View.VISIBLE, restartedLayers.getVisibility());
        assertEquals(restarted.getString(R.string.satellite), restartedLayers.getSelectedItem().toString());
        shadowOf(restarted).clickMenuItem(R.id.map_mode);
        assertEquals(View.GONE, restartedLayers.getVisibility());
    }

    @Test
    public void legalNoticeShowsPlayServicesText() throws Exception {
        golden_hour activity = start();
        shadowOf(activity).clickMenuItem(R.id.legalNotice);
        // The notice is read in the background, so the looper runs until the dialog shows, for up
        // to 600 rounds of 50 ms, which is 30 seconds.
        waitFor(() -> latestAlert() != null && latestAlert().isShowing());
        assertEquals(com.google.android.gms.common.GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(activity),
            shadowOf(latestAlert()).getMessage().toString());
        assertEquals(activity.getString(R.string.legal_notice), shadowOf(latestAlert()).getTitle().toString());
    }
}

/*
 * Tests how the main screen finds, detects and enters a place, and how the time zone follows it,
 * by running golden_hour under Robolectric through the AppTest helpers. Each test drives the
 * activity the way a user would, with a search intent, a menu click, a map click or the
 * LocationView editor, and then checks the marker, the location title, toasts and the computed sun
 * and moon times. The zone lookup finishes off the main thread, so those tests poll until it is
 * done: either GlobalPosition's static m_inThread flag or the AsyncTask pool's completed-task
 * count.
 */
package com.fenvinex.golden.hour.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

public class PlaceTest extends AppTest {

    /**
     * Hands an ACTION_SEARCH intent carrying the query to the activity that is already running, as
     * the search widget would, and idles so the work the search posts has run before the caller
     * asserts.
     */
    private static void search(ActivityController<golden_hour> controller, String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        controller.newIntent(intent);
        idle();
    }

    @Test
    public void searchListsThePlacesFoundAndMovesToThePickedOne() {
        ActivityController<golden_hour> controller = Robolectric.buildActivity(golden_hour.class);
        golden_hour activity = start(controller);
        pickDate(activity, 2026, 11, 18);
        // A query with no match only shows the not-found toast, and the place stays at the
        // starting latitude 51.477682.
        search(controller, "no such place");
        assertEquals(activity.getString(R.string.address_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(51.477682, GlobalPosition.getCurrentPosition().getLatitude(), 1e-9);

        // The sunset text is kept here so the last assertion can prove the times were recomputed
        // for Vienna.
        String sunset = text(activity, R.id.sunset_hour);
        search(controller, "vienna");
        // The matches come in a list dialog, and nothing moves until an item is clicked; clicking
        // item 0 moves the marker to that place.
        assertEquals("Vienna, Austria", shadowOf(latestAlert()).getItems()[0].toString());
        shadowOf(latestAlert()).clickOnItem(0);
        idle();
        assertEquals(48.2167, activity.m_marker.getPosition().latitude, 1e-3);
        assertEquals(16.3333, activity.m_marker.getPosition().longitude, 1e-3);
        // The title is the place name followed by the zone in force, here "GMT".
        assertEquals("Vienna, Austria GMT", text(activity, R.id.location));
        assertNotEquals(sunset, text(activity, R.id.sunset_hour));
    }

    @Test
    public void detectLocationTakesTheGpsFixOrOffersTheLocationSettings() {
        ActivityController<golden_hour> controller = Robolectric.buildActivity(golden_hour.class);
        golden_hour activity = start(controller);
        ShadowLocationManager locations =
            shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(16.37);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS enabled and a last known fix, the fix is applied at once, so the marker matches
        // it without any idle.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(activity).clickMenuItem(R.id.detect_location);
        assertEquals(48.2, activity.m_marker.getPosition().latitude, 1e-9);
        assertEquals(16.37, activity.m_marker.getPosition().longitude, 1e-9);

        // With both providers off there is no way to get a fix, so the app opens an alert titled
        // "GPS settings".
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(activity).clickMenuItem(R.id.detect_location);
        idle();
        assertEquals("GPS settings", shadowOf(latestAlert()).getTitle().toString());

        // no fix comes before the screen is closed: it stops listening
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(activity).clickMenuItem(R.id.detect_location);
        // The pending request shows as exactly one registered listener, and the pause, stop,
        // destroy sequence must leave none.
        assertEquals(1, locations.getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void enterLocationStoresPlaceAndZoneAndRefusesBadInput() {
        golden_hour activity = start();
        pickDate(activity, 2026, 11, 18);
        // Latitude 95 lies outside -90..90, so confirming shows a toast, keeps the editor open and
        // leaves the stored position at 51.477682.
        LocationView view = openLocationView(activity, "95", "16.37");
        shadowOf(view).clickMenuItem(R.id.confirm_edit);
        assertFalse(view.isFinishing());
        assertEquals(view.getString(R.string.enter_correct_latitude), ShadowToast.getTextOfLatestToast());
        assertEquals(51.477682, GlobalPosition.getCurrentPosition().getLatitude(), 1e-9);

        view.latitudeEdit.setText("48.2");
        // Choice 2 opens an offset dialog prefilled with "GMT"; "GMT+13" is refused with a toast
        // and the dialog stays open.
        chooseTimeZone(view, 2);
        Dialog offset = ShadowDialog.getLatestDialog();
        EditText gmt = offset.findViewById(R.id.gmt_edit);
        assertEquals("GMT", gmt.getText().toString());
        gmt.setText("GMT+13");
        offset.findViewById(R.id.OKBtn).performClick();
        assertEquals(view.getString(R.string.incorrect_time_zone_definition), ShadowToast.getTextOfLatestToast());
        gmt.setText("GMT+5:30");
        offset.findViewById(R.id.OKBtn).performClick();
        // The button shows the offset padded as GMT+05:30, while the title shows it as typed.
        assertEquals("GMT+05:30", view.timeZoneButton.getText().toString());
        confirm(view, activity);
        // The coordinates are written in degrees, minutes and seconds: 48.2 gives 48° 12', and
        // 16.37 gives 16° 22.2', which is 16° 22' 12".
        assertEquals("48° 12' N, 16° 22' 12\" E GMT+5:30", text(activity, R.id.location));
        assertTimes(activity, SUN, "11:34", "12:11", "13:05", "19:38", "20:32", "21:08");

        // Choice 3 takes the JVM default zone, so the default is set to Vienna first.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Vienna"));
        view = openLocationView(activity, "48.2", "16.37");
        chooseTimeZone(view, 3);
        assertEquals("Europe/Vienna", view.timeZoneButton.getText().toString());
        confirm(view, activity);
        // The same place gives times exactly 4:30 earlier than under GMT+5:30, because Vienna in
        // December is GMT+1 (11:34 becomes 07:04).
        assertTimes(activity, SUN, "07:04", "07:41", "08:35", "15:08", "16:02", "16:38");

        enterLocation(activity, "-33.87", "151.21", "Australia/Sydney");
        // Sydney is on daylight saving time in December, so the title ends in GMT+11.
        assertTrue(text(activity, R.id.location).endsWith("GMT+11"));
        assertTimes(activity, SUN, "05:10", "05:39", "06:16", "19:27", "20:04", "20:33");
    }

    /**
     * Reads GlobalPosition's private static m_inThread by reflection; the tests wait for it to
     * turn false before they check what a lookup has set.
     */
    private static boolean lookingUp() {
        return ReflectionHelpers.getStaticField(GlobalPosition.class, "m_inThread");
    }

    @Test
    public void timeZoneIsDetectedFromTheCoordinates() throws Exception {
        golden_hour activity = start();
        pickDate(activity, 2026, 11, 18);
        LocationView view = openLocationView(activity, "48.2", "16.37");
        // Choice 1 looks the zone up from the coordinates, so the test polls until the button
        // shows Europe/Vienna and the mode text reads auto-detect.
        chooseTimeZone(view, 1);
        waitFor(() -> view.timeZoneButton.getText().toString().equals("Europe/Vienna"));
        assertEquals(view.getString(R.string.tzm_auto_detect), view.timeZoneMode.getText().toString());
        confirm(view, activity);
        assertTrue(text(activity, R.id.location).endsWith("GMT+1"));
        waitFor(() -> !lookingUp());

        // In auto-detect mode a map click starts a new lookup for the clicked point, and the sun
        // times then match the ones from the manual Sydney entry above.
        map(activity).getOnMapClickListener().onMapClick(new LatLng(-33.87, 151.21));
        waitFor(() -> !lookingUp());
        assertEquals("Australia/Sydney", GlobalPosition.getCurrentPosition().getTimeZoneId());
        assertTimes(activity, SUN, "05:10", "05:39", "06:16", "19:27", "20:04", "20:33");
        assertTimes(activity, MOON, "13:43", "19:37", "00:56");
    }

    @Test
    public void timeZoneStaysWhenTheServiceCannotBeReached() throws Exception {
        golden_hour activity = start();
        LocationView view = openLocationView(activity, "48.2", "16.37");
        String port = System.getProperty("http.proxyPort");
        // The proxy port is pointed at 1 for the lookup and restored in finally, so later tests
        // get the original setting back.
        System.setProperty("http.proxyPort", "1");
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The completed-task count is taken beforehand, so the wait ends when the lookup task
        // finishes, whether it succeeds or fails.
        long done = background.getCompletedTaskCount();
        try {
            chooseTimeZone(view, 1);
            waitFor(() -> background.getCompletedTaskCount() > done);
            idle();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // After the failed lookup the zone and the mode stay on the system's Europe/London.
        assertEquals("Europe/London", view.timeZoneButton.getText().toString());
        assertEquals(view.getString(R.string.tzm_system), view.timeZoneMode.getText().toString());
    }
}

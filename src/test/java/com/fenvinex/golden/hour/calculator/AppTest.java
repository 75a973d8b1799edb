package com.fenvinex.golden.hour.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the app as Android does, on a new process's state, and reads what it shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final int[] SUN = {R.id.sunrise_blue_hour, R.id.sunrise_hour, R.id.sunrise_golden_hour,
        R.id.sunset_golden_hour, R.id.sunset_hour, R.id.sunset_blue_hour};
    static final int[] MOON = {R.id.moon_rise, R.id.moon_noon, R.id.moon_set};

    private final TimeZone deviceZone = TimeZone.getDefault();

    @Before
    public void newProcess() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        clearStatics();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /** What a new process starts from: the app's static state is gone, its settings stay. */
    static void clearStatics() {
        ReflectionHelpers.setStaticField(GlobalPosition.class, "m_globalPosition", null);
        ReflectionHelpers.setStaticField(golden_hour.class, "m_date", null);
        ReflectionHelpers.setStaticField(golden_hour.class, "m_time", null);
        golden_hour.m_sun = null;
        golden_hour.m_moon = null;
    }

    static golden_hour start() {
        return start(Robolectric.buildActivity(golden_hour.class));
    }

    static <T extends Activity> T start(ActivityController<T> controller) {
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(Robolectric.buildActivity(type, intent));
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", condition.call());
    }

    static GoogleMap map(golden_hour activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sets the date through the date picker, as a user does (month zero-based). */
    static void pickDate(golden_hour activity, int year, int month, int day) {
        activity.findViewById(R.id.DateBtn).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens LocationView from the menu, filled from the current place, and types the coordinates. */
    static LocationView openLocationView(golden_hour activity, String latitude, String longitude) {
        shadowOf(activity).clickMenuItem(R.id.enterlocation);
        LocationView view = startNext(activity, LocationView.class);
        view.latitudeEdit.setText(latitude);
        view.longitudeEdit.setText(longitude);
        return view;
    }

    /** Picks an entry of the time zone button's menu (0 system list, 1 auto detect, 2 offset, 3 device). */
    static void chooseTimeZone(LocationView view, int entry) {
        view.timeZoneButton.performClick();
        idle();
        shadowOf(latestAlert()).clickOnItem(entry);
        idle();
    }

    /** Confirms LocationView and hands its result back to the main screen, as Android does. */
    static void confirm(LocationView view, golden_hour activity) {
        shadowOf(view).clickMenuItem(R.id.confirm_edit);
        assertTrue(view.isFinishing());
        shadowOf(activity).receiveResult(new Intent(activity, LocationView.class), Activity.RESULT_OK, new Intent());
        idle();
    }

    /** Enters a place with a zone from the system list. */
    static void enterLocation(golden_hour activity, String latitude, String longitude, String zone) {
        LocationView view = openLocationView(activity, latitude, longitude);
        chooseTimeZone(view, 0);
        shadowOf(latestAlert()).clickOnItem(java.util.Arrays.asList(TimeZone.getAvailableIDs()).indexOf(zone));
        assertEquals(zone, view.timeZoneButton.getText().toString());
        confirm(view, activity);
    }

    /** While the hour panel is hidden, the clock comes back to the time within 3 minutes. */
    static void assertClockRuns() {
        DateClass time = ReflectionHelpers.getStaticField(golden_hour.class, "m_time");
        DateClass now = new DateClass();
        time.setTime((now.getHour() + 1) % 24, now.getMin());
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.MINUTES);
        assertNow(time.getHour() * 60 + time.getMin());
    }

    /** The minutes after midnight are now's (a minute may have passed). */
    static void assertNow(int minutes) {
        DateClass now = new DateClass();
        int difference = (now.getHour() * 60 + now.getMin() - minutes + 1440) % 1440;
        assertTrue(minutes + " is not now", difference <= 1);
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A shown time as minutes after midnight; -1 for the "no event" text. */
    static int minutes(String time) {
        Matcher m = Pattern.compile("(\\d+):(\\d+)\\W*([AP]M)?").matcher(time);
        if (!m.find()) {
            return -1;
        }
        int hour = Integer.parseInt(m.group(1)) % (m.group(3) == null ? 24 : 12);
        return (hour + ("PM".equals(m.group(3)) ? 12 : 0)) * 60 + Integer.parseInt(m.group(2));
    }

    /** The labels show the expected "HH:MM" times within 3 minutes, or no event for "-". */
    static void assertTimes(Activity activity, int[] ids, String... expected) {
        for (int i = 0; i < ids.length; i++) {
            String shown = text(activity, ids[i]);
            if (expected[i].equals("-")) {
                assertEquals(activity.getString(R.string.no_event), shown);
            } else {
                int difference = Math.abs(minutes(shown) - minutes(expected[i]));
                assertTrue(expected[i] + " expected, shown " + shown, Math.min(difference, 1440 - difference) <= 3);
            }
        }
    }
}

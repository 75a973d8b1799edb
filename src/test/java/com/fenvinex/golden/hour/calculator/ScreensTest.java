/*
 * Tests the screens that open from golden_hour's menu and panels: preferences, the moon-phase
 * dialog and the help page, and checks that the place, zone and mode come back after a restart.
 * Each test starts the activity through AppTest, opens a screen with a menu or view click, and
 * checks the texts and visibility it shows. Robolectric does not return a finished child
 * activity's result by itself, so the preferences test passes RESULT_OK back by hand. The
 * moon-phase test lays the dialog's date texts against expected times with a few minutes'
 * tolerance.
 */
package com.fenvinex.golden.hour.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends AppTest {

    @Test
    public void preferencesShowTheCurrentValuesAndConfirmingAppliesThem() {
        golden_hour activity = start();
        shadowOf(activity).clickMenuItem(R.id.preferences);
        PropertiesView view = startNext(activity, PropertiesView.class);
        Switch datePanel = view.findViewById(R.id.showDatePanel);
        // The defaults are date panel off, hour seek bar on and auto zoom off.
        assertFalse(datePanel.isChecked());
        assertTrue(((Switch) view.findViewById(R.id.showHourSeekBar)).isChecked());
        assertFalse(((Switch) view.findViewById(R.id.autoZoom)).isChecked());
        datePanel.setChecked(true);
        ((Switch) view.findViewById(R.id.showHourSeekBar)).setChecked(false);
        shadowOf(view).clickMenuItem(R.id.confirm_edit);
        assertTrue(view.isFinishing());
        // The result must be passed to the main activity before it applies the new preferences, so
        // the layout assertions come after this line.
        shadowOf(activity).receiveResult(new Intent(activity, PropertiesView.class), Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.DateLayout).getVisibility());
        // With the hour seek bar switched off, the whole fullscreen_content_controls block is
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fullscreen_content_controls).getVisibility());
        assertClockRuns();
    }

    /** The dialog's rows: title and date text of each shown quarter. */
    private static void assertQuarters(MoonPhasesDialog dialog, String... expected) {
        int[] titles = {R.id.phase1, R.id.phase2, R.id.phase3, R.id.phase4, R.id.phase5};
        int[] dates = {R.id.phase1_date, R.id.phase2_date, R.id.phase3_date, R.id.phase4_date, R.id.phase5_date};
        int[] rows = {R.id.MoonPhasesRow1, R.id.MoonPhasesRow2, R.id.MoonPhasesRow3, R.id.MoonPhasesRow4, R.id.MoonPhasesRow5};
        for (int i = 0; i < 5; i++) {
            // expected holds three strings per row (title, date prefix, time), so 15 strings show
            // all five rows and 12 strings show four rows, with the fifth GONE.
            boolean shown = i < expected.length / 3;
            assertEquals(shown ? View.VISIBLE : View.GONE, dialog.findViewById(rows[i]).getVisibility());
            if (shown) {
                assertEquals(expected[3 * i], dialog.<android.widget.TextView>findViewById(titles[i]).getText().toString());
                String date = dialog.<android.widget.TextView>findViewById(dates[i]).getText().toString();
                assertTrue(date, date.startsWith(expected[3 * i + 1]));
                // The time is read from index 7 of the date text onward and may be up to 3 minutes
                // off, so 06:11 passes against 06:09 but 06:13 fails.
                int difference = Math.abs(minutes(date.substring(7)) - minutes(expected[3 * i + 2]));
                assertTrue(date + " for " + expected[3 * i + 2], difference <= 3);
            }
        }
    }

    @Test
    public void moonPhasesListTheMonthsQuartersInTheZoneInForce() {
        golden_hour activity = start();
        pickDate(activity, 2026, 11, 18);
        shadowOf(activity).clickMenuItem(R.id.changePanel);
        activity.findViewById(R.id.phase).performClick();
        MoonPhasesDialog dialog = (MoonPhasesDialog) ShadowDialog.getLatestDialog();
        assertEquals("December 2026", dialog.<android.widget.Button>findViewById(R.id.PhaseDateBtn).getText().toString());
        assertQuarters(dialog, "Last quarter", "01 Dec", "06:09", "New moon", "09 Dec", "00:52",
            "First quarter", "17 Dec", "05:43", "Full moon", "24 Dec", "01:28", "Last quarter", "30 Dec", "18:59");
        dialog.dismiss();

        // With the mode set to MANUAL and the zone set to Sydney, the map click only redraws.
        // Every quarter moves 11 hours later: 06:09 becomes 17:09, and 18:59 on 30 Dec becomes
        // 05:59 on 31 Dec.
        GlobalPosition.getCurrentPosition().setTimeZoneMode(GlobalPosition.TimeZoneMode.MANUAL);
        GlobalPosition.getCurrentPosition().setupTimeZone("Australia/Sydney");
        map(activity).getOnMapClickListener().onMapClick(new LatLng(-33.87, 151.21));
        activity.findViewById(R.id.phase).performClick();
        dialog = (MoonPhasesDialog) ShadowDialog.getLatestDialog();
        assertQuarters(dialog, "Last quarter", "01 Dec", "17:09", "New moon", "09 Dec", "11:52",
            "First quarter", "17 Dec", "16:43", "Full moon", "24 Dec", "12:28", "Last quarter", "31 Dec", "05:59");

        dialog.findViewById(R.id.PhaseNextBtn).performClick();
        assertEquals("January 2027", dialog.<android.widget.Button>findViewById(R.id.PhaseDateBtn).getText().toString());
        // January 2027 has only four quarters, so the fifth row must be hidden.
        assertQuarters(dialog, "New moon", "08 Jan", "07:24", "First quarter", "16 Jan", "07:34",
            "Full moon", "22 Jan", "23:17", "Last quarter", "29 Jan", "21:55");
        dialog.findViewById(R.id.PhasePrevBtn).performClick();
        assertEquals("December 2026", dialog.<android.widget.Button>findViewById(R.id.PhaseDateBtn).getText().toString());
    }

    @Test
    public void helpShowsTheBundledPage() throws Exception {
        golden_hour activity = start();
        shadowOf(activity).clickMenuItem(R.id.help);
        HelpView help = startNext(activity, HelpView.class);
        WebView page = help.findViewById(R.id.helpViewPage);
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        // Checks that the bundled asset exists and that its first byte is above zero, so an empty
        // file fails.
        assertTrue(help.getAssets().open("help.html").read() > 0);
    }

    @Test
    public void placeZoneAndModeComeBackAfterARestart() {
        golden_hour activity = start();
        pickDate(activity, 2026, 11, 18);
        enterLocation(activity, "48.2", "16.37", "Europe/Vienna");
        String title = text(activity, R.id.location);
        assertEquals("48° 12' N, 16° 22' 12\" E GMT+1", title);

        // Clearing the statics drops the in-memory position, so whatever shows after the restart
        // must come from stored data. The sun times match the Vienna times in PlaceTest.
        clearStatics();
        golden_hour restarted = start();
        pickDate(restarted, 2026, 11, 18);
        assertEquals(title, text(restarted, R.id.location));
        assertEquals(GlobalPosition.TimeZoneMode.MANUAL, GlobalPosition.getCurrentPosition().getTimeZoneMode());
        assertTimes(restarted, SUN, "07:04", "07:41", "08:35", "15:08", "16:02", "16:38");
    }
}

/*
 * The app's start here: starts golden_hour as Android's launcher does, with Robolectric as the
 * host, prints what the main screen shows and draws it into target/main-screen.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
package com.fenvinex.golden.hour.calculator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Native graphics mode makes the Canvas produce real pixels; without it the saved PNG would hold
 * no drawn screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume, and the looper is then idled so the work those
        // posted has filled the texts.
        golden_hour activity = Robolectric.buildActivity(golden_hour.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Each inner array is one printed line labelled by names at the same index, so the two
        // arrays must keep the same length and order.
        int[][] lines = {
            {R.id.location}, {R.id.date_line},
            {R.id.sunrise_blue_hour, R.id.sunrise_hour, R.id.sunrise_golden_hour},
            {R.id.sunset_golden_hour, R.id.sunset_hour, R.id.sunset_blue_hour},
            {R.id.moon_rise, R.id.moon_noon, R.id.moon_set}, {R.id.phase}};
        String[] names = {"Place", "Date", "Blue hour, sunrise, golden hour",
            "Golden hour, sunset, blue hour", "Moon rise, transit, set", "Moon phase"};
        for (int i = 0; i < lines.length; i++) {
            StringBuilder line = new StringBuilder(names[i] + ":");
            for (int id : lines[i]) {
                // Every listed id must be a TextView, or the cast throws.
                line.append("  ").append(((TextView) activity.findViewById(id)).getText());
            }
            System.out.println(line);
        }
        View screen = activity.getWindow().getDecorView();
        // Nothing sizes the window here, so the view tree is measured and laid out by hand at 480
        // by 800; without the layout, draw would paint nothing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target folder does not exist; PNG is lossless, so the
        // quality value 100 is ignored.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/main-screen.png");
    }
}

/*
 * Displays the bundled help page by inflating the help layout and loading help.html from the app's
 * assets into its WebView.
 */
package com.fenvinex.golden.hour.calculator;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class HelpView extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_page);
        WebView web=(WebView)findViewById(R.id.helpViewPage);
        web.loadUrl("file:///android_asset/help.html");
    }
    
}

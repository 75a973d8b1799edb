/*
 * Lets the user edit latitude, longitude and time zone, with the fields pre-filled from
 * GlobalPosition. The time zone button opens a four-item menu: pick a system zone, auto-detect
 * from the typed coordinates, enter a custom GMT offset, or use the device zone. Each choice
 * writes the zone ID into the button text and a mode label into timeZoneMode. These views are the
 * only store of the choice until the confirm menu item runs storeValues, which checks the input
 * and writes it into GlobalPosition, and then returns RESULT_OK.
 */
package com.fenvinex.golden.hour.calculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LocationView extends Activity {

    EditText latitudeEdit;
    EditText longitudeEdit;
    Button timeZoneButton;
    TextView timeZoneMode;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_view);
        // Up navigation is enabled only when getActionBar() returns an action bar, since it may
        // return null.
        if (getActionBar()!=null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        latitudeEdit=(EditText)findViewById(R.id.LatitudeValue);
        longitudeEdit=(EditText)findViewById(R.id.LongitudeValue);

        latitudeEdit.setText(currentPosition().getLatitudeString());
        longitudeEdit.setText(currentPosition().getLongitudeString());

        timeZoneMode=(TextView)findViewById(R.id.TimeZoneMode);
        // The label text also serves as state: storeValues parses it back with
        // getTimeZoneModeFromString, so every mode text set here must be one that method
        // recognises.
        timeZoneMode.setText(currentPosition().getTimeZoneModeText());
        timeZoneButton=(Button)findViewById(R.id.TimeZoneValue);
        // The button text holds the chosen zone ID, and storeValues passes it to setupTimeZone.
        timeZoneButton.setText(currentPosition().getTimeZoneId());
        timeZoneButton.setOnClickListener(new View.OnClickListener()
        {
           @Override
        public void onClick(View v) {

                      final AlertDialog.Builder builder = new AlertDialog.Builder(LocationView.this)
                        .setTitle(R.string.timeZoneChooseMenu)
                          .setItems(R.array.timeZoneMenu, new
                                  DialogInterface.OnClickListener() {

                              public void onClick(DialogInterface dialog, int whichButton) {
                                  // whichButton is the position in R.array.timeZoneMenu, so the
                                  // case numbers depend on the order of that array.
                                  switch (whichButton) {
                                  case 0: // system time zones
                                      // Declared final so the item listener can map the selected
                                      // index back to its ID.
                                      final String[] timeIds = TimeZone.getAvailableIDs();
                                      AlertDialog.Builder builder1 = new AlertDialog.Builder(LocationView.this)
                                                  .setTitle(R.string.timeZoneChoose)
                                                  .setItems(timeIds, new DialogInterface.OnClickListener() {

                                                          public void onClick(DialogInterface dialog, int _selected) {
                                                              timeZoneButton.setText(timeIds[_selected]);
                                                              timeZoneMode.setText(getResources().getString(R.string.tzm_manual));
                                                          } } );
                                      AlertDialog alert = builder1.create();
                                                  alert.show();
                                      break;
                                  case 1: // auto detect
                                      try {
                                          // A NumberFormatException from either coordinate is
                                          // swallowed by the empty catch below, and the zone stays
                                          // unchanged.
                                          double latitude=Add.GetDouble(LocationView.this,latitudeEdit, R.string.enter_latitude_not_empty, R.string.enter_correct_latitude);
                                          // The same range checks as in storeValues, so detection
                                          // never starts with out-of-range coordinates.
                                          if (latitude<-90 || latitude > 90) {
                                              String msg=getResources().getString(R.string.enter_correct_latitude);
                                              Toast.makeText(LocationView.this,msg, Toast.LENGTH_SHORT).show();
                                              latitudeEdit.requestFocus();
                                          } else {
                                              double longitude=Add.GetDouble(LocationView.this,longitudeEdit, R.string.enter_longitude_not_empty, R.string.enter_correct_longitude);
                                              if (longitude <-180 || longitude > 180){
                                                  String msg=getResources().getString(R.string.enter_correct_longitude);
                                                  Toast.makeText(LocationView.this,msg, Toast.LENGTH_SHORT).show();
                                                  longitudeEdit.requestFocus();
                                              }else {
                                                  // The detector gets the button, the mode label and
                                                  // the auto-detect label text, so it can write its
                                                  // result into those views.
                                                  new DetectingTimeZone(timeZoneButton,
                                                          timeZoneMode,
                                                          getResources().getString(R.string.tzm_auto_detect),
                                                          latitude,longitude).execute("");
                                              }
                                          }
                                      } catch (NumberFormatException e) {
                                      }
                                      break;
                                  case 2: // User time zones
                                      final Dialog userTimeZoneDlg = new Dialog(LocationView.this);

                                      userTimeZoneDlg.setTitle(R.string.userTimeZoneTitle);
                                      userTimeZoneDlg.setContentView(R.layout.user_time_zone);
                                      final EditText timeZoneTxt = (EditText) userTimeZoneDlg.findViewById(R.id.gmt_edit);
                                      // The dialog is pre-filled with the current zone's raw
                                      // offset in hours, which ignores daylight saving; for
                                      // example 19800000 ms gives 5.5.
                                      TimeZone tz = TimeZone.getTimeZone(timeZoneButton.getText().toString());
                                      double gmtOffset=0;
                                      if (tz!=null) {
                                          gmtOffset = (tz.getRawOffset() / 3600000.);
                                      }
                                      timeZoneTxt.setText(TimeZoneDataSet.getCustomTimezoneId(gmtOffset));

                                      Button btn = (Button) userTimeZoneDlg.findViewById(R.id.OKBtn);
                                      btn.setOnClickListener(new android.view.View.OnClickListener() {

                                          public void onClick(View v) {
                                              try{
                                                  String text = timeZoneTxt.getText().toString();
                                                  // Accepts "GMT" alone, or GMT with a sign, an hour
                                                  // from 0 to 12 (with an optional leading zero) and
                                                  // an optional :00, :15, :30 or :45. So "GMT+5:30"
                                                  // matches, while "GMT+13" and "GMT+5:20" do not.
                                                  Pattern p = Pattern.compile("GMT([+-](0?[0-9]|1[0-2])(:(00|15|30|45))?)?");
                                                  Matcher m = p.matcher(text);
                                                  if (m.matches()){
                                                      TimeZone tz =TimeZone.getTimeZone(text);
                                                      if (tz!=null) {
                                                          double gmtOffset = (tz.getRawOffset()/3600000.);
                                                          // The entry is rebuilt from its parsed offset, so
                                                          // the button uses the same ID format as the
                                                          // pre-filled text; for example "GMT+05:30" gives
                                                          // offset 5.5.
                                                          timeZoneButton.setText(TimeZoneDataSet.getCustomTimezoneId(gmtOffset));
                                                          timeZoneMode.setText(getResources().getString(R.string.tzm_manual));
                                                          // The dialog closes only on success; return skips
                                                          // the error toast below.
                                                          userTimeZoneDlg.cancel();
                                                          return;
                                                      }
                                                  }
                                              } catch (PatternSyntaxException e){
                                              }
                                              // Reached when the text does not match, and the
                                              // dialog stays open for correction.
                                              String msg=getResources().getString(R.string.incorrect_time_zone_definition);
                                              Toast.makeText(LocationView.this,msg, Toast.LENGTH_SHORT).show();
                                              timeZoneTxt.requestFocus();
                                          }
                                      });
                                      Button btn1 = (Button) userTimeZoneDlg.findViewById(R.id.CancelBtn);
                                      btn1.setOnClickListener(new android.view.View.OnClickListener() {

                                          public void onClick(View v) {
                                              userTimeZoneDlg.cancel();
                                          }
                                      });

                                      userTimeZoneDlg.show();
                                      break;
                                  case 3: // system time zone (use the same values as for the device)
                                      // Reuses tz, declared in case 2, because all cases of a
                                      // switch share one scope; it is assigned here before use.
                                      tz = GlobalPosition.getSystemTimeZone();
                                      if (tz!=null) {
                                          timeZoneButton.setText(tz.getID());
                                          timeZoneMode.setText(getResources().getString(R.string.tzm_system));
                                      }
                                      break;
                                  }
                              } });
                      AlertDialog alert = builder.create();
                      alert.show();
        }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.location_definition_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        // The item is always reported as handled. The screen closes only when storeValues
        // succeeds; otherwise it stays open with focus on the bad field.
        case R.id.confirm_edit:
            if (storeValues()) {
                // The edited values travel through GlobalPosition, and this Intent carries no
                // extras.
                setResult(RESULT_OK, new Intent());
                finish();
            }
            result=true;
            break;
        default:
            result=super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    /**
     * Validates the entered position and time zone and stores them in the
     * current position.
     */
    private boolean storeValues() {
        try {
            // Any parse failure jumps to the catch and returns false before anything is stored.
            double latitude=Add.GetDouble(this,latitudeEdit, R.string.enter_latitude_not_empty, R.string.enter_correct_latitude);
            if (latitude<-90 || latitude > 90) {
                String msg=getResources().getString(R.string.enter_correct_latitude);
                Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
                latitudeEdit.requestFocus();
                return false;
            }
            double longitude=Add.GetDouble(this,longitudeEdit, R.string.enter_longitude_not_empty, R.string.enter_correct_longitude);
            if (longitude <-180 || longitude > 180){
                String msg=getResources().getString(R.string.enter_correct_longitude);
                Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
                longitudeEdit.requestFocus();
                return false;
            }
            // Nothing is written until both coordinates pass their range checks, so rejected input
            // leaves the position untouched. Zone, mode and coordinates are then set in that
            // order.
            currentPosition().setupTimeZone(timeZoneButton.getText().toString());
            currentPosition().setTimeZoneMode(currentPosition().getTimeZoneModeFromString(timeZoneMode.getText().toString()));
            currentPosition().setPosition(latitude, longitude);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Every read and write in this activity goes through the object
     * GlobalPosition.getCurrentPosition() returns.
     */
    public GlobalPosition currentPosition() {
        return GlobalPosition.getCurrentPosition();
    }
}

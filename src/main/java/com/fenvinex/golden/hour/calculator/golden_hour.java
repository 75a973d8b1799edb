/*
 * Shows sun and moon timing for a chosen place and date on a map screen. For the sun that means
 * blue-hour and golden-hour times around sunrise and sunset; for the moon it means rise, noon, set
 * and phase. Map overlays point from the place toward where the sun or moon rises, sets and
 * currently stands. The place comes from GlobalPosition (map tap, marker drag, address search,
 * location providers or another screen), and the date and hour come from the static m_date and
 * m_time. Every change ends in updateDisplay, which recomputes the Sun and Moon figures and
 * redraws texts and overlays. A ViewFlipper swaps between a sun page and a moon page, and a
 * Handler task moves the shown time to the clock every three minutes while the hour panel is
 * closed.
 */
package com.fenvinex.golden.hour.calculator;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class golden_hour extends FragmentActivity implements
    GoogleMap.OnMarkerDragListener, GoogleMap.OnMapClickListener,
    View.OnClickListener, AdapterView.OnItemSelectedListener {

  /**
   * Minimum time between location updates passed to requestLocationUpdates, in milliseconds: 1000
   * * 30 is 30000, so 30 seconds.
   */
  private static final long TIME = 1000 * 30;

  /**
   * Minimum distance between location updates passed to requestLocationUpdates, in metres.
   */
  private static final long DISTANCE = 20;

  /**
   * Name of the SharedPreferences file used by every store and restore call in this activity.
   */
  public static final String PREFS_NAME = "GoldenHourCalculatorProPreferences";

  private LocationManager m_locationManager = null;

  private LocationListener m_locationListener;

  final Handler m_handler = new Handler();

  /**
   * Request code for the LocationView screen; onActivityResult recentres the map when it returns
   * RESULT_OK.
   */
  static final int SETUP_LOCATION = 1;

  /**
   * Request code for the PropertiesView screen; onActivityResult re-applies the date and hour
   * panel visibility from settings when it returns.
   */
  static final int PROPERTIES_VIEW = 2;

  /**
   * Static, so the Sun object outlives a recreated activity; onCreate only builds it while it is
   * still null.
   */
  protected static Sun m_sun;

  /**
   * Sun azimuths and altitudes in degrees at rise and set and at the starts of the blue and golden
   * hours, filled by updateDisplay. A position of -1 means the rise or set time is not valid for
   * the date, and setupArea and setupLine then hide the matching overlay.
   */
  public double m_sunRiseBlueHourStart;
  public double m_sunRiseGoldenHourStart;
  public double m_sunRisePosition;
  public double m_sunRiseAltitude;
  public double m_sunSetBlueHourStart;
  public double m_sunSetGoldenHourStart;
  public double m_sunSetPosition;
  public double m_sunSetAltitude;

  /**
   * Moon azimuths and altitudes in degrees at moon rise and set; -1 in a position hides the
   * matching line.
   */
  public double m_moonRisePosition;
  public double m_moonRiseAltitude;
  public double m_moonSetPosition;
  public double m_moonSetAltitude;

  private TextView m_location;

  private TextView m_sunRiseGoldenHour;

  private TextView m_sunSetGoldenHour;

  private TextView m_sunRiseHour;

  private TextView m_sunSetHour;

  private TextView m_sunRiseBlueHour;

  private TextView m_sunSetBlueHour;

  private TextView m_dateLine;

  private Button m_dateBtn;

  protected static Moon m_moon;

  private TextView m_moonRise;

  private TextView m_moonNoon;

  private TextView m_moonSet;

  private TextView m_moonPhaseText;

  /**
   * Created lazily by updateDisplay and reused for every coordinate calculation, so
   * calculateCoordinates and updateCurrentPosition rely on updateDisplay having run first.
   */
  private HorizontalCoordinates hc = null;

  private GoogleMap mMap;

  Spinner mapViewMode;

  ImageView m_moonView = null;

  /**
   * Counts onItemSelected calls. The first call, made when the spinner is set up, only restores
   * the stored map type; later calls apply the user's choice.
   */
  private int spinnerGuard;

  private RelativeLayout m_dateLayout;

  private TextView mCurrentHour;

  private SeekBar mHourChanger;

  /**
   * Static like m_sun: m_time holds the hour and minute in view and m_date the chosen day. Both
   * survive recreation of the activity and are shared with DatePickerFragment.
   */
  private static DateClass m_time;

  private static DateClass m_date;

  /**
   * Wedges on the map between the rise or set direction and the direction at the start of the blue
   * or golden hour; added hidden in setUpMapIfNeeded and shaped by setupArea.
   */
  private Polygon m_sunRiseBlueHourArea;

  private Polygon m_sunSetBlueHourArea;

  private Polygon m_sunRiseGoldenHourArea;

  private Polygon m_sunSetGoldenHourArea;

  private Polyline m_moonRiseLine;

  private Polyline m_moonSetLine;

  private Polyline m_sunRiseLine;

  private Polyline m_sunSetLine;

  /**
   * Two lines from the place toward the current sun or moon direction. updateCurrentPosition gives
   * the azimuth to the first when the body is at or above its reference altitude and to the second
   * otherwise, so at most one shows.
   */
  private Polyline m_currentPositionLine;
  private Polyline m_currentPositionLineInvisible;

  /**
   * True while the shown time follows the clock; false while the hour panel is open, so the user's
   * chosen hour is kept.
   */
  private boolean m_timerOn;

  /**
   * Set during checkTime so a nested call does not start a second refresh.
   */
  private boolean m_inTimer;

  Marker m_marker;

  /**
   * True when the ViewFlipper shows child 0, the sun page; false for the moon page.
   */
  private boolean sunPageActive;

  /**
   * Set on any touch down seen by the gesture detector; onFling only switches pages when it is
   * true.
   */
  private boolean pressedInPanel;

  private ViewFlipper vf;

  private Animation animFlipInNext;

  private Animation animFlipInPrevious;

  private Animation animFlipOutNext;

  private Animation animFlipOutPrevious;

  private GestureDetector gd;

  /**
   * Swipe limits from ViewConfiguration, scaled for screen density: a fling must travel more than
   * swipeMinDistance pixels and move faster than swipeThresholdVelocity.
   */
  int swipeMinDistance;
  int swipeThresholdVelocity;

  /**
   * Builds the marker and all overlays only once, when the map is first obtained. getMap can
   * return null, in which case nothing is built and onResume tries again.
   */
  private void setUpMapIfNeeded() {
    if (mMap == null) {
      mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
      if (mMap != null) {
        mMap.setOnMarkerDragListener(this);
        mMap.setOnMapClickListener(this);
        // Settings are restored before the map type and marker position are read from them.
        currentPosition().restoreSettings(getSharedPreferences(PREFS_NAME, MODE_PRIVATE));
        mMap.setMapType(currentPosition().mapMode());
        m_marker = mMap.addMarker(new MarkerOptions().position(currentPosition().getGeoPoint()).draggable(true));

        // areas start with dummy points, the real ones are set in setupArea
        m_sunRiseBlueHourArea = mMap.addPolygon(new PolygonOptions()
            .add(new LatLng(0, 0))
            .add(new LatLng(1, 1))
            .geodesic(true)
            .strokeColor(Color.parseColor("#3075CAFF"))
            .strokeWidth(1)
            .fillColor(Color.parseColor("#3075CAFF"))
            .visible(false));
        m_sunSetBlueHourArea = mMap.addPolygon(new PolygonOptions()
            .add(new LatLng(0, 0))
            .add(new LatLng(1, 1))
            .geodesic(true)
            .strokeColor(Color.parseColor("#3075CAFF"))
            .strokeWidth(1)
            .fillColor(Color.parseColor("#3075CAFF"))
            .visible(false));
        m_sunRiseGoldenHourArea = mMap.addPolygon(new PolygonOptions()
            .add(new LatLng(0, 0))
            .add(new LatLng(1, 1))
            .geodesic(true)
            .strokeColor(Color.parseColor("#30FFD700"))
            .strokeWidth(1)
            .fillColor(Color.parseColor("#30FFD700"))
            .visible(false));
        m_sunSetGoldenHourArea = mMap.addPolygon(new PolygonOptions()
            .add(new LatLng(0, 0))
            .add(new LatLng(1, 1))
            .geodesic(true)
            .strokeColor(Color.parseColor("#30FFD700"))
            .strokeWidth(1)
            .fillColor(Color.parseColor("#30FFD700"))
            .visible(false));

        // Rise lines share one colour and set lines another, for sun and moon alike; all start
        // hidden with no points until setupLine fills them.
        m_sunRiseLine = mMap.addPolyline(new PolylineOptions()
            .color(Color.parseColor("#50FF0000")).geodesic(true).width(5).visible(false));
        m_sunSetLine = mMap.addPolyline(new PolylineOptions()
            .color(Color.parseColor("#5000FFFF")).geodesic(true).width(5).visible(false));
        m_currentPositionLine = mMap.addPolyline(new PolylineOptions()
            .color(Color.parseColor("#50FFFF00")).geodesic(true).width(6).visible(false));
        m_currentPositionLineInvisible = mMap.addPolyline(new PolylineOptions()
            .color(Color.parseColor("#50FFD700")).geodesic(true).width(6).visible(false));
        m_moonRiseLine = mMap.addPolyline(new PolylineOptions()
            .color(Color.parseColor("#50FF0000")).geodesic(true).width(5).visible(false));
        m_moonSetLine = mMap.addPolyline(new PolylineOptions()
            .color(Color.parseColor("#5000FFFF")).geodesic(true).width(5).visible(false));
      }
    }
  }

  /**
   * Guards map calls: shows a short toast and returns false while the map is null.
   */
  private boolean checkReady() {
    if (mMap == null) {
      Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }

  /**
   * Saves the position settings and stops location updates when the object is collected.
   */
  @Override
  protected void finalize() throws Throwable {
    currentPosition().storeSettings(getSharedPreferences(PREFS_NAME, MODE_PRIVATE));
    closeLocationManagerDetection();
    super.finalize();
  }

  /**
   * Removes the listener only if a location manager was created; a SecurityException raised by the
   * removal is ignored.
   */
  private void closeLocationManagerDetection() {
    if (m_locationManager != null) {
      try {
        m_locationManager.removeUpdates(m_locationListener);
      } catch (SecurityException e) {
        // do nothing
      }
    }
  }

  /**
   * Routes touches on the panel's text views to the gesture detector so a swipe over them can flip
   * pages; the detector's result tells the view whether the touch was consumed.
   */
  View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      return gd.onTouchEvent(event);
    }
  };

  @Override
  public void onStart() {
    super.onStart();

  }

  public void onStop() {
    super.onStop();
  }

  /**
   * Of the gesture callbacks, onDown and onFling are the ones that act; the rest return false or
   * do nothing, so the views keep their own click handling.
   */
  GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
    @Override
    public boolean onDown(MotionEvent e) {
      pressedInPanel = true;
      return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    // Logs a body's coordinates for a date. Right ascension in radians times 12/π gives hours (π/2
    // gives 6 h), and declination times 180/π gives degrees. The azimuth is shifted by 180 and
    // wrapped into 0 to 360, so 90 becomes 270 and 200 becomes 20.
    public void printData(Planets p, DateClass d) {
      hc.setup(
          p.m_ra*12/Math.PI,
          p.m_dekl*180/Math.PI
      );
      hc.calculate(d);


      double position = HorizontalCoordinates.radians2degrees(hc.Azimuth) - 180;
      if (position < 0)
        position += 360;

      double altitude = HorizontalCoordinates.radians2degrees(hc.Altitude);
      DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(golden_hour.this);
      String s = "[ "+d.getDateString(golden_hour.this) + "  "+d.getTimeString(dateFormat) + " ] ra :  ["+(p.m_ra*180/Math.PI) + "], dekl =  [" + (p.m_dekl*180/Math.PI) + "] position = " + position + ", altitude = " + altitude;
      Log.v("GHCP", s);
    }

    // A leftward fling (start x greater than end x) longer than swipeMinDistance and faster than
    // swipeThresholdVelocity shows the next page; the mirror case shows the previous one. Any
    // exception is swallowed and the fling is reported as unhandled.
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

      try {
        if (pressedInPanel) {
          if (e1.getX() > e2.getX() &&  Math.abs(e1.getX() - e2.getX()) > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {

            changePanel(true);
            return true;
          } else if (e1.getX() < e2.getX() && e2.getX() - e1.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {

            changePanel(false);
            return true;
          }
        }
      } catch (Exception e) {
        // ignore any exception
      }
      return false;
    }};

  /**
   * Order matters here. The static model objects exist before the layout, and the map is set up
   * before overlays are drawn. updateDisplay runs before the seek-bar listener and the timer can
   * call updateCurrentPosition, because updateDisplay creates the shared coordinates object.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    ViewConfiguration vc = ViewConfiguration.get(getApplicationContext());
    swipeMinDistance = vc.getScaledPagingTouchSlop();
    swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();

    // Reset for each instance; the static sun, moon, time and date objects below are kept if an
    // earlier instance created them.
    spinnerGuard = 0;
    m_timerOn = false;
    m_inTimer = false;
    if (m_sun == null) {
      m_sun = new Sun();
    }
    if (m_moon == null) {
      m_moon = new Moon();
    }

    if (m_time == null) {
      m_time = new DateClass();
      // Only a newly created m_time is set to the clock; an existing one keeps the hour last
      // chosen.
      m_time.setCurrentTime();
    }
    if (m_date == null) {
      m_date = new DateClass();
    }

    super.onCreate(savedInstanceState);
    // GlobalPosition is prepared before any currentPosition() call below, including the ones
    // inside setUpMapIfNeeded.
    GlobalPosition.setupGoldenHour(this);
    setContentView(R.layout.main);

    setUpMapIfNeeded();

    // Each time view is registered with the panel and gets both listeners: a tap toggles the hour
    // panel through onClick, and a swipe flips pages.
    goldenHourPanel = (GoldenHoursPanel) findViewById(R.id.sun_panel);
    m_location = (TextView) findViewById(R.id.location);
    m_location.setOnClickListener(this);
    m_location.setOnTouchListener(touchListener);
    m_sunRiseBlueHour = (TextView) findViewById(R.id.sunrise_blue_hour);
    goldenHourPanel.setTv1(m_sunRiseBlueHour);
    m_sunRiseBlueHour.setOnClickListener(this);
    m_sunRiseBlueHour.setOnTouchListener(touchListener);

    m_sunRiseHour = (TextView) findViewById(R.id.sunrise_hour);
    goldenHourPanel.setTv2(m_sunRiseHour);
    m_sunRiseHour.setOnClickListener(this);
    m_sunRiseHour.setOnTouchListener(touchListener);

    m_sunRiseGoldenHour = (TextView) findViewById(R.id.sunrise_golden_hour);
    goldenHourPanel.setTv3(m_sunRiseGoldenHour);
    m_sunRiseGoldenHour.setOnClickListener(this);
    m_sunRiseGoldenHour.setOnTouchListener(touchListener);

    m_sunSetBlueHour = (TextView) findViewById(R.id.sunset_blue_hour);
    goldenHourPanel.setTv6(m_sunSetBlueHour);
    m_sunSetBlueHour.setOnClickListener(this);
    m_sunSetBlueHour.setOnTouchListener(touchListener);

    m_sunSetHour = (TextView) findViewById(R.id.sunset_hour);
    goldenHourPanel.setTv5(m_sunSetHour);
    m_sunSetHour.setOnClickListener(this);
    m_sunSetHour.setOnTouchListener(touchListener);

    m_sunSetGoldenHour = (TextView) findViewById(R.id.sunset_golden_hour);
    goldenHourPanel.setTv4(m_sunSetGoldenHour);
    m_sunSetGoldenHour.setOnClickListener(this);
    m_sunSetGoldenHour.setOnTouchListener(touchListener);

    m_dateLine = (TextView) findViewById(R.id.date_line);
    m_dateLine.setOnClickListener(this);
    m_dateLine.setOnTouchListener(touchListener);


    // m_lastZoom is set before the camera is zoomed to it; without a map there is no camera.
    m_lastZoom = 11;

    // The camera jumps to the stored place and then animates to zoom 11; without a map, checkReady
    // shows the not-ready toast instead.
    if (checkReady()) {
      mMap.moveCamera(CameraUpdateFactory.newLatLng(currentPosition().getGeoPoint()));

      // Zoom in, animating the camera.
      mMap.animateCamera(CameraUpdateFactory.zoomTo(m_lastZoom));
    }

    // A found address replaces the current place. Its name is the feature name plus ", " and the
    // country when a country is known, so "Harbour" and "Norway" give "Harbour, Norway".
    // updateDisplay(true) then moves the camera there.
    m_addressSearcher = new AddressSearcher(this);
    m_addressSearcher.setOnAddressFoundListener(new AddressSearcher.OnAddressFoundListener() {

      @Override
      public void onAddressFound(Address address) {
        String name = address.getFeatureName();
        String country = address.getCountryName();
        if(country != null && country.length() > 0)
          name += ", "+country;

        currentPosition().setPosition(address.getLatitude(), address.getLongitude(), name);

        updateDisplay(true);
      }
    });
    m_addressSearcher.showAutoZoomCheckbox(true);

    // The date button opens a DatePickerFragment; the previous and next buttons move m_date by one
    // day and redraw without moving the camera.
    m_dateBtn = (Button)findViewById(R.id.DateBtn);

    m_dateBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setParent(golden_hour.this);

        datePicker.show(getSupportFragmentManager(), "datePicker");
      }
    });

    Button datePrevBtn = (Button)findViewById(R.id.DatePrevBtn);

    datePrevBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        m_date.incDay(-1);
        updateDisplay(false);
      }
    });

    Button dateNextBtn = (Button)findViewById(R.id.DateNextBtn);

    dateNextBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        m_date.incDay(1);
        updateDisplay(false);
      }
    });

    m_dateLayout = (RelativeLayout) findViewById(R.id.DateLayout);

    // The date panel's initial visibility from the layout is written into the position settings.
    currentPosition().showDatePanel(m_dateLayout.getVisibility() == View.VISIBLE);

    m_moonRise = (TextView) findViewById(R.id.moon_rise);
    m_moonRise.setOnClickListener(this);
    m_moonRise.setOnTouchListener(touchListener);
    m_moonNoon = (TextView) findViewById(R.id.moon_noon);
    m_moonNoon.setOnClickListener(this);
    m_moonNoon.setOnTouchListener(touchListener);
    m_moonSet = (TextView) findViewById(R.id.moon_set);
    m_moonSet.setOnClickListener(this);
    m_moonSet.setOnTouchListener(touchListener);
    m_moonPhaseText = (TextView) findViewById(R.id.phase);
    m_moonPhaseText.setOnClickListener(this);
    m_moonPhaseText.setOnTouchListener(touchListener);
    m_moonView = (ImageView) findViewById(R.id.moonIcon);
    mCurrentHour = (TextView) findViewById(R.id.currentHour);
    mHourChanger = (SeekBar) findViewById(R.id.hourChanger);
    vf = (ViewFlipper)findViewById(R.id.pages);
    // The last shown page is restored from preferences before sunPageActive is derived from it.
    vf.setDisplayedChild( currentPosition().getActivePanel( getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)));
    sunPageActive = vf.getDisplayedChild() == 0;
    updateDisplay(false);
    // The task is removed before posting so only one copy is queued; it first runs after 100 ms.
    m_handler.removeCallbacks(mUpdateTimeTask);
    m_handler.postDelayed(mUpdateTimeTask, 100);
    // The clock drives the time only while the hour panel is hidden.
    m_timerOn = !currentPosition().showHourPanel();
    mHourChanger.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
                                    boolean fromUser) {
        // Only user drags change the hour; setProgress calls from updateSeekBar also reach this
        // callback, with fromUser false. updateCurrentPosition then redraws only the
        // current-direction lines, not the whole display.
        if (fromUser) {
          setCurrentHour(progress);
          updateCurrentPosition();
        }
      }
    });

    // The seek bar and hour label start in step with m_time.
    updateSeekBar();
    updateCurrentHour();

    {
      // Hour panel visibility follows the stored setting.
      View controlsView = findViewById(R.id.fullscreen_content_controls);
      if (controlsView != null) {
        controlsView.setVisibility(currentPosition().showHourPanel() ? View.VISIBLE : View.GONE);
      }
    }

    ImageButton hidePanelButton = (ImageButton) findViewById(R.id.hidePanel);

    if (hidePanelButton != null) {
      // Hiding the hour panel returns to clock time: the timer is enabled, m_time is reset to now,
      // the display is redrawn and the choice is stored.
      hidePanelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          View controlsView = findViewById(R.id.fullscreen_content_controls);
          if (controlsView != null) {
            controlsView.setVisibility(View.GONE);
            currentPosition().showHourPanel(false);
            m_timerOn = true;
            m_time.setCurrentTime();
            updateDisplay(false);
            currentPosition().storeVisiblitySettings(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
          }
        }
      });
    }
    // Spinner of map types from the mapmode array; it starts hidden unless the map-mode setting is
    // on.
    mapViewMode = (Spinner) findViewById(R.id.layers_spinner);
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.mapmode,
        android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mapViewMode.setAdapter(adapter);
    mapViewMode.setOnItemSelectedListener(this);
    mapViewMode.setVisibility(!currentPosition().showMapMode() ? View.GONE : View.VISIBLE);
    // When the startup setting is on, the last known fix is read without registering for updates.
    if (currentPosition().startupValue()) {
      detectLocation(true);
    }

    gd = new GestureDetector(getApplicationContext(), gestureListener);
    animFlipInNext = AnimationUtils.loadAnimation(this, R.anim.flipinnext);
    animFlipOutNext = AnimationUtils.loadAnimation(this, R.anim.flipoutnext);
    animFlipInPrevious = AnimationUtils.loadAnimation(this, R.anim.flipinprevious);
    animFlipOutPrevious = AnimationUtils.loadAnimation(this, R.anim.flipoutprevious);

    // The ad view stays hidden until an ad loads; on the moon page, the moon table is asked to lay
    // out again once the ad appears.
    mAdView = (AdView) findViewById(R.id.ad);
    mAdView.setVisibility(View.GONE);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);
    mAdView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        mAdView.setVisibility(View.VISIBLE);
        if (!sunPageActive) {
          TableLayout moonInfo = (TableLayout) findViewById(R.id.moonInfo);
          if (moonInfo!=null) {
            moonInfo.requestLayout();
          }
        }
      }
    });

  }

  private AdView mAdView;

  /**
   * pressedInPanel starts false, so a fling before any touch down is ignored.
   */
  public golden_hour() {
    pressedInPanel = false;
  }

  /**
   * Earth radius in metres, used by computeOffset to turn a distance into an angle.
   */
  private static final int EARTH_RADIUS = 6378135;

  /**
   * Returns the point reached by travelling distance metres from the start along a heading in
   * degrees clockwise from north, on a sphere. Example: 400000 m from (0, 0) at heading 0 is an
   * angle of 400000 / 6378135 ≈ 0.0627 rad. Then sinLat ≈ 0.0627 and dLng = atan2(0, …) = 0, so
   * the result is about (3.59, 0).
   */
  public static LatLng computeOffset(LatLng from, double distance, double heading) {
    distance /= EARTH_RADIUS;
    heading = Math.toRadians(heading);
    double fromLat = Math.toRadians(from.latitude);
    double fromLng = Math.toRadians(from.longitude);
    double cosDistance = Math.cos(distance);
    double sinDistance = Math.sin(distance);
    double sinFromLat = Math.sin(fromLat);
    double cosFromLat = Math.cos(fromLat);
    double sinLat = cosDistance * sinFromLat + sinDistance * cosFromLat * Math.cos(heading);
    double dLng = Math.atan2(
        sinDistance * cosFromLat * Math.sin(heading),
        cosDistance - sinFromLat * sinLat);
    return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(fromLng + dLng));
  }

  /**
   * Draws a wedge with its apex at geoPoint and two corners 400 km away along the two azimuths.
   * Each azimuth becomes a map heading by adding 180, so an azimuth of 90 gives heading 270, due
   * west. The polygon is hidden first; it stays hidden off the sun page or when either angle is
   * negative, which is how the -1 markers suppress it.
   */
  private void setupArea(LatLng geoPoint, Polygon polygon, double angle1, double angle2, boolean sunActive) {
    if (polygon == null) return;
    polygon.setVisible(false);
    if (sunActive && angle1 >= 0 && angle2 >= 0) {
      List<LatLng> points = new ArrayList<LatLng>();

      long distance = 400000;
      points.add(computeOffset(geoPoint, distance, 180+angle1));
      points.add(geoPoint);
      points.add(computeOffset(geoPoint, distance, 180+angle2));

      polygon.setPoints(points);
      polygon.setVisible(true);
    }
  }

  /**
   * Same rule as setupArea, for a single segment from geoPoint 400 km along the azimuth plus 180.
   */
  private void setupLine(LatLng geoPoint, Polyline polyline, double angle1, boolean sunActive) {
    if (polyline == null) return;
    polyline.setVisible(false);
    if (sunActive && angle1 >= 0) {
      List<LatLng> points = new ArrayList<LatLng>();

      long distance = 400000;
      points.add(geoPoint);
      points.add(computeOffset(geoPoint, distance, 180+angle1));

      polyline.setPoints(points);
      polyline.setVisible(true);
    }
  }

  /**
   * Called when the activity is re-launched while at the top of the activity stack instead
   * of a new instance of the activity being started.
   */
  @Override
  public void onNewIntent(Intent intent) {
    // Update the launch intent:
    setIntent(intent);

    // Process the new intent:
    handleIntent(intent);
  }

  AddressSearcher m_addressSearcher;

  /**
   * Only ACTION_SEARCH intents are handled; their query goes to the address searcher, whose
   * listener set in onCreate updates the place.
   */
  private void handleIntent(Intent intent) {
    final String action = intent.getAction();
    if (Intent.ACTION_SEARCH.equals(action)) {
      final String query = intent.getStringExtra(SearchManager.QUERY);
      m_addressSearcher.search(query);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main_menu, menu);

    return true;
  }

  /**
   * Stops earlier updates, then tries GPS, falling back to the network provider only when GPS is
   * off. At startup it only reads the last known fix. Otherwise it also registers for updates
   * every 30 s or 20 m, and setupLocation removes them when the first fix arrives. If GPS is off,
   * no fix was found and this is not startup, the user is asked to open location settings.
   */
  private void detectLocation(boolean startup) {
    if (m_locationManager != null) {
      closeLocationManagerDetection();
    } else {
      m_locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
      m_locationListener = new MyLocationListener();
    }

    boolean isGPSEnabled = m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    if (isGPSEnabled) {
      try {
        if (!startup) {
          m_locationManager.requestLocationUpdates(
              LocationManager.GPS_PROVIDER,
              TIME,
              DISTANCE,
              m_locationListener);
        }

        Location location = m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location!=null) {
          setupLocation(location, false);
          return;
        }
      } catch (SecurityException e) {
        return;
      }
    } else if (m_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      try {
        if (!startup) {
          m_locationManager.requestLocationUpdates(
              LocationManager.NETWORK_PROVIDER,
              TIME,
              DISTANCE,
              m_locationListener);
        }
      } catch (SecurityException e) {
        return;
      }
      try {
        Location location = m_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
          setupLocation(location, false);
          return;
        }
      } catch (SecurityException e) {
        // do nothing
      }
    }
    
    if (!isGPSEnabled && !startup) {
      askUserToOpenGPS();
    }    
  }

  /**
   * Moves the current place to the fix, with an empty name, and redraws with a camera move. With
   * deregisterLocationManager true, updates are removed first, so a listener request ends after
   * its first fix.
   */
  private void setupLocation(Location location, boolean deregisterLocationManager) {
    if (location != null) {
      if (deregisterLocationManager) {
        try {
          m_locationManager.removeUpdates(m_locationListener);
        } catch (SecurityException e) {
          // do nothing
        }
      }
      
      currentPosition().setPosition(location.getLatitude(), location.getLongitude(), "");
      updateDisplay(true);
    }
  }

  /**
   * The positive button opens the system location settings; the negative one just cancels the
   * dialog.
   */
  public void askUserToOpenGPS() {
    new AlertDialog.Builder(this)
    .setTitle("GPS settings")
    .setMessage("Do you want to activate GPS to use use location services?")
    .setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) { 
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
      }
    })
    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) { 
        dialog.cancel();
      }
    })
    .show();
  }  
  
  /**
   * Returns false for unknown item ids so the framework can handle them; every listed item reports
   * true.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.changePanel:
        changePanel(true);
        break;

      case R.id.search:
        onSearchRequested();
        break;
      case R.id.detect_location:
        detectLocation(false);
        break;

      case R.id.enterlocation:
        handled = enterLocation();
        break;

      case R.id.map_mode:
        onMapMode();
        break;

      case R.id.preferences: {
        Intent intent = new Intent(this, PropertiesView.class);
        startActivityForResult(intent, PROPERTIES_VIEW);
        break;
      }

      case R.id.legalNotice: {
        ShowLicenceInfo showLicense = new ShowLicenceInfo(this);
        showLicense.execute();
        break;
      }

      case R.id.help: {
        Intent intent = new Intent(this, HelpView.class);
        startActivity(intent);
        break;
      }

      default:
        handled = false;
        break;
    }

    return handled;
  }

  /**
   * fromRight true shows the next page using the animations named previous, and false shows the
   * previous page. The new index is stored and sunPageActive recomputed before updateDisplay,
   * which hides the other page's overlays.
   */
  private void changePanel(boolean fromRight) {

    if(fromRight) {
      vf.setInAnimation(animFlipInPrevious);
      vf.setOutAnimation(animFlipOutPrevious);
      vf.showNext();
    } else {
      vf.setInAnimation(animFlipInNext);
      vf.setOutAnimation(animFlipOutNext);
      vf.showPrevious();
    }
    currentPosition().storeActivePanel(getSharedPreferences(PREFS_NAME, MODE_PRIVATE), vf.getDisplayedChild());
    sunPageActive = vf.getDisplayedChild() == 0;
    updateDisplay(false);
  }

  private boolean enterLocation() {
    Intent intent = new Intent(this, LocationView.class);
    startActivityForResult(intent, SETUP_LOCATION);
    return true;
  }

  /**
   * Toggles the map-type spinner and stores its new visibility in the settings.
   */
  private void onMapMode() {
    mapViewMode.setVisibility(mapViewMode.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    currentPosition().showMapMode(mapViewMode.getVisibility() == View.VISIBLE);
    currentPosition().storeVisiblitySettings(getSharedPreferences(PREFS_NAME, MODE_PRIVATE));
  }

  protected double getLatitude() {
    return currentPosition().getLatitude();
  }

  protected double getLongitude() {
    return currentPosition().getLongitude();
  }

  /**
   * Returns the sun's azimuth in degrees at timeA on the chosen date, or -1 when timeA is not a
   * valid time. tmpTime is the shared m_date, so this call leaves m_date set to timeA.
   */
  protected double calculateAzimuth(int timeA) {
    double azimuth =-1;
    if (DateClass.timeIsCorrect(timeA)) {
      DateClass tmpTime = m_date;
      HorizontalCoordinates tmpHc = new HorizontalCoordinates();
      tmpTime.setTime(timeA);
      tmpHc.setup(
          m_sun.getRightAscension(),
          m_sun.getDeclination(),
          getLongitude(),
          getLatitude(),
          currentPosition().getTimeZoneDouble(tmpTime)
      );
      tmpHc.calculate(tmpTime);
      azimuth = HorizontalCoordinates.radians2degrees(tmpHc.Azimuth);
    }

    return azimuth;
  }

  /**
   * Fills the shared coordinates object for the body at the given time; callers read altitude and
   * azimuth from it afterwards.
   */
  protected void calculateCoordinates(Planets planet, DateClass time) {
    hc.setup(
        planet.getRightAscension(),
        planet.getDeclination(),
        getLongitude(),
        getLatitude(),
        currentPosition().getTimeZoneDouble(time)
    );
    hc.calculate(time);
  }

  /**
   * Redraws only the current-direction lines, after setting the date's time from m_time. On the
   * sun page the altitude is compared with the sunrise altitude before 12:00 and with the sunset
   * altitude from 12:00 on. On the moon page it is compared with 0 degrees. At or above the
   * reference the visible line gets the azimuth and the other gets -1; below it the roles swap.
   */
  protected void updateCurrentPosition() {
    boolean a=true,b=true;
    DateClass tmpTime = m_date;
    tmpTime.setTime(m_time);
    if (sunPageActive) {
      calculateCoordinates(m_sun, tmpTime);
      double currentSunAltitude = hc.getAltitude();
      if (m_time.getHour()<12){
        if (currentSunAltitude >= m_sunRiseAltitude) {
          a = true;
          b = false;
        } else {
          a = false;
          b = true;
        }
      } else {
        if (currentSunAltitude >= m_sunSetAltitude) {
          a = true;
          b = false;
        } else {
          a = false;
          b = true;
        }
      }
    } else {
      m_moon.ksiezyc(tmpTime);
      calculateCoordinates(m_moon, tmpTime);
      if (hc.getAltitude()>=0.0) {
        a = true;
        b = false;
      } else {
        a = false;
        b = true;
      }
    }

    double position = hc.getAzimuth();
    setupLine(currentPosition().getGeoPoint(), m_currentPositionLine, a?position:-1, true);
    setupLine(currentPosition().getGeoPoint(), m_currentPositionLineInvisible, b?position:-1, true);

    {
      String str = (sunPageActive? " SUN. " : "MOON.")+" Position: " + position + ", Altitude: " + hc.getAltitude();
      Log.i("CURRENT_POSITION", str);
    }
  }

  /**
   * Recomputes everything for the current place and m_date, then redraws. With animateTo the
   * camera jumps to the place and, when auto zoom is on, animates to zoom 17. Because currentDate
   * is m_date, the setTime calls here move its time around; the final updateCurrentPosition sets
   * it back to m_time.
   */
  protected void updateDisplay(boolean animateTo) {

    if (m_marker != null) {
      m_marker.setPosition(currentPosition().getGeoPoint());
    }
    if (animateTo && mMap != null) {
      mMap.moveCamera(CameraUpdateFactory.newLatLng(currentPosition().getGeoPoint()));
      if (currentPosition().autoZoom()) {
        mMap.animateCamera(CameraUpdateFactory.zoomTo(17));
      }
    }

    double longitude = getLongitude();
    double latitude = getLatitude();

    DateClass currentDate = m_date;
    String dateString = currentDate.getDateString(this);
    m_dateBtn.setText(dateString);
    m_dateLine.setText(dateString);
    double timeZone = currentPosition().getTimeZoneDouble(currentDate);
    m_location.setText(currentPosition().getTitle(getResources(), currentDate));

    m_sun.setDate(m_date);
    m_sun.setLatitude(latitude);
    m_sun.setLongitude(longitude);
    m_sun.setTimeZone(timeZone);

    // Created on the first call; calculateCoordinates and updateCurrentPosition depend on this.
    if (hc==null) {
      hc = new HorizontalCoordinates();
    }

    double right_ascension = m_sun.getRightAscension();
    double declination = m_sun.getDeclination();

    // Rise values come from setting m_date to the rise time. The golden and blue hour start
    // azimuths are only refreshed inside this branch; when it is skipped, the -1 rise position
    // keeps the old values from being drawn.
    if (DateClass.timeIsCorrect(m_sun.getRise())) {
      currentDate.setTime(m_sun.getRise());

      hc.setup(
          right_ascension,
          declination,
          longitude,
          latitude,
          currentPosition().getTimeZoneDouble(currentDate)
      );
      hc.calculate(currentDate);
      m_sunRiseAltitude = HorizontalCoordinates.radians2degrees(hc.Altitude);
      m_sunRisePosition = HorizontalCoordinates.radians2degrees(hc.Azimuth);
      m_sunRiseGoldenHourStart = calculateAzimuth(m_sun.getGoldRise());
      m_sunRiseBlueHourStart = calculateAzimuth(m_sun.getBlueRise());
    } else {
      m_sunRisePosition = -1;
    }
    if (DateClass.timeIsCorrect(m_sun.getSet())) {
      currentDate.setTime(m_sun.getSet());
      hc.setup(
          right_ascension,
          declination,
          longitude,
          latitude,
          currentPosition().getTimeZoneDouble(currentDate)
      );
      hc.calculate(currentDate);
      m_sunSetPosition = HorizontalCoordinates.radians2degrees(hc.Azimuth);
      m_sunSetAltitude = HorizontalCoordinates.radians2degrees(hc.Altitude);
      m_sunSetGoldenHourStart = calculateAzimuth(m_sun.getGoldSet());
      m_sunSetBlueHourStart = calculateAzimuth(m_sun.getBlueSet());
    } else {
      m_sunSetPosition = -1;
    }

    // sun

    DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(this);
    // Each time uses the device's 12 or 24 hour format.
    m_sunRiseBlueHour.setText(Planets.getFormattedTime(m_sun.getBlueRise(), getResources(), dateFormat));
    m_sunRiseHour.setText(Planets.getFormattedTime(m_sun.getRise(), getResources(), dateFormat));
    m_sunRiseGoldenHour.setText(Planets.getFormattedTime(m_sun.getGoldRise(), getResources(), dateFormat));
    m_sunSetGoldenHour.setText(Planets.getFormattedTime(m_sun.getGoldSet(), getResources(), dateFormat));
    m_sunSetHour.setText (Planets.getFormattedTime(m_sun.getSet(), getResources(), dateFormat));
    m_sunSetBlueHour.setText(Planets.getFormattedTime(m_sun.getBlueSet(), getResources(), dateFormat));


    // Sun wedges span from the rise or set azimuth to the azimuth at the start of the blue or
    // golden hour; they show only on the sun page.
    setupArea(currentPosition().getGeoPoint(), m_sunRiseBlueHourArea, m_sunRisePosition, m_sunRiseBlueHourStart, sunPageActive);
    setupArea(currentPosition().getGeoPoint(), m_sunSetBlueHourArea, m_sunSetPosition, m_sunSetBlueHourStart, sunPageActive);
    setupArea(currentPosition().getGeoPoint(), m_sunRiseGoldenHourArea, m_sunRisePosition, m_sunRiseGoldenHourStart, sunPageActive);
    setupArea(currentPosition().getGeoPoint(), m_sunSetGoldenHourArea, m_sunSetPosition, m_sunSetGoldenHourStart, sunPageActive);

    // Rise and set direction lines for the sun, shown only on the sun page.
    setupLine(currentPosition().getGeoPoint(), m_sunRiseLine, m_sunRisePosition, sunPageActive);
    setupLine(currentPosition().getGeoPoint(), m_sunSetLine, m_sunSetPosition, sunPageActive);

    // moon

    m_moon.setDate(m_date);
    m_moon.setLatitude(latitude);
    m_moon.setLongitude(longitude);
    m_moon.setTimeZone(timeZone);

    right_ascension = m_moon.getRightAscension();
    declination = m_moon.getDeclination();

    // Same pattern as for the sun: moon rise and set azimuths and altitudes, with -1 when the time
    // is not valid.
    if (DateClass.timeIsCorrect(m_moon.getRise())) {
      currentDate.setTime(m_moon.getRise());
      hc.setup(
          right_ascension,
          declination,
          longitude,
          latitude,
          currentPosition().getTimeZoneDouble(currentDate)
      );
      hc.calculate(currentDate);
      m_moonRisePosition = HorizontalCoordinates.radians2degrees(hc.Azimuth);
      m_moonRiseAltitude = HorizontalCoordinates.radians2degrees(hc.Altitude);
    } else {
      m_moonRisePosition = -1;
    }
    if (DateClass.timeIsCorrect(m_moon.getSet())) {
      currentDate.setTime(m_moon.getSet());
      hc.setup(
          right_ascension,
          declination,
          longitude,
          latitude,
          currentPosition().getTimeZoneDouble(currentDate)
      );
      hc.calculate(currentDate);
      m_moonSetPosition = HorizontalCoordinates.radians2degrees(hc.Azimuth);
      m_moonSetAltitude = HorizontalCoordinates.radians2degrees(hc.Altitude);
    } else {
      m_moonSetPosition = -1;
    }

    m_moonRise.setText(Planets.getFormattedTime(m_moon.getRise(), getResources(), dateFormat));
    m_moonNoon.setText(Planets.getFormattedTime(m_moon.getNoon(), getResources(), dateFormat));
    m_moonSet .setText(Planets.getFormattedTime(m_moon.getSet(), getResources(), dateFormat));
    // moon phase
    String dayString = getString(R.string.day_word);
    // Phase text is the quarter title, then the day word and getPhaseDayTitle's text, separated by
    // spaces.
    String phaseTitle = getString(m_moon.getPhaseQuarterTitle(getResources()));
    String phaseText = phaseTitle +" "+ dayString +"  "+ m_moon.getPhaseDayTitle();
    m_moonPhaseText.setText( phaseText );

    // moon icon
    int[] ir = new int[32];
    // Indexes 0 to 29 map moon days 1 to 30 to moon1 to moon30, and the extra slots 30 and 31
    // reuse moon1 and moon2. getMoonMonthDay() must be 1 to 32: day 1 shows moon1 and day 31 shows
    // moon1 again, while day 33 would throw ArrayIndexOutOfBoundsException.
    ir[0] = R.drawable.moon1;
    ir[1] = R.drawable.moon2;
    ir[2] = R.drawable.moon3;
    ir[3] = R.drawable.moon4;
    ir[4] = R.drawable.moon5;
    ir[5] = R.drawable.moon6;
    ir[6] = R.drawable.moon7;
    ir[7] = R.drawable.moon8;
    ir[8] = R.drawable.moon9;
    ir[9] = R.drawable.moon10;
    ir[10] = R.drawable.moon11;
    ir[11] = R.drawable.moon12;
    ir[12] = R.drawable.moon13;
    ir[13] = R.drawable.moon14;
    ir[14] = R.drawable.moon15;
    ir[15] = R.drawable.moon16;
    ir[16] = R.drawable.moon17;
    ir[17] = R.drawable.moon18;
    ir[18] = R.drawable.moon19;
    ir[19] = R.drawable.moon20;
    ir[20] = R.drawable.moon21;
    ir[21] = R.drawable.moon22;
    ir[22] = R.drawable.moon23;
    ir[23] = R.drawable.moon24;
    ir[24] = R.drawable.moon25;
    ir[25] = R.drawable.moon26;
    ir[26] = R.drawable.moon27;
    ir[27] = R.drawable.moon28;
    ir[28] = R.drawable.moon29;
    ir[29] = R.drawable.moon30;
    ir[30] = R.drawable.moon1;
    ir[31] = R.drawable.moon2;
    m_moonView.setImageResource(ir[m_moon.getMoonMonthDay()-1]);

    // Moon lines show only on the moon page.
    setupLine(currentPosition().getGeoPoint(), m_moonRiseLine, m_moonRisePosition, !sunPageActive);
    setupLine(currentPosition().getGeoPoint(), m_moonSetLine, m_moonSetPosition, !sunPageActive);

    // Last step, which also restores m_date's time to m_time.
    updateCurrentPosition();
  }

  /**
   * Pauses the ad view before the activity pauses.
   */
  public void onPause() {
    if (mAdView != null) {
      mAdView.pause();
    }

    super.onPause();

  }

  /**
   * Zoom used for the first camera animation in onCreate.
   */
  int m_lastZoom;

  /***** The Runnable method to update time display  *****/
  private Runnable mUpdateTimeTask = new Runnable() {
    // Removes itself before running checkTime and reposts after 3 * 60000 ms, three minutes, so
    // only one copy stays queued.
    public void run() {
      m_handler.removeCallbacks(mUpdateTimeTask);
      checkTime();
      m_handler.postDelayed(mUpdateTimeTask,3 * 60000);
    }
  };

  /* (non-Javadoc)
   * @see android.support.v4.app.FragmentActivity#onResume()
   */
  @Override
  public void onResume() {
    // The map is retried here in case it was not ready in onCreate.
    super.onResume();
    setUpMapIfNeeded();
    if (mAdView != null) {
      mAdView.resume();
    }

  }

  /**
   * Stops the refresh task and location updates so neither calls into a destroyed activity.
   */
  @Override
  public void onDestroy() {
    if (mAdView != null) {
      mAdView.destroy();
    }
    m_handler.removeCallbacks(mUpdateTimeTask);
    closeLocationManagerDetection();
    super.onDestroy();
  }

  /*
   Class My Location Listener
*/
  private class MyLocationListener implements LocationListener {

    /**
     * Each fix goes to setupLocation with deregistration, so updates stop after it.
     */
    @Override
    public void onLocationChanged(Location loc) {
      setupLocation(loc, true);
    }


    @Override
    public void onProviderDisabled(String provider) {
    }


    @Override
    public void onProviderEnabled(String provider) {
    }


    @Override
    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
    }
  }


  @Override
  public void onMarkerDrag(Marker arg0) {
  }

  /**
   * Dropping the marker moves the place without moving the camera.
   */
  @Override
  public void onMarkerDragEnd(Marker marker) {
    currentPosition().setGeoPoint( marker.getPosition() );
    updateDisplay(false);
  }

  @Override
  public void onMarkerDragStart(Marker arg0) {
  }

  /**
   * A map tap moves the place to the tapped point; updateDisplay then moves the marker there.
   */
  @Override
  public void onMapClick(LatLng pos) {
    GlobalPosition pt = currentPosition();
    pt.setGeoPoint(pos);
    updateDisplay(false);
  }

  /**
   * Runs only while the clock drives the time and no other run is in progress. When setCurrentTime
   * returns true, the hour label and display are refreshed; the flag is cleared on both branches.
   */
  protected void checkTime() {
    if (m_timerOn && !m_inTimer) {
      m_inTimer = true;
      if (m_time.setCurrentTime()) {
        updateCurrentHour();
        updateDisplay(false);

        m_inTimer = false;
      } else {
        m_inTimer = false;
      }
    }
  }

  /**
   * Seek-bar progress is minutes since midnight: 14:35 gives 14 * 60 + 35 = 875.
   */
  void updateSeekBar() {
    mHourChanger.setProgress(m_time.getHour()*60+m_time.getMin());
  }

  /**
   * Formats only the hour and minute of m_time, put on today's date, with the device time format.
   */
  void updateCurrentHour() {
    Date date = new Date();
    date.setHours(m_time.getHour());
    date.setMinutes(m_time.getMin());

    DateFormat df = android.text.format.DateFormat.getTimeFormat(getApplicationContext());

    mCurrentHour.setText(df.format(date));
  }

  /**
   * Inverse of updateSeekBar: 875 gives h = 875 / 60 = 14 and m = 875 - 840 = 35.
   */
  void setCurrentHour(int iProgress) {
    int h = iProgress / 60;
    int m = iProgress - h * 60;
    m_time.setTime(h,m);
    updateCurrentHour();
  }

  /**
   * The phase view opens the moon phase dialog, the location opens LocationView, and the date line
   * toggles the date panel. The time rows fall through to toggle the hour panel, and any other id
   * does nothing.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.phase:
        showMoonPhases();
        return;
      case R.id.location:
        enterLocation();
        return;

      // The flag is toggled in the settings object, and bringToFront keeps the shown panel drawn
      // above its siblings.
      case R.id.date_line:
        boolean showDateLine = !currentPosition().showDatePanel();
        currentPosition().showDatePanel(showDateLine);
        m_dateLayout.setVisibility(!showDateLine ? View.GONE : View.VISIBLE);
        if(showDateLine) {
          m_dateLayout.bringToFront();
        }
        return;
      case R.id.sunrise_blue_hour:
      case R.id.sunrise_golden_hour:
      case R.id.sunrise_hour:
      case R.id.sunset_blue_hour:
      case R.id.sunset_golden_hour:
      case R.id.sunset_hour:
      case R.id.moon_rise:
      case R.id.moon_noon:
      case R.id.moon_set:
        break;
      default:
        return;
    }

    // Closing the hour panel returns to clock time and redraws; opening it brings the seek bar and
    // label in step with m_time. The timer follows the clock only while the panel is closed, and
    // the choice is stored.
    View controlsView = findViewById(R.id.fullscreen_content_controls);
    boolean showPanel = controlsView.getVisibility() != View.VISIBLE;
    controlsView.setVisibility(showPanel ? View.VISIBLE : View.GONE);
    if (!showPanel) {
      m_time.setCurrentTime();
      updateDisplay(false);
    } else {
      updateSeekBar();
      updateCurrentHour();
    }
    m_timerOn = !showPanel;
    currentPosition().showHourPanel(showPanel);
    currentPosition().storeVisiblitySettings(getSharedPreferences(PREFS_NAME, MODE_PRIVATE));

  }



  /**
   * The first call, fired when the spinner is set up, selects the row of the stored map type:
   * normal 0, satellite 1, hybrid 2, terrain 3. Later calls, including any fired by that
   * selection, pass the row text to setLayer.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    if (spinnerGuard == 0) {
      spinnerGuard++;
      int storedMode = currentPosition().mapMode();
      parent.setSelection(pos);
      switch (storedMode) {
        case GoogleMap.MAP_TYPE_NORMAL:
          parent.setSelection(0);
          break;
        case GoogleMap.MAP_TYPE_SATELLITE:
          parent.setSelection(1);
          break;
        case GoogleMap.MAP_TYPE_TERRAIN:
          parent.setSelection(3);
          break;
        case GoogleMap.MAP_TYPE_HYBRID:
          parent.setSelection(2);
          break;
      }
    } else {
      setLayer((String) parent.getItemAtPosition(pos));
    }

  }




  /**
   * Matches the row text against the localized names and sets the map type; text that matches none
   * leaves the type unchanged. The map's current type is then stored.
   */
  private void setLayer(String layer) {
    if (!checkReady()) {
      return;
    }

    if (layer.equals(getString(R.string.normal))) {
      mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    } else
    if (layer.equals(getString(R.string.hybrid))) {
      mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    } else
    if (layer.equals(getString(R.string.satellite))) {
      mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    } else
    if (layer.equals(getString(R.string.terrain))) {
      mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
    }
    currentPosition().mapMode(mMap.getMapType());
    currentPosition().storeVisiblitySettings(getSharedPreferences(PREFS_NAME, MODE_PRIVATE));
  }

  /**
   * Touches not consumed by child views also go to the swipe detector.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return gd.onTouchEvent(event);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }

  /**
   * All position and settings access goes through GlobalPosition's current instance.
   */
  public GlobalPosition currentPosition() {
    return GlobalPosition.getCurrentPosition();
  }

  /**
   * SETUP_LOCATION with RESULT_OK recentres on the new place. PROPERTIES_VIEW always reapplies the
   * date panel setting. It changes the hour panel only when its visibility disagrees with the
   * setting, and in that case it also resets m_time to now.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Check which request we're responding to
    if (requestCode == SETUP_LOCATION) {
      // Make sure the request was successful
      if (resultCode == RESULT_OK) {
        updateDisplay(true);
      }
    }
    if (requestCode == PROPERTIES_VIEW) {
      m_dateLayout.setVisibility(currentPosition().showDatePanel() ? View.VISIBLE : View.GONE);
      if(m_dateLayout.getVisibility() == View.VISIBLE) {
        m_dateLayout.bringToFront();
      }
      View controlsView = findViewById(R.id.fullscreen_content_controls);
      if ( (controlsView.getVisibility() == View.VISIBLE && !currentPosition().showHourPanel()) ||
          (controlsView.getVisibility() == View.GONE && currentPosition().showHourPanel()) ) {
        m_time.setCurrentTime();
        updateSeekBar();
        updateCurrentHour();
        controlsView.setVisibility(currentPosition().showHourPanel()? View.VISIBLE : View.GONE);
        m_timerOn = !currentPosition().showHourPanel();
      }
      currentPosition().storeVisiblitySettings(getSharedPreferences(PREFS_NAME, MODE_PRIVATE));
    }
  }

  /**
   * The moon gets the chosen date, place and time zone before the dialog reads it.
   */
  protected void showMoonPhases() {

    m_moon.setDate(m_date);
    m_moon.setLatitude(getLatitude());
    m_moon.setLongitude(getLongitude());
    m_moon.setTimeZone(currentPosition().getTimeZoneDouble(m_date));

    MoonPhasesDialog dialog = new MoonPhasesDialog(this);
    dialog.setup(m_moon);
    dialog.show();
  }

  GoldenHoursPanel goldenHourPanel;

  /**
   * The picker reads and writes the static m_date directly. The parent is the activity that shows
   * the dialog, also when it is created again with that activity.
   */
  public static class DatePickerFragment extends DialogFragment
      implements DatePickerDialog.OnDateSetListener {
    protected golden_hour parent;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Create a new instance of DatePickerDialog and return it
      parent = (golden_hour) getActivity();
      // The picker starts on m_date's year, month and day.
      return new DatePickerDialog(getActivity(), this, m_date.getYear(), m_date.getMonth(), m_date.getDay());
    }

    /**
     * Writes the chosen day into the static m_date and redraws through the parent without moving
     * the camera.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {

      m_date.setDate(year,month,day);
      parent.updateDisplay(false);
    }

    public void setParent(golden_hour parent) {
      this.parent = parent;
    }
  }
}

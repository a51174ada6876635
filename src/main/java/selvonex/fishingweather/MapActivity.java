package selvonex.fishingweather;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextPaint;
import android.util.Xml;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.PopupMenuHelper;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.IconRemake;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Units;
import selvonex.fishingweather.utils.Utils;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import org.xmlpull.v1.XmlPullParser;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener {

    /**
     * Created in onCreate; startGpsRequest registers both listeners on it and onDestroy
     * unregisters both, so updates stop with the activity.
     */
    private LocationManager locationManager;
    private LocationListener listenerGPS; //слежение за текущей позицией клиента по GPS
    private LocationListener listenerNetwork; //местоположение по сети
    /**
     * Latest fix, stored after converter.doubleDecimalPlaces(…, 7). The pair 0.0, 0.0 stands for
     * no fix yet, and the dialogs then show an unknown distance. The Previous pair is the start
     * point of the segment drawn and measured on the next recording update.
     */
    private double longitudeGps = 0.0, latitudeGps = 0.0, latitudeGpsPrevious = 0.0,
            longitudeGpsPrevious = 0.0;
    /**
     * Null until onMapReady runs; both location listeners skip their fix while it is null, so
     * nothing draws on a map that is not there yet.
     */
    private GoogleMap mMap;
    private Utils utils;
    /**
     * Coordinates typed in the create-mark dialog. Both equal to 1000.0, which no valid coordinate
     * can be, means nothing was typed, and the save methods then use the long-tap position in
     * userTapCoordinates instead.
     */
    private double userLatitude, userLongitude;
    /**
     * mapType runs 1 to 4 as set from the settings popup (item index plus one) and goes straight
     * to GoogleMap.setMapType; mapIconNumber runs 1 to 12, where 12 means a common mark without
     * name or comment; nightMode is 0 or 1.
     */
    private int mapType, mapIconNumber, nightMode;
    private Size size;
    private Converter converter;
    private CustomToast customToast;
    private Toolbar toolbar;
    private TextView textViewToolBar, textView_track_info;
    private Button button_track, button_camera;
    private FrameLayout leftFrameLayout;
    /**
     * enadbleGpsResumeParameter is 0 when nothing is pending, 1 while the GPS-off alert is shown,
     * and 2 after the user left for location settings, which onResume then rechecks.
     * onlyFirstGpsUpdate turns 1 once the first fix has set up the map.
     */
    private int enadbleGpsResumeParameter = 0, onlyFirstGpsUpdate = 0;
    /**
     * cameraFolow turns false on a user gesture and true again on the location buttons;
     * trackRecord is true while points are recorded; trackKeyboardOpen stays true from stopping a
     * recording until the keyboard-close handler has saved the track, so the track is saved once;
     * openCoordinates tells whether the coordinate fields of the create-mark dialog are expanded.
     */
    private boolean cameraFolow = true, trackRecord = false, trackKeyboardOpen = false,
            openCoordinates;
    /**
     * trackCurrentDataSave holds the points recorded since the last flush as ',%,lat,%,lon' pairs;
     * the start time, finish time and date strings go into the header of the saved track record.
     */
    private String trackName, trackCurrentDataSave = "", trackStartTime, trackFinishTime,
            trackDate;
    private IconRemake iconRemake;
    private int keyboardExpandStatus = 0; //0 - клавиатура закрыта, 1 - клавиатура открыта
    private StorageManager storageManager;
    private TimeHelper timeHelper;
    private PopupMenuHelper popupMenuHelper;
    private ListView listViewMarks, listViewTracks;
    /**
     * positionForDeleteMark is the row picked in the mark list, used both for deleting and for
     * editing in mode 2; positionForDeleteTrack is an index into trackRecords.
     * trackDirectionDrawRate sets the spacing of arrow markers along tracks, and 0 turns them off.
     */
    private int positionForDeleteMark, positionForDeleteTrack, trackDirectionDrawRate;
    private LatLng userTapCoordinates;
    /**
     * Marker last tapped on the map; the info, edit and delete dialogs read it and find the
     * matching stored record through its index in markersUniArrayList or in the track end-point
     * lists.
     */
    private Marker marker_dialog_transfer;
    private Units units;
    /**
     * markRecords holds one 'lat,lon,data' string per unique mark and trackRecords one record per
     * track, both in storage order, so a list row position is also an index into the marker lists
     * and the selection flags.
     */
    private String[] markRecords, trackRecords;
    private Marks marks;
    private Tracks tracks;
    private ExportImportData exportImportData;
    /**
     * Length in kilometres of the track being recorded, summed segment by segment from
     * calculateDistanceBetweenTwoPoints and reset when a recording starts.
     */
    private double trackWay;
    /**
     * First visible row and its top offset, saved when a row is long-pressed so the list can be
     * put back at the same scroll position after its adapter is replaced.
     */
    private int positionOnTopFromTracksList = 0, yCoordFromTracksList = 0,
            yCoordFromMarksList = 0, positionOnTopFromMarksList = 0;
    private Marks.CustomListMark adapter_mark;
    private Tracks.CustomListTrack adapter_track;
    /**
     * Drawable names indexed by icon number minus one; the 11 entries cover icons 1 to 11, and
     * icon 12 is stored as a common mark, so it never reaches this array.
     */
    private final String[] iconName =  {"map_fish", "map_bobber", "map_hook", "map_grass",
            "map_rock", "map_attention", "map_anchor", "map_camp", "map_mushroom", "map_hole",
            "map_ship"};
    /**
     * Same order as iconName; these drawables have room for a caption and are used when the mark
     * has a name to draw onto the icon.
     */
    private final int[] iconName_int = {R.drawable.map_fish_text, R.drawable.map_bobber_text,
            R.drawable.map_hook_text, R.drawable.map_grass_text, R.drawable.map_rock_text,
            R.drawable.map_attention_text, R.drawable.map_anchor_text, R.drawable.map_camp_text,
            R.drawable.map_mushroom_text, R.drawable.map_hole_text, R.drawable.map_ship_text};
    /**
     * 0 creates a new unique mark, 1 edits the one tapped on the map, 2 edits the row picked in
     * the mark list; createAndEditUnicMark branches on it.
     */
    private int createOrEditUnicMark = 0;
    /**
     * Layout: [0] is '1' when an info record was found, [1] and [2] latitude and longitude, [3]
     * the stored 'icon%%id' field, and [4] to [9] the six info fields starting with the id, so [5]
     * is the name and [6] the comment.
     */
    private final String[] edit_par = new String[10]; //сохранение параметров редактирования метки, инфо текста
    /**
     * true keeps the camera north up and only recentres it while following; false also turns the
     * camera to the fix's bearing on every update.
     */
    private boolean camera_lock = true;
    /**
     * Counts location updates during a recording, not seconds; after 120 updates
     * drawRecordingTrack flushes the points and resets it to 0.
     */
    private int trackSeconds = 0;
    /**
     * Flag per mark-list row telling whether the mark is selected for export; indexes come from
     * list positions, so any change that shifts positions clears every flag and the export text.
     * traksAttach below does the same for tracks.
     */
    private final boolean[] markersAttach = new boolean[5000];
    private final boolean[] traksAttach = new boolean[5000];
    /**
     * Export payload built by selecting rows, already in the stored formats: ',lat,lon,icon%%id'
     * triples, '%,%'-joined info records and ';%;'-prefixed track records. Every save and every
     * import clears them.
     */
    private String markersAttachText = "", tracksAttachText = "", markersInfoAttachText = "";
    /**
     * Markers and dashed segments of common marks, rebuilt by drawMarks; the markers are in
     * storage order and titled with their 1-based pair number.
     */
    private ArrayList<Marker> markersArrayList = new ArrayList<>();
    private ArrayList<Polyline> markersLineArrayList = new ArrayList<>();
    /**
     * Unique marks in the order of markers_uni, so index k matches the triple starting at split
     * index 3k+1 of the stored string.
     */
    private ArrayList<Marker> markersUniArrayList = new ArrayList<>();
    /**
     * One two-point polyline per recorded update since the last flush; drawRecordingTrack removes
     * them and draws the whole recording as trackCurrentPolyline.
     */
    private ArrayList<Polyline> trackCurrent2MinArrayList = new ArrayList<>();
    private ArrayList<Marker> trackCurrentArrowArrayList = new ArrayList<>();
    /**
     * One entry per stored track in storage order, null when the track is hidden, so an entry's
     * index is also its index in trackRecords.
     */
    private ArrayList<Polyline> tracksArrayList = new ArrayList<>();
    private ArrayList<Marker> tracksStartPointArrayList = new ArrayList<>();
    private ArrayList<Marker> tracksEndPointArrayList = new ArrayList<>();
    private List<List<Marker>> tracksArrowsTwoDimensionalArrayList = new ArrayList<>();
    private boolean popupOpen = false;
    private Marker trackCurrentStartPoint, trackCurrentEndPoint;
    private Polyline trackCurrentPolyline;
    /**
     * Six values from map_settings1: [0] width and [1] colour index of common-mark lines, [2] and
     * [3] of tracks, [4] and [5] of circles and rulers. Widths run 1 to 9 and colour indexes 0 to
     * 8 into lineColors, as cycled in dialogLineThikness.
     */
    private int[] colorAndThiknessDrawing;
    private int[] lineColors;
    private DrawMarksAndTraks drawMarksAndTraks;
    private DrawAndResizeElements drawAndResizeElements;
    private Dialog dialogEnterTrackName, dialogTrackInfo, dialogUnicMarkInfo, dialogTrackDismiss,
            dialogTracksList, dialogDeleteTrackFromList, dialogMarksList, dialogDeleteMarkFromList,
            dialogDeleteCommonMarkPolyline, dialogDeleteUnicMark, dialogDeleteCommonMark,
            dialogCreateMark;
    private EditText editTextTrackName, editText_name, editText_comment;
    /**
     * 0 means no measuring, 1 circles around the current position, 2 rulers placed by long taps on
     * the map.
     */
    private int measuringCircles;
    private float[] circleRadii;
    /**
     * Bearing and zoom from the last two camera moves; onCameraMove compares them to skip circle
     * updates when only the target moved.
     */
    double cameraRotation = 0.0, cameraRotationPrevious = 0.0, cameraZoom = 0.0, cameraZoomPrevious = 0.0;
    private final ArrayList<Marker> circleTextMarkers = new ArrayList<>();
    private final ArrayList<Circle> circleList = new ArrayList<>();
    /**
     * Text for each radius in circleRadii, built once in fillArrayStartData and drawn by
     * drawCirclesText.
     */
    private final String[] circleLabels = new String[11];
    /**
     * Ruler marks in tap order; each polyline joins a mark to the one before it, so there is one
     * polyline fewer than marks.
     */
    private final ArrayList<Polyline> measuringRulerPolylines = new ArrayList<>();
    private final ArrayList<Marker> measuringRulerMarks = new ArrayList<>();
    /**
     * Positions of the start ([0], [1]) and end ([2], [3]) markers of the track being recorded;
     * the marker click listener compares tapped markers against them, and saving the track resets
     * them to zeros.
     */
    double[] currentTrackStartPointCheck = {0.0, 0.0, 0.0, 0.0};


    /**
     * Builds the screen in order: helpers, locale and theme, layout, map request, location
     * listeners, saved settings, permission check, a keyboard watcher that saves a stopped track,
     * the toolbar and back handling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Helpers come first because setTextStyleAndLanguage and fillArrayStartData read
        // storageManager, and the theme has to be set before setContentView to apply to the
        // inflated views.
        initializeClasses();
        setTextStyleAndLanguage();
        setContentView(R.layout.map_activity);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later with the map; until then mMap stays null.
        if (mapFragment != null) mapFragment.getMapAsync(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clears flushed points left from an earlier session so a new recording does not start
        // with them.
        storageManager.save(StorageManager.Keys.temporarilyTrackWayData, "");
        fillArrayStartData();

        //запрос данных от GPS сенсора - широта-долгота
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        textView_track_info = findViewById(R.id.textView_track_info);
        button_track = findViewById(R.id.button_track);
        button_camera = findViewById(R.id.button_camera);
        leftFrameLayout = findViewById(R.id.leftFrameLayout);
        // Both round buttons are sized to 38 dp times pixelDensity, for example 76 px at density
        // 2.
        button_track.getLayoutParams().height = Math.round(38f * size.pixelDensity);
        button_track.getLayoutParams().width = Math.round(38f * size.pixelDensity);
        size.setTextSize(textView_track_info, 14);
        button_camera.getLayoutParams().height = Math.round(38f * size.pixelDensity);
        button_camera.getLayoutParams().width = Math.round(38f * size.pixelDensity);

        listenerGPS = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A latitude of exactly 0.0 is treated as no fix, and fixes that arrive before the
                // map exists are dropped.
                if (location.getLatitude() != 0.0 && mMap != null) {
                    longitudeGps = converter.doubleDecimalPlaces(location.getLongitude(), 7);
                    latitudeGps = converter.doubleDecimalPlaces(location.getLatitude(), 7);
                    //поскольку уже есть GPS данные, то сетевое слушание отключаем
                    locationManager.removeUpdates(listenerNetwork);
                    updateInfoOnMap(location);
                    // Shows the fix's speed in the toolbar; units.speed receives it as text with 0
                    // as second argument.
                    textViewToolBar.setText(units.speed(String.valueOf(location.getSpeed()),
                            0));
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        // Same handling as listenerGPS, but it leaves the GPS listener registered, so whichever
        // provider reports first moves the map; once a GPS fix arrives only GPS updates come in.
        listenerNetwork = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location.getLatitude() != 0.0 && mMap != null) {
                    longitudeGps = converter.doubleDecimalPlaces(location.getLongitude(), 7);
                    latitudeGps = converter.doubleDecimalPlaces(location.getLatitude(), 7);
                    updateInfoOnMap(location);
                    textViewToolBar.setText(units.speed(String.valueOf(location.getSpeed()),
                            0));
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        // Loads map type, measuring mode, arrow rate, night mode, fullscreen flag and line
        // settings, which the first fix, onMapReady and every drawing call read.
        setSavedParameters();

        // Request code 1 is the one onRequestPermissionsResult handles.
        if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ACCESS_FINE_LOCATION}, 1);
        } else {//если доступ есть, включаем GPS передачу данных
            longitudeGps = 0.0;
            latitudeGps = 0.0;

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) startGpsRequest();
            else {
                // 1 marks that the alert is showing; it becomes 2 only if the user chooses to open
                // the settings.
                enadbleGpsResumeParameter = 1;
                showGPSDisabledAlertToUser();
            }
        }

        //следим за тем, открылась ли клавиатура
        View root = findViewById(R.id.relativeLayout_map);

        // Watches layout changes to tell when the soft keyboard opens and closes; the close that
        // follows stopping a recording is what saves the track.
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            //r будет заполнено прямоугольными координатами видимой части
            //приложений на экране
            root.getWindowVisibleDisplayFrame(r);

            // Height of the root view below the visible window area, which is what the keyboard
            // covers. The keyboard counts as open above 160 * (screen height / 640); for a screen
            // height of 1920 that is 160 * 3 = 480 px.
            int heightDiff = root.getRootView().getHeight() - (r.bottom);
            //клавиатура считается открытой, если скрывает больше 160/640 высоты экрана
            if (heightDiff > (160 * (size.getScreenHeight() / 640))) keyboardExpandStatus = 1;

            // Runs only on the open-to-closed change; the status is set to 1 just above while the
            // keyboard covers more than the threshold.
            if (keyboardExpandStatus == 1 && heightDiff <= (160 * (size.getScreenHeight() / 640))) {
                //клавиатура скрылась
                keyboardExpandStatus = 0;

                // Only stopping a recording sets trackKeyboardOpen, and clearing it first keeps a
                // later layout pass from saving the same track again.
                if (trackKeyboardOpen) {
                    trackKeyboardOpen = false;

                    // An empty name, or a name made of a single space, falls back to the default
                    // track name.
                    if (editTextTrackName != null && !editTextTrackName.getText().toString().isEmpty() &&
                            !editTextTrackName.getText().toString().equals(" ")) {
                        trackName = editTextTrackName.getText().toString();
                    } else trackName = getString(R.string.mapTrackName);

                    //сохраняем данные по треку с информацией
                    String trackInfo = storageManager.load(StorageManager.Keys.track) +
                            ";%;" + "1" + ",%," + trackName +
                            ",%," + getString(R.string.date) + ": " + trackDate +
                            ",%," + getString(R.string.time) + ": " + trackStartTime +
                            " - " + trackFinishTime + ",%," +
                            getString(R.string.way) + ": " + String.format(Locale.getDefault(), "%.2f", trackWay);
                    // The saved record is the stored track string plus ';%;1' (visible), the name,
                    // labelled date, time span and way fields (way with two decimals in the
                    // default locale), then the flushed points and the unflushed ones, each pair
                    // ',%,lat,%,lon'. If reading the flushed points fails, only the unflushed
                    // points are saved.
                    try {
                        storageManager.save(StorageManager.Keys.track, trackInfo +
                                storageManager.load(StorageManager.Keys.temporarilyTrackWayData) +
                                trackCurrentDataSave);
                    } catch (Exception e) {
                        storageManager.save(StorageManager.Keys.track, trackInfo + trackCurrentDataSave);
                    }
                    // The name dialog may already be closed or never created; any exception from
                    // dismiss is ignored.
                    try {
                        dialogEnterTrackName.dismiss();
                    } catch (Exception ignored) {}

                    // Resets the recording buffers and the start-point check so the next recording
                    // starts empty.
                    storageManager.save(StorageManager.Keys.temporarilyTrackWayData, "");
                    trackCurrentDataSave = "";
                    currentTrackStartPointCheck = new double[]{0.0, 0.0, 0.0, 0.0};
                    // A full redraw shows the saved track with its end markers and removes the
                    // recording overlays, since drawAllOnMap starts with mMap.clear.
                    drawMarksAndTraks.drawAllOnMap();
                }
            }
        });

        // The toolbar text view shows speed once fixes arrive; until then it shows a waiting text
        // with an ellipsis.
        toolbar = (new CustomToolbar(this)).mapToolbar(getSupportActionBar(), root);
        textViewToolBar = toolbar.findViewById(R.id.textView);
        textViewToolBar.setText(getString(R.string.wait) + "\u2026");

        // Back leaves only when no track is recording; otherwise it asks first, because leaving
        // discards the unsaved points.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                utils.vibrate();

                if (!trackRecord) {
                    finish();
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                } else tracks.dialogInterraptTrackRecord();
            }
        });
    }

    /**
     * Creates the helper objects; Marks and Tracks get this activity for their dialogs and
     * adapters. Must run before any storage read in onCreate.
     */
    public void initializeClasses() {
        storageManager = new StorageManager(this);
        size = new Size(this);
        utils = new Utils(this);
        units = new Units(this);
        converter = new Converter();
        customToast = new CustomToast(this);
        iconRemake = new IconRemake(this);
        timeHelper = new TimeHelper(this);
        popupMenuHelper = new PopupMenuHelper(this);
        drawMarksAndTraks = new DrawMarksAndTraks();
        marks = new Marks(this);
        tracks = new Tracks(this);
        exportImportData = new ExportImportData();
        drawAndResizeElements = new DrawAndResizeElements();
    }

    /**
     * The 11 measuring circle radii are in metres and chosen by the unit_height and unit_way pair.
     * For any other pair circleRadii stays null and the label loops fail.
     */
    private void fillArrayStartData() {
        // Clears every export selection flag for marks and tracks.
        Arrays.fill(markersAttach, Boolean.FALSE);
        Arrays.fill(traksAttach, Boolean.FALSE);

        if (storageManager.loadInt(StorageManager.Keys.unit_height) == 0 &&
                storageManager.loadInt(StorageManager.Keys.unit_way) == 0) {
            // Each table holds 11 radii in metres; the first six are labelled as heights and the
            // last five as distances in the label loops below.
            circleRadii = new float[]{10, 25, 50, 100, 250, 500, 1000, 2500, 5000, 10000, 25000};
        } else if (storageManager.loadInt(StorageManager.Keys.unit_height) == 0 &&
                storageManager.loadInt(StorageManager.Keys.unit_way) == 1) {
            circleRadii = new float[]{10, 25, 50, 100, 250, 500, 1609, 4023, 8047, 16094, 40234};
        } else if (storageManager.loadInt(StorageManager.Keys.unit_height) == 0 &&
                storageManager.loadInt(StorageManager.Keys.unit_way) == 2) {
            circleRadii = new float[]{10, 25, 50, 100, 250, 500, 1851, 4630, 9260, 18520, 46300};
        } else if (storageManager.loadInt(StorageManager.Keys.unit_height) == 1 &&
                storageManager.loadInt(StorageManager.Keys.unit_way) == 0) {
            circleRadii = new float[]{15.24F, 30.48F, 76.2F, 152.4F, 228.6F, 457.2F, 1000, 2500, 5000, 10000, 25000};
        } else if (storageManager.loadInt(StorageManager.Keys.unit_height) == 1 &&
                storageManager.loadInt(StorageManager.Keys.unit_way) == 1) {
            circleRadii = new float[]{15.24F, 30.48F, 76.2F, 152.4F, 457.2F, 914.4F, 1609, 4023, 8047, 16094, 40234};
        } else if (storageManager.loadInt(StorageManager.Keys.unit_height) == 1 &&
                storageManager.loadInt(StorageManager.Keys.unit_way) == 2) {
            circleRadii = new float[]{15.24F, 30.48F, 76.2F, 152.4F, 457.2F, 914.4F, 1851, 4630, 9260, 18520, 46300};
        }

        //подписи кругов измерений
        for (int i = 0; i < 6; i++)
            circleLabels[i] = units.wavesHeight(String.valueOf(circleRadii[i]),
                    0, true);

        // Radii 6 to 10 are divided by 1000 before units.distance, so 2500 becomes 2.5; index 7
        // alone passes 1 instead of 0 as the second argument, and in the first table it is the
        // only one of these five that is not a whole number of kilometres.
        for (int i = 6; i < 11; i++) {
            circleLabels[i] = units.distance(String.valueOf(circleRadii[i] / 1000f),
                    (i == 7 ? 1 : 0), true);
        }

        // Colour palette indexed by colorAndThiknessDrawing[1], [3] and [5]; its nine entries
        // match the 0 to 8 range cycled in dialogLineThikness.
        lineColors = new int[]{
                getResources().getColor(R.color.map_red, getTheme()),
                getResources().getColor(R.color.map_track, getTheme()),
                getResources().getColor(R.color.map_blue, getTheme()),
                getResources().getColor(R.color.map_azure, getTheme()),
                getResources().getColor(R.color.map_green, getTheme()),
                getResources().getColor(R.color.map_orange, getTheme()),
                getResources().getColor(R.color.map_yellow, getTheme()),
                getResources().getColor(R.color.black, getTheme()),
                getResources().getColor(R.color.white, getTheme())
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, sent from onCreate, is handled; a grant starts updates the same way
        // onCreate does when permission already exists, including the GPS-off alert.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                longitudeGps = 0.0;
                latitudeGps = 0.0;

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) startGpsRequest();
                else {
                    enadbleGpsResumeParameter = 1;
                    showGPSDisabledAlertToUser();
                }
            } else {
                // Denied or empty result: the map stays usable without a position, and the toolbar
                // drops the waiting text.
                customToast.toast(getString(R.string.mapGpsOff));
                textViewToolBar.setText(getString(R.string.activityMap));
            }
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only user gestures stop the camera from following the position; camera moves made by the
        // code leave cameraFolow as it is.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) cameraFolow = false;
    }

    @Override
    public void onCameraMove() {
        if (mMap != null) {
            cameraRotationPrevious = cameraRotation;
            cameraRotation = mMap.getCameraPosition().bearing;

            cameraZoomPrevious = cameraZoom;
            cameraZoom = mMap.getCameraPosition().zoom;

            // Circles are refreshed only when bearing or zoom changed, since their labels depend
            // on bearing and their visibility on zoom.
            if ((cameraRotation != cameraRotationPrevious || cameraZoom != cameraZoomPrevious) &&
                    measuringCircles == 1) drawMarksAndTraks.updateCircles();

            //если круги измерений не отображаются, то убираем листенер
            if (measuringCircles != 1) mMap.setOnCameraMoveListener(null);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stores the map first; the location listeners and every draw call rely on mMap being set.
        mMap = googleMap;
        mMap.clear();
        mMap.getUiSettings().setZoomControlsEnabled(true);//включаем кнопки зума +-
        mMap.getUiSettings().setIndoorLevelPickerEnabled(false);//убирает
        // в нижнем правом углу карты кнопки для перехода на верхний или нижние этажи внутри здания при наличии информации о нем на карте
        mMap.setIndoorEnabled(false);

        mMap.getUiSettings().setMapToolbarEnabled(false);//отключаем панель инструментов карты

        mMap.setOnCameraMoveStartedListener(this);//слушатель начала перемещения google map

        // Applies the saved map type or the night style; it also sets toolbar colours, so toolbar
        // has to exist by now.
        changeMapTypeAndNightMode();

        // In ruler mode (2) a long tap adds a ruler point; in any other mode it opens the create
        // dialog for a new mark at the tapped spot.
        mMap.setOnMapLongClickListener(tapPosition -> {//long click listener to the map
            utils.vibrate();
            if (measuringCircles != 2) {//когда работают кольца -измерители расстояний то при долгом нажатии на карту диалог добавления метки не вызывается
                userTapCoordinates = tapPosition;
                createOrEditUnicMark = 0;//0 - создание новой метки
                marks.dialogCreateMark();
            } else {
                //рисуем линейки там где пользователем был произведен долгий тап
                drawMarksAndTraks.drawAndSetRulers(tapPosition);
            }
        });

        // Marker titles tell the kinds apart: unique marks start with 'a', track ends are
        // 'startAndEndOfTrack', arrows 'trackDirection', circle and ruler labels 'circleTextMark',
        // and common marks carry their number. Taps are ignored while any of the listed dialogs or
        // the settings popup is open.
        mMap.setOnMarkerClickListener(markerOnMap -> {
            if (checkDialogWindowsClose()) {
                marker_dialog_transfer = markerOnMap;
                if (Objects.requireNonNull(marker_dialog_transfer.getTitle()).startsWith("a")) {//marker with uni_mark (start with a)
                    utils.vibrate();
                    marks.getMarkListData();
                    marks.dialogMarkInfo();
                } else if (Objects.requireNonNull(markerOnMap.getTitle()).equals("startAndEndOfTrack") &&//маркер начала или конца записываемого трека
                        (currentTrackStartPointCheck[0] == markerOnMap.getPosition().latitude && currentTrackStartPointCheck[1] == markerOnMap.getPosition().longitude
                                || currentTrackStartPointCheck[2] == markerOnMap.getPosition().latitude && currentTrackStartPointCheck[3] == markerOnMap.getPosition().longitude)) {
                    // The tapped end belongs to the track being recorded, which has no stored
                    // record yet, so only a message is shown.
                    utils.vibrate();
                    customToast.toast(getString(R.string.mapTrackIsRecordingNoInfo));
                } else if (Objects.requireNonNull(markerOnMap.getTitle()).equals("startAndEndOfTrack")) {//маркер точки начала или конца сохраненного трека
                    utils.vibrate();
                    // Reloads the track records before the info dialog looks up the track by the
                    // tapped marker.
                    tracks.getTrackListData();
                    tracks.dialogTrackInfo();
                } else if (!Objects.requireNonNull(markerOnMap.getTitle()).equals("trackDirection") && !Objects.requireNonNull(markerOnMap.getTitle()).equals("circleTextMark")) {//marker created by the user (by a long tap)
                    utils.vibrate();
                    marks.dialogDeleteCommonMark();//диалог для удаления метки с карты
                }
            }
            // Returning true consumes the tap, so the map shows no info window and does not move
            // the camera.
            return true;
        });


        // Dragged positions are written back into storage only when the drag ends.
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                utils.vibrate();
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                ;
            }

            //новые координаты маркера сохраняются после окончания перетаскивания
            @Override
            public void onMarkerDragEnd(Marker marker) {
                utils.vibrate();
                if (Objects.requireNonNull(marker.getTitle()).startsWith("a")) {//метка из списка markersUniArrayList
                    //сохраненная строка: на каждую метку по три значения - заголовок, широта, долгота
                    String[] savedMarkFields = (storageManager.load(StorageManager.Keys.markers_uni)).split(",");
                    int i = (markersUniArrayList.indexOf(marker) + 1) * 3;//позиция после долготы этой метки
                    // Splitting ',lat,lon,data,...' yields an empty first element, so for marker
                    // index k the fields are 3k+1 to 3k+3; for example k = 0 gives i = 3 and
                    // updates elements 1 and 2.
                    savedMarkFields[i - 2] = String.valueOf(converter.doubleDecimalPlaces(marker.getPosition().latitude, 7));
                    savedMarkFields[i - 1] = String.valueOf(converter.doubleDecimalPlaces(marker.getPosition().longitude, 7));
                    StringBuilder writeMarkerCoordinates = new StringBuilder();
                    // Rebuilds the string from element 1 with a comma before each field, which
                    // restores the stored form without the empty first element.
                    for (i = 1; i < savedMarkFields.length; i++) {
                        writeMarkerCoordinates.append(",").append(savedMarkFields[i]);
                    }
                    storageManager.save(StorageManager.Keys.markers_uni, writeMarkerCoordinates.toString());

                } else {//обычные маркеры добавленные через long tap
                    //сохраненная строка: на каждую метку по два значения - широта, долгота
                    String[] savedMarkFields = (storageManager.load(StorageManager.Keys.markers)).split(",");
                    int i = converter.stringToInteger(marker.getTitle()) * 2;//позиция долготы метки, широта перед ней
                    // Titles are 1-based pair numbers from drawMarks, so title '2' gives i = 4 and
                    // updates elements 3 and 4.
                    savedMarkFields[i - 1] = String.valueOf(converter.doubleDecimalPlaces(marker.getPosition().latitude, 7));
                    savedMarkFields[i] = String.valueOf(converter.doubleDecimalPlaces(marker.getPosition().longitude, 7));
                    StringBuilder writeMarkerCoordinates = new StringBuilder();
                    for (i = 1; i < savedMarkFields.length; i++) {
                        writeMarkerCoordinates.append(",").append(savedMarkFields[i]);
                    }
                    storageManager.save(StorageManager.Keys.markers, writeMarkerCoordinates.toString());
                    // Common marks are joined by segments, so all their markers and segments are
                    // removed and drawn again from storage with the new position.
                    for (i = 0; i < markersArrayList.size(); i++) {
                        if (markersArrayList.get(i) != null) {
                            markersArrayList.get(i).remove();
                        }
                    }
                    markersArrayList = new ArrayList<>();
                    for (i = 0; i < markersLineArrayList.size(); i++) {
                        if (markersLineArrayList.get(i) != null) {
                            markersLineArrayList.get(i).remove();
                        }
                    }
                    markersLineArrayList = new ArrayList<>();
                    drawMarksAndTraks.drawMarks();
                }
            }
        });

        mMap.setOnMyLocationButtonClickListener(() -> {//React на нажатие кнопки "my location" на Google map
            utils.vibrate();
            cameraFolow = true;
            float zoom = Math.max(mMap.getCameraPosition().zoom, 16.5f);//zoom = previous camera zoom state. If it is sufficient then leave it (as is), if it is small then leave zoom = 16.5
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeGps, longitudeGps), zoom));
            // Returning false lets the map also run its own my-location action after this handler.
            return false;
        });

        // Only common-mark segments are made clickable in drawMarks, so taps reach this handler
        // only from them.
        mMap.setOnPolylineClickListener(polyline -> {
            utils.vibrate();
            marks.dialogDeleteCommonMarkPolyline(polyline);
        });

        // Coordinates may come in the starting intent as text; the camera jumps there at zoom 8
        // unless either value converts to 0.
        double dataMap_latitude = converter.stringToDouble(getIntent().getStringExtra("lat"));//преобразуем строку в double
        double dataMap_longitude = converter.stringToDouble(getIntent().getStringExtra("lon"));
        if (dataMap_latitude != 0 && dataMap_longitude != 0) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dataMap_latitude, dataMap_longitude), 8));//перемещает камеру на координаты, переданные в intent
        }

        drawMarksAndTraks.drawAllOnMap();//рисуем метки треки и кольца на карте из памяти на карте

    }

    /**
     * Called by both listeners after latitudeGps and longitudeGps are set. The first call enables
     * the position layer and centres the camera at zoom 16.5; later calls move the camera and
     * circles. During a recording every call adds a segment, grows trackWay and counts towards the
     * next flush.
     */
    private void updateInfoOnMap(Location location) {
        if (onlyFirstGpsUpdate == 0) {
            onlyFirstGpsUpdate = 1;
            // The position layer needs a location permission; without one the rest of the
            // first-call setup is skipped.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            textViewToolBar.setText(getString(R.string.activityMap));
            mMap.setMyLocationEnabled(true);//показываем точку нашего положения на карте
            mMap.setMaxZoomPreference(21.0f);//максимальное увеличение камеры
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeGps, longitudeGps), 16.5f));//перемещаем камеру на текущее положение
            if (measuringCircles == 1) {
                mMap.setOnCameraMoveListener(this);//обновление кругов вызывается только после первого получения инфы о местоположении gps
                drawMarksAndTraks.drawCircles();//рисуем круги
            }
            // Setting the previous point to the current one makes the first recorded segment
            // zero-length, so a recording begun before the first fix does not start from 0,0.
            latitudeGpsPrevious = latitudeGps;
            longitudeGpsPrevious = longitudeGps;


        } else {
            if (!camera_lock) {//camera_lock не включен то
                CameraPosition currentPlace = new CameraPosition.Builder(mMap.getCameraPosition()).target(new LatLng(latitudeGps, longitudeGps)).bearing(location.getBearing()).build();//камера поворачивается по направлению движения
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), 500, null);
            } else {
                // With the camera north up it is recentred only while following, that is until the
                // user pans the map by gesture.
                if (cameraFolow) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitudeGps, longitudeGps)), 500, null);//camera follows the current position
                }
            }
            if (measuringCircles == 1) drawMarksAndTraks.updateCircles();//обновляем круги
        }

        if (trackRecord) {
            trackCurrentDataSave += ",%," + latitudeGps + ",%," + longitudeGps;//формат: ,%,широта,%,долгота
            // Draws just the new segment from the previous point in the track colour and width;
            // drawRecordingTrack later merges these into one polyline.
            trackCurrent2MinArrayList.add(mMap.addPolyline(new PolylineOptions()
                    .width(Math.round(colorAndThiknessDrawing[2] * size.pixelDensity))
                    .color(lineColors[colorAndThiknessDrawing[3]])//цвет линии из настроек
                    .jointType(JointType.ROUND)
                    .add(new LatLng(latitudeGpsPrevious, longitudeGpsPrevious), new LatLng(latitudeGps, longitudeGps))));
            trackWay += calculateDistanceBetweenTwoPoints(latitudeGpsPrevious, longitudeGpsPrevious, latitudeGps, longitudeGps);//общая дистанция записываемого трека
            textView_track_info.setText(units.getFormatDistance(trackWay));

            try {
                // The counter rises on every update, so the 121st update since the last flush
                // triggers a redraw. Exceptions from the redraw are dropped so recording goes on.
                if (++trackSeconds > 120) {
                    drawMarksAndTraks.drawRecordingTrack();
                }
            } catch (Exception e) {
            }
        }

        // The current fix becomes the start of the next segment.
        latitudeGpsPrevious = latitudeGps;
        longitudeGpsPrevious = longitudeGps;
    }


    /**
     * True only when none of the listed dialogs is showing and the settings popup is closed; the
     * marker click listener checks it so a tap cannot open a second dialog over one already
     * showing.
     */
    private boolean checkDialogWindowsClose() {
        return (dialogCreateMark == null || !dialogCreateMark.isShowing()) &&
                (dialogUnicMarkInfo == null || !dialogUnicMarkInfo.isShowing()) &&
                (dialogDeleteCommonMark == null || !dialogDeleteCommonMark.isShowing()) &&
                (dialogDeleteCommonMarkPolyline == null || !dialogDeleteCommonMarkPolyline.isShowing()) &&
                (dialogMarksList == null || !dialogMarksList.isShowing()) &&
                (dialogTrackInfo == null || !dialogTrackInfo.isShowing()) &&
                (dialogEnterTrackName == null || !dialogEnterTrackName.isShowing()) &&
                (dialogTrackDismiss == null || !dialogTrackDismiss.isShowing()) &&
                (dialogTracksList == null || !dialogTracksList.isShowing()) && !popupOpen;
    }

    /**
     * Lets the user cycle width and colour for three kinds of line: row 1 common-mark lines
     * (values [0] and [1]), row 2 tracks ([2] and [3]), row 3 circles and rulers ([4] and [5]).
     * Closing the dialog redraws the map with the new values.
     */
    private void dialogLineThikness(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.map_dialog_line_width);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout relativeLayout = dialog.findViewById(R.id.relativeLayout);
        TextView textViewColor1 = dialog.findViewById(R.id.tvColor1);
        TextView textViewWidth1 = dialog.findViewById(R.id.tvWidth1);
        TextView textViewColor2 = dialog.findViewById(R.id.tvColor2);
        TextView textViewWidth2 = dialog.findViewById(R.id.tvWidth2);
        TextView textViewColor3 = dialog.findViewById(R.id.tvColor3);
        TextView textViewWidth3 = dialog.findViewById(R.id.tvWidth3);
        TextView[] textViews = {textViewColor1, textViewWidth1, textViewColor2, textViewWidth2, textViewColor3, textViewWidth3};
        TextView textViewDescription1 = dialog.findViewById(R.id.tvDesc1);
        TextView textViewDescription2 = dialog.findViewById(R.id.tvDesc2);
        TextView textViewDescription3 = dialog.findViewById(R.id.tvDesc3);
        TextView[] textViewsDesc = {textViewDescription1, textViewDescription2, textViewDescription3};
        Button bColorLeft1 = dialog.findViewById(R.id.bColorLeft1);
        Button bColorRight1 = dialog.findViewById(R.id.bColorRight1);
        Button bColorLeft2 = dialog.findViewById(R.id.bColorLeft2);
        Button bColorRight2 = dialog.findViewById(R.id.bColorRight2);
        Button bColorLeft3 = dialog.findViewById(R.id.bColorLeft3);
        Button bColorRight3 = dialog.findViewById(R.id.bColorRight3);
        Button bWidthLeft1 = dialog.findViewById(R.id.bWidthLeft1);
        Button bWidthRight1 = dialog.findViewById(R.id.bWidthRight1);
        Button bWidthLeft2 = dialog.findViewById(R.id.bWidthLeft2);
        Button bWidthRight2 = dialog.findViewById(R.id.bWidthRight2);
        Button bWidthLeft3 = dialog.findViewById(R.id.bWidthLeft3);
        Button bWidthRight3 = dialog.findViewById(R.id.bWidthRight3);
        Button[] buttons = {bColorLeft1, bColorRight1, bColorLeft2, bColorRight2, bColorLeft3, bColorRight3, bWidthLeft1, bWidthRight1, bWidthLeft2, bWidthRight2, bWidthLeft3, bWidthRight3};
        TextView tv = dialog.findViewById(R.id.tV);
        TextView b_ok = dialog.findViewById(R.id.b_ok);
        TextView b_reset = dialog.findViewById(R.id.b_reset);
        TextView[] buttons2 = {b_ok, b_reset};
        // SCREEN SIZE
        size.setWidth(relativeLayout, 340);
        size.setHeightAndTextSize(tv, 35, 16);
        size.setPadding(tv, 3, 0, 3, 0);
        // Each row has its colour view at index 2i and its width view at 2i+1 of textViews.
        for (int i = 0; i < 3; i++) {
            size.setSizeAndTextSize(textViews[i * 2], 35, 155, 14);
            size.setMarginLeft(textViews[i * 2], 10);
            size.setSizeAndTextSize(textViews[i * 2 + 1], 35, 155, 14);
            size.setMarginRight(textViews[i * 2 + 1], 10);
            size.setTextSize(textViewsDesc[i], 12);
        }
        for (int i = 0; i < 12; i++)
            size.setSize(buttons[i], 35, 60);
        for (int i = 0; i < 2; i++)
            size.setSizeAndTextSize(buttons2[i], 35, 170, 14);

        // Shows the current widths as numbers and the colours as rounded swatches.
        textViewWidth1.setText(String.valueOf(colorAndThiknessDrawing[0]));
        textViewWidth2.setText(String.valueOf(colorAndThiknessDrawing[2]));
        textViewWidth3.setText(String.valueOf(colorAndThiknessDrawing[4]));
        textViewColor1.setBackground(colorChoose(lineColors[colorAndThiknessDrawing[1]]));
        textViewColor2.setBackground(colorChoose(lineColors[colorAndThiknessDrawing[3]]));
        textViewColor3.setBackground(colorChoose(lineColors[colorAndThiknessDrawing[5]]));

        // drawAllOnMap clears the map, which also removes the rulers, so in ruler mode they are
        // drawn again from their kept positions.
        dialog.setOnDismissListener(dialog1 -> {
            // FORTRACK
            drawMarksAndTraks.drawAllOnMap();
            // FORRULER
            if (measuringCircles == 2)
                drawMarksAndTraks.drawOnlyRulers();
        });

        View.OnClickListener buttonListener = v -> {
            // VIBRATE
            utils.vibrate();
            if (v.getId() == R.id.b_ok)
                dialog.dismiss();
            else if (v.getId() == R.id.b_reset) {
                // Reset restores widths 4, 5 and 2 and colour indexes 0, 1 and 5.
                colorAndThiknessDrawing[0] = 4;
                colorAndThiknessDrawing[1] = 0;
                colorAndThiknessDrawing[2] = 5;
                colorAndThiknessDrawing[3] = 1;
                colorAndThiknessDrawing[4] = 2;
                colorAndThiknessDrawing[5] = 5;
            } else if (v.getId() == R.id.bColorLeft1) {
                // Colour indexes wrap around: stepping below 0 goes to 8, stepping above 8 goes to
                // 0.
                if (colorAndThiknessDrawing[1] > 0)
                    colorAndThiknessDrawing[1]--;
                else
                    colorAndThiknessDrawing[1] = 8;
            } else if (v.getId() == R.id.bColorRight1) {
                if (colorAndThiknessDrawing[1] < 8)
                    colorAndThiknessDrawing[1]++;
                else
                    colorAndThiknessDrawing[1] = 0;
            } else if (v.getId() == R.id.bWidthLeft1) {
                // Widths wrap within 1 to 9, so a stored width never becomes 0 from this dialog.
                if (colorAndThiknessDrawing[0] > 1)
                    colorAndThiknessDrawing[0]--;
                else
                    colorAndThiknessDrawing[0] = 9;
            } else if (v.getId() == R.id.bWidthRight1) {
                if (colorAndThiknessDrawing[0] < 9)
                    colorAndThiknessDrawing[0]++;
                else
                    colorAndThiknessDrawing[0] = 1;
            } else if (v.getId() == R.id.bColorLeft2) {
                if (colorAndThiknessDrawing[3] > 0)
                    colorAndThiknessDrawing[3]--;
                else
                    colorAndThiknessDrawing[3] = 8;
            } else if (v.getId() == R.id.bColorRight2) {
                if (colorAndThiknessDrawing[3] < 8)
                    colorAndThiknessDrawing[3]++;
                else
                    colorAndThiknessDrawing[3] = 0;
            } else if (v.getId() == R.id.bWidthLeft2) {
                if (colorAndThiknessDrawing[2] > 1)
                    colorAndThiknessDrawing[2]--;
                else
                    colorAndThiknessDrawing[2] = 9;
            } else if (v.getId() == R.id.bWidthRight2) {
                if (colorAndThiknessDrawing[2] < 9)
                    colorAndThiknessDrawing[2]++;
                else
                    colorAndThiknessDrawing[2] = 1;
            } else if (v.getId() == R.id.bColorLeft3) {
                if (colorAndThiknessDrawing[5] > 0)
                    colorAndThiknessDrawing[5]--;
                else
                    colorAndThiknessDrawing[5] = 8;
            } else if (v.getId() == R.id.bColorRight3) {
                if (colorAndThiknessDrawing[5] < 8)
                    colorAndThiknessDrawing[5]++;
                else
                    colorAndThiknessDrawing[5] = 0;
            } else if (v.getId() == R.id.bWidthLeft3) {
                if (colorAndThiknessDrawing[4] > 1)
                    colorAndThiknessDrawing[4]--;
                else
                    colorAndThiknessDrawing[4] = 9;
            } else if (v.getId() == R.id.bWidthRight3) {
                if (colorAndThiknessDrawing[4] < 9)
                    colorAndThiknessDrawing[4]++;
                else
                    colorAndThiknessDrawing[4] = 1;
            }
            textViewWidth1.setText(String.valueOf(colorAndThiknessDrawing[0]));
            textViewWidth2.setText(String.valueOf(colorAndThiknessDrawing[2]));
            textViewWidth3.setText(String.valueOf(colorAndThiknessDrawing[4]));
            textViewColor1.setBackground(colorChoose(lineColors[colorAndThiknessDrawing[1]]));
            textViewColor2.setBackground(colorChoose(lineColors[colorAndThiknessDrawing[3]]));
            textViewColor3.setBackground(colorChoose(lineColors[colorAndThiknessDrawing[5]]));

            // Saves all six values as 'w::c::w::c::w::c' after every click, so closing the dialog
            // by back still keeps the changes.
            storageManager.save(StorageManager.Keys.map_settings1, colorAndThiknessDrawing[0] + "::" + colorAndThiknessDrawing[1] + "::" + colorAndThiknessDrawing[2] + "::" + colorAndThiknessDrawing[3] + "::" + colorAndThiknessDrawing[4] + "::" + colorAndThiknessDrawing[5]);
        };

        // SET ONCLICKS ON BUTTONS
        for (int i = 0; i < 12; i++)
            buttons[i].setOnClickListener(buttonListener);
        dialog.findViewById(R.id.b_ok).setOnClickListener(buttonListener);
        dialog.findViewById(R.id.b_reset).setOnClickListener(buttonListener);

        dialog.show();
    }

    
    /**
     * Rounded swatch in the given colour with a thin grey border, used to preview a line colour.
     */
    private Drawable colorChoose(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(size.scale(15));
        gradientDrawable.setStroke(size.scale(1), getResources().getColor(R.color.grayButtonStrokeOnWhite, getTheme()));
        return gradientDrawable;
    }

    /**
     * Resets the position to 0,0 ('unknown') and registers both listeners with zero minimum time
     * and distance, so every provider update is delivered. It returns quietly without a location
     * permission, and an exception from registration is logged.
     */
    private void startGpsRequest() {
        latitudeGps = 0;
        longitudeGps = 0;
        try {
            // req gps
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listenerGPS);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listenerNetwork);
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
        }
    }

    /**
     * Explains that GPS is off; opening settings sets state 2 so onResume restarts updates if GPS
     * is now on, while refusing leaves the map without a position.
     */
    private void showGPSDisabledAlertToUser() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MapActivity.this);
        alertDialogBuilder.setMessage(getString(R.string.mainGpsQuestion)).setCancelable(false).setPositiveButton(getString(R.string.mainOpenGpsSettings), (dialog, id) -> {
            enadbleGpsResumeParameter = 2;
            Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            try {
                startActivity(callGPSSettingIntent);
            } catch (ActivityNotFoundException e) {
                customToast.toast(getString(R.string.error));
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.doNotTurnOn), (dialog, id) -> {
            // SHOW TOAST
            customToast.toast(getString(R.string.mapGpsOff));
            textViewToolBar.setText(getString(R.string.activityMap));
            dialog.cancel();
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Great-circle distance in kilometres by the haversine formula with an earth radius of 6371
     * km. For one degree of latitude, dLat = 0.017453 rad, a = sin²(0.0087266) ≈ 7.6e-5, c ≈
     * 0.017453 and the result is about 111.2 km.
     */
    private double calculateDistanceBetweenTwoPoints(double lat1, double lng1, double lat2, double lng2) {
        int r = 6371; // km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return (r * c);
    }

    /**
     * Request codes 1 to 3 are exports and 4 to 6 imports, as started from
     * ExportImportData.dialog; a cancelled picker or a result without data does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // SAVE TXT
                    exportImportData.saveMapDataTxt(data.getData());
                    break;
                case 2:
                    // SAVE KML
                    exportImportData.saveMapDataKml(data.getData());
                    break;
                case 3:
                    // SAVE GPX
                    exportImportData.saveMapDataGpx(data.getData());
                    break;
                case 4:
                    // LOAD TXT
                    exportImportData.loadMapDataTxt(data.getData());
                    break;
                case 5:
                    // LOAD KML
                    exportImportData.loadMapDataKml(data.getData());
                    break;
                case 6:
                    // LOAD GPX
                    exportImportData.loadMapDataGpx(data.getData());
                    break;
            }
        }
    }

    /**
     * Toolbar back button; follows the same rule as the system back handler.
     */
    public void onClickBack(View v) {
        // VIBRATE
        utils.vibrate();
        if (!trackRecord) {
            // QUIT ACTIVITY
            finish();
            overridePendingTransition(R.anim.animation1, R.anim.animation2);
        } else
            tracks.dialogInterraptTrackRecord();
    }

    // Settings popup: map type, night mode, measuring mode, line style, marks list, export and import.
    public void onClickImage1(View v) {
        // While the popup is open another tap on the icon is ignored, and popupOpen also keeps
        // marker taps from opening dialogs.
        if (!popupOpen) {
            utils.vibrate();
            PopupMenu popup = new PopupMenu(this, v);
            popup.inflate(R.menu.popup_menu_map_settings);
            Menu menu = popup.getMenu();
            int[] popupIds = new int[]{R.id.item0, R.id.item1, R.id.item2, R.id.item3};
            int[] measuringIds = new int[]{R.id.itemMeasuring0, R.id.itemMeasuring1, R.id.itemMeasuring2};
            // mapType is 1-based, hence the minus one; measuringCircles 0 to 2 indexes its items
            // directly.
            menu.findItem(popupIds[mapType - 1]).setChecked(true);
            menu.findItem(measuringIds[measuringCircles]).setChecked(true);
            menu.findItem(R.id.itemNight).setChecked(nightMode == 1);
            popupMenuHelper.changeItemHeadlineColor(menu, 0);

            // After any item, map type, night mode and measuring mode are saved and reapplied,
            // even when the item changed none of them.
            popup.setOnMenuItemClickListener(item -> {
                utils.vibrate();
                int id = item.getItemId();
                if (id == R.id.itemNight) {
                    nightMode = nightMode == 1 ? 0 : 1;
                } else if (id == R.id.itemLines) {
                    dialogLineThikness(this);
                } else if (id == R.id.itemMarks) {
                    marks.getMarkListData();
                    marks.dialogMarkList();
                } else if (id == R.id.itemExport || id == R.id.itemImport) {
                    exportImportData.dialog(id == R.id.itemExport);
                }
                // The four map type items set mapType to 1 to 4.
                for (int i = 0; i < 4; i++) if (id == popupIds[i]) mapType = i + 1;
                for (int i = 0; i < 3; i++) {
                    if (id == measuringIds[i] && measuringCircles != i) {
                        // Circles and rulers go with everything else and are drawn anew for the mode.
                        measuringCircles = i;
                        measuringRulerMarks.clear();
                        measuringRulerPolylines.clear();
                        // Reattaching the camera listener lets circle mode update again after
                        // onCameraMove removed the listener in another mode.
                        mMap.setOnCameraMoveListener(this);
                        drawMarksAndTraks.drawAllOnMap();
                    }
                }
                storageManager.save(StorageManager.Keys.maptype, mapType);
                storageManager.save(StorageManager.Keys.nightMode, nightMode);
                storageManager.save(StorageManager.Keys.measuringCircles, measuringCircles);
                changeMapTypeAndNightMode();
                return false;
            });
            // Resets popupOpen however the popup closes.
            popup.setOnDismissListener(menu1 -> popupOpen = false);
            popupOpen = true;
            popup.show();
        }
    }

    // Centres the map on the GPS position and follows it again, like the map's my-location button.
    public void onClickImage2(View v) {
        utils.vibrate();
        cameraFolow = true;
        // The zoom is kept when it is already at least 16.5, otherwise raised to 16.5.
        float zoom = Math.max(mMap.getCameraPosition().zoom, 16.5f);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeGps, longitudeGps), zoom));
    }

    /**
     * Loads the track records before opening the list so the adapter shows current storage.
     */
    public void onClickImage3(View v) {
        utils.vibrate();
        tracks.getTrackListData();
        tracks.dialogTrackList();
    }

    // Starts recording a track, or stops it and asks for its name; the track is saved when the
    // keyboard of that dialog closes.
    public void onClickTrack(View v) {
        utils.vibrate();
        Date now = Calendar.getInstance().getTime();
        if (!trackRecord) {
            // Date and start time are stamped now and later stored as plain text in the track
            // header.
            trackDate = new SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(now);
            trackStartTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now);
            trackWay = 0;
            trackRecord = true;
            button_track.setBackgroundResource(R.drawable.a_button_pressed);
        } else {
            trackFinishTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now);
            trackRecord = false;
            button_track.setBackgroundResource(R.drawable.a_black10_stroke);
            // The track is saved in the keyboard-close handler in onCreate, or through the name
            // dialog's dismiss listener if the keyboard never opened.
            trackKeyboardOpen = true;
            tracks.dialogChooseTrackName();
        }
    }

    // Turns the camera with the direction of travel (camera_lock off) or keeps it north up.
    public void onClickCamera(View v) {
        utils.vibrate();
        camera_lock = !camera_lock;
        button_camera.setBackgroundResource(camera_lock ? R.drawable.a_black10_stroke : R.drawable.a_button_pressed);
    }

    /**
     * Reads the saved map options into fields. b1 equal to 1 shows the status bar; any other value
     * switches to fullscreen.
     */
    private void setSavedParameters(){
        mapType = storageManager.loadInt(StorageManager.Keys.maptype);
        measuringCircles = storageManager.loadInt(StorageManager.Keys.measuringCircles);
        trackDirectionDrawRate = storageManager.loadInt(StorageManager.Keys.arrowHeadOnTrack);
        nightMode = storageManager.loadInt(StorageManager.Keys.nightMode); //тёмная тема

        //проверка для включения полноэкранного режима
        if (storageManager.loadInt(StorageManager.Keys.b1) == 1) {
            // убираем полноэкранный режим
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // включаем полноэкранный режим
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        // map_settings1 is 'w::c::w::c::w::c'; the array gets as many entries as the stored string
        // has parts, and the drawing code reads indexes 0 to 5.
        String [] parameters = storageManager.load(StorageManager.Keys.map_settings1).split("::");
        colorAndThiknessDrawing = new int[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            colorAndThiknessDrawing[i] = converter.stringToInteger(parameters[i]);
        }
    }

    //функция меняет разный тип и цвет карты в зависимости от параметров
    private void changeMapTypeAndNightMode(){
        // Night mode always uses the normal map type with the dark style from raw resources and
        // dims the toolbar icons to 0.65 alpha; otherwise the saved type is applied, the style
        // cleared and full alpha restored.
        if (nightMode == 1) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    this, R.raw.map_style_dark)); // загрузка стиля из файла
            toolbar.findViewById(R.id.relativeLayout_actionbar).setBackgroundColor(getResources().
                    getColor(R.color.black, getTheme()));
            toolbar.findViewById(R.id.imageViewBack).setAlpha(0.65f);
            toolbar.findViewById(R.id.imageView1).setAlpha(0.65f);
            toolbar.findViewById(R.id.imageView2).setAlpha(0.65f);
            toolbar.findViewById(R.id.imageView3).setAlpha(0.65f);
            toolbar.findViewById(R.id.textView).setAlpha(0.65f);

        } else {
            mMap.setMapType(mapType);
            mMap.setMapStyle(null); // отключение стиля
            toolbar.findViewById(R.id.relativeLayout_actionbar).setBackgroundColor(getResources().
                    getColor(R.color.darkblue, getTheme()));
            toolbar.findViewById(R.id.imageViewBack).setAlpha(1);
            toolbar.findViewById(R.id.imageView1).setAlpha(1);
            toolbar.findViewById(R.id.imageView2).setAlpha(1);
            toolbar.findViewById(R.id.imageView3).setAlpha(1);
            toolbar.findViewById(R.id.textView).setAlpha(1);
        }
    }

    //Устанавливаем язык и начертание текста
    private void setTextStyleAndLanguage(){
        //устанавливаем перевод на нужный язык
        new ChangeLocale(this).change();

        // b7 equal to 1 selects the normal text style; any other value selects italic.
        if (storageManager.loadInt(StorageManager.Keys.b7) == 1) {
            setTheme(R.style.NormalText);
        } else {
            setTheme(R.style.ItalicText);
        }
    }

    /**
     * Dialogs and list adapter for stored tracks. Track records are ';%;'-separated, each a
     * ',%,'-separated list: visibility flag, name, date, time span, way, then latitude and
     * longitude pairs.
     */
    private class Tracks{
        /**
         * Index in trackRecords of the track shown in the info dialog.
         */
        int trackPos;
        final Activity activity;
        
        Tracks(Activity activity) {
            this.activity = activity;
        }

        // ВЫГРУЖАЕТ ДАННЫЕ ПО ТРЕКАМ ДЛЯ СПИСКА ТРЕКОВ, ЭТИ ДАННЫЕ ИДУТ В listview, dialogTracksList
        // connect the info about tracks to list view
        void getTrackListData(){ // install list track in listviews
            // The stored string begins with ';%;', so dropping its first three characters and
            // splitting gives one record per track; an empty string or a lone separator gives
            // none. For example ';%;1,%,A,...;%;0,%,B,...' yields two records.
            if(!storageManager.load(StorageManager.Keys.track).isEmpty() && !storageManager.load(StorageManager.Keys.track).equals(";%;")){
                trackRecords = storageManager.load(StorageManager.Keys.track).substring(3).split(";%;"); //иногда такая строчка получается пустой ";%;". проверяем на это
            } else {
                trackRecords = new String[]{};
            }
            // A new adapter is built every time, over the fresh records.
            adapter_track = new CustomListTrack(activity, trackRecords);
        }

        // диалог со списком треков
        void dialogTrackList(){
            // Shows the track list with the adapter from getTrackListData, which must run first;
            // the empty-list text is filled only when there are no records.
            dialogTracksList = new Dialog(activity);
            dialogTracksList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTracksList.setCancelable(true);
            dialogTracksList.setContentView(R.layout.common_dialog_listview_ok);

            if (dialogTracksList.getWindow() != null) {
                dialogTracksList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// прозрачный задний фон
            }

            listViewTracks=dialogTracksList.findViewById(R.id.listView);
            listViewTracks.setAdapter(adapter_track);


            RelativeLayout relativeLayout = dialogTracksList.findViewById(R.id.relativeLayout);
            TextView b_ok=dialogTracksList.findViewById(R.id.b_ok);
            TextView textView_no_content= dialogTracksList.findViewById(R.id.textView_no_content);

            size.setTextSize(textView_no_content,15);
            if (trackRecords.length==0){
                textView_no_content.setText(getString(R.string.mapNoTrack));
            } else {
                textView_no_content.setText(getString(R.string.nope));
            }

            size.setSize(relativeLayout, 580, 340);
            size.setSizeAndTextSize(b_ok, 25, 120, 14);
            dialogTracksList.findViewById(R.id.b_ok).setOnClickListener(v -> {
                        utils.vibrate();
                        dialogTracksList.dismiss();
                    }
            );

            dialogTracksList.show();
        }

        /**
         * Info dialog for the track whose start or end marker was tapped, with delete, export
         * selection and a visibility toggle.
         */
        void dialogTrackInfo(){
            dialogTrackInfo = new Dialog(activity);
            dialogTrackInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTrackInfo.setCancelable(true);
            dialogTrackInfo.setContentView(R.layout.map_dialog_track_info);

            if (dialogTrackInfo.getWindow() != null) {
                dialogTrackInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// прозрачный задний фон
            }

            RelativeLayout relativeLayout = dialogTrackInfo.findViewById(R.id.relativeLayout);
            TextView [] textViews = {
                    dialogTrackInfo.findViewById(R.id.textView),

                    dialogTrackInfo.findViewById(R.id.tV1),
                    dialogTrackInfo.findViewById(R.id.tV2),
                    dialogTrackInfo.findViewById(R.id.tV3),
                    dialogTrackInfo.findViewById(R.id.tV4)};
            ImageView [] imageViews = {
                    dialogTrackInfo.findViewById(R.id.i1),
                    dialogTrackInfo.findViewById(R.id.i2),
                    dialogTrackInfo.findViewById(R.id.i3),
                    dialogTrackInfo.findViewById(R.id.i4)};
            TextView b_close =  dialogTrackInfo.findViewById(R.id.b_close);
            TextView b_delete = dialogTrackInfo.findViewById(R.id.b_delete);
            TextView buttonAttach = dialogTrackInfo.findViewById(R.id.buttonAttach);
            TextView buttonVisibility = dialogTrackInfo.findViewById(R.id.buttonVisibility);

            size.setWidth(relativeLayout,340);
            size.setHeightAndTextSize(textViews[0], 35, 16);
            for (int i = 1; i < 5; i++) {
                size.setTextSize(textViews[i],15);
                textViews[i].setMinHeight(size.scale(50));
                iconRemake.iconResizeList(imageViews[i-1]);
                size.setPadding(textViews[i], 0, 5, 10, 5);
            }
            size.setSizeAndTextSize (b_delete, 35, 170, 14);
            size.setSizeAndTextSize (b_close, 35, 170, 14);
            size.setSizeAndTextSize(buttonAttach,25,100,12);
            size.setMargin(buttonAttach,0,10,10,0);
            size.setSizeAndTextSize(buttonVisibility,25,100,12);
            size.setMargin(buttonVisibility,0,10,10,0);

            // The tapped marker can be either the start or the end point of a track. Both marker
            // lists share the same order as trackRecords, so the index found in either list
            // identifies the track.
            trackPos = tracksStartPointArrayList.indexOf(marker_dialog_transfer);

            // If the marker is in neither list, trackPos stays -1, and indexing trackRecords and
            // traksAttach with it throws.
            if (trackPos==-1){
                trackPos = tracksEndPointArrayList.indexOf(marker_dialog_transfer);
            }

            // Fills the title and the four rows from the record; textViews[1] to [4] go in as a
            // four-element copy.
            setTrackDataIntoView(trackPos, textViews[0], Arrays.copyOfRange(textViews,1,5), buttonAttach, buttonVisibility);


            View.OnClickListener onClickListener = view -> {
                utils.vibrate();

                switch (view.getId()) {
                    case R.id.b_delete:
                        // Opens the delete confirmation only if it is not already showing.
                        if (dialogDeleteTrackFromList==null || !dialogDeleteTrackFromList.isShowing()){
                            utils.vibrate();
                            positionForDeleteTrack = trackPos;
                            dialogDeleteTrack();
                        }
                        break;
                    case R.id.b_close:
                        dialogTrackInfo.dismiss();
                        break;

                    case R.id.buttonAttach:
                        // Selecting appends the record to tracksAttachText; unselecting removes it
                        // when it is present.
                        if (!traksAttach[trackPos]){
                            utils.vibrate();
                            traksAttach[trackPos]=true;
                            buttonAttach.setText(getString(R.string.mapAttackFalse));
                            buttonAttach.setBackgroundResource(R.drawable.a_button_pressed);
                            tracksAttachText += ";%;"+trackRecords[trackPos];
                            customToast.toastVariableDuration(getString(R.string.mapTrackAttachOk),500);

                        } else {
                            utils.vibrate();
                            traksAttach[trackPos]=false;
                            buttonAttach.setText(getString(R.string.mapAttackTrue));
                            buttonAttach.setBackgroundResource(R.drawable.a_black10_stroke);

                            String [] strings = tracksAttachText.split(";%;");
                            for (int i = 1; i < strings.length; i++) {
                                if (trackRecords[trackPos].equals(strings[i])){
                                    // replace removes every occurrence of the record text, not
                                    // just the first.
                                    tracksAttachText = tracksAttachText.replace(";%;" + trackRecords[trackPos],"");
                                    break;
                                }
                            }
                            customToast.toastVariableDuration(getString(R.string.mapTrackAttachOff),500);
                        }
                        break;
                    case R.id.buttonVisibility:
                        utils.vibrate();

                        // Splitting the stored string leaves an empty element before the first
                        // separator, so track trackPos sits at trackPos + 1.
                        String [] arrayTrack = storageManager.load(StorageManager.Keys.track).split(";%;");
                        // The first character of a record is its visibility flag; it is flipped
                        // and the rest of the record kept.
                        if (converter.stringToInteger(arrayTrack[trackPos + 1].trim().substring(0,1)) == 1){
                            arrayTrack[trackPos + 1] = "0" + arrayTrack[trackPos + 1].substring(1);
                            buttonVisibility.setText(getString(R.string.mapVisibilityFalse));
                            buttonVisibility.setBackgroundResource(R.drawable.a_button_pressed);
                        } else {
                            arrayTrack[trackPos + 1] = "1" + arrayTrack[trackPos + 1].substring(1);
                            buttonVisibility.setText(getString(R.string.mapVisibilityTrue));
                            buttonVisibility.setBackgroundResource(R.drawable.a_black10_stroke);
                        }

                        // Joins the parts back with ';%;', which restores the stored layout
                        // including the leading separator.
                        StringBuilder visibilityTrack = new StringBuilder(arrayTrack[0]);

                        for (int i = 1; i < arrayTrack.length; i++) {
                            visibilityTrack.append(";%;");
                            visibilityTrack.append(arrayTrack[i]);
                        }

                        // Keeps the in-memory record equal to storage so later selection and
                        // display match it.
                        trackRecords[trackPos] = arrayTrack[trackPos + 1];
                        storageManager.save(StorageManager.Keys.track, visibilityTrack.toString());

                        // The redraw puts a hidden track in as null entries, so index alignment
                        // with trackRecords is kept.
                        drawMarksAndTraks.drawAllOnMap();

                        break;
                }
            };

            b_delete.setOnClickListener(onClickListener);
            b_close.setOnClickListener(onClickListener);
            buttonAttach.setOnClickListener(onClickListener);
            buttonVisibility.setOnClickListener(onClickListener);

            dialogTrackInfo.show();
        }

        // Writes the data of the track into the track info dialog
        void setTrackDataIntoView(int trackPos, TextView textView, TextView [] textViews, TextView buttonAttach, TextView buttonVisibility){
            // Writes one track record into the given views; shared by the info dialog and the list
            // rows. Fields are [0] visibility, [1] name, [2] 'Date: …', [3] 'Time: start - end',
            // [4] 'Way: km', then latitude and longitude pairs. Each labelled field is reformatted
            // when it parses and shown as stored text when it does not, as with imported tracks
            // whose values are 'unknown'.
            String [] arrayTrack = trackRecords[trackPos].split(",%,");


            textView.setText(arrayTrack[1]);

            try {
                // Splitting on ': ' separates the label from the value.
                String [] trackDate = arrayTrack[2].split(": ");

                String date = trackDate[1].trim();
                TextRemake textRemake = new TextRemake(activity);
                textViews[0].setText(textRemake.sizeColorWhite(getString(R.string.date), timeHelper.dateToDate(date)));
            } catch (Exception ex){
                textViews[0].setText(arrayTrack[2]);
            }

            try {
                String [] trackTime = arrayTrack[3].split(": ");
                String time = trackTime[1];
                // Start and end times are split on the hyphen and trimmed, then each is
                // reformatted.
                String [] timeTime = time.split("-");
                TextRemake textRemake = new TextRemake(activity);
                textViews[1].setText(textRemake.sizeColorWhite(getString(R.string.time), timeHelper.time24SecToTimeFullFormatSec(timeTime[0].trim())
                        + " - " + timeHelper.time24SecToTimeFullFormatSec(timeTime[1].trim())));
            } catch (Exception ex){
                textViews[1].setText(arrayTrack[3]);
            }

            try {
                // 'Way: 12.34' splits on the space into the label and '12.34', which is read as
                // kilometres.
                String [] stringWay = arrayTrack[4].split(" ");
                String way = units.getFormatDistance(converter.stringToDouble(stringWay[1]));
                TextRemake textRemake = new TextRemake(activity);
                textViews[2].setText(textRemake.sizeColorWhite(getString(R.string.way), way));
            } catch (Exception ex){
                textViews[2].setText(arrayTrack[4]);
            }

            // Distance from the current position to the track's first point, shown only with a fix
            // and when the record has more than seven fields.
            if (latitudeGps !=0 && longitudeGps !=0 && arrayTrack.length>7){

                String routeToTrack = units.getFormatDistance(calculateDistanceBetweenTwoPoints(latitudeGps
                        ,longitudeGps,converter.stringToDouble(arrayTrack[5]), converter.stringToDouble(arrayTrack[6])));
                TextRemake textRemake = new TextRemake(activity);
                textViews[3].setText(textRemake.sizeColorWhite(getString(R.string.mapRouteToTrack), routeToTrack));
            } else {
                TextRemake textRemake = new TextRemake(activity);
                textViews[3].setText(textRemake.sizeColorWhite(getString(R.string.mapRouteToTrack), getString(R.string.unknown)));
            }

            // Flag 1 shows the 'visible' text on the plain background; 0 shows the other text on
            // the pressed background.
            if (converter.stringToInteger(arrayTrack[0])==1) {
                buttonVisibility.setText(getString(R.string.mapVisibilityTrue));
                buttonVisibility.setBackgroundResource(R.drawable.a_black10_stroke);
            } else {
                buttonVisibility.setText(getString(R.string.mapVisibilityFalse));
                buttonVisibility.setBackgroundResource(R.drawable.a_button_pressed);
            }

            if (traksAttach[trackPos]){
                buttonAttach.setText(getString(R.string.mapAttackFalse));
                buttonAttach.setBackgroundResource(R.drawable.a_button_pressed);
            } else {
                buttonAttach.setText(getString(R.string.mapAttackTrue));
                buttonAttach.setBackgroundResource(R.drawable.a_black10_stroke);
            }
        }

        /**
         * List adapter over trackRecords using the view holder pattern.
         */
        class CustomListTrack extends ArrayAdapter<String> {

            private final Activity context;

            private CustomListTrack(Activity context, String[] trackRecords)
            {
                super(context, R.layout.map_item_track_info , trackRecords);
                this.context = context;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                ViewHolder holder;
                // Views are built and sized once per new row; the holder kept in the view's tag
                // gives them back when the row is reused.
                if (view == null)
                {
                    holder = new ViewHolder();
                    view = View.inflate(context, R.layout.map_item_track_info, null);
                    TextView t1 = view.findViewById(R.id.t1);
                    TextView t2 = view.findViewById(R.id.t2);
                    TextView t3 = view.findViewById(R.id.t3);
                    TextView t4 = view.findViewById(R.id.t4);
                    holder.tV = new TextView[]{t1, t2, t3, t4};
                    holder.iV = new ImageView[]{view.findViewById(R.id.i1),
                            view.findViewById(R.id.i2),
                            view.findViewById(R.id.i3),
                            view.findViewById(R.id.i4)};
                    holder.buttonVisibility = view.findViewById(R.id.buttonVisibility);
                    holder.buttonSearch = view.findViewById(R.id.buttonSearch);
                    holder.buttonAttach = view.findViewById(R.id.buttonAttach);

                    holder.t0 = view.findViewById(R.id.t0);

                    holder.frameLayout = view.findViewById(R.id.frameLayout);
                    holder.relativeLayout = view.findViewById(R.id.relativeLayout);

                    size.setPadding(holder.frameLayout, 10, 10, 10, 0);
                    size.setSizeAndTextSize(holder.t0, 25, 170, 15);

                    for (int i = 0; i < 4; i++) {
                        size.setTextSize(holder.tV[i], 15);
                        holder.tV[i].setMinHeight(size.scale(50));
                        size.setPadding(holder.tV[i], 0, 5, 10, 5);
                        iconRemake.iconResizeList(holder.iV[i]);
                    }
                    size.setSizeAndTextSize(holder.buttonVisibility, 25, 100, 12);
                    size.setMargin(holder.buttonVisibility, 0, 10, 10, 0);
                    size.setSizeAndTextSize(holder.buttonSearch, 25, 100, 12);
                    size.setMargin(holder.buttonSearch, 0, 10, 10, 0);
                    size.setSizeAndTextSize(holder.buttonAttach, 25, 100, 12);
                    size.setMargin(holder.buttonAttach, 0, 10, 10, 0);
                    view.setTag(holder);
                }
                else{
                    holder = (ViewHolder) view.getTag();
                }

                // Data and click handlers are set on every call, since a reused row can show a
                // different position.
                setTrackDataIntoView(position, holder.t0, holder.tV, holder.buttonAttach, holder.buttonVisibility);

                //: buttons
                holder.buttonVisibility.setOnClickListener(v ->
                {
                    utils.vibrate();
                    String[] split = storageManager.load(StorageManager.Keys.track).split(";%;");
                    // Same visibility flip as in the info dialog, keyed by the row position.
                    if (converter.stringToInteger(split[position + 1].trim().substring(0, 1)) == 1) {
                        split[position + 1] = "0" + split[position + 1].substring(1);
                        holder.buttonVisibility.setText(getString(R.string.mapVisibilityFalse));
                        holder.buttonVisibility.setBackgroundResource(R.drawable.a_button_pressed);

                    } else {
                        split[position + 1] = "1" + split[position + 1].substring(1);
                        holder.buttonVisibility.setText(getString(R.string.mapVisibilityTrue));
                        holder.buttonVisibility.setBackgroundResource(R.drawable.a_black10_stroke);
                    }

                    StringBuilder track = new StringBuilder(split[0]);
                    for (int k = 1; k < split.length; k++) {
                        track.append(";%;").append(split[k]);
                    }
                    trackRecords[position] = split[position + 1];
                    storageManager.save(StorageManager.Keys.track, track.toString());
                    drawMarksAndTraks.drawAllOnMap();
                });

                holder.buttonSearch.setOnClickListener(v ->
                {
                    utils.vibrate();
                    // Moves to the first point of the track at zoom at least 16.5, stops following
                    // and closes the list; a record without points shows a not-found message
                    // instead.
                    String[] split = trackRecords[position].split(",%,");
                    cameraFolow = false;
                    try {
                        float zoom = mMap.getCameraPosition().zoom;
                        if (zoom < 16.5) {
                            zoom = 16.5f;
                        }
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(converter.stringToDouble(split[5].trim()), converter.stringToDouble(split[6].trim())), zoom));
                    } catch (Exception ignored) {
                        customToast.toast(getString(R.string.mapNoFindTrack));
                    }
                    dialogTracksList.dismiss();
                });

                // A long press opens the delete confirmation and saves the scroll position for
                // when the list is rebuilt.
                holder.relativeLayout.setOnLongClickListener(v ->
                {
                    if (dialogDeleteTrackFromList == null || !dialogDeleteTrackFromList.isShowing()) {
                        utils.vibrate();
                        positionForDeleteTrack = position;
                        dialogDeleteTrack();
                        positionOnTopFromTracksList = listViewTracks.getFirstVisiblePosition();
                        yCoordFromTracksList = listViewTracks.getChildAt(0).getTop();
                    }
                    return false;
                });

                holder.buttonAttach.setOnClickListener(v ->
                {
                    // Same selection handling as the info dialog's button.
                    if (!traksAttach[position]) {
                        utils.vibrate();
                        traksAttach[position] = true;
                        holder.buttonAttach.setText(getString(R.string.mapAttackFalse));
                        holder.buttonAttach.setBackgroundResource(R.drawable.a_button_pressed);
                        tracksAttachText = tracksAttachText + ";%;" + trackRecords[position];
                        customToast.toastVariableDuration(getString(R.string.mapTrackAttachOk), 500);
                    }
                    else{
                        utils.vibrate();
                        traksAttach[position] = false;
                        holder.buttonAttach.setText(getString(R.string.mapAttackTrue));
                        holder.buttonAttach.setBackgroundResource(R.drawable.a_black10_stroke);
                        String[] split = tracksAttachText.split(";%;");
                        for (int k = 1; k < split.length; k++) {
                            if (trackRecords[position].equals(split[k])) {
                                tracksAttachText = tracksAttachText.replace(";%;" + trackRecords[position], "");
                                break;
                            }
                        }
                        customToast.toastVariableDuration(getString(R.string.mapTrackAttachOff), 500);
                    }
                });

                return view;
            }
            /**
             * Views of one row, kept in the row's tag.
             */
            private static class ViewHolder {
                private TextView[] tV;
                private ImageView[] iV;
                private TextView buttonVisibility;
                private TextView buttonSearch;
                private TextView buttonAttach;
                private TextView t0;
                private FrameLayout frameLayout;
                private RelativeLayout relativeLayout;
            }
        }

        /**
         * Confirmation for deleting the track at positionForDeleteTrack, reached from the list or
         * the info dialog.
         */
        void dialogDeleteTrack() {
            dialogDeleteTrackFromList = new Dialog(activity);
            dialogDeleteTrackFromList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogDeleteTrackFromList.setCancelable(true);
            dialogDeleteTrackFromList.setContentView(R.layout.common_dialog_yes_no);
            if (dialogDeleteTrackFromList.getWindow() != null) {
                dialogDeleteTrackFromList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            //: views
            RelativeLayout relativeLayout = dialogDeleteTrackFromList.findViewById(R.id.relativeLayout);
            TextView tV = dialogDeleteTrackFromList.findViewById(R.id.tV);
            TextView yes = dialogDeleteTrackFromList.findViewById(R.id.bYes);
            TextView no = dialogDeleteTrackFromList.findViewById(R.id.bNo);

            //: Setup views
            size.setWidth(relativeLayout, 280);
            size.setTextSize(tV, 16);
            size.setSizeAndTextSize(yes, 35, 140, 14);
            size.setSizeAndTextSize(no, 35, 140, 14);

            tV.setText(R.string.mapTrackDeleteQuestion);

            //: button click
            View.OnClickListener listener = v ->
            {
                utils.vibrate();
                switch (v.getId()) {
                    case R.id.bYes:
                        // Rebuilds storage without element positionForDeleteTrack + 1, which is
                        // that track after the empty first element.
                        String[] split = storageManager.load(StorageManager.Keys.track).split(";%;");
                        StringBuilder track = new StringBuilder(split[0]);
                        for (int k = 1; k < split.length; k++) {
                            if (k != positionForDeleteTrack + 1) {
                                track.append(";%;").append(split[k]);
                            }
                        }
                        storageManager.save(StorageManager.Keys.track, track.toString());
                        // Removes the track's polyline, end markers and arrows from the map and
                        // drops the same index from all four lists, so they stay aligned with the
                        // remaining records.
                        if (tracksArrayList.get(positionForDeleteTrack) != null) {
                            tracksArrayList.get(positionForDeleteTrack).remove();
                        }
                        tracksArrayList.remove(positionForDeleteTrack);
                        if (tracksStartPointArrayList.get(positionForDeleteTrack) != null) {
                            tracksStartPointArrayList.get(positionForDeleteTrack).remove();
                        }
                        tracksStartPointArrayList.remove(positionForDeleteTrack);
                        if (tracksEndPointArrayList.get(positionForDeleteTrack) != null) {
                            tracksEndPointArrayList.get(positionForDeleteTrack).remove();
                        }
                        tracksEndPointArrayList.remove(positionForDeleteTrack);
                        if (tracksArrowsTwoDimensionalArrayList.get(positionForDeleteTrack) != null) {
                            List<Marker> markersTwoDimensionalArrayList = tracksArrowsTwoDimensionalArrayList.get(positionForDeleteTrack);
                            for (int j = 0; j < markersTwoDimensionalArrayList.size(); j++) {
                                if (markersTwoDimensionalArrayList.get(j) != null) {
                                    markersTwoDimensionalArrayList.get(j).remove();
                                }
                            }
                        }
                        tracksArrowsTwoDimensionalArrayList.remove(positionForDeleteTrack);

                        // edit listview every time, after delete track from list
                        getTrackListData();

                        // Positions after the deleted track have shifted, so every export
                        // selection is cleared.
                        tracksAttachText = "";
                        Arrays.fill(traksAttach, false);
                        // The list is not open when deleting from the info dialog.
                        if (listViewTracks != null) {
                            listViewTracks.setAdapter(adapter_track);
                            listViewTracks.setSelectionFromTop(positionOnTopFromTracksList, yCoordFromTracksList);
                        }
                        // Shows the empty-list message when the last track is gone.
                        if (trackRecords.length == 0 && dialogTracksList != null) {
                            TextView tt = dialogTracksList.findViewById(R.id.textView_no_content);
                            size.setTextSize(tt, 15);
                            tt.setText(getString(R.string.mapNoTrack));
                        }
                        dialogDeleteTrackFromList.dismiss();
                        if (dialogTrackInfo != null) {
                            dialogTrackInfo.dismiss();
                        }
                        break;
                    case R.id.bNo:
                        dialogDeleteTrackFromList.dismiss();
                }
            };

            // Click on yes or no
            dialogDeleteTrackFromList.findViewById(R.id.bYes).setOnClickListener(listener);
            dialogDeleteTrackFromList.findViewById(R.id.bNo).setOnClickListener(listener);

            dialogDeleteTrackFromList.show();
        }

        /**
         * Opens the dialog for entering a track name and brings up the keyboard for editTextTrackName.
         */
        void dialogChooseTrackName() {
            dialogEnterTrackName = new Dialog(activity);
            dialogEnterTrackName.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogEnterTrackName.setCancelable(true);
            dialogEnterTrackName.setContentView(R.layout.map_dialog_track_name);
            // An outside touch does not close this dialog; it ends by back or when the
            // keyboard-close handler dismisses it after saving.
            dialogEnterTrackName.setCanceledOnTouchOutside(false);
            if (dialogEnterTrackName.getWindow() != null) {
                dialogEnterTrackName.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            //: views
            FrameLayout frameLayout = dialogEnterTrackName.findViewById(R.id.frameLayout);
            editTextTrackName = dialogEnterTrackName.findViewById(R.id.et1);

            //: Setup views
            size.setWidth(frameLayout, 280);
            size.setTextSize(editTextTrackName, 16);

            // On open the keyboard
            editTextTrackName.requestFocus();
            // The keyboard is shown half a second later, after the dialog window exists and the
            // field has focus.
            Handler keyboard = new Handler();
            keyboard.postDelayed(utils::showKeyboard, 500);

            dialogEnterTrackName.setOnDismissListener(dialog ->
            {
                // Hides the keyboard on close only when keyboardExpandStatus is 1. If the
                // keyboard never opened, the layout listener is run directly to save the track.
                if (keyboardExpandStatus == 1) {
                    utils.hideKeyboard(editTextTrackName);
                } else if (trackKeyboardOpen) {
                    keyboardExpandStatus = 1;
                    activity.findViewById(R.id.relativeLayout_map).getViewTreeObserver().dispatchOnGlobalLayout();
                }
            });

            dialogEnterTrackName.show();
        }

        /**
         * Asked when leaving during a recording; yes finishes the activity without saving the
         * track, and onDestroy then clears the flushed points.
         */
        void dialogInterraptTrackRecord() {
            dialogTrackDismiss = new Dialog(activity);
            dialogTrackDismiss.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTrackDismiss.setCancelable(true);
            dialogTrackDismiss.setContentView(R.layout.common_dialog_yes_no);
            if (dialogTrackDismiss.getWindow() != null) {
                dialogTrackDismiss.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            //: views
            RelativeLayout relativeLayout = dialogTrackDismiss.findViewById(R.id.relativeLayout);
            TextView tV = dialogTrackDismiss.findViewById(R.id.tV);
            TextView yes = dialogTrackDismiss.findViewById(R.id.bYes);
            TextView no = dialogTrackDismiss.findViewById(R.id.bNo);

            //: Setup views
            size.setWidth(relativeLayout, 280);
            size.setTextSize(tV, 16);
            size.setSizeAndTextSize(yes, 35, 140, 14);
            size.setSizeAndTextSize(no, 35, 140, 14);

            tV.setText(R.string.mapTrackDismiss);

            //: button click
            View.OnClickListener listener = v ->
            {
                utils.vibrate();
                switch (v.getId()) {
                    case R.id.bYes:
                        // Exit map activity
                        activity.finish();
                        overridePendingTransition(R.anim.animation1, R.anim.animation2);
                        break;
                    case R.id.bNo:
                        dialogTrackDismiss.dismiss();
                }
            };

            // Click on yes or no
            dialogTrackDismiss.findViewById(R.id.bYes).setOnClickListener(listener);
            dialogTrackDismiss.findViewById(R.id.bNo).setOnClickListener(listener);

            dialogTrackDismiss.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only after returning from location settings (state 2) is GPS checked again; updates
        // start if it is now on, otherwise the map stays without a position.
        if (enadbleGpsResumeParameter == 2){
            enadbleGpsResumeParameter = 0;
            if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                startGpsRequest();
            } else {
                customToast.toast(getString(R.string.mapGpsOff));
                textViewToolBar.setText(getString(R.string.activityMap));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides any open keyboard when the screen goes to the background.
        utils.hideKeyboard(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy(); //если не отключено локация гпс, то надо отключить
        // Stops both providers so no updates reach the finished activity.
        locationManager.removeUpdates(listenerGPS);
        locationManager.removeUpdates(listenerNetwork);

        // очищаем временные данные записываемого трека
        storageManager.save(StorageManager.Keys.temporarilyTrackWayData,"");
    }

    /**
     * Dialogs, adapter and storage edits for marks. Unique marks are ',lat,lon,icon%%id' triples
     * in markers_uni, with name, comment and date in markers_uni_info as six-field records
     * '%,%id%,%name%,%comment%,%date%,%_%,%_'; common marks are ',lat,lon' pairs in markers, with
     * line breaks listed in markers_stop.
     */
    private class Marks{

        final Activity activity;

        Marks(Activity activity) {
            this.activity = activity;
        }

        /**
         * Rebuilds markRecords as "lat,lon,icon" strings from storage and creates a new list
         * adapter over them.
         */
        void getMarkListData() { // чтобы отсортировать данные в удобный для чтяения массив
            if (storageManager.load(StorageManager.Keys.markers_uni).isEmpty() || storageManager.load(StorageManager.Keys.markers_uni).equals(" ")) {
                markRecords = new String[0];
            } else {
                // Dropping the leading comma and splitting gives three elements per mark; for
                // example ',55.1,37.2,3%%0,55.3,37.4,1' yields '55.1,37.2,3%%0' and '55.3,37.4,1'.
                String[] list = storageManager.load(StorageManager.Keys.markers_uni).substring(1).split(",");
                markRecords = new String[list.length / 3];
                for (int i = 0; i < list.length; i += 3) {
                    markRecords[(i / 3)] = list[i] + "," + list[i + 1] + "," + list[i + 2];
                }
            }
            // The adapter is built over the new array, so callers set it on the list after this.
            adapter_mark = marks.new CustomListMark(activity, markRecords);
        }


        /**
         * Dialog to create or edit a mark: name, comment, optional typed coordinates and one of 12
         * icons. createOrEditUnicMark picks create or edit mode, and edit mode takes its starting
         * values from edit_par. OK validates the coordinates and hands over to
         * createAndEditUnicMark, or to saveCommonMark for icon 12.
         */
        void dialogCreateMark() {
            dialogCreateMark = new Dialog(activity);
            dialogCreateMark.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCreateMark.setCancelable(true);
            dialogCreateMark.setContentView(R.layout.map_dialog_create_icon);

            if (dialogCreateMark.getWindow() != null) {
                dialogCreateMark.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Keeps the keyboard hidden when the dialog opens.
                dialogCreateMark.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            RelativeLayout dialogRoot = dialogCreateMark.findViewById(R.id.linearLayout);
            TextView textView = dialogCreateMark.findViewById(R.id.tV); //заголовок
            TextView textView_ok = dialogCreateMark.findViewById(R.id.b_ok);
            TextView textView_clear = dialogCreateMark.findViewById(R.id.b_clear);
            editText_name = dialogCreateMark.findViewById(R.id.editText_name); //имя
            editText_comment = dialogCreateMark.findViewById(R.id.editText_comment); // комментарий
            TextView buttonCoordinatesOpen = dialogCreateMark.findViewById(R.id.buttonCoordinatesOpen);
            EditText editTextLatitude = dialogCreateMark.findViewById(R.id.editTextLatitude);
            EditText editTextLongitude = dialogCreateMark.findViewById(R.id.editTextLongitude);
            ImageView i1 = dialogCreateMark.findViewById(R.id.i1);
            ImageView i2 = dialogCreateMark.findViewById(R.id.i2);
            ImageView i3 = dialogCreateMark.findViewById(R.id.i3);
            ImageView i4 = dialogCreateMark.findViewById(R.id.i4);
            ImageView i5 = dialogCreateMark.findViewById(R.id.i5);
            ImageView i6 = dialogCreateMark.findViewById(R.id.i6);
            ImageView i7 = dialogCreateMark.findViewById(R.id.i7);
            ImageView i8 = dialogCreateMark.findViewById(R.id.i8);
            ImageView i9 = dialogCreateMark.findViewById(R.id.i9);
            ImageView i10 = dialogCreateMark.findViewById(R.id.i10);
            ImageView i11 = dialogCreateMark.findViewById(R.id.i11);
            ImageView i12 = dialogCreateMark.findViewById(R.id.i12);
            TextView t1 = dialogCreateMark.findViewById(R.id.t1); // i1
            TextView t2 = dialogCreateMark.findViewById(R.id.t2); // i2
            TextView t3 = dialogCreateMark.findViewById(R.id.t3); // i3
            TextView t4 = dialogCreateMark.findViewById(R.id.t4); // i4
            TextView t5 = dialogCreateMark.findViewById(R.id.t5); // i5
            TextView t6 = dialogCreateMark.findViewById(R.id.t6); // i6
            TextView t7 = dialogCreateMark.findViewById(R.id.t7); // i7
            TextView t8 = dialogCreateMark.findViewById(R.id.t8); // i8
            TextView t9 = dialogCreateMark.findViewById(R.id.t9); // i9
            TextView t10 = dialogCreateMark.findViewById(R.id.t10); //i10
            TextView t11 = dialogCreateMark.findViewById(R.id.t11); //i11
            TextView t12 = dialogCreateMark.findViewById(R.id.t12); //i12

            ImageView[] im = {i1, i2, i3, i4, i5, i6, i7, i8, i9, i10, i11, i12};
            TextView[] ti = {t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12};

            size.setWidth(dialogRoot, 340);
            size.setHeightAndTextSize(textView, 35, 16);
            size.setWidthAndTextSize(editText_name, 320, 15);
            size.setMargin(editText_name, 0, 10, 0, 10);
            size.setPadding(editText_name, 15, 8, 15, 8);
            size.setWidthAndTextSize(editText_comment, 320, 15);
            size.setMarginBottom(editText_comment, 10);
            size.setPadding(editText_comment, 15, 8, 15, 8);
            editText_comment.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // While the comment field has focus it keeps the touch stream from the parent, so it
            // can scroll its own text inside the dialog.
            editText_comment.setOnTouchListener((v, event) -> {
                if (editText_comment.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true); // запрет родительской прокрутки родительском элементе
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                        v.getParent().requestDisallowInterceptTouchEvent(false); // разрешение родительской прокрутки
                        return true;
                    }
                }
                return false;
            });
            size.setSizeAndTextSize(buttonCoordinatesOpen, 25, 240, 12);
            size.setMarginBottom(buttonCoordinatesOpen, 10);
            size.setSizeAndTextSize(editTextLatitude, 0, 155, 15);
            size.setPadding(editTextLatitude, 15, 8, 15, 8);
            size.setSizeAndTextSize(editTextLongitude, 0, 155, 15);
            size.setPadding(editTextLongitude, 15, 8, 15, 8);
            size.setSizeAndTextSize(textView_ok, 35, 170, 14);
            size.setSizeAndTextSize(textView_clear, 35, 170, 14);
            int[] order = {1, 2, 3, 10, 4, 5, 6, 11, 7, 8, 9, 12}; // номер иконки для каждой позиции в диалоге

            for (int o = 0; o < 12; o++) {
                size.setHeight(im[o], 50);
                size.setPaddingSymmetric(im[o], 3);
                size.setMargin(im[o], 10, 5, 10, 0);
                size.setPadding(ti[o], 2, 0, 2, 10);
                size.setTextSize(ti[o], 13);
            }

            openCoordinates = false;
            // Editing fills name and comment from edit_par[5] and [6] and disables icon 12, so a
            // unique mark cannot be turned into a common one; the icon number comes from the
            // 'icon%%id' text in edit_par[3].
            if (createOrEditUnicMark != 0) { // РЕДАКТИРОВАНИЕ
                textView.setText(getString(R.string.mapEditMark));
                editText_name.setText(edit_par[5]);
                editText_comment.setText(edit_par[6]);
                im[11].setEnabled(false);
                im[11].setAlpha(0.5f);
                ti[11].setEnabled(false);
                ti[11].setAlpha(0.5f);
                mapIconNumber = converter.stringToInteger((edit_par[3].split("%%"))[0]);
            } else { // СОЗДАНИЕ
                // A new mark starts with the icon chosen last.
                mapIconNumber = storageManager.loadInt(StorageManager.Keys.mapSelectedIcon);
            }
            // Outlines the grid cell whose icon number matches the current one.
            for (int j = 0; j < 12; j++) {
                if (order[j] == mapIconNumber) {
                    im[j].setBackgroundResource(R.drawable.a_grey_stroke);
                }
            }
            // Common marks (icon 12) have no name or comment, so those fields are disabled.
            if (mapIconNumber == 12) {
                editText_name.setEnabled(false);
                editText_comment.setEnabled(false);
            } else {
                editText_name.setEnabled(true);
                editText_comment.setEnabled(true);
            }

            View.OnClickListener listener = v -> {
                utils.vibrate();
                double latitude, longitude;

                if (v.getId() == R.id.b_ok) {
                    // 1000.0 lies outside both accepted ranges, so text that comes back as 1000.0
                    // fails the range check below.
                    latitude = converter.stringToDoubleReturnVariableError(editTextLatitude.getText().toString(), 1000.0);
                    longitude = converter.stringToDoubleReturnVariableError(editTextLongitude.getText().toString(), 1000.0);
                    // Both fields empty: the 1000.0 pair tells the save methods to use the
                    // long-tap position.
                    if (editTextLatitude.getText().toString().isEmpty() && editTextLongitude.getText().toString().isEmpty()){
                        userLatitude = 1000.0;
                        userLongitude = 1000.0;
                    } else if (!(-84 <= latitude && latitude <= 84) || !(-180 <= longitude && longitude <= 180)) {
                        // Latitude must lie within -84 to 84 and longitude within -180 to 180;
                        // otherwise the dialog stays open with a message.
                        customToast.toast(getString(R.string.mapNeedCorrectLatLon));
                        return;
                    } else {
                        userLatitude = converter.stringToDouble(editTextLatitude.getText().toString());
                        userLongitude = converter.stringToDouble(editTextLongitude.getText().toString());
                    }
                    // Icon 12 saves a common mark, any other icon a unique one.
                    if (mapIconNumber != 12) {
                        createAndEditUnicMark();
                    } else {
                        saveCommonMark();
                    }
                    dialogCreateMark.dismiss();

                } else if (v.getId() == R.id.b_clear) {
                    // Clear empties every field and resets the icon to 1, also in storage.
                    editText_name.setText("");
                    editText_comment.setText("");
                    editTextLatitude.setText("");
                    editTextLongitude.setText("");
                    editText_name.setEnabled(true);
                    editText_comment.setEnabled(true);
                    mapIconNumber = 1;
                    storageManager.save(StorageManager.Keys.mapSelectedIcon, mapIconNumber);
                    for (ImageView value : im) {
                        value.setBackgroundResource(0);
                    }
                    im[0].setBackgroundResource(R.drawable.a_grey_stroke);
                } else if (v.getId() == R.id.buttonCoordinatesOpen) {
                    // Collapses the coordinate fields to zero height or expands them; in edit mode
                    // empty fields are first filled with the mark's current coordinates from
                    // edit_par.
                    if (openCoordinates) {
                        size.setHeight(editTextLatitude, 0);
                        size.setHeight(editTextLongitude, 0);
                        size.setMarginSymmetric(editTextLatitude, 0);
                        size.setMarginSymmetric(editTextLongitude, 0);
                    } else {
                        if (createOrEditUnicMark != 0) {
                            if (editTextLatitude.getText().toString().isEmpty()) {
                                editTextLatitude.setText(edit_par[1]);
                            }
                            if (editTextLongitude.getText().toString().isEmpty()) {
                                editTextLongitude.setText(edit_par[2]);
                            }
                        }
                        ViewGroup.LayoutParams param1 = editTextLatitude.getLayoutParams();
                        ViewGroup.LayoutParams param2 = editTextLongitude.getLayoutParams();
                        param1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        param2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        editTextLatitude.setLayoutParams(param1);
                        editTextLongitude.setLayoutParams(param2);
                        size.setMargin(editTextLatitude, 10, 0, 0, 10);
                        size.setMargin(editTextLongitude, 0, 0, 10, 10);
                    }
                    openCoordinates = !openCoordinates;

                    if (mapIconNumber != 1) {
                        im[0].setBackgroundResource(R.drawable.a_grey_stroke);
                        im[0].setBackgroundResource(0);
                    } else {
                        im[1].setBackgroundResource(R.drawable.a_grey_stroke);
                        im[1].setBackgroundResource(0);
                    }

                }

                // A tap on an icon or on its caption selects it, saves it as the last used icon,
                // and enables or disables the text fields for icon 12.
                for (int i = 0; i < im.length; i++) {
                    if (v == im[i] || v == ti[i]) {
                        for (ImageView iv : im) {
                            iv.setBackgroundResource(0);
                        }
                        mapIconNumber = order[i];
                        im[i].setBackgroundResource(R.drawable.a_grey_stroke);
                        storageManager.save(StorageManager.Keys.mapSelectedIcon, mapIconNumber);
                        if (mapIconNumber == 12) {
                            editText_name.setEnabled(false);
                            editText_comment.setEnabled(false);
                        } else {
                            editText_name.setEnabled(true);
                            editText_comment.setEnabled(true);
                        }
                    }
                }
            };
            for (int i = 0; i < 12; i++) {
                im[i].setOnClickListener(listener);
                ti[i].setOnClickListener(listener);
            }
            buttonCoordinatesOpen.setOnClickListener(listener);
            textView_ok.setOnClickListener(listener);
            textView_clear.setOnClickListener(listener);

            dialogCreateMark.show();
        }

        /**
         * Saves the dialog's input as a new unique mark or as an edit of an existing one,
         * depending on createOrEditUnicMark.
         */
        void createAndEditUnicMark() { //создание универсальной отметки
            String uniMarksText = storageManager.load(StorageManager.Keys.markers_uni);
            String uniMarksInfoText = storageManager.load(StorageManager.Keys.markers_uni_info);
            String[] uniMarkFields = uniMarksText.split(",");
            String newUniMarksInfo;
            String newUniMarks;
            int identific = 0;

            if (createOrEditUnicMark == 0) { // 0-создание отметки, иначе редактирование существующей

                // первый свободный уникальный номер отметки
                identificator:
                for (int j = 0; j < (uniMarkFields.length / 3) + 10; j++) {
                    // Finds the smallest id from 0 up that no stored mark uses; the outer loop
                    // tries the mark count plus 10 candidates, more than the ids in use. With ids
                    // 0, 1 and 3 in use it picks 2.
                    for (int i = 3; i < uniMarkFields.length; i += 3) {
                        String[] ident = uniMarkFields[i].split("%%");
                        if (ident.length > 1 && converter.stringToInteger(ident[1]) == j) {
                            continue identificator;
                        }
                    }
                    identific = j;
                    break;
                }
                // New six-field info record: id, name, comment, the current time as 'dd.MM.yy -
                // HH:mm', and two '_' placeholders.
                newUniMarksInfo = uniMarksInfoText + "%,%" + identific + "%,%" + editText_name.getText().toString() + "%,%" + editText_comment.getText().toString() + "%,%" + new SimpleDateFormat("dd.MM.yy' - 'HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime()) + "%,%" + "_" + "%,%" + "_";
                double saveGetLat, saveGetLon;
                // Typed coordinates win over the long-tap position; the 1000.0 pair means none
                // were typed.
                if (userLatitude == 1000.0 && userLongitude == 1000.0) {
                    saveGetLat = userTapCoordinates.latitude;
                    saveGetLon = userTapCoordinates.longitude;
                } else {
                    saveGetLat = userLatitude;
                    saveGetLon = userLongitude;
                }
                // The new triple goes at the end, and drawUniMark appends its marker last, keeping
                // markersUniArrayList in storage order.
                newUniMarks = uniMarksText + "," + converter.doubleDecimalPlaces(saveGetLat, 7) + "," + converter.doubleDecimalPlaces(saveGetLon, 7) + "," + mapIconNumber + "%%" + identific;
                storageManager.save(StorageManager.Keys.markers_uni_info, newUniMarksInfo);
                storageManager.save(StorageManager.Keys.markers_uni, newUniMarks);
                drawMarksAndTraks.drawUniMark(String.valueOf(converter.doubleDecimalPlaces(saveGetLat, 7)), String.valueOf(converter.doubleDecimalPlaces(saveGetLon, 7)), mapIconNumber + "%%" + identific);

            } else if (createOrEditUnicMark == 1) {
                // Edit from the map: the tapped marker's index k gives the data field at 3k+3 and
                // its coordinates at 3k+1 and 3k+2.
                saveEditUnicMark(markersUniArrayList.indexOf(marker_dialog_transfer) * 3 + 3, uniMarkFields[markersUniArrayList.indexOf(marker_dialog_transfer) * 3 + 1],
                        uniMarkFields[markersUniArrayList.indexOf(marker_dialog_transfer) * 3 + 2], markersUniArrayList.indexOf(marker_dialog_transfer), createOrEditUnicMark);
            } else if (createOrEditUnicMark == 2) {
                // Edit from the list: the row index plays the same role as the marker index.
                saveEditUnicMark(positionForDeleteMark * 3 + 3, uniMarkFields[positionForDeleteMark * 3 + 1], uniMarkFields[positionForDeleteMark * 3 + 2], positionForDeleteMark, createOrEditUnicMark);
            }
            dialogCreateMark.dismiss();

        }

        /**
         * Applies an edit to the mark whose data field is at dataFieldIndex: updates or adds its
         * info record, replaces its triple text in markers_uni with the new coordinates and icon,
         * updates the marker on the map, and refreshes the list when the edit came from it
         * (runListViewUpdate 2 or 3).
         */
        void saveEditUnicMark(int dataFieldIndex, String userMarkLatitude, String userMarkLongitude, int infoPosition, int runListViewUpdate) {
            String newLatitude = userMarkLatitude;
            String newLongitude = userMarkLongitude;
            String sm_uni = storageManager.load(StorageManager.Keys.markers_uni);
            String sm_uni_info = storageManager.load(StorageManager.Keys.markers_uni_info);
            // dataFieldIndex is used as an index into the comma-split list, so it must point at the data
            // element of a triple, not at its latitude or longitude.
            String markersData = sm_uni.split(",")[dataFieldIndex];
            String[] markersDataSplit = markersData.split("%%");

            // Coordinates change only when the user typed some; otherwise the stored text is kept.
            if (userLatitude != 1000 || userLongitude != 1000) {
                newLatitude = String.valueOf(converter.doubleDecimalPlaces(userLatitude, 7));
                newLongitude = String.valueOf(converter.doubleDecimalPlaces(userLongitude, 7));
            }

            String markersUni;
            if (markersDataSplit.length > 1) {
                int findIndexInfoMark = -1;
                String[] markerInfoSplit = sm_uni_info.split("%,%");
                // Info records are six fields after an empty first element, so ids sit at 1, 7, 13
                // and so on.
                for (int i = 1; i < markerInfoSplit.length; i += 6) {
                    if (converter.stringToInteger(markerInfoSplit[i]) == converter.stringToInteger(markersDataSplit[1])) {
                        findIndexInfoMark = i;
                        break;
                    }
                }
                if (findIndexInfoMark != -1) {
                    // The old record text is replaced by one with the new name and comment; id,
                    // date and the two trailing fields are kept.
                    String saveData =
                            markerInfoSplit[findIndexInfoMark] + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 1] + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 2] + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 3] + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 4] + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 5];
                    sm_uni_info = sm_uni_info.replace(
                            saveData,
                            markerInfoSplit[findIndexInfoMark] + "%,%" +
                            editText_name.getText().toString() + "%,%" +
                            editText_comment.getText().toString() + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 3] + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 4] + "%,%" +
                            markerInfoSplit[findIndexInfoMark + 5]
                    );
                    storageManager.save(StorageManager.Keys.markers_uni_info,
                            sm_uni_info
                    );
                } else {
                    // No info record exists for this id yet, so one is appended with the current
                    // time.
                    storageManager.save(StorageManager.Keys.markers_uni_info,
                            sm_uni_info + "%,%" +
                            markersDataSplit[1] + "%,%" +
                            editText_name.getText().toString() + "%,%" +
                            editText_comment.getText().toString() + "%,%" +
                            new SimpleDateFormat("dd.MM.yy' - 'HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime()) + "%,%" +
                            "_" + "%,%" +
                            "_"
                    );
                }

                // Swaps the mark's 'lat,lon,data' text for the new coordinates and icon, keeping
                // its id.
                markersUni = sm_uni.replace(
                        userMarkLatitude + "," + userMarkLongitude + "," + markersData,
                        newLatitude + "," + newLongitude + "," + mapIconNumber + "%%" + markersDataSplit[1]
                );
            } else {
                // A mark stored without an id gets the smallest free id, found as in
                // createAndEditUnicMark, and a new info record.
                int x = 0;
                String[] split = sm_uni.split(",");

                // find the smallest id not yet used by any unique mark
                loop:for (int i = 0; i < split.length/3+10; i++) {
                    for (int j = 3; j < split.length; j+=3) {
                        String[] s1 = split[j].split("%%");
                        if (s1.length>1 && converter.stringToInteger(s1[1])==i) {
                            continue loop;
                        }
                    }
                    x = i;
                    break;
                }

                markersUni = sm_uni.replace(
                        userMarkLatitude + "," + userMarkLongitude + "," + markersData,
                        converter.stringDecimalPlaces(newLatitude,7) + "," + converter.stringDecimalPlaces(newLongitude,7) + "," + mapIconNumber + "%%" + x
                );

                storageManager.save(StorageManager.Keys.markers_uni_info,
                        sm_uni_info + "%,%" +
                        x + "%,%" +
                        editText_name.getText().toString() + "%,%" +
                        editText_comment.getText().toString() + "%,%" +
                        new SimpleDateFormat("dd.MM.yy' - 'HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime()) + "%,%" +
                        "_" + "%,%" +
                        "_"
                );

                // The mark's stored text changed shape, so an edit from the list needs a full
                // rebuild rather than a refresh.
                if (runListViewUpdate == 2) runListViewUpdate = 3;
            }

            storageManager.save(StorageManager.Keys.markers_uni, markersUni);

            // The marker moves only when coordinates were typed.
            if (userLatitude != 1000 && userLongitude != 1000) {
                markersUniArrayList.get(infoPosition).setPosition(new LatLng(converter.stringToDouble(newLatitude), converter.stringToDouble(newLongitude)));
            }

            // An empty name draws the plain icon; a name is drawn onto the captioned icon.
            if (editText_name.getText().toString().isEmpty()) {
                markersUniArrayList.get(infoPosition).setIcon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.resizeMapIcons(iconName[mapIconNumber - 1])));
            } else {
                markersUniArrayList.get(infoPosition).setIcon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.writeTextOnDrawableMark(iconName_int[mapIconNumber-1],editText_name.getText().toString()).getBitmap()));
            }

            // The stored text of a mark changed, so export selections are cleared.
            markersAttachText = "";
            markersInfoAttachText = "";

            Arrays.fill(markersAttach, false);

            // A list edit without new coordinates only refreshes the rows; a moved mark or a newly
            // assigned id rebuilds the data and adapter and restores the scroll position.
            if (runListViewUpdate == 2 && userLatitude == 1000 && userLongitude == 1000) {
                adapter_mark.notifyDataSetChanged();
            } else if (runListViewUpdate == 3 || (runListViewUpdate == 2 && userLatitude != 1000 && userLongitude != 1000)){
                getMarkListData();
                listViewMarks.setAdapter(adapter_mark);
                listViewMarks.setSelectionFromTop(positionOnTopFromMarksList, yCoordFromMarksList);
            }
        }

        /**
         * Appends the mark as ',lat,lon' to markers, using typed coordinates if any and otherwise
         * the long-tap position, then redraws all common marks because each is joined by a segment
         * to the one before it. Exceptions are ignored and the dialog closes anyway.
         */
        void saveCommonMark() {
            double userMarkLatitude;
            double userMarkLongitude;
            try {
                if (userLatitude == 1000 && userLongitude == 1000) {
                    userMarkLatitude = userTapCoordinates.latitude;
                    userMarkLongitude = userTapCoordinates.longitude;
                } else {
                    userMarkLatitude = userLatitude;
                    userMarkLongitude = userLongitude;
                }

                storageManager.save(StorageManager.Keys.markers, storageManager.load(StorageManager.Keys.markers) + "," + converter.doubleDecimalPlaces(userMarkLatitude, 7) + "," + converter.doubleDecimalPlaces(userMarkLongitude,7));

                for (int i = 0; i < markersArrayList.size(); i++) {
                    if (markersArrayList.get(i) != null) markersArrayList.get(i).remove();
                }
                markersArrayList = new ArrayList<>();

                for (int i = 0; i < markersLineArrayList.size(); i++) {
                    if (markersLineArrayList.get(i) != null) markersLineArrayList.get(i).remove();
                }
                markersLineArrayList = new ArrayList<>();

                drawMarksAndTraks.drawMarks();
            } catch (Exception ignored) {}
            dialogCreateMark.dismiss();
        }

        /**
         * Shows the mark list with the adapter from getMarkListData, which must run first.
         */
        void dialogMarkList() {
            dialogMarksList = new Dialog(activity);
            dialogMarksList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMarksList.setCancelable(true);
            dialogMarksList.setContentView(R.layout.common_dialog_listview_ok);
            if (dialogMarksList.getWindow() != null) dialogMarksList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            listViewMarks = dialogMarksList.findViewById(R.id.listView);
            listViewMarks.setAdapter(adapter_mark);

            RelativeLayout relativeLayout = dialogMarksList.findViewById(R.id.relativeLayout);
            TextView b_ok = dialogMarksList.findViewById(R.id.b_ok);
            TextView textView_no_content_tracks = dialogMarksList.findViewById(R.id.textView_no_content);
            size.setTextSize(textView_no_content_tracks,15);
            if (markRecords.length == 0) {
                textView_no_content_tracks.setText(getString(R.string.mapNoMark));
            } else {
                textView_no_content_tracks.setText(getString(R.string.nope));
            }
            size.setSize(relativeLayout,580,340);
            size.setSizeAndTextSize(b_ok,25,120,14);

            View.OnClickListener okAction = view -> {
                utils.vibrate();
                dialogMarksList.dismiss();
            };

            dialogMarksList.findViewById(R.id.b_ok).setOnClickListener(okAction);

            dialogMarksList.show();
        }

        /**
         * Info dialog for the unique mark in marker_dialog_transfer: date, coordinates, distance
         * from the current position and comment, with delete, edit, close and export selection.
         */
        void dialogMarkInfo(){
            dialogUnicMarkInfo = new Dialog(activity);
            dialogUnicMarkInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogUnicMarkInfo.setCancelable(true);
            dialogUnicMarkInfo.setContentView(R.layout.map_dialog_icon_info);
            if (dialogUnicMarkInfo.getWindow() != null)
                dialogUnicMarkInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            RelativeLayout relativeLayout = dialogUnicMarkInfo.findViewById(R.id.relativeLayout);
            TextView textView = dialogUnicMarkInfo.findViewById(R.id.textView);
            TextView[] tV = {
                    dialogUnicMarkInfo.findViewById(R.id.tV1),
                    dialogUnicMarkInfo.findViewById(R.id.tV2),
                    dialogUnicMarkInfo.findViewById(R.id.tV3),
                    dialogUnicMarkInfo.findViewById(R.id.tV4)
            };
            ImageView[] iconView = {
                    dialogUnicMarkInfo.findViewById(R.id.i1),
                    dialogUnicMarkInfo.findViewById(R.id.i2),
                    dialogUnicMarkInfo.findViewById(R.id.i3),
                    dialogUnicMarkInfo.findViewById(R.id.i4)
            };
            TextView[] bV = {
                    dialogUnicMarkInfo.findViewById(R.id.b_delete),
                    dialogUnicMarkInfo.findViewById(R.id.b_close),
                    dialogUnicMarkInfo.findViewById(R.id.b_edit)
            };
            TextView buttonMarkAttach = dialogUnicMarkInfo.findViewById(R.id.buttonAttach);

            size.setWidth(relativeLayout, 340);
            size.setHeightAndTextSize(textView, 35, 16);
            for (int i = 0; i < 4; i++) {
                size.setTextSize(tV[i], 15);
                tV[i].setMinHeight(size.scale(50));
                iconRemake.iconResizeList(iconView[i]);
                size.setPadding(tV[i], 0, 5,10, 5);
            }
            for (int i = 0; i < 3; i++) {
                size.setSizeAndTextSize(bV[i], 35, 100, 14);
                if (i == 2) size.setWidth(bV[i], 140);
            }
            size.setSizeAndTextSize(buttonMarkAttach, 25, 100, 12);
            size.setMargin(buttonMarkAttach, 0, 10, 10, 0);

            textView.setText(getString(R.string.mark));
            // Defaults shown when the mark has no info record: unknown date, and a 'no' comment
            // with only its first letter capitalised.
            tV[0].setText(new TextRemake(activity).sizeColorWhite(
                    getString(R.string.date), getString(R.string.unknown)));
            tV[1].setText(new TextRemake(activity).sizeColorWhiteDouble(
                    getString(R.string.latitude),
                    String.valueOf(converter.doubleDecimalPlaces(marker_dialog_transfer.getPosition().latitude, 7)),
                    getString(R.string.longitude),
                    String.valueOf(converter.doubleDecimalPlaces(marker_dialog_transfer.getPosition().longitude, 7))));
            tV[3].setText(new TextRemake(activity).sizeColorWhite(getString(R.string.comment),
                    getString(R.string.no).charAt(0) + getString(R.string.no).substring(1).toLowerCase()));
            String distance;
            // Without a fix the distance is shown as unknown.
            if(latitudeGps == 0 && longitudeGps == 0) {
                distance = getString(R.string.unknown);
                tV[2].setText(new TextRemake(activity).sizeColorWhite(getString(R.string.mapRouteToMark), distance));
            }else {
                distance = units.getFormatDistance(calculateDistanceBetweenTwoPoints(latitudeGps, longitudeGps,
                        marker_dialog_transfer.getPosition().latitude, marker_dialog_transfer.getPosition().longitude));
                tV[2].setText(new TextRemake(activity).sizeColorWhite(getString(R.string.mapRouteToMark), distance));
            }

            // The tapped marker's index k picks the data field at 3k+3, whose part after '%%' is
            // the id.
            String[] edit_mark_uni = storageManager.load(StorageManager.Keys.markers_uni)
                    .split(",")[(markersUniArrayList.indexOf(marker_dialog_transfer)+1) * 3].split("%%");
            String[] edit_mark_uni_info = storageManager.load(StorageManager.Keys.markers_uni_info).split("%,%");
            if(edit_mark_uni.length >1 && edit_mark_uni_info.length>1) {
                // Info records are six fields long, starting with the mark id
                int ii = -1;
                for (int i = 1; i < edit_mark_uni_info.length; i += 6)
                    if (converter.stringToInteger(edit_mark_uni_info[i]) == converter.stringToInteger(edit_mark_uni[1])) {
                        ii = i;
                        break;
                    }
                // A non-empty name becomes the title, a non-empty comment replaces the default,
                // and a date other than '_' is reformatted, falling back to the stored text if it
                // does not parse.
                if (ii != -1 && !edit_mark_uni_info[ii + 1].isEmpty())
                    textView.setText(edit_mark_uni_info[ii + 1]);
                if (ii != -1 && !edit_mark_uni_info[ii + 2].isEmpty())
                    tV[3].setText(new TextRemake(activity).sizeColorWhite(getString(R.string.comment), edit_mark_uni_info[ii + 2]));
                if (ii != -1 && !edit_mark_uni_info[ii + 3].equals("_")) {
                    try {
                        // 'dd.MM.yy - HH:mm' splits on the hyphen into date and time.
                        String[] edit_mark_uni_info_date = edit_mark_uni_info[ii + 3].split("-");
                        tV[0].setText(new TextRemake(activity).sizeColorWhite(getString(R.string.date),
                                timeHelper.dateToDate(edit_mark_uni_info_date[0].trim()) + " - " + timeHelper.time24ToTimeFullFormat(edit_mark_uni_info_date[1].trim())));
                    } catch (Exception e) {
                        tV[0].setText(new TextRemake(activity).sizeColorWhite(getString(R.string.date), edit_mark_uni_info[ii + 3]));
                    }
                }
            }
            // The button state mirrors the export flag at this mark's index.
            if(markersAttach[markersUniArrayList.indexOf(marker_dialog_transfer)]) {
                buttonMarkAttach.setText(getString(R.string.mapAttackFalse));
                buttonMarkAttach.setBackgroundResource(R.drawable.a_button_pressed);
            }else {
                buttonMarkAttach.setText(getString(R.string.mapAttackTrue));
                buttonMarkAttach.setBackgroundResource(R.drawable.a_black10_stroke);
            }

            View.OnClickListener onClickListener = view -> {
                utils.vibrate();
                int id = view.getId();
                if (id == R.id.b_delete) {
                    dialogDeleteUnicMark();
                } else if (id == R.id.b_edit) {
                    // Edit copies the mark into edit_par: the six info fields into [4] to [9] when
                    // found, otherwise empty strings and flag '0'; then coordinates, the data
                    // field and mode 1, before opening the create dialog.
                    String[] edit_markers_uni = storageManager.load(StorageManager.Keys.markers_uni).split(",");
                    String[] edit_markers_uni_info = storageManager.load(StorageManager.Keys.markers_uni_info).split("%,%");
                    String uni_mark = edit_markers_uni[(markersUniArrayList.indexOf(marker_dialog_transfer)+1) * 3];
                    String[] uni_mark_arr = uni_mark.split("%%");
                    if(uni_mark_arr.length >1 && edit_markers_uni_info.length>1) {
                        edit_par[0] = "1";
                        int i5 = -1;
                        for (int i = 1; i < edit_markers_uni_info.length; i += 6)
                            if (converter.stringToInteger(edit_markers_uni_info[i]) == converter.stringToInteger(uni_mark_arr[1])) { i5 = i; break; }
                        if(i5 != -1)
                            System.arraycopy(edit_markers_uni_info, i5, edit_par, 4, 6);
                        else {
                            edit_par[0] = "0";
                            for (int i = 3; i < 9; i++) edit_par[i + 1] = "";
                        }
                    }else {
                        edit_par[0] = "0";
                        for (int i = 3; i < 9; i++) edit_par[i + 1] = "";
                    }

                    edit_par[1] = String.valueOf(converter.doubleDecimalPlaces(marker_dialog_transfer.getPosition().latitude, 7));
                    edit_par[2] = String.valueOf(converter.doubleDecimalPlaces(marker_dialog_transfer.getPosition().longitude, 7));
                    edit_par[3] = uni_mark;
                    createOrEditUnicMark = 1;
                    dialogCreateMark();
                    dialogUnicMarkInfo.dismiss();
                } else if (id == R.id.b_close) {
                    dialogUnicMarkInfo.dismiss();
                } else if (id == R.id.buttonAttach) {
                    attachOrDissattachMark(markersUniArrayList.indexOf(marker_dialog_transfer), buttonMarkAttach);
                }
            };
            for (int i = 0; i < 3; i++)
                bV[i].setOnClickListener(onClickListener);
            buttonMarkAttach.setOnClickListener(onClickListener);

            dialogUnicMarkInfo.show();
        }

        /**
         * Confirms removing one segment between common marks. The marks stay; the segment's end
         * point is added to markers_stop, an ascending list of latitude indexes in the markers
         * split at which drawMarks starts a new line instead of joining to the previous mark.
         */
        void dialogDeleteCommonMarkPolyline(Polyline polyline){
            dialogDeleteCommonMarkPolyline = new Dialog(activity);
            dialogDeleteCommonMarkPolyline.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogDeleteCommonMarkPolyline.setCancelable(true);
            dialogDeleteCommonMarkPolyline.setContentView(R.layout.common_dialog_yes_no);
            if (dialogDeleteCommonMarkPolyline.getWindow() != null)
                dialogDeleteCommonMarkPolyline.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            RelativeLayout relativeLayout = dialogDeleteCommonMarkPolyline.findViewById(R.id.relativeLayout);
            TextView textView = dialogDeleteCommonMarkPolyline.findViewById(R.id.tV);
            TextView buttonYes = dialogDeleteCommonMarkPolyline.findViewById(R.id.bYes);
            TextView buttonNo = dialogDeleteCommonMarkPolyline.findViewById(R.id.bNo);

            size.setWidth(relativeLayout, 280);
            textView.setTextSize(size.textScale(16));
            size.setSizeAndTextSize(buttonYes, 35, 140, 14);
            size.setSizeAndTextSize(buttonNo, 35, 140, 14);
            textView.setText(R.string.mapDeleteMarksPolyline);

            View.OnClickListener onClickListener = view -> {
                utils.vibrate();
                int id = view.getId();
                if (id == R.id.bYes) {
                    String[] edit_markers_lat_lng = storageManager.load(StorageManager.Keys.markers).split(",");
                    String[] edit_markers_stop = storageManager.load(StorageManager.Keys.markers_stop).split(",");
                    edit_markers_stop[0] = "";
                    StringBuilder edit_new_markers_stop = new StringBuilder();
                    // The segment's second point identifies the mark that will begin the new line.
                    double delete_lat = polyline.getPoints().get(1).latitude;
                    double delete_lng = polyline.getPoints().get(1).longitude;
                    // Insert the index of the polyline's second point into the ordered stop list
                    for(int i = 1; i < edit_markers_lat_lng.length; i+=2)
                        if(converter.stringToDouble(edit_markers_lat_lng[i]) == delete_lat && converter.stringToDouble(edit_markers_lat_lng[i+1]) == delete_lng) {
                            // Inserts i in ascending order: with stops ',5,9' and i = 7 the result
                            // is ',5,7,9'; with no stops it is ',7'.
                            if(edit_markers_stop.length > 1) {
                                boolean flag_mark_edit = true;
                                for (int ii = 1; ii < edit_markers_stop.length; ii++) {
                                    if(i < converter.stringToInteger(edit_markers_stop[ii]) && flag_mark_edit) {
                                        edit_new_markers_stop.append(",").append(i);
                                        flag_mark_edit = false;
                                    }
                                    edit_new_markers_stop.append(",").append(edit_markers_stop[ii]);
                                    if(ii == edit_markers_stop.length-1 && flag_mark_edit)
                                        edit_new_markers_stop.append(",").append(i);
                                }
                            }else edit_new_markers_stop.append(",").append(i);
                            break;
                        }
                    storageManager.save(StorageManager.Keys.markers_stop, edit_new_markers_stop.toString());

                    // Redraws all common marks so the segment disappears.
                    for(int i = 0; i < markersArrayList.size(); i++)
                        if(markersArrayList.get(i) != null)
                            markersArrayList.get(i).remove();
                    markersArrayList = new ArrayList<>();
                    for(int i = 0; i < markersLineArrayList.size(); i++)
                        if(markersLineArrayList.get(i) != null)
                            markersLineArrayList.get(i).remove();
                    markersLineArrayList = new ArrayList<>();
                    drawMarksAndTraks.drawMarks();
                    dialogDeleteCommonMarkPolyline.dismiss();
                } else if (id == R.id.bNo) {
                    dialogDeleteCommonMarkPolyline.dismiss();
                }
            };
            dialogDeleteCommonMarkPolyline.findViewById(R.id.bYes).setOnClickListener(onClickListener);
            dialogDeleteCommonMarkPolyline.findViewById(R.id.bNo).setOnClickListener(onClickListener);
            dialogDeleteCommonMarkPolyline.show();
        }

        /**
         * Confirms deleting the common mark in marker_dialog_transfer: shifts markers_stop so line
         * breaks stay on the same marks, removes the mark's pair from markers and redraws.
         */
        void dialogDeleteCommonMark(){

            dialogDeleteCommonMark = new Dialog(activity);
            dialogDeleteCommonMark.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogDeleteCommonMark.setCancelable(true);
            dialogDeleteCommonMark.setContentView(R.layout.common_dialog_yes_no);
            if (dialogDeleteCommonMark.getWindow() != null) {
                dialogDeleteCommonMark.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            final RelativeLayout relativeLayout = dialogDeleteCommonMark.findViewById(R.id.relativeLayout);
            final TextView textQuestion = dialogDeleteCommonMark.findViewById(R.id.tV);
            final TextView bYes = dialogDeleteCommonMark.findViewById(R.id.bYes);
            final TextView bNo = dialogDeleteCommonMark.findViewById(R.id.bNo);

            size.setWidth(relativeLayout, 280);
            size.setTextSize(textQuestion, 16);
            size.setSizeAndTextSize(bYes, 35, 140, 14);
            size.setSizeAndTextSize(bNo, 35, 140, 14);
            textQuestion.setText(R.string.mapMarkDeleteQuestion);

            View.OnClickListener listener = view -> {
                utils.vibrate();
                switch (view.getId()) {
                    case R.id.bYes:


                        String[] numbers = storageManager.load(StorageManager.Keys.markers).split(",");
                        // n is the split index of the mark's longitude, found by matching its
                        // text.
                        int n = Arrays.asList(numbers).indexOf(String.valueOf(marker_dialog_transfer.getPosition().longitude));//найти номер в строке с номерами необходимого маршрута


                        StringBuilder text_1_ = new StringBuilder(storageManager.load(StorageManager.Keys.markers_stop));
                        String[] stopsMarkers = text_1_.toString().split(",");
                        // Treating element 0 as '0' makes the first range start at the beginning.
                        stopsMarkers[0] = "0";
                        boolean end = false;

                        if(stopsMarkers.length>1) {

                            // Stops after the deleted mark move down by 2, one latitude and
                            // longitude pair. The stop ending the range that holds n is lowered
                            // too, or dropped when below 4, and a stop that then equals the one
                            // before it is merged. Example: stops ',5', deleting the second mark
                            // (n = 4): 0 <= 4 <= 5, so 5 becomes 3, and the third mark, now at
                            // index 3, still starts a new line.
                            for (int v = 1; v < stopsMarkers.length; v++) {

                                if (end) {
                                    int num = converter.stringToInteger(stopsMarkers[v]) - 2;
                                    text_1_ = new StringBuilder(text_1_.toString().replace("," + stopsMarkers[v], "," + num));
                                }


                                if (converter.stringToInteger(stopsMarkers[v - 1]) <= n && n <= converter.stringToInteger(stopsMarkers[v])) {


                                    if (converter.stringToInteger(stopsMarkers[v]) < 4) {
                                        text_1_ = new StringBuilder(text_1_.toString().replace("," + stopsMarkers[v], ""));

                                    } else {

                                        int num_st = converter.stringToInteger(stopsMarkers[v]) - 2;
                                        text_1_ = new StringBuilder(text_1_.toString().replace("," + stopsMarkers[v], "," + num_st));
                                        stopsMarkers[v] = String.valueOf(converter.stringToInteger(stopsMarkers[v]) - 2);
                                    }


                                    if (converter.stringToInteger(stopsMarkers[v]) == converter.stringToInteger(stopsMarkers[v - 1])) {

                                        String from = "," + stopsMarkers[v] + "," + stopsMarkers[v];
                                        String to = "," + stopsMarkers[v];
                                        text_1_ = new StringBuilder(text_1_.toString().replace(from, to));
                                    }

                                    end = true;
                                } else if (converter.stringToInteger(stopsMarkers[stopsMarkers.length - 1]) <= n && v == stopsMarkers.length - 1) {
                                    end = true;
                                }


                            }
                        }

                        storageManager.save(StorageManager.Keys.markers_stop, text_1_.toString());


                        StringBuilder text = new StringBuilder(storageManager.load(StorageManager.Keys.markers));
                        // Removes the ',lat,lon' text of the mark as written by saveCommonMark.
                        String name = "," + converter.doubleDecimalPlaces(marker_dialog_transfer.getPosition().latitude, 7) + "," + converter.doubleDecimalPlaces(marker_dialog_transfer.getPosition().longitude, 7);
                        text = new StringBuilder(text.toString().replace(name, ""));
                        storageManager.save(StorageManager.Keys.markers, text.toString());


                        for (int v = 0; v<markersArrayList.size(); v++) {
                            if (markersArrayList.get(v) != null)
                                markersArrayList.get(v).remove();
                        }
                        markersArrayList = new ArrayList<>();

                        for (int v = 0; v<markersLineArrayList.size(); v++) {
                            if (markersLineArrayList.get(v) != null)
                                markersLineArrayList.get(v).remove();
                        }
                        markersLineArrayList = new ArrayList<>();

                        drawMarksAndTraks.drawMarks();
                        dialogDeleteCommonMark.dismiss();
                        break;
                    case R.id.bNo:
                        dialogDeleteCommonMark.dismiss();
                        break;
                }
            };
            dialogDeleteCommonMark.findViewById(R.id.bYes).setOnClickListener(listener);
            dialogDeleteCommonMark.findViewById(R.id.bNo).setOnClickListener(listener);


            dialogDeleteCommonMark.show();
        }

        /**
         * Confirms deleting the tapped unique mark together with its info record, its triple in
         * markers_uni and its marker.
         */
        void dialogDeleteUnicMark(){

            dialogDeleteUnicMark = new Dialog(activity);
            dialogDeleteUnicMark.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogDeleteUnicMark.setCancelable(true);
            dialogDeleteUnicMark.setContentView(R.layout.common_dialog_yes_no);
            if (dialogDeleteUnicMark.getWindow() != null) {
                dialogDeleteUnicMark.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            final RelativeLayout relativeLayout = dialogDeleteUnicMark.findViewById(R.id.relativeLayout);
            final TextView textQuestion = dialogDeleteUnicMark.findViewById(R.id.tV);
            final TextView bYes = dialogDeleteUnicMark.findViewById(R.id.bYes);
            final TextView bNo = dialogDeleteUnicMark.findViewById(R.id.bNo);

            size.setWidth(relativeLayout, 280);
            size.setTextSize(textQuestion, 16);
            size.setSizeAndTextSize(bYes, 35, 140, 14);
            size.setSizeAndTextSize(bNo, 35, 140, 14);
            textQuestion.setText(R.string.mapMarkDeleteQuestion);

            View.OnClickListener listener = view -> {
                utils.vibrate();
                switch (view.getId()) {
                    case R.id.bYes:

                        String[] numberOfMarks_mark = storageManager.load(StorageManager.Keys.markers_uni).split(",");
                        String text1 = numberOfMarks_mark[markersUniArrayList.indexOf(marker_dialog_transfer)*3+3];
                        String[] line = text1.split("%%");
                        String[] text_info_mark = storageManager.load(StorageManager.Keys.markers_uni_info).split("%,%");

                        if(line.length>1 && text_info_mark.length>1) {

                            int pos_found = -1;
                            // Finds the info record by id; its six fields, each with its '%,%'
                            // prefix, are then removed once, with the text quoted so it matches
                            // literally.
                            for (int v = 1; v < text_info_mark.length; v = v + 6) {

                                if (converter.stringToInteger(text_info_mark[v]) == converter.stringToInteger(line[1])) {
                                    pos_found = v;
                                    break;
                                }

                            }

                            if (pos_found != -1) {

                                String s2 = "";
                                int pos = pos_found;
                                for (int v = 0; v < 5; v++) {
                                    s2 = s2 + "%,%" + text_info_mark[pos];
                                    pos++;
                                }
                                s2 = s2 + "%,%" + text_info_mark[pos];

                                String s = storageManager.load(StorageManager.Keys.markers_uni_info);
                                s = s.replaceFirst(Pattern.quote(s2), "");

                                storageManager.save(StorageManager.Keys.markers_uni_info, s);

                            }


                        }

                        StringBuilder text = new StringBuilder(storageManager.load(StorageManager.Keys.markers_uni));
                        // Removes ',lat,lon,data' of the mark from markers_uni.
                        String name = ","+numberOfMarks_mark[markersUniArrayList.indexOf(marker_dialog_transfer)*3+1]+","+numberOfMarks_mark[markersUniArrayList.indexOf(marker_dialog_transfer)*3+2]+","+text1;
                        text = new StringBuilder(text.toString().replace(name, ""));
                        storageManager.save(StorageManager.Keys.markers_uni, text.toString());


                        // The marker leaves the map and the list, so later marks shift down by one
                        // just as their triples did in storage.
                        markersUniArrayList.get(markersUniArrayList.indexOf(marker_dialog_transfer)).remove();
                        markersUniArrayList.remove(marker_dialog_transfer);

                        // Indexes shifted, so export selections are cleared.
                        markersAttachText = "";
                        markersInfoAttachText = "";
                        Arrays.fill(markersAttach, Boolean.FALSE);

                        dialogUnicMarkInfo.dismiss();
                        dialogDeleteUnicMark.dismiss();

                        break;
                    case R.id.bNo:

                        dialogDeleteUnicMark.dismiss();
                        break;
                }
            };
            dialogDeleteUnicMark.findViewById(R.id.bYes).setOnClickListener(listener);
            dialogDeleteUnicMark.findViewById(R.id.bNo).setOnClickListener(listener);


            dialogDeleteUnicMark.show();
        }

        /**
         * Long-press dialog for a mark-list row: delete the mark, edit it in mode 2, or cancel.
         */
        void dialogDeleteMarkFromList(){

            dialogDeleteMarkFromList = new Dialog(activity);
            dialogDeleteMarkFromList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogDeleteMarkFromList.setCancelable(true);
            dialogDeleteMarkFromList.setContentView(R.layout.common_dialog_yes_no_edit);
            if (dialogDeleteMarkFromList.getWindow() != null) {
                dialogDeleteMarkFromList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // A Size local to this dialog is used here in place of the activity's field.
            final Size size = new Size(activity);
            final RelativeLayout relativeLayout = dialogDeleteMarkFromList.findViewById(R.id.relativeLayout);
            final TextView textQuestion = dialogDeleteMarkFromList.findViewById(R.id.tV);
            final TextView bYes = dialogDeleteMarkFromList.findViewById(R.id.bYes);
            final TextView bEdit = dialogDeleteMarkFromList.findViewById(R.id.b_edit);
            final TextView bNo = dialogDeleteMarkFromList.findViewById(R.id.bNo);

            size.setWidth(relativeLayout, 340);
            size.setTextSize(textQuestion, 16);
            size.setSizeAndTextSize(bYes, 35, 100, 14);
            size.setSizeAndTextSize(bNo, 35, 100, 14);
            size.setSizeAndTextSize(bEdit, 35, 140, 14);
            textQuestion.setText(R.string.mapMarkDeleteQuestion);

            View.OnClickListener listener = view -> {
                utils.vibrate();
                switch (view.getId()) {
                    case R.id.bYes:

                        StringBuilder sb = new StringBuilder();

                        // The stored list is rebuilt from markRecords, skipping the chosen
                        // entry, and each kept entry gets a leading comma, so an empty list saves
                        // as "". This relies on the row positions matching the order of
                        // markersUniArrayList.
                        for(int v=0; v<markRecords.length;v++){

                            if(v!=positionForDeleteMark){

                                sb.append(",");
                                sb.append(markRecords[v]);

                            }else{

                                // The info record of the skipped row is found by id and removed
                                // the same way as in dialogDeleteUnicMark.
                                String[] line = markRecords[v].split("%%");
                                String[] text_info_mark = storageManager.load(StorageManager.Keys.markers_uni_info).split("%,%");

                                if(line.length>1 && text_info_mark.length>1) {

                                    int pos_found = -1;
                                    for (int p = 1; p < text_info_mark.length; p = p + 6) {

                                        if (converter.stringToInteger(text_info_mark[p]) == converter.stringToInteger(line[1])) {
                                            pos_found = p;
                                            break;
                                        }

                                    }

                                    if (pos_found != -1) {

                                        String s2 = "";
                                        int pos = pos_found;
                                        for (int w = 0; w < 5; w++) {
                                            s2 = s2 + "%,%" + text_info_mark[pos];
                                            pos++;
                                        }
                                        s2 = s2 + "%,%" + text_info_mark[pos];

                                        String s = storageManager.load(StorageManager.Keys.markers_uni_info);
                                        s = s.replaceFirst(Pattern.quote(s2), "");

                                        storageManager.save(StorageManager.Keys.markers_uni_info, s);

                                    }


                                }
                            }

                        }

                        storageManager.save(StorageManager.Keys.markers_uni, sb.toString());

                        // Removes the marker at the same index as the row, then rebuilds the list
                        // and restores its scroll position.
                        markersUniArrayList.get(positionForDeleteMark).remove();
                        markersUniArrayList.remove(positionForDeleteMark);

                        getMarkListData();

                        markersAttachText = "";
                        markersInfoAttachText = "";
                        Arrays.fill(markersAttach, Boolean.FALSE);

                        listViewMarks.setAdapter(adapter_mark);
                        listViewMarks.setSelectionFromTop(positionOnTopFromMarksList, yCoordFromMarksList);

                        if(markRecords.length==0) {
                            final TextView textView_no_content = dialogMarksList.findViewById(R.id.textView_no_content);
                            size.setTextSize(textView_no_content, 15);
                            textView_no_content.setText(getString(R.string.mapNoMark));
                        }

                        dialogDeleteMarkFromList.dismiss();
                        break;
                    case R.id.b_edit:

                        // Edit fills edit_par from the row's 'lat,lon,data' text and the matching
                        // info record, then opens the create dialog in mode 2.
                        String[] coordinates = markRecords[positionForDeleteMark].split(",");
                        String[] line = markRecords[positionForDeleteMark].split("%%");

                        if(line.length>1) {
                            edit_par[0] = "1";
                            String[] text_info_mark = storageManager.load(StorageManager.Keys.markers_uni_info).split("%,%");

                            for (int v = 1; v < text_info_mark.length; v = v + 6) {

                                if (converter.stringToInteger(text_info_mark[v]) == converter.stringToInteger(line[1])) {

                                    System.arraycopy(text_info_mark, v, edit_par, 4, 6);
                                    break;
                                }

                            }
                        }else{
                            edit_par[0] = "0";
                            for(int v=4;v<10;v++){
                                edit_par[v] = "";
                            }
                        }

                        edit_par[1] = coordinates[0];
                        edit_par[2] = coordinates[1];
                        edit_par[3] = coordinates[2];

                        createOrEditUnicMark = 2;
                        dialogCreateMark();

                        dialogDeleteMarkFromList.dismiss();
                        break;
                    case R.id.bNo:

                        dialogDeleteMarkFromList.dismiss();
                        break;
                }
                };

            dialogDeleteMarkFromList.findViewById(R.id.bYes).setOnClickListener(listener);
            dialogDeleteMarkFromList.findViewById(R.id.b_edit).setOnClickListener(listener);
            dialogDeleteMarkFromList.findViewById(R.id.bNo).setOnClickListener(listener);

            dialogDeleteMarkFromList.show();
        }

        /**
         * List adapter over markRecords using the view holder pattern; each row shows title, date,
         * coordinates, distance and comment, with search, long press and export selection.
         */
        class CustomListMark extends ArrayAdapter<String> {
            private final Activity context;

            private CustomListMark(Activity context, String[] array) {
                super(context, R.layout.map_item_marker_info, array);
                this.context = context;
            }

            @Override
            public View getView(final int position, View view, ViewGroup parent) {
                final ViewHolder holder;
                if (view == null) {
                    holder = new ViewHolder();
                    view = View.inflate(context, R.layout.map_item_marker_info, null);

                    holder.tV = new TextView[]{view.findViewById(R.id.t1), view.findViewById(R.id.t2),
                            view.findViewById(R.id.t3), view.findViewById(R.id.t4)};
                    holder.iV = new ImageView[]{view.findViewById(R.id.i1), view.findViewById(R.id.i2),
                            view.findViewById(R.id.i3), view.findViewById(R.id.i4)};
                    holder.buttonSearch = view.findViewById(R.id.buttonSearch);
                    holder.buttonAttach = view.findViewById(R.id.buttonAttach);
                    holder.t0 = view.findViewById(R.id.t0);
                    holder.frameLayout = view.findViewById(R.id.frameLayout);
                    holder.relativeLayout = view.findViewById(R.id.relativeLayout);

                    size.setPadding(holder.frameLayout, 10, 10, 10, 0);
                    size.setSizeAndTextSize(holder.t0, 25, 170, 15);

                    for (int i=0; i<4; i++) {
                        size.setTextSize(holder.tV[i], 15);
                        holder.tV[i].setMinHeight(size.scale(50));
                        size.setPadding(holder.tV[i], 0, 5, 10, 5);
                        iconRemake.iconResizeList(holder.iV[i]);
                    }

                    size.setSizeAndTextSize(holder.buttonSearch, 25, 100, 12);
                    size.setMargin(holder.buttonSearch, 0, 10, 10, 0);
                    size.setSizeAndTextSize(holder.buttonAttach, 25, 100, 12);
                    size.setMargin(holder.buttonAttach, 0, 10, 10, 0);

                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                // Each entry of markRecords is "latitude,longitude,info", where info may carry
                // "%%id" linking it to a record in markers_uni_info.
                final String[] mark = markRecords[position].split(",");
                final String[] markShortInfo = mark[2].split("%%");

                holder.t0.setText(getString(R.string.mark));

                holder.tV[0].setText(new TextRemake(activity)
                        .sizeColorWhite(getString(R.string.date), getString(R.string.unknown)));

                holder.tV[1].setText(new TextRemake(activity)
                        .sizeColorWhiteDouble(getString(R.string.latitude), mark[0],
                                getString(R.string.longitude), mark[1]));

                holder.tV[3].setText(new TextRemake(activity)
                        .sizeColorWhite(getString(R.string.comment), getString(R.string.no).charAt(0) +
                                getString(R.string.no).substring(1).toLowerCase()));

                if (latitudeGps == 0 && longitudeGps == 0) {
                    holder.tV[2].setText(new TextRemake(activity)
                            .sizeColorWhite(getString(R.string.mapRouteToMark), getString(R.string.unknown)));
                } else {
                    double dist = calculateDistanceBetweenTwoPoints(latitudeGps, longitudeGps,
                            converter.stringToDouble(mark[0]), converter.stringToDouble(mark[1]));
                    String distance = units.getFormatDistance(dist);
                    holder.tV[2].setText(new TextRemake(activity)
                            .sizeColorWhite(getString(R.string.mapRouteToMark), distance));
                }

                // Title, comment and date come from the info record with the row's id, when there
                // is one.
                final String markersInfo = storageManager.load(StorageManager.Keys.markers_uni_info);
                String [] markersInfoAr = markersInfo.split("%,%");
                if (markShortInfo.length > 1 && markersInfoAr.length > 1) {
                    int infoIndex = -1;
                    for (int i = 1; i < markersInfoAr.length; i += 6) {
                        if (converter.stringToInteger(markersInfoAr[i]) ==
                                converter.stringToInteger(markShortInfo[1])) {
                            infoIndex = i;
                            break;
                        }
                    }

                    //title
                    if (infoIndex != -1 && !markersInfoAr[infoIndex+1].isEmpty()) {
                        holder.t0.setText(markersInfoAr[infoIndex+1]);
                    }

                    //comment
                    if (infoIndex != -1 && !markersInfoAr[infoIndex+2].isEmpty()) {
                        holder.tV[3].setText(new TextRemake(activity)
                                .sizeColorWhite(getString(R.string.comment), markersInfoAr[infoIndex + 2]));
                    }

                    //date
                    if (infoIndex != -1 && !markersInfoAr[infoIndex+3].equals("_")) {
                        try {
                            String[] splitDate = markersInfoAr[infoIndex+3].split("-");
                            holder.tV[0].setText(new TextRemake(activity)
                                    .sizeColorWhite(getString(R.string.date),
                                    timeHelper.dateToDate(splitDate[0].trim()) + " - " +
                                            timeHelper.time24ToTimeFullFormat(splitDate[1].trim())));
                        } catch (Exception e) {
                            holder.tV[0].setText(new TextRemake(activity)
                                    .sizeColorWhite(getString(R.string.date),
                                            markersInfoAr[infoIndex+3]));
                        }
                    }
                }

                // Moves the camera to the mark at zoom at least 16.5, stops following and closes
                // the list.
                holder.buttonSearch.setOnClickListener(view1 -> {
                    utils.vibrate();
                    cameraFolow = false;
                    float zoom = Math.max(mMap.getCameraPosition().zoom, 16.5f);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            converter.stringToDouble(mark[0].trim()), converter.stringToDouble(mark[1].trim())), zoom));
                    dialogMarksList.dismiss();
                });

                // A long press opens the delete and edit dialog and saves the scroll position for
                // when the list is rebuilt.
                holder.relativeLayout.setOnLongClickListener(v -> {
                    if (dialogDeleteMarkFromList == null || !dialogDeleteMarkFromList.isShowing()) {
                        utils.vibrate();
                        positionForDeleteMark = position;
                        dialogDeleteMarkFromList();
                        positionOnTopFromMarksList = listViewMarks.getFirstVisiblePosition();
                        yCoordFromMarksList = listViewMarks.getChildAt(0).getTop();
                    }
                    return false;
                });

                // The button state mirrors the export flag for this row.
                if (markersAttach[position]) {
                    holder.buttonAttach.setText(getString(R.string.mapAttackFalse));
                    holder.buttonAttach.setBackgroundResource(R.drawable.a_button_pressed);
                } else {
                    holder.buttonAttach.setText(getString(R.string.mapAttackTrue));
                    holder.buttonAttach.setBackgroundResource(R.drawable.a_black10_stroke);
                }
                holder.buttonAttach.setOnClickListener(v -> {
                    attachOrDissattachMark(position, holder.buttonAttach);
                });

                return view;
            }

            private class ViewHolder {
                private FrameLayout frameLayout;
                private RelativeLayout relativeLayout;
                private TextView[] tV;
                private TextView t0, buttonSearch, buttonAttach;
                private ImageView[] iV;
            }

        }

        /**
         * Toggles export selection for the mark at position. Selecting copies a mark with an info
         * record into markersAttachText and its info into markersInfoAttachText under a new random
         * id, so the exported pair is tied by that id; a mark without an id is copied as it is.
         * Unselecting finds the copy by its latitude and longitude text and removes it, and its
         * info record when it has an id.
         */
        void attachOrDissattachMark(final int position, TextView buttonAttach) {
            utils.vibrate();
            if (!markersAttach[position]) {
                markersAttach[position] = true;
                buttonAttach.setText(getString(R.string.mapAttackFalse));
                buttonAttach.setBackgroundResource(R.drawable.a_button_pressed);

                String[] borderMarker = markRecords[position].split(",");
                String[] markersInfo = storageManager.load(StorageManager.Keys.markers_uni_info)
                        .split("%,%");
                String[] markBaseInfo = borderMarker[2].split("%%");
                if (markBaseInfo.length > 1 && markersInfo.length > 1) {
                    for (int i = 1; i < markersInfo.length; i+=6) {
                        if (converter.stringToInteger(markersInfo[i]) ==
                                converter.stringToInteger(markBaseInfo[1])) {
                            // nextInt(1000000000) gives 0 to 999999999, so the id runs from 100000
                            // to 1000099999, within int range.
                            int newRand = new Random().nextInt(1000000000)+100000;
                            markersAttachText += "," + borderMarker[0] + "," + borderMarker[1]
                                    + "," + markBaseInfo[0] + "%%" + newRand;

                            // Info is copied only when the stored id text matches exactly, not
                            // just its number.
                            if (markersInfo[i].equals(markBaseInfo[1])) {
                                markersInfoAttachText += "%,%" + newRand + "%,%" + markersInfo[i+1] +
                                        "%,%" + markersInfo[i+2] + "%,%" + markersInfo[i+3] + "%,%" +
                                        markersInfo[i+4] + "%,%" + markersInfo[i+5];
                            }

                            break;
                        }
                    }
                } else {
                    markersAttachText += "," + markRecords[position];
                }

                customToast.toastVariableDuration(getString(R.string.mapMarkerAttachOk), 500);
            } else {
                markersAttach[position] = false;
                buttonAttach.setText(getString(R.string.mapAttackTrue));
                buttonAttach.setBackgroundResource(R.drawable.a_black10_stroke);

                String[] borderMarker = markRecords[position].split(",");
                // Drops the leading comma so the list splits into triples from index 0.
                String[] markersAttachArr = markersAttachText.substring(1).split(",");

                for (int m = 0; m < markersAttachArr.length/3; m++) {
                    if (borderMarker[0].equals(markersAttachArr[m*3])) {
                        if (borderMarker[1].equals(markersAttachArr[m*3+1])) {

                            String[] findSuccess = markersAttachArr[m*3+2].split("%%");
                            if (findSuccess.length > 1) {
                                String[] markersInfoAr = markersInfoAttachText.split("%,%");
                                for (int i = 1; i < markersInfoAr.length; i+=6) {
                                    if (converter.stringToInteger(markersInfoAr[i]) ==
                                            converter.stringToInteger(findSuccess[1])) {

                                        markersInfoAttachText = markersInfoAttachText.replace("%,%" +
                                                markersInfoAr[i] + "%,%" + markersInfoAr[i+1] +
                                                "%,%" + markersInfoAr[i+2] + "%,%" + markersInfoAr[i+3] + "%,%" +
                                                markersInfoAr[i+4] + "%,%" + markersInfoAr[i+5], "");

                                        markersAttachText = markersAttachText.replace(
                                                "," + markersAttachArr[m*3] + "," + markersAttachArr[m*3+1] +
                                                        "," + markersAttachArr[m*3+2], "");
                                        break;
                                    }
                                }
                            } else {
                                markersAttachText = markersAttachText.replace(
                                        "," + markersAttachArr[m*3] + "," + markersAttachArr[m*3+1] +
                                                "," + markersAttachArr[m*3+2], "");
                            }
                        }
                    }
                }
                customToast.toastVariableDuration(getString(R.string.mapMarkerAttachOff), 500);
            }
        }
    }

    // Format selection dialog and reading/writing of map data as text or KML
    private class ExportImportData {





        /**
         * Picks a format: for export it opens a create-document picker with a suggested file name,
         * for import an open-document picker. Request codes 1 to 3 save and 4 to 6 load txt, KML
         * and GPX, and onActivityResult routes the chosen file back here; GPX uses the generic
         * binary type.
         */
        void dialog(boolean toExport){
            final Dialog dialog = new Dialog(MapActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.map_dialog_save_load_format);
            if (dialog.getWindow()!=null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            LinearLayout linearLayout = dialog.findViewById(R.id.linearLayout);
            TextView bOk = dialog.findViewById(R.id.b_ok);
            TextView tVTitle = dialog.findViewById(R.id.tVTitle);
            TextView tV1 = dialog.findViewById(R.id.tV1);
            TextView tV2 = dialog.findViewById(R.id.tV2);
            TextView tV3 = dialog.findViewById(R.id.tV3);
            TextView tVDop1 = dialog.findViewById(R.id.tVDop1);
            TextView tVDop2 = dialog.findViewById(R.id.tVDop2);
            TextView tVDop3 = dialog.findViewById(R.id.tVDop3);

            TextView[] tVTabs = new TextView[3];
            tVTabs[0] = tV1;
            tVTabs[1] = tV2;
            tVTabs[2] = tV3;

            TextView[] tVDopArray = new TextView[3];
            tVDopArray[0] = tVDop1;
            tVDopArray[1] = tVDop2;
            tVDopArray[2] = tVDop3;


            size.setWidth(linearLayout, 280);
            size.setHeightAndTextSize(tVTitle, 35, 16);
            for(TextView textView : tVTabs) {
                size.setSizeAndTextSize(textView, 35, 240, 15);
            }
            for(TextView textView : tVDopArray) {
                size.setTextSize(textView, 12);
                size.setPadding(textView, 20, 0, 20, 0);
            }
            size.setSizeAndTextSize(bOk, 25, 120, 14);

            tV1.setText(String.format(getString(R.string.mapDataSaveLoadFormat), ".txt"));
            tV2.setText(String.format(getString(R.string.mapDataSaveLoadFormat), ".kml"));
            tV3.setText(String.format(getString(R.string.mapDataSaveLoadFormat), ".gpx"));

            if (toExport) {
                tVDop1.setText(String.format(getString(R.string.mapDataSave), ".txt") + " " + getString(R.string.mapDataSaveLoadStandart));
                tVDop2.setText(String.format(getString(R.string.mapDataSave), ".kml"));
                tVDop3.setText(String.format(getString(R.string.mapDataSave), ".gpx"));
            } else {
                tVDop1.setText(String.format(getString(R.string.mapDataLoad), ".txt") + " " + getString(R.string.mapDataSaveLoadStandart));
                tVDop2.setText(String.format(getString(R.string.mapDataLoad), ".kml"));
                tVDop3.setText(String.format(getString(R.string.mapDataLoad), ".gpx"));
            }

            View.OnClickListener ocl = view -> {
                utils.vibrate();

                int viewId = view.getId();
                if (viewId == R.id.tV1 || viewId == R.id.tV2 || viewId == R.id.tV3) {
                    if (toExport) {
                        Intent intent;
                        intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        if(viewId == R.id.tV1) {
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TITLE, "mapData.txt");
                            startActivityForResult(intent, 1);
                        } else if(viewId == R.id.tV2) {
                            intent.setType("application/vnd.google-earth.kml+xml");
                            intent.putExtra(Intent.EXTRA_TITLE, "mapData.kml");
                            startActivityForResult(intent, 2);
                        } else {
                            intent.setType("application/octet-stream");
                            intent.putExtra(Intent.EXTRA_TITLE, "mapData.gpx");
                            startActivityForResult(intent, 3);
                        }
                    } else {
                        Intent intent;
                        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        if(viewId == R.id.tV1) {
                            intent.setType("text/plain");
                            startActivityForResult(intent, 4);
                        } else if(viewId == R.id.tV2) {
                            intent.setType("application/vnd.google-earth.kml+xml");
                            startActivityForResult(intent, 5);
                        } else {
                            intent.setType("application/octet-stream");
                            startActivityForResult(intent, 6);
                        }
                    }
                }
                // Any click, including a format choice, closes this dialog.
                dialog.dismiss();
            };
            dialog.findViewById(R.id.tV1).setOnClickListener(ocl);
            dialog.findViewById(R.id.tV2).setOnClickListener(ocl);
            dialog.findViewById(R.id.tV3).setOnClickListener(ocl);
            dialog.findViewById(R.id.b_ok).setOnClickListener(ocl);

            dialog.show();
        }

        /**
         * Writes the selected items as sections '%%%%%key%%%%%data', where key is the storage key
         * and data is in that key's stored format, the form addDataToSharedPreferences reads back.
         * Bytes use the platform default charset. Selections are cleared afterwards whether or not
         * the write worked.
         */
        void saveMapDataTxt(Uri uri) {
            try {
                StringBuilder text = new StringBuilder();
                if(!markersAttachText.isEmpty()) {
                    text.append("%%%%%markers_uni%%%%%");
                    text.append(markersAttachText);
                }
                if(!markersInfoAttachText.isEmpty()) {
                    text.append("%%%%%markers_uni_info%%%%%");
                    text.append(markersInfoAttachText);
                }
                if(!tracksAttachText.isEmpty()) {
                    text.append("%%%%%track%%%%%");
                    text.append(tracksAttachText);
                }

                OutputStream outputStream = getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    outputStream.write(text.toString().getBytes());
                    outputStream.close();
                    customToast.toast(String.format(getString(R.string.mapDataSaveComplete), ".txt"));
                } else {
                    customToast.toast(String.format(getString(R.string.mapDataSaveNotComplete), ".txt"));
                }
            } catch (Exception ignored) {
                customToast.toast(String.format(getString(R.string.mapDataSaveNotComplete), ".txt"));
            }

            Arrays.fill(markersAttach, false);
            Arrays.fill(traksAttach, false);

            markersAttachText = "";
            tracksAttachText = "";
            markersInfoAttachText = "";
        }

        /**
         * Reads the whole file line by line, appending a newline to each, and passes it on for
         * import; read errors show a failure message.
         */
        void loadMapDataTxt(Uri uri) {
            try {
                StringBuilder text = new StringBuilder();
                InputStream inputStream = getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String receiveString;
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        text.append(receiveString);
                        text.append("\n");
                    }
                    inputStream.close();
                }

                addDataToSharedPreferences(text.toString());
            } catch (Exception e) {
                customToast.toast(getString(R.string.mapDataLoadNotComplete));
            }
        }

        /**
         * Builds a KML 2.2 document by string concatenation, with names and descriptions
         * escaped. The nonstandard specialIcon/specialParameters elements carry the extra data
         * that loadMapDataKml reads back.
         */
        void saveMapDataKml(Uri uri) {
            try {
                StringBuilder text = new StringBuilder();

                text.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
                text.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">");
                text.append("<Document id=\"root_doc\">");
                text.append("<name>MAP_data</name>");

                //маркеры
                if(!markersAttachText.isEmpty()) {
                    // Triples start at index 1 after the empty element before the leading comma.
                    String markersAttachTextTmp[] = markersAttachText.split(",");
                    for(int i = 1; i< markersAttachTextTmp.length; i+=3){
                        //соберем информацию о конкретном маркере
                        String name = "", description = "", markDataField;
                        String specialIcon, specialParameters = "";
                        //разбор спец. маркера на значок и номер
                        markDataField = markersAttachTextTmp[i+2];
                        String iconAndId[] = markDataField.split("%%");
                        specialIcon = iconAndId[0];

                        //теперь найдем в списке данных по маркеру с таким же номером, чтобы взять расширенную информацию
                        if(iconAndId.length>1 && !markersInfoAttachText.isEmpty()) {
                            String [] markersInfoAttachTmp = markersInfoAttachText.split("%,%");
                            for(int j = 1; j< markersInfoAttachTmp.length; j+=6){
                                if(converter.stringToInteger(markersInfoAttachTmp[j]) == converter.stringToInteger(iconAndId[1])){
                                    name = markersInfoAttachTmp[j+1];
                                    description = markersInfoAttachTmp[j+2];
                                    // specialParameters keeps the date and the two placeholders,
                                    // so importing rebuilds a six-field info record.
                                    specialParameters = markersInfoAttachTmp[j+3]+"%,%"+markersInfoAttachTmp[j+4]+"%,%"+markersInfoAttachTmp[j+5];
                                }
                            }
                        }

                        text.append("<Placemark>");
                        text.append("<name>").append(TextUtils.htmlEncode(name)).append("</name>");
                        text.append("<description>").append(TextUtils.htmlEncode(description)).append("</description>");
                        text.append("<specialIcon>").append(specialIcon).append("</specialIcon>");
                        text.append("<specialParameters>").append(specialParameters).append("</specialParameters>"); //клиентская инф-ция по маркеру
                        // KML writes coordinates as longitude,latitude, so the stored pair is
                        // swapped.
                        text.append("<Point>").append("<coordinates>").append(markersAttachTextTmp[i+1]).append(",").append(markersAttachTextTmp[i]).append("</coordinates>").append("</Point>");
                        text.append("</Placemark>");
                    }
                }

                //треки
                if(!tracksAttachText.isEmpty()) {
                    String tracksAttachTextTmp[] = tracksAttachText.split(";%;");
                    for(int i = 1; i<tracksAttachTextTmp.length; i++){
                        String trackItem[] = tracksAttachTextTmp[i].split(",%,");
                        String name = trackItem[1];
                        String description = trackItem[2]+"\n"+trackItem[3]+"\n"+trackItem[4];
                        String specialParameters = trackItem[2]+",%,"+trackItem[3]+",%,"+trackItem[4];
                        String coordinatesNeed = "";

                        StringBuilder coordTmp = new StringBuilder();
                        // Points start at field 5; each becomes 'lon,lat', separated by spaces.
                        for(int j = 5; j<trackItem.length-1; j+=2){
                            if(coordTmp.length()==0) coordTmp.append(trackItem[j+1]).append(",").append(trackItem[j]);
                            else coordTmp.append(" ").append(trackItem[j+1]).append(",").append(trackItem[j]);
                        }
                        if(coordTmp.length()!=0) coordinatesNeed = coordTmp.toString();

                        text.append("<Placemark>");
                        text.append("<name>").append(TextUtils.htmlEncode(name)).append("</name>");
                        text.append("<description>").append(TextUtils.htmlEncode(description)).append("</description>");
                        text.append("<specialParameters>").append(specialParameters).append("</specialParameters>"); //клиентская инф-ция по треку
                        text.append("<LineString>").append("<coordinates>").append(coordinatesNeed).append("</coordinates>").append("</LineString>");
                        text.append("</Placemark>");
                    }
                }

                text.append("</Document>");
                text.append("</kml>");

                OutputStream outputStream = getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    outputStream.write(text.toString().getBytes());
                    outputStream.close();
                    customToast.toast(String.format(getString(R.string.mapDataSaveComplete), ".kml"));
                } else {
                    customToast.toast(String.format(getString(R.string.mapDataSaveNotComplete), ".kml"));
                }
            } catch (Exception ignored) {
                customToast.toast(String.format(getString(R.string.mapDataSaveNotComplete), ".kml"));
            }

            Arrays.fill(markersAttach, false);
            Arrays.fill(traksAttach, false);

            markersAttachText = "";
            tracksAttachText = "";
            markersInfoAttachText = "";
        }

        /**
         * Parses KML with the pull parser, collecting name, description, specialIcon,
         * specialParameters and coordinates until each Placemark ends. A Placemark with a single
         * coordinate becomes a unique mark with a new random id; more coordinates become a visible
         * track. The result is the same sectioned text as the txt export and goes through
         * addDataToSharedPreferences.
         */
        void loadMapDataKml(Uri uri) {
            try {
                StringBuilder text = new StringBuilder();
                InputStream inputStream = getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String receiveString;
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        text.append(receiveString);
                        text.append("\n");
                    }
                    inputStream.close();
                }

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(text.toString()));
                int eventType = parser.getEventType();
                String name = "";
                String description = "";
                String coordinates =  "";
                String specialParameters =  "";
                String specialIcon = "1";

                StringBuilder markers = new StringBuilder();
                StringBuilder markersInfo = new StringBuilder();
                StringBuilder tracks = new StringBuilder();

                //"кэш" даты
                Date date = Calendar.getInstance().getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy' - 'HH:mm", Locale.getDefault());

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (parser.getName().equalsIgnoreCase("name")) {
                            name = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("description")) {
                            description = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("specialIcon")) {
                            specialIcon = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("specialParameters")) {
                            specialParameters = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("coordinates")) {
                            coordinates = parser.nextText();
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (parser.getName().equalsIgnoreCase("Placemark")) {
                            // Coordinates are split on whitespace; a single tuple means a mark.
                            String markersData[] = coordinates.trim().split("\\s+");
                            if (markersData.length < 2) { //если это маркер
                                // KML tuples are lon,lat with an optional altitude, so they are
                                // swapped back to lat,lon.
                                String latLng[] = markersData[0].split(",");
                                Random rand = new Random();
                                int m = rand.nextInt(1000000000) + 100000;
                                if(markers.length()==0){
                                    markers = new StringBuilder("%%%%%markers_uni%%%%%");
                                    markersInfo = new StringBuilder("%%%%%markers_uni_info%%%%%");
                                }
                                // Without specialParameters the info record gets the import time
                                // and two '_' placeholders to stay six fields long.
                                if(specialParameters.isEmpty()) {
                                    markers.append(",").append(latLng[1]).append(",").append(latLng[0]).append(",").append(specialIcon).append("%%").append(m);
                                    markersInfo.append("%,%").append(m).append("%,%").append(name).append("%,%").append(description).append("%,%").append(dateFormat.format(date)).append("%,%").append("_").append("%,%").append("_");
                                } else {
                                    markers.append(",").append(latLng[1]).append(",").append(latLng[0]).append(",").append(specialIcon).append("%%").append(m);
                                    markersInfo.append("%,%").append(m).append("%,%").append(name).append("%,%").append(description).append("%,%").append(specialParameters);
                                }
                            } else {
                                if(tracks.length()==0) tracks.append("%%%%%track%%%%%");
                                // Tracks without specialParameters get 'unknown' date, time and
                                // way, which setTrackDataIntoView shows as stored text.
                                if(specialParameters.isEmpty())
                                {
                                    tracks.append(";%;1,%,").append(name).append(",%,").append(getString(R.string.date)).append(": ").append(getString(R.string.unknown)).append(",%,").append(getString(R.string.time)).append(": ").append(getString(R.string.unknown)).append(",%,").append(getString(R.string.way)).append(": ").append(getString(R.string.unknown));
                                } else {
                                    tracks.append(";%;1,%,").append(name).append(",%,").append(specialParameters);
                                }
                                for (String markersDatum : markersData) {
                                    String latLng[] = markersDatum.split(",");
                                    tracks.append(",%,").append(latLng[1]).append(",%,").append(latLng[0]);
                                }
                            }

                            // Fields are reset after each Placemark so values do not carry over to
                            // the next one.
                            name = "";
                            description = "";
                            coordinates = "";
                            specialParameters = "";
                            specialIcon = "1";
                        }
                    }
                    eventType = parser.next();
                }

                String tracksFinal = "";
                if(tracks.length()!=0){
                    tracksFinal =  tracks.toString();
                }

                StringBuilder finalMapData = new StringBuilder();
                // Markers and their info records go in together, then tracks.
                if(!markers.toString().equals(" ")) {
                    if(markers.length()>0) {
                        finalMapData.append(markers);
                        finalMapData.append(markersInfo);
                    }
                }
                if(!tracksFinal.equals(" ")) {
                    if(!tracksFinal.isEmpty()) {
                        finalMapData.append(tracksFinal);
                    }
                }

                if(finalMapData.length()!=0){
                    addDataToSharedPreferences(finalMapData.toString());
                }
            }
            catch (Exception e) {
                customToast.toast(getString(R.string.mapDataLoadNotComplete));
            }
        }

        /**
         * Writes selected marks as wpt elements and tracks as trk with one trkseg of trkpt points,
         * with the same nonstandard specialIcon and specialParameters elements as the KML export
         * so loadMapDataGpx can restore them.
         */
        void saveMapDataGpx(Uri uri) {
            try {
                StringBuilder content = new StringBuilder().append("<gpx version=\"1.0\"><name>MAP_data</name>");
                if (!markersAttachText.isEmpty()) {
                    String[] markers = markersAttachText.split(",");
                    for (int i = 1; i < markers.length; i+=3) {
                        String nTitle = "";
                        String nDescription = "";
                        String nSpecialParameters = "";
                        String[] markerAttachText = markers[i + 2].split("%%");
                        if (markerAttachText.length > 1 && !markersInfoAttachText.isEmpty()) {
                            String[] markersInfo = markersInfoAttachText.split("%,%");
                            for (int ii = 1; ii<markersInfo.length; ii+=6) {
                                if (converter.stringToInteger(markersInfo[ii]) == converter.stringToInteger(markerAttachText[1])) {
                                    nTitle = markersInfo[ii+1];
                                    nDescription = markersInfo[ii+2];
                                    nSpecialParameters = markersInfo[ii+3] + "%,%" + markersInfo[ii+4] + "%,%" + markersInfo[ii+5];
                                }
                            }
                        }

                        // Title and description are escaped, so a "<" or "&" in them still loads.
                        content.append("<wpt lat=\"").append(markers[i]).append("\" lon=\"").append(markers[i + 1]).append("\"><name>").append(TextUtils.htmlEncode(nTitle)).append("</name><desc>").append(TextUtils.htmlEncode(nDescription)).append("</desc><specialIcon>").append(markerAttachText[0]).append("</specialIcon><specialParameters>").append(nSpecialParameters).append("</specialParameters></wpt>");
                    }
                }

                // Track points are latitude and longitude pairs from field 5 on.
                if (!tracksAttachText.isEmpty()) {
                    String[] tracks = tracksAttachText.split(";%;");
                    for (int it = 1; it<tracks.length; it++) {
                        String[] trackAttachText = tracks[it].split(",%,");
                        String nTitle = trackAttachText[1];
                        String nDescription = trackAttachText[2]+"\n"+trackAttachText[3]+"\n"+trackAttachText[4];
                        String nSpecialParameters = trackAttachText[2]+",%,"+trackAttachText[3]+",%,"+trackAttachText[4];
                        StringBuilder nTrackData_trkpt = new StringBuilder();
                        for (int ii = 5; ii<trackAttachText.length-1; ii+=2) {
                            nTrackData_trkpt.append("<trkpt lat=\"")
                                    .append(trackAttachText[ii])
                                    .append("\" lon=\"")
                                    .append(trackAttachText[ii+1])
                                    .append("\">")
                                    .append("</trkpt>");
                        }

                        content.append("<trk>").append("<name>").append(TextUtils.htmlEncode(nTitle)).append("</name>").append("<desc>").append(TextUtils.htmlEncode(nDescription)).append("</desc><specialParameters>").append(nSpecialParameters).append("</specialParameters><trkseg>").append(nTrackData_trkpt).append("</trkseg></trk>");
                    }
                }

                content.append("</gpx>");

                OutputStream outputStream = getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    outputStream.write(content.toString().getBytes());
                    outputStream.close();
                    customToast.toast(String.format(getString(R.string.mapDataSaveComplete), ".gpx"));
                } else {
                    customToast.toast(String.format(getString(R.string.mapDataSaveNotComplete), ".gpx"));
                }
            } catch (Exception ex) {
                customToast.toast(String.format(getString(R.string.mapDataSaveNotComplete), ".gpx"));
            }
            Arrays.fill(markersAttach, false);
            Arrays.fill(traksAttach, false);
            markersAttachText = "";
            tracksAttachText = "";
            markersInfoAttachText = "";
        }

        /**
         * Parses GPX: a wpt gives a mark from its lat and lon attributes, trkpt points accumulate
         * in trkData until trk ends, and names, descriptions and special fields come from child
         * elements. The output is the same sectioned text as the other imports.
         */
        void loadMapDataGpx(Uri uri) {
            try {
                StringBuilder result = new StringBuilder();
                InputStream inputStream = getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = br.readLine()) != null) {
                       result.append(line).append("\n");
                    }
                    inputStream.close();
                }

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(result.toString()));

                int type = parser.getEventType();
                StringBuilder markersText = new StringBuilder();
                StringBuilder markersInfoText = new StringBuilder();
                StringBuilder tracksText = new StringBuilder();
                StringBuilder trkData = new StringBuilder();

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy' - 'HH:mm", Locale.getDefault());
                Date timeMarker = calendar.getTime();


                String nTitle = "";
                String nDescription = "";
                String nSpecialIcon = "1";
                String nSpecialParameters = "";
                String nPosition = "";
                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {
                        if (parser.getName().equalsIgnoreCase("name")) {
                            nTitle = parser.nextText().trim();
                        } else if (parser.getName().equalsIgnoreCase("desc")) {
                            nDescription = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("specialIcon")) {
                            nSpecialIcon = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("specialParameters")) {
                            nSpecialParameters = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("wpt")) {
                            nPosition = parser.getAttributeValue(null, "lat") + "," + parser.getAttributeValue(null, "lon");
                        } else if (parser.getName().equalsIgnoreCase("trkpt")) {
                            // Points are joined as 'lat,%,lon,%,lat,%,lon' with no leading
                            // separator; the track record adds the ',%,' before them.
                            if (trkData.length() == 0) {
                                trkData.append(parser.getAttributeValue(null, "lat")).append(",%,").append(parser.getAttributeValue(null, "lon"));
                            } else {
                                trkData.append(",%,").append(parser.getAttributeValue(null, "lat")).append(",%,").append(parser.getAttributeValue(null, "lon"));
                            }
                        }
                    } else if (type == XmlPullParser.END_TAG) {
                        if (parser.getName().equalsIgnoreCase("wpt")) {
                            // Each mark gets a random id from 100000 to 1000099999 linking it to
                            // its info record.
                            int randomIndex = new Random().nextInt(1000000000) + 100000;
                            if (markersText.length() == 0) {
                                markersText = new StringBuilder("%%%%%markers_uni%%%%%");
                                markersInfoText = new StringBuilder("%%%%%markers_uni_info%%%%%");
                            }
                            if (nSpecialParameters.isEmpty()) {
                                markersText.append(",").append(nPosition).append(",").append(nSpecialIcon).append("%%").append(randomIndex);
                                markersInfoText.append("%,%").append(randomIndex).append("%,%").append(nTitle).append("%,%").append(nDescription).append("%,%").append(sdf.format(timeMarker)).append("%,%").append("_").append("%,%").append("_");
                            } else {
                                markersText.append(",").append(nPosition).append(",").append(nSpecialIcon).append("%%").append(randomIndex);
                                markersInfoText.append("%,%").append(randomIndex).append("%,%").append(nTitle).append("%,%").append(nDescription).append("%,%").append(nSpecialParameters);
                            }
                            // Values are reset after each waypoint and each track so nothing
                            // carries over.
                            nTitle = "";
                            nDescription = "";
                            nSpecialParameters = "";
                            nSpecialIcon = "1";
                            nPosition = "";
                        } else if (parser.getName().equalsIgnoreCase("trk")) {
                            if (tracksText.length() == 0) {
                                tracksText = new StringBuilder("%%%%%track%%%%%");
                            }
                            if (nSpecialParameters.isEmpty()) {
                                tracksText.append(";%;").append("1").append(",%,").append(nTitle).append(",%,").append(getString(R.string.date)).append(": ").append(getString(R.string.unknown)).append(",%,").append(getString(R.string.time)).append(": ").append(getString(R.string.unknown)).append(",%,").append(getString(R.string.way)).append(": ").append(getString(R.string.unknown)).append(",%,").append(trkData);
                            } else {
                                tracksText.append(";%;").append("1").append(",%,").append(nTitle).append(",%,").append(nSpecialParameters).append(",%,").append(trkData);
                            }
                            nTitle = "";
                            nDescription = "";
                            nSpecialParameters = "";
                            nSpecialIcon = "1";
                            nPosition = "";
                            trkData = new StringBuilder();
                        }
                    }
                    type = parser.next();
                }

                StringBuilder markersAndTracksText = new StringBuilder();
                if (!markersText.toString().equals(" ") && markersText.length()>0) {
                    markersAndTracksText.append(markersText).append(markersInfoText);
                }
                if (!tracksText.toString().equals(" ") && tracksText.length() > 0) {
                    markersAndTracksText.append(tracksText);
                }
                if (markersAndTracksText.length() != 0) {
                    addDataToSharedPreferences(markersAndTracksText.toString());
                }
            } catch (Exception ignored) {
                customToast.toast(getString(R.string.mapDataLoadNotComplete));
            }
        }

        /**
         * Merges sectioned import text into storage. Splitting on '%%%%%' gives an empty element
         * and then alternating key and data, e.g. ['', 'markers_uni', ',1,2,3%%5',
         * 'markers_uni_info', '%,%5%,%…']. Fewer than 2 or more than 12 parts is rejected as a bad
         * file. Each data part is trimmed and appended to the value stored under its key, then the
         * map is redrawn and selections cleared.
         */
        void addDataToSharedPreferences(String finalText) {
            try {
                String string = finalText;
                String[] loadedData = string.split("%%%%%");
                if (1 >= loadedData.length || loadedData.length >= 13) {
                    customToast.toast(getString(R.string.mapDataLoadNotCompleteIncorrectFile));
                    return;
                }

                // Give the imported markers new ids so they do not collide with stored ones
                if (loadedData[1].equals("markers_uni")) {
                    // Each id in the markers section, and the same text in section 4, is replaced
                    // with a new random one; section 4 is the info section that follows the
                    // markers section in files written here.
                    String[] loadedMarkersUniData = loadedData[2].split(",");
                    for (int i = 3; i<loadedMarkersUniData.length; i+=3) {
                        String[] loadedMarkersUniData_id = loadedMarkersUniData[i].split("%%");
                        if (loadedMarkersUniData_id.length > 1) {
                            int randomIndex = new Random().nextInt(1000000000) + 100000;
                            loadedData[2] = loadedData[2].replace(loadedMarkersUniData_id[1].trim(), String.valueOf(randomIndex));
                            loadedData[4] = loadedData[4].replace(loadedMarkersUniData_id[1].trim(), String.valueOf(randomIndex));
                        }
                    }
                }

                // Keys go to loadByStringKey and saveByStringKey trimmed, as given in the file.
                for (int i = 1; i<loadedData.length; i+=2) {
                    String key = loadedData[i];
                    String data = loadedData[i + 1];
                    String currentData = storageManager.loadByStringKey(key.trim());
                    String newData = currentData + data.trim();
                    storageManager.saveByStringKey(key.trim(), newData);
                }

                drawMarksAndTraks.drawAllOnMap();

                Arrays.fill(markersAttach, false);
                Arrays.fill(traksAttach, false);
                markersAttachText = "";
                tracksAttachText = "";
                markersInfoAttachText = "";

                customToast.toast(getString(R.string.mapDataLoadComplete));
            } catch (Exception ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", ex);
                customToast.toast(getString(R.string.mapDataLoadNotComplete));
            }
        }
    }

    /**
     * Draws stored marks, tracks, the recording track, measuring circles and rulers onto mMap, and
     * fills the marker and polyline lists that the dialogs index into.
     */
    private class DrawMarksAndTraks {
        /**
         * Clears the map and redraws everything from storage. mMap.clear removes circles, rulers
         * and the recording overlays too; circles are drawn again here, rulers only by
         * drawOnlyRulers.
         */
        void drawAllOnMap() {
            mMap.clear();
            markersArrayList = new ArrayList<>();
            markersLineArrayList = new ArrayList<>();
            drawMarks();

            if (storageManager.contains(StorageManager.Keys.markers_uni)) {
                markersUniArrayList =  new ArrayList<>();
                String[] points = storageManager.load(StorageManager.Keys.markers_uni).split(",");

                // Triples start at index 1; a trailing incomplete triple is not drawn.
                for (int i = 1; i<points.length-1; i+=3) {
                    drawUniMark(points[i], points[i+1], points[i+2]);
                }
            }

            if (storageManager.contains(StorageManager.Keys.track)) {
                tracksArrayList = new ArrayList<>();
                tracksStartPointArrayList = new ArrayList<>();
                tracksEndPointArrayList = new ArrayList<>();
                tracksArrowsTwoDimensionalArrayList = new ArrayList<>();
                String[] tracks = storageManager.load(StorageManager.Keys.track).split(";%;");
                if (tracks.length > 1) {
                    for (int i = 1; i<tracks.length; i++) {
                        String[] track = tracks[i].split(",%,");
                        int trackLength = track.length - 1;
                        // A track is drawn only when visible (flag 1) and holding at least one
                        // point, that is when field 6 exists.
                        if (converter.stringToInteger(track[0]) == 1 && trackLength>5) {
                            PolylineOptions polylineOptions = new PolylineOptions();
                            polylineOptions.width(Math.round(colorAndThiknessDrawing[2] * size.pixelDensity)).color(lineColors[colorAndThiknessDrawing[3]]).jointType(JointType.ROUND);
                            // Points are read from field 5 in latitude, longitude pairs.
                            for (int i2 = 5; i2<trackLength; i2+=2) {
                                polylineOptions.add(new LatLng(converter.stringToDouble(track[i2]), converter.stringToDouble(track[i2+1])));
                            }
                            tracksArrayList.add(mMap.addPolyline(polylineOptions));

                            //DRAW START AND END POINTS ON THE TRACK
                            if (colorAndThiknessDrawing[2] != 0) {
                                // End markers are drawn only with a nonzero track width, because
                                // their size scales with it.
                                tracksStartPointArrayList.add(drawAndResizeElements.drawStartAndEndPointsOnTrack(mMap, new LatLng(converter.stringToDouble(track[5]), converter.stringToDouble(track[6])), lineColors[colorAndThiknessDrawing[3]], "A"));
                                tracksEndPointArrayList.add(drawAndResizeElements.drawStartAndEndPointsOnTrack(mMap, new LatLng(converter.stringToDouble(track[track.length-2]), converter.stringToDouble(track[track.length-1])), lineColors[colorAndThiknessDrawing[3]], "B"));
                            }

                            //DRAW ARROWS ON THE TRACK
                            if (trackDirectionDrawRate != 0 && colorAndThiknessDrawing[2] != 0) {
                                List<Marker> trackArrowsTwoDimensionalArrayListOneDimension = new ArrayList<>();
                                for (int i2 = 5; i2<trackLength-2; i2+=2) {
                                    // An arrow goes where (i2 - 3) is a multiple of the rate; with
                                    // rate 4 the points at fields 7, 11, 15 get one, i.e. every
                                    // second point, each pointing to the next point.
                                    if ((i2 - 3) % trackDirectionDrawRate == 0) {
                                        trackArrowsTwoDimensionalArrayListOneDimension.add(drawAndResizeElements.drawArrowHeadOnTrack(mMap, new LatLng(converter.stringToDouble(track[i2]), converter.stringToDouble(track[i2+1])), new LatLng(converter.stringToDouble(track[i2+2]), converter.stringToDouble(track[i2+3])), lineColors[colorAndThiknessDrawing[3]]));
                                    }
                                }
                                tracksArrowsTwoDimensionalArrayList.add(trackArrowsTwoDimensionalArrayListOneDimension);
                            } else {
                                tracksArrowsTwoDimensionalArrayList.add(null);
                            }
                        } else {
                            // Hidden tracks keep a null in every list so indexes stay aligned with
                            // the records.
                            tracksArrayList.add(null);
                            tracksStartPointArrayList.add(null);
                            tracksEndPointArrayList.add(null);
                            tracksArrowsTwoDimensionalArrayList.add(null);
                        }
                    }
                }
            }
            if (measuringCircles == 1) {
                drawMarksAndTraks.drawCircles();
            }
        }

        /**
         * Draws common marks as dots and joins each to the previous one with a dashed, clickable
         * segment, except where markers_stop starts a new line. The caller empties
         * markersArrayList and markersLineArrayList first.
         */
        void drawMarks() {
            if (storageManager.contains(StorageManager.Keys.markers)) {
                // Gap and dash are both 1.5 times the line width in dp.
                List<PatternItem> pattern = Arrays.asList(new PatternItem[]{
                        new Gap(colorAndThiknessDrawing[0] * 1.5f * size.pixelDensity),
                        new Dash(colorAndThiknessDrawing[0] * 1.5f * size.pixelDensity)});
                String[] stops = storageManager.load(StorageManager.Keys.markers_stop).split(",");
                String[] marks = storageManager.load(StorageManager.Keys.markers).split(",");
                int stopIndex = 1;
                int lineIndex = 0;
                // marks holds latitude/longitude pairs starting at index 1
                for (int i = 1; i < marks.length - 1; i += 2) {
                    if (colorAndThiknessDrawing[0] != 0) {
                        // Titles are 1-based pair numbers ((i + 1) / 2) that the drag listener
                        // turns back into split indexes; dots are skipped when the width is 0.
                        markersArrayList.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(converter.stringToDouble(marks[i]),
                                        converter.stringToDouble(marks[i + 1])))
                                .title(String.valueOf((i + 1) / 2))
                                .anchor(0.5f, 0.5f).draggable(true)
                                .icon(BitmapDescriptorFactory.fromBitmap(new BitmapDrawable(getResources(),
                                        drawAndResizeElements.drawCommonDots()).getBitmap()))));
                    }
                    if (i > 2) {
                        // a stop index marks the start of a new line, so no segment joins it to the previous point
                        if (stops.length > stopIndex && converter.stringToInteger(stops[stopIndex]) == i) {
                            // Stops are consumed in order, so markers_stop has to be ascending.
                            stopIndex++;
                        } else {
                            PolylineOptions options = new PolylineOptions()
                                    .add(new LatLng(converter.stringToDouble(marks[i - 2]),
                                                    converter.stringToDouble(marks[i - 1])),
                                            new LatLng(converter.stringToDouble(marks[i]),
                                                    converter.stringToDouble(marks[i + 1])))
                                    .width(Math.round(colorAndThiknessDrawing[0] * size.pixelDensity))
                                    .color(lineColors[colorAndThiknessDrawing[1]])
                                    .pattern(pattern);
                            markersLineArrayList.add(mMap.addPolyline(options));
                            // Clickable so the map's polyline listener can offer removing the
                            // segment.
                            markersLineArrayList.get(lineIndex).setClickable(true);
                            lineIndex++;
                        }
                    }
                }
            }
        }

        /**
         * Adds a marker for one stored triple, titled 'a0' so the click and drag listeners
         * recognise a unique mark; icon numbers are 1-based. Data without '%%id' draws the plain
         * icon; with an id whose info has a non-empty name, the name is drawn onto the icon.
         */
        void drawUniMark(String latitude, String longitude, String data) {
            LatLng position = new LatLng(converter.stringToDouble(latitude), converter.stringToDouble(longitude));
            String[] dataParts = data.split("%%");
            if (dataParts.length < 2) {
                markersUniArrayList.add(mMap.addMarker(new MarkerOptions()
                        .position(position).title("a0").draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.resizeMapIcons(
                                iconName[converter.stringToInteger(dataParts[0]) - 1])))));
                return;
            }
            String[] info = storageManager.load(StorageManager.Keys.markers_uni_info).split("%,%");
            String text = "";
            // info records are 6 entries long: id first, then the text
            for (int i = 1; i < info.length; i += 6) {
                if (converter.stringToInteger(info[i]) == converter.stringToInteger(dataParts[1])) {
                    text = info[i + 1];
                    break;
                }
            }
            if (!text.isEmpty()) {
                markersUniArrayList.add(mMap.addMarker(new MarkerOptions()
                        .position(position).title("a0").draggable(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.writeTextOnDrawableMark(
                                iconName_int[converter.stringToInteger(dataParts[0]) - 1], text).getBitmap()))));
                return;
            }
            markersUniArrayList.add(mMap.addMarker(new MarkerOptions()
                    .position(position).title("a0").draggable(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.resizeMapIcons(
                            iconName[converter.stringToInteger(dataParts[0]) - 1])))));
        }

        /**
         * Flushes trackCurrentDataSave into temporarilyTrackWayData and redraws the whole
         * recording as one polyline with a start marker and arrows, replacing the per-update
         * segments. Called after 120 updates, so the map never holds many small polylines at once.
         */
        void drawRecordingTrack() {
            try {
                storageManager.save(StorageManager.Keys.temporarilyTrackWayData,
                        storageManager.load(StorageManager.Keys.temporarilyTrackWayData) + trackCurrentDataSave);
                if (storageManager.contains(StorageManager.Keys.temporarilyTrackWayData)
                        && !storageManager.load(StorageManager.Keys.temporarilyTrackWayData).isEmpty()) {
                    trackSeconds = 0;
                    trackCurrentDataSave = "";
                    for (int i = 0; i < trackCurrent2MinArrayList.size(); i++) {
                        if (trackCurrent2MinArrayList.get(i) != null) {
                            trackCurrent2MinArrayList.get(i).remove();
                        }
                    }
                    trackCurrent2MinArrayList = new ArrayList<>();
                    if (trackCurrentPolyline != null) {
                        trackCurrentPolyline.remove();
                    }
                    if (trackCurrentStartPoint != null) {
                        trackCurrentStartPoint.remove();
                    }
                    for (int i = 0; i < trackCurrentArrowArrayList.size(); i++) {
                        if (trackCurrentArrowArrayList.get(i) != null) {
                            trackCurrentArrowArrayList.get(i).remove();
                        }
                    }
                    trackCurrentArrowArrayList = new ArrayList<>();
                    String[] trackData = storageManager.load(StorageManager.Keys.temporarilyTrackWayData)
                            .split(",%,");
                    // The stored text begins with ',%,', so element 0 is empty and points run from
                    // index 1 in latitude, longitude pairs.
                    int length = trackData.length;
                    int lastIndex = length - 1;
                    PolylineOptions options = new PolylineOptions();
                    options.width(Math.round(colorAndThiknessDrawing[2] * size.pixelDensity))
                            .color(lineColors[colorAndThiknessDrawing[3]])
                            .jointType(JointType.ROUND);
                    for (int i = 1; i < lastIndex; i += 2) {
                        options.add(new LatLng(converter.stringToDouble(trackData[i]),
                                converter.stringToDouble(trackData[i + 1])));
                    }
                    trackCurrentPolyline = mMap.addPolyline(options);
                    // The start marker needs more than one point's worth of fields and a nonzero
                    // track width.
                    if (lastIndex > 2 && colorAndThiknessDrawing[2] != 0) {
                        trackCurrentStartPoint = drawAndResizeElements.drawStartAndEndPointsOnTrack(mMap,
                                new LatLng(converter.stringToDouble(trackData[1]),
                                        converter.stringToDouble(trackData[2])),
                                lineColors[colorAndThiknessDrawing[3]], "A");
                        // Its taps tell that the track is still recording (see onMapReady).
                        currentTrackStartPointCheck[0] = trackCurrentStartPoint.getPosition().latitude;
                        currentTrackStartPointCheck[1] = trackCurrentStartPoint.getPosition().longitude;
                    }
                    if (trackDirectionDrawRate != 0 && colorAndThiknessDrawing[2] != 0) {
                        for (int i = 1; i < length - 3; i += 2) {
                            // Arrows go at points where (i + 1) is a multiple of the rate; rate 2
                            // puts one at every point, rate 4 at every second.
                            if ((i + 1) % trackDirectionDrawRate == 0) {
                                trackCurrentArrowArrayList.add(drawAndResizeElements.drawArrowHeadOnTrack(mMap,
                                        new LatLng(converter.stringToDouble(trackData[i]),
                                                converter.stringToDouble(trackData[i + 1])),
                                        new LatLng(converter.stringToDouble(trackData[i + 2]),
                                                converter.stringToDouble(trackData[i + 3])),
                                        lineColors[colorAndThiknessDrawing[3]]));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            }
        }

        /**
         * Draws a circle for each radius around the current position plus a label marker below its
         * centre; a full set drawn earlier is removed first.
         */
        void drawCircles() {
            if (circleList.size() > circleRadii.length - 1) {
                for (int i = 0; i < circleRadii.length; i++) {
                    circleList.get(i).remove();
                    circleTextMarkers.get(i).remove();
                }
                circleList.clear();
                circleTextMarkers.clear();
            }
            for (int i = 0; i < circleRadii.length; i++) {
                circleList.add(mMap.addCircle(new CircleOptions()
                        .center(new LatLng(latitudeGps, longitudeGps))
                        .radius(circleRadii[i])
                        .strokeWidth(colorAndThiknessDrawing[4] * size.pixelDensity)
                        .strokeColor(lineColors[colorAndThiknessDrawing[5]])));
                // radius in metres converted to degrees of latitude
                double offset = circleRadii[i] / 111111.111;
                // One degree of latitude is taken as 111111.111 m, so a 1000 m radius puts the
                // label 0.009° south of the centre.
                circleTextMarkers.add(mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latitudeGps - offset, longitudeGps))
                        .title("circleTextMark").draggable(false)
                        .icon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.drawCirclesText(circleLabels[i])
                                .getBitmap()))));
                // circles too small for the current zoom are hidden
                if (mMap.getCameraPosition().zoom <= 22.5 - Math.log(circleRadii[i]) / Math.log(2.0)) {
                    // The threshold is 22.5 - log2(radius): about 12.5 for 1000 m and 19.2 for 10
                    // m, so small circles show only when zoomed in.
                    circleList.get(i).setVisible(false);
                    circleTextMarkers.get(i).setVisible(false);
                }
            }
        }

        /**
         * Recentres each shown circle on the current position and keeps its label below the centre
         * as seen on screen by turning the offset with the camera bearing. With bearing 0 the
         * label sits r/111111.111 degrees south; with bearing 90 the latitude is unchanged and the
         * longitude offset is twice that.
         */
        void updateCircles() {
            for (int i = 0; i < circleRadii.length; i++) {
                // Same zoom threshold as in drawCircles.
                if (mMap.getCameraPosition().zoom > 22.5 - Math.log(circleRadii[i]) / Math.log(2.0)) {
                    double bearing = mMap.getCameraPosition().bearing;
                    double offset = circleRadii[i] / 111111.111;
                    circleList.get(i).setCenter(new LatLng(latitudeGps, longitudeGps));
                    // keep the label at the bottom of the circle relative to the camera bearing
                    circleTextMarkers.get(i).setPosition(new LatLng(
                            latitudeGps - Math.cos(Math.toRadians(bearing)) * offset,
                            longitudeGps - offset * 2.0 * Math.sin(Math.toRadians(bearing))));
                    circleList.get(i).setVisible(true);
                    circleTextMarkers.get(i).setVisible(true);
                } else {
                    circleList.get(i).setVisible(false);
                    circleTextMarkers.get(i).setVisible(false);
                }
            }
        }

        /**
         * Adds a ruler point at target. From the second point on it draws a dotted segment from
         * the previous point and labels the new point with the total path length so far; the first
         * point gets an empty label.
         */
        void drawAndSetRulers(LatLng target) {
            String formatDistance;
            if (!measuringRulerMarks.isEmpty()) {
                double distance = 0.0;
                // Sums the segments between existing points plus the last one to target.
                for (int i = 0; i < measuringRulerMarks.size(); i++) {
                    LatLng from = measuringRulerMarks.get(i).getPosition();
                    LatLng to = i == measuringRulerMarks.size() - 1
                            ? target : measuringRulerMarks.get(i + 1).getPosition();
                    distance += calculateDistanceBetweenTwoPoints(from.latitude, from.longitude,
                            to.latitude, to.longitude);
                }
                formatDistance = units.getFormatDistance(distance);
                // Dot pattern with gaps of (w + 4) dp, w being the ruler width setting.
                List<PatternItem> pattern = Arrays.asList(new PatternItem[]{
                        new Gap((colorAndThiknessDrawing[4] + 4) * size.pixelDensity), new Dot()});
                // Width is (w*4 + 16) dp / 6, so width setting 2 gives 4 dp.
                PolylineOptions options = new PolylineOptions()
                        .add(measuringRulerMarks.get(measuringRulerMarks.size() - 1).getPosition(), target)
                        .width(Math.round((colorAndThiknessDrawing[4] * 4 + 16) * size.pixelDensity / 6.0f))
                        .color(lineColors[colorAndThiknessDrawing[5]]).pattern(pattern);
                measuringRulerPolylines.add(mMap.addPolyline(options));
            } else {
                formatDistance = "";
            }
            measuringRulerMarks.add(mMap.addMarker(new MarkerOptions().position(target)
                    .title("circleTextMark").anchor(0.5f, 0.5f).draggable(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.drawMeasuringMark(formatDistance)
                            .getBitmap()))));
        }

        /** Redraws the ruler marks and segments, each mark showing the total distance up to it. */
        void drawOnlyRulers() {
            if (!measuringRulerMarks.isEmpty()) {
                // Markers are replaced in place by new ones at the same positions, since
                // mMap.clear removed the old ones; the first keeps an empty label.
                measuringRulerMarks.set(0, mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(measuringRulerMarks.get(0).getPosition().latitude,
                                measuringRulerMarks.get(0).getPosition().longitude))
                        .title("circleTextMark").anchor(0.5f, 0.5f).draggable(false)
                        .icon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.drawMeasuringMark("")
                                .getBitmap()))));
                for (int i = 1; i < measuringRulerMarks.size(); i++) {
                    double distance = 0.0;
                    // Recomputes the cumulative distance from the first point to point i.
                    for (int j = 1; j <= i; j++) {
                        distance += calculateDistanceBetweenTwoPoints(
                                measuringRulerMarks.get(j - 1).getPosition().latitude,
                                measuringRulerMarks.get(j - 1).getPosition().longitude,
                                measuringRulerMarks.get(j).getPosition().latitude,
                                measuringRulerMarks.get(j).getPosition().longitude);
                    }
                    String formatDistance = units.getFormatDistance(distance);
                    List<PatternItem> pattern = Arrays.asList(new PatternItem[]{
                            new Gap((colorAndThiknessDrawing[4] + 4) * size.pixelDensity), new Dot()});
                    PolylineOptions options = new PolylineOptions()
                            .add(measuringRulerMarks.get(i - 1).getPosition(),
                                    measuringRulerMarks.get(i).getPosition())
                            .width(Math.round((colorAndThiknessDrawing[4] * 4 + 16) * size.pixelDensity / 6.0f))
                            .color(lineColors[colorAndThiknessDrawing[5]])
                            .pattern(pattern);
                    // Polyline i-1 joins points i-1 and i, matching the order in which
                    // drawAndSetRulers added them.
                    measuringRulerPolylines.set(i - 1, mMap.addPolyline(options));
                    measuringRulerMarks.set(i, mMap.addMarker(new MarkerOptions()
                            .position(measuringRulerMarks.get(i).getPosition())
                            .title("circleTextMark").anchor(0.5f, 0.5f).draggable(false)
                            .icon(BitmapDescriptorFactory.fromBitmap(drawAndResizeElements.drawMeasuringMark(formatDistance)
                                    .getBitmap()))));
                }
            }
        }
    }

    /**
     * Builds the bitmaps for marks, labels, track ends and arrows, sized from pixelDensity and the
     * width settings.
     */
    private class DrawAndResizeElements {
        //Nodal Points to Measurement
        Bitmap drawCommonDots() {
            // The side is w*6 dp, with a coloured dot of radius side/4 and a white centre of
            // side/8; width 4 at density 2 gives 48 px and radii 12 and 6.
            int size = Math.round(colorAndThiknessDrawing[0] * 6 * MapActivity.this.size.pixelDensity);
            Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);

            Paint dotPaint = new Paint();
            dotPaint.setColor(lineColors[colorAndThiknessDrawing[1]]);
            dotPaint.setAntiAlias(true);
            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setAntiAlias(true);
            canvas.drawCircle(size / 2f, size / 2f, size / 4f, dotPaint);
            canvas.drawCircle(size / 2f, size / 2f, size / 8f, whitePaint);

            return bm;
        }

        /**
         * Looks up a drawable by its name and scales it to 50 dp square.
         */
        Bitmap resizeMapIcons(String iconName){
            Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getPackageName()));
            int baseSize = 50;
            return Bitmap.createScaledBitmap(imageBitmap, Math.round(baseSize * size.pixelDensity), Math.round(baseSize * size.pixelDensity), false);
        }

        /**
         * Copies the icon into a mutable bitmap scaled to 150 x 82 dp and writes the caption
         * centred near the top at 15 dp text size.
         */
        BitmapDrawable writeTextOnDrawableMark(int res, String caption) {
            int width = 150;
            int height = 82;

            Bitmap bitmapMark = BitmapFactory.decodeResource(getResources(), res);
            bitmapMark = bitmapMark.copy(Bitmap.Config.ARGB_8888, true);
            bitmapMark = Bitmap.createScaledBitmap(bitmapMark, Math.round(size.pixelDensity * width), Math.round(size.pixelDensity * height), false);

            Paint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(15 * size.pixelDensity);
            paint.setTextAlign(Paint.Align.CENTER);

            String titleText = caption;
            Canvas canvas = new Canvas(bitmapMark);
            int markWidth = 140;
            // Captions wider than 140 dp lose characters from the end until they fit together with
            // an ellipsis.
            if (paint.measureText(caption) > Math.round(markWidth * size.pixelDensity)) {
                while (paint.measureText(titleText + "\u2026") > Math.round(markWidth * size.pixelDensity)) {
                    titleText = titleText.substring(0, titleText.length() - 1);
                }
                titleText += "\u2026";
            }
            canvas.drawText(titleText, bitmapMark.getWidth()/2, 18 * size.pixelDensity, paint);
            return new BitmapDrawable(getResources(), bitmapMark);
        }

        /**
         * Label bitmap 100 dp square with the text centred 16 dp above its bottom edge; with the
         * default bottom-centre marker anchor the text sits just above the marker position.
         */
        BitmapDrawable drawCirclesText(String textString) {
            Bitmap bitmap = Bitmap.createBitmap(size.scale(100), size.scale(100), Bitmap.Config.ARGB_8888);
            Paint bitmapTxt = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            bitmapTxt.setStyle(Paint.Style.FILL);
            bitmapTxt.setColor(lineColors[colorAndThiknessDrawing[5]]);
            bitmapTxt.setTextSize(15 * size.pixelDensity);
            bitmapTxt.setTextAlign(Paint.Align.CENTER);
            Canvas canvas1 = new Canvas(bitmap);
            canvas1.drawText(textString, bitmap.getWidth()/2, bitmap.getHeight() - 16*size.pixelDensity, bitmapTxt);
            return new BitmapDrawable(getResources(), bitmap);
        }

        /**
         * Ruler point: a dot in the ruler colour centred in a 110 x 80 dp bitmap with the distance
         * text above it; anchored at the centre so the dot lies on the tapped spot.
         */
        BitmapDrawable drawMeasuringMark(String distance) {
            int size = Math.round((16 + (colorAndThiknessDrawing[4] * 4)) * MapActivity.this.size.pixelDensity);
            int width = 110;
            int height = 80;

            Bitmap bm = Bitmap.createBitmap(Math.round(width * MapActivity.this.size.pixelDensity), Math.round(height * MapActivity.this.size.pixelDensity), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);

            Paint thisThemePaint = new Paint();
            thisThemePaint.setColor(lineColors[colorAndThiknessDrawing[5]]);
            thisThemePaint.setAntiAlias(true);
            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setAntiAlias(true);

            canvas.drawCircle(bm.getWidth() / 2f, bm.getHeight() / 2f, size / 4f, thisThemePaint);
            canvas.drawCircle(bm.getWidth() / 2f, bm.getHeight() / 2f, size / 8f, whitePaint);

            Paint bitmapTxt = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            bitmapTxt.setStyle(Paint.Style.FILL);
            bitmapTxt.setColor(lineColors[colorAndThiknessDrawing[5]]);
            bitmapTxt.setTextSize(15 * MapActivity.this.size.pixelDensity);
            bitmapTxt.setTextAlign(Paint.Align.CENTER);
            Canvas canvas1 = new Canvas(bm);
            canvas1.drawText(distance, bm.getWidth()/2, (bm.getHeight()/2f) - 8 * MapActivity.this.size.pixelDensity - size / 4f, bitmapTxt);

            return new BitmapDrawable(getResources(), bm);
        }

        /**
         * Round marker of w*4 dp in the track colour with a one-pixel white rim and a letter ('A'
         * start, 'B' end), titled 'startAndEndOfTrack' so a tap opens the track info.
         */
        Marker drawStartAndEndPointsOnTrack(GoogleMap map, LatLng position, int color, String sign) {
            int size = Math.round(colorAndThiknessDrawing[2] * 4 * MapActivity.this.size.pixelDensity);

            Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint bitmapTxtColor = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            bitmapTxtColor.setStyle(Paint.Style.FILL);
            bitmapTxtColor.setColor(Color.WHITE);
            bitmapTxtColor.setTextSize((size * 3) / 4f);
            bitmapTxtColor.setTextAlign(Paint.Align.CENTER);
            Canvas canvas = new Canvas(bm);

            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setAntiAlias(true);
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);

            canvas.drawCircle(size / 2f, size / 2f, size / 2f, whitePaint);
            canvas.drawCircle(size / 2f, size / 2f, (size / 2) - 1, paint);
            canvas.drawText(sign, (size / 2f), (size * 3) / 4f, bitmapTxtColor);

            BitmapDrawable bit = new BitmapDrawable(getResources(), bm);
            return map.addMarker(new MarkerOptions().position(position).anchor(0.5f, 0.5f).draggable(false).title("startAndEndOfTrack").icon(BitmapDescriptorFactory.fromBitmap(bit.getBitmap())));
        }

        /**
         * Places a marker at to, rotated to the initial bearing from from to to. dLon is taken as
         * lon1 - lon2 and the result negated, which gives the usual bearing; due north gives 0°
         * and due east along the equator 90°. Negative angles are shifted into 0 to 360.
         */
        Marker drawArrowHeadOnTrack(GoogleMap map, LatLng from, LatLng to, int color) {
            double lat1 = Math.PI * from.latitude / 180;
            double lat2 = Math.PI * to.latitude / 180;
            double lon1 = Math.PI * from.longitude / 180;
            double lon2 = Math.PI * to.longitude / 180;

            double dLon = lon1 - lon2;
            double angle = -Math.atan2(Math.sin(dLon) * Math.cos(lat2), Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon));

            if (angle < 0d) {
                angle = angle + Math.PI * 2d;
            }
            angle = angle * 180 / Math.PI;
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.postRotate((float) angle);

            // The rimmed disc is w*3 dp and the arrow image w*2 dp, centred inside it.
            int markSize = Math.round(colorAndThiknessDrawing[2] * 3 * size.pixelDensity);
            int arrowSize = Math.round(colorAndThiknessDrawing[2] * 2 * size.pixelDensity);

            Paint thisThemePaint = new Paint();
            thisThemePaint.setColor(color);
            thisThemePaint.setAntiAlias(true);
            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setAntiAlias(true);

            Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_track);
            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, arrowSize, arrowSize, false);

            Bitmap bm = Bitmap.createBitmap(markSize, markSize, Bitmap.Config.ARGB_8888);
            bm = Bitmap.createScaledBitmap(bm, markSize, markSize, false);

            Canvas canvas = new Canvas(bm);

            canvas.drawCircle(markSize/2, markSize/2, markSize/2, whitePaint);
            canvas.drawCircle(markSize/2, markSize/2, (markSize/2) - 1, thisThemePaint);

            int left = (markSize - arrowSize)/2;
            canvas.drawBitmap(imageBitmap, left, left,null);
            // createBitmap with the matrix returns the rotated disc; flat(true) below keeps it
            // fixed to the map so the arrow turns with it, and zIndex -1 keeps it under other
            // markers.
            bm = Bitmap.createBitmap(bm, 0, 0, markSize, markSize, rotationMatrix, true);

            return map.addMarker(new MarkerOptions().position(to).anchor(0.5f, 0.5f).flat(true).draggable(false).title("trackDirection").zIndex(-1).icon(BitmapDescriptorFactory.fromBitmap(bm)));
        }
    }
}

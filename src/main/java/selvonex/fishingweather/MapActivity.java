package selvonex.fishingweather;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.PopupMenuHelper;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.IconRemake;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Units;
import selvonex.fishingweather.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener {

    private LocationManager locationManager;
    private LocationListener listenerGPS; //слежение за текущей позицией клиента по GPS
    private LocationListener listenerNetwork; //местоположение по сети
    private double longitudeGps = 0.0, latitudeGps = 0.0, latitudeGpsPrevious = 0.0,
            longitudeGpsPrevious = 0.0;
    private GoogleMap mMap;
    private Utils utils;
    private double userLatitude, userLongitude;
    private int mapType, mapIconNumber, nightMode;
    private Size size;
    private Converter converter;
    private CustomToast customToast;
    private Toolbar toolbar;
    private TextView textViewToolBar, textView_track_info;
    private Button button_track, button_camera;
    private FrameLayout leftFrameLayout;
    private int enadbleGpsResumeParameter = 0, onlyFirstGpsUpdate = 0;
    private boolean cameraFolow = true, trackRecord = false, trackKeyboardOpen = false,
            openCoordinates;
    private String trackName, trackCurrentDataSave = "", trackStartTime, trackFinishTime,
            trackDate;
    private IconRemake iconRemake;
    private int keyboardExpandStatus = 0; //0 - клавиатура закрыта, 1 - клавиатура открыта
    private StorageManager storageManager;
    private TimeHelper timeHelper;
    private PopupMenuHelper popupMenuHelper;
    private ListView listViewMarks, listViewTracks;
    private int positionForDeleteMark, positionForDeleteTrack, trackDirectionDrawRate;
    private LatLng userTapCoordinates;
    private Marker marker_dialog_transfer;
    private Units units;
    private String[] numberOfMarks, numberOfTracks;
    private Marks marks;
    private Tracks tracks;
    private ExportImportData exportImportData;
    private double trackWay;
    private int positionOnTopFromTracksList = 0, yCoordFromTracksList = 0,
            yCoordFromMarksList = 0, positionOnTopFromMarksList = 0;
    private Marks.CustomListMark adapter_mark;
    private Tracks.CustomListTrack adapter_track;
    private final String[] iconName =  {"map_fish", "map_bobber", "map_hook", "map_grass",
            "map_rock", "map_attention", "map_anchor", "map_camp", "map_mushroom", "map_hole",
            "map_ship"};
    private final int[] iconName_int = {R.drawable.map_fish_text, R.drawable.map_bobber_text,
            R.drawable.map_hook_text, R.drawable.map_grass_text, R.drawable.map_rock_text,
            R.drawable.map_attention_text, R.drawable.map_anchor_text, R.drawable.map_camp_text,
            R.drawable.map_mushroom_text, R.drawable.map_hole_text, R.drawable.map_ship_text};
    private int createOrEditUnicMark = 0;
    private final String[] edit_par = new String[10]; //сохранение параметров редактирования метки, инфо текста
    private boolean camera_lock = true;
    private int trackSeconds = 0;
    /**
     * Attachment flags have a fixed capacity of 5000 entries, so indexes at or beyond that fail.
     */
    private final boolean[] markersAttach = new boolean[5000];
    private final boolean[] traksAttach = new boolean[5000];
    private String markersAttachText = "", tracksAttachText = "", markersInfoAttachText = "";
    private ArrayList<Marker> markersArrayList = new ArrayList<>();
    private ArrayList<Polyline> markersLineArrayList = new ArrayList<>();
    private ArrayList<Marker> markersUniArrayList = new ArrayList<>();
    private ArrayList<Polyline> trackCurrent2MinArrayList = new ArrayList<>();
    private ArrayList<Marker> trackCurrentArrowArrayList = new ArrayList<>();
    private ArrayList<Polyline> tracksArrayList = new ArrayList<>();
    private ArrayList<Marker> tracksStartPointArrayList = new ArrayList<>();
    private ArrayList<Marker> tracksEndPointArrayList = new ArrayList<>();
    private List<List<Marker>> tracksArrowsTwoDimensionalArrayList = new ArrayList<>();
    private boolean popupOpen = false;
    private Marker trackCurrentStartPoint, trackCurrentEndPoint;
    private Polyline trackCurrentPolyline;
    private int[] colorAndThiknessDrawing;
    private int[] lineColors;
    private DrawMarksAndTraks drawMarksAndTraks;
    private DrawAndResizeElements drawAndResizeElements;
    private Dialog dialogEnterTrackName, dialogTrackInfo, dialogUnicMarkInfo, dialogTrackDismiss,
            dialogTracksList, dialogDeleteTrackFromList, dialogMarksList, dialogDeleteMarkFromList,
            dialogDeleteCommonMarkPolyline, dialogDeleteUnicMark, dialogDeleteCommonMark,
            dialogCreateMark;
    private EditText et1, editText_name, editText_comment;
    private int measuringCircles;
    private float[] circleDistancesInt;
    double cameraRotation = 0.0, cameraRotationPrevious = 0.0, cameraZoom = 0.0, cameraZoomPrevious = 0.0;
    private final ArrayList<Marker> circleTextMarkers = new ArrayList<>();
    private final ArrayList<Circle> circleList = new ArrayList<>();
    private final String[] circleDistances = new String[11];
    private final ArrayList<Polyline> measuringRulerPolylines = new ArrayList<>();
    private final ArrayList<Marker> measuringRulerMarks = new ArrayList<>();
    /**
     * The start point check holds four values reset to zero after each saved track.
     */
    double[] currentTrackStartPointCheck = {0.0, 0.0, 0.0, 0.0};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helpers must exist before the style setup, the layout and fillArrayStartData, all of
        // which use storageManager, size or units.
        initializeClasses();
        setTextStyleAndLanguage();
        setContentView(R.layout.map_activity);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) mapFragment.getMapAsync(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Any unfinished track way data left from an earlier session is cleared on every start.
        storageManager.save(StorageManager.Keys.temporarilyTrackWayData, "");
        fillArrayStartData();

        //запрос данных от GPS сенсора - широта-долгота
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        textView_track_info = findViewById(R.id.textView_track_info);
        button_track = findViewById(R.id.button_track);
        button_camera = findViewById(R.id.button_camera);
        leftFrameLayout = findViewById(R.id.leftFrameLayout);
        // Buttons are sized at 38 density-independent units, converted to pixels.
        button_track.getLayoutParams().height = Math.round(38f * size.pixelDensity);
        button_track.getLayoutParams().width = Math.round(38f * size.pixelDensity);
        size.setTextSize(textView_track_info, 14);
        button_camera.getLayoutParams().height = Math.round(38f * size.pixelDensity);
        button_camera.getLayoutParams().width = Math.round(38f * size.pixelDensity);

        listenerGPS = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A latitude of exactly 0.0 is treated as no fix and skipped. Fixes before the map
                // is ready are also dropped, because updateInfoOnMap draws on mMap.
                if (location.getLatitude() != 0.0 && mMap != null) {
                    // Coordinates are rounded to 7 decimal places before storing.
                    longitudeGps = converter.doubleDecimalPlaces(location.getLongitude(), 7);
                    latitudeGps = converter.doubleDecimalPlaces(location.getLatitude(), 7);
                    //поскольку уже есть GPS данные, то сетевое слушание отключаем
                    locationManager.removeUpdates(listenerNetwork);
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

        listenerNetwork = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // This has the same guards as the GPS listener, but it leaves the GPS listener
                // registered so GPS takes over when it gets a fix.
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

        // Saved parameters are applied before the location request, so the request and the map
        // start with the stored settings.
        setSavedParameters();

        // Request code 1 here must match the check in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ACCESS_FINE_LOCATION}, 1);
        } else {//если доступ есть, включаем GPS передачу данных
            longitudeGps = 0.0;
            latitudeGps = 0.0;

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) startGpsRequest();
            else {
                // This flag records that GPS was off when location was requested.
                enadbleGpsResumeParameter = 1;
                showGPSDisabledAlertToUser();
            }
        }

        //следим за тем, открылась ли клавиатура
        View root = findViewById(R.id.relativeLayout_map);

        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            //r будет заполнено прямоугольными координатами видимой части
            //приложений на экране
            root.getWindowVisibleDisplayFrame(r);

            // heightDiff is how much of the root view lies below the visible window frame, which
            // is mostly the on-screen keyboard when it is shown.
            int heightDiff = root.getRootView().getHeight() - (r.bottom);
            //клавиатура считается открытой, если скрывает больше 160/640 высоты экрана
            if (heightDiff > (160 * (size.getScreenHeight() / 640))) keyboardExpandStatus = 1;

            // The track is only saved when the keyboard goes from open to closed. A layout pass
            // without the keyboard ever having opened saves nothing.
            if (keyboardExpandStatus == 1 && heightDiff <= (160 * (size.getScreenHeight() / 640))) {
                //клавиатура скрылась
                keyboardExpandStatus = 0;

                // trackKeyboardOpen marks that the keyboard was opened to enter a track name.
                // Closing the keyboard then completes the save, so the stored track is written
                // once per naming.
                if (trackKeyboardOpen) {
                    trackKeyboardOpen = false;

                    // An empty name or a single space falls back to the default track name string.
                    if (et1 != null && !et1.getText().toString().isEmpty() &&
                            !et1.getText().toString().equals(" ")) {
                        // Records in the track store are separated by ";%;" and fields inside a
                        // record by ",%,". The name, date, time and way text are joined into the
                        // header field of the new record.
                        trackName = et1.getText().toString();
                    } else trackName = getString(R.string.mapTrackName);

                    //сохраняем данные по треку с информацией
                    String trackInfo = storageManager.load(StorageManager.Keys.track) +
                            ";%;" + "1" + ",%," + trackName +
                            ",%," + getString(R.string.date) + ": " + trackDate +
                            ",%," + getString(R.string.time) + ": " + trackStartTime +
                            " - " + trackFinishTime + ",%," +
                            getString(R.string.way) + ": " + String.format(Locale.getDefault(), "%.2f", trackWay);
                    // The stored way data is written before the current chunk. If reading it
                    // fails, only the current chunk is kept after the header.
                    try {
                        storageManager.save(StorageManager.Keys.track, trackInfo +
                                storageManager.load(StorageManager.Keys.temporarilyTrackWayData) +
                                trackCurrentDataSave);
                    } catch (Exception e) {
                        storageManager.save(StorageManager.Keys.track, trackInfo + trackCurrentDataSave);
                    }
                    // The dialog may never have been created or may already be gone, so any
                    // failure to dismiss it is ignored.
                    try {
                        dialogEnterTrackName.dismiss();
                    } catch (Exception ignored) {}

                    // The temporary way data and the start point check are reset after the save so
                    // the next track starts empty.
                    storageManager.save(StorageManager.Keys.temporarilyTrackWayData, "");
                    trackCurrentDataSave = "";
                    currentTrackStartPointCheck = new double[]{0.0, 0.0, 0.0, 0.0};
                }
            }
        });

        // The toolbar is created after the layout listener is set up. textViewToolBar stays null
        // until this line runs, while the location listeners write to it.
        toolbar = (new CustomToolbar(this)).mapToolbar(getSupportActionBar(), root);
        textViewToolBar = toolbar.findViewById(R.id.textView);
        textViewToolBar.setText(getString(R.string.wait) + "\u2026");

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                utils.vibrate();

                // Back leaves the screen only when no track is recording. During recording it
                // shows the interrupt dialog instead.
                if (!trackRecord) {
                    finish();
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                } else tracks.dialogInterraptTrackRecord();
            }
        });
    }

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
     * For any other pair circleDistancesInt stays null and the label loops fail.
     */
    private void fillArrayStartData() {
        Arrays.fill(markersAttach, Boolean.FALSE);
        Arrays.fill(traksAttach, Boolean.FALSE);

        if (storageManager.loadInt(StorageManager.Keys.unit_height) == 0 &&
                storageManager.loadInt(StorageManager.Keys.unit_way) == 0) {
            // The first six radii are short distances labelled in height units. The last five are
            // labelled in way units, for example 1609 m for one mile or 1851 m for one nautical
            // mile.
            circleDistancesInt = new float[]{10, 25, 50, 100, 250, 500, 1000, 2500, 5000, 10000, 25000};
        } else if (storageManager.loadInt(StorageManager.Keys.unit_height) == 0 &&
                storageManager.loadInt(StorageManager.Keys.unit_way) == 1) {
            circleDistancesInt = new float[]{10, 25, 50, 100, 250, 500, 1609, 4023, 8047, 16094, 40234};
        } else if (storageManager.loadInt(StorageManager.Keys.unit_height) == 0 &&
                storageManager.loadInt(StorageManager.Keys.unit_way) == 2) {
            circleDistancesInt = new float[]{10, 25, 50, 100, 250, 500, 1851, 4630, 9260, 18520, 46300};
        } else if (storageManager.loadInt(StorageManager.Keys.unit_height) == 1 &&
                storageManager.loadInt(StorageManager.Keys.unit_way) == 0) {
            // With height unit 1 the short radii are foot values converted to metres, for example
            // 50 ft = 15.24 m.
            circleDistancesInt = new float[]{15.24F, 30.48F, 76.2F, 152.4F, 228.6F, 457.2F, 1000, 2500, 5000, 10000, 25000};
        } else if (storageManager.loadInt(StorageManager.Keys.unit_height) == 1 &&
                storageManager.loadInt(StorageManager.Keys.unit_way) == 1) {
            circleDistancesInt = new float[]{15.24F, 30.48F, 76.2F, 152.4F, 457.2F, 914.4F, 1609, 4023, 8047, 16094, 40234};
        } else if (storageManager.loadInt(StorageManager.Keys.unit_height) == 1 &&
                storageManager.loadInt(StorageManager.Keys.unit_way) == 2) {
            circleDistancesInt = new float[]{15.24F, 30.48F, 76.2F, 152.4F, 457.2F, 914.4F, 1851, 4630, 9260, 18520, 46300};
        }

        //подписи кругов измерений
        for (int i = 0; i < 6; i++)
            circleDistances[i] = units.wavesHeight(String.valueOf(circleDistancesInt[i]),
                    0, true);

        // The long radii are converted to kilometres before formatting, for example 4023 m becomes
        // 4.023. Only index 7 gets one decimal place, so values like 2.5 or 4.6 are not rounded to
        // a whole number.
        for (int i = 6; i < 11; i++) {
            circleDistances[i] = units.distance(String.valueOf(circleDistancesInt[i] / 1000f),
                    (i == 7 ? 1 : 0), true);
        }

        // The order of lineColors is an index contract for code that picks line colours by
        // position.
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
        if (requestCode == 1) {
            // An empty grantResults array means the request was cancelled, and it is handled as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                longitudeGps = 0.0;
                latitudeGps = 0.0;

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) startGpsRequest();
                else {
                    enadbleGpsResumeParameter = 1;
                    showGPSDisabledAlertToUser();
                }
            } else {
                customToast.toast(getString(R.string.mapGpsOff));
                textViewToolBar.setText(getString(R.string.activityMap));
            }
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only a user gesture turns off camera following. Moves made by the app or by animation
        // keep it on.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) cameraFolow = false;
    }

    @Override
    public void onCameraMove() {
        if (mMap != null) {
            // The previous bearing and zoom are kept so the circles are redrawn only when one of
            // them actually changed, not on pure panning.
            cameraRotationPrevious = cameraRotation;
            cameraRotation = mMap.getCameraPosition().bearing;

            cameraZoomPrevious = cameraZoom;
            cameraZoom = mMap.getCameraPosition().zoom;

            if ((cameraRotation != cameraRotationPrevious || cameraZoom != cameraZoomPrevious) &&
                    measuringCircles == 1) drawMarksAndTraks.updateCircles();

            //если круги измерений не отображаются, то убираем листенер
            if (measuringCircles != 1) mMap.setOnCameraMoveListener(null);
        }
    }
}

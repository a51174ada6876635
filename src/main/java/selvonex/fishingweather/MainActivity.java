/*
 * Runs the main screen of a fishing forecast app. A typed name, a GPS fix or a map pick becomes
 * coordinates, either through an offline city table or through online geocoding.
 * parsingAndProcessingData then starts a Kp request and one of three weather services, chosen by
 * weatherInformer. Each service fills the shared arrays weatherData, weatherIcon and
 * windDirectionWords, with row 0 for the present and rows 1 to 40 for three-hour slots.
 * FishMethods turns those rows into bite levels that the pager fragments read. Network calls run
 * on plain threads and post their results through handler to the main thread. Per-place data lives
 * in six parallel storage slots selected by cityNumber.
 */
package selvonex.fishingweather;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;

import selvonex.fishingweather.customViewPager.FragmentPagerAdapter;
import selvonex.fishingweather.customViewPager.PagerTitleStrip;
import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.fish.FishForecast;
import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.AddOwnForecastDialog;
import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.CityList;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.MoonForecast;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.specialUtils.VoteDialog;
import selvonex.fishingweather.specialUtils.Waves;
import selvonex.fishingweather.specialUtils.WeatherConverter;
import selvonex.fishingweather.utils.ConnectionFeatures;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.DevLog;
import selvonex.fishingweather.utils.IconRemake;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Units;
import selvonex.fishingweather.utils.Utils;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most helpers below are inner classes. They read and write this activity's fields directly
 * instead of passing values around, so a field holds whatever the helper that ran last wrote into
 * it. ViewPagerFragment is a static nested class and reaches the same fields through its activity
 * reference when it builds a page.
 */
public class MainActivity extends AppCompatActivity {

        /**
         * Feeds the custom ViewPager. The page count and the titles depend on
         * activity.pagerMode, so this adapter must be notified after that flag changes.
         */
        public static class PagerTabStripAdapter extends FragmentPagerAdapter {
            private final MainActivity activity;

            /**
             * Private, so only this activity builds the adapter. It keeps the activity so it can
             * read pagerMode, archiveDaysNumber, dataForTitle and date each time the pager asks
             * for a count or a title.
             */
            private PagerTabStripAdapter(FragmentManager fm, MainActivity activityReference) {
                super(fm);
                activity = activityReference;
            }

            @Override
            public Fragment getItem(int position) {
                // A new fragment is made for every request and carries only its page index. The
                // bundle key must equal ViewPagerFragment.fragNum. The fragment reads all of its
                // data from the activity when its view is created, so it shows the arrays as they
                // are at that moment.
                Fragment fragment = new ViewPagerFragment();

                Bundle data = new Bundle();
                data.putInt("fragmetNumber", position);
                fragment.setArguments(data);

                return fragment;
            }

            @Override
            public int getCount() {
                // Archive mode shows one page per loaded archive day, and that count can be 0.
                // Forecast and wave modes always show five days, each of eight three-hour rows,
                // which matches the 40 forecast rows of weatherData.
                if (activity.pagerMode == 1) {
                    return activity.archiveDaysNumber;
                }
                return 5;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // WeatherArchive.loadData rebuilds dataForTitle with exactly archiveDaysNumber
                // entries, so titles and count stay in step as long as both are read after the
                // same load.
                if (activity.pagerMode == 1) {
                    return activity.dataForTitle[position];
                }
                // date holds five titles filled by LoadUpdateWeather.setCurrentDate. Wave mode
                // reuses them because its pages cover the same rows as the forecast pages.
                return activity.date[position];
            }

            @Override
            public int getItemPosition(Object object) {
                // страницы всегда пересоздаются
                return POSITION_NONE;
            }
        }

    /**
     * Static, so it is not tied to one activity instance. resizeAndInitializeViews assigns it. Its
     * adapter is attached only once a forecast has been parsed, and the parsers treat a null
     * adapter as the sign of a first display.
     */
    private static ViewPager mViewPager;

    /**
     * One hour. autoUpdate refreshes only when the slot's last load is older than this.
     * onClickRefreshWeather and errorWeatherParsing use the same one-hour window, written as the
     * literal 3600000L.
     */
    private static final long weatherAutoUpdateTimeMS = 3600000;

    //Слот, где хранится геолокация
    public static final StorageManager.Item[] geoData = {
            StorageManager.Keys.jsonsave_google,
            StorageManager.Keys.jsonsave_google1,
            StorageManager.Keys.jsonsave_google2,
            StorageManager.Keys.jsonsave_google3,
            StorageManager.Keys.jsonsave_google4,
            StorageManager.Keys.jsonsave_google5};

    //Слот, где хранится название города
    private static final StorageManager.Item[] cityData = {
            StorageManager.Keys.city,
            StorageManager.Keys.city1,
            StorageManager.Keys.city2,
            StorageManager.Keys.city3,
            StorageManager.Keys.city4,
            StorageManager.Keys.city5};

    //Слот, где хранится сохраненное время
    public static final StorageManager.Item[] lastOpenData = {
            StorageManager.Keys.last_open,
            StorageManager.Keys.last_open1,
            StorageManager.Keys.last_open2,
            StorageManager.Keys.last_open3,
            StorageManager.Keys.last_open4,
            StorageManager.Keys.last_open5};

    //Слот, где хранится сохраненный текущий прогноз
    private static final StorageManager.Item[] currentWeatherData = {
            StorageManager.Keys.jsonsave_current,
            StorageManager.Keys.jsonsave_current1,
            StorageManager.Keys.jsonsave_current2,
            StorageManager.Keys.jsonsave_current3,
            StorageManager.Keys.jsonsave_current4,
            StorageManager.Keys.jsonsave_current5};

    //Слот, где хранится сохраненный forecast
    private static final StorageManager.Item[] forecastWeatherData = {
            StorageManager.Keys.jsonsave_forecast,
            StorageManager.Keys.jsonsave_forecast1,
            StorageManager.Keys.jsonsave_forecast2,
            StorageManager.Keys.jsonsave_forecast3,
            StorageManager.Keys.jsonsave_forecast4,
            StorageManager.Keys.jsonsave_forecast5};

    //Слот, где хранится сохраненный ДО
    private static final StorageManager.Item[] previousCityData = {
            StorageManager.Keys.b8_before,
            StorageManager.Keys.b8_before1,
            StorageManager.Keys.b8_before2,
            StorageManager.Keys.b8_before3,
            StorageManager.Keys.b8_before4,
            StorageManager.Keys.b8_before5};

    //иконки индикатора клёва
    private static final int[] fishBittingIndicator = {
            R.drawable.fish_null_of_five,
            R.drawable.fish_one_of_five,
            R.drawable.fish_two_of_five,
            R.drawable.fish_three_of_five,
            R.drawable.fish_four_of_five,
            R.drawable.fish_five_of_five};

    /**
     * Ties the drawer to the toolbar. Its callbacks below also swap the menu icon, reset the
     * drawer sections and rebuild the fish list when own forecasts have changed.
     */
    private ActionBarDrawerToggle actionBarDrawerToggle;
    //слайдер меню
    private SlidingMenuAdapter adapterSlidingMenuLeft;
    /**
     * Adapter of the right drawer. Its rows come from listSlidingMenuRight, which only
     * checkFishVisible rebuilds.
     */
    private SlidingMenuAdapter1 adapterSlidingMenuRight;
    /**
     * Bite level per archive day and slot, indexed [day][slot] and sized by
     * WeatherArchive.initializeArrays from archiveDaysNumber. Each value indexes
     * fishBittingIndicator.
     */
    private int[][] archiveBite;
    /**
     * Eight factor descriptions per archive day and slot, indexed [day][slot][factor]. Tapping an
     * archive page row copies that slot's eight strings into klevInfo before the factors dialog
     * opens.
     */
    private String[][][] archiveDescription;
    /**
     * Archive records from WeatherArchive.loadData, indexed [day][slot][field], with 13 fields:
     * date, time, sunrise, sunset, temperature, condition, icon, two pressures, wind speed, wind
     * direction, moon day and geomagnetic value. It is null when the current place has no archive.
     */
    private String[][][] archiveLoadArray;
    /**
     * Set when the place came from the offline city table, or when the offline search threw and
     * its catch made the online request itself. While it is true, the online request is skipped,
     * addCityIntoDataBase returns at once and parsingAndProcessingData sends no analytics event.
     */
    private boolean cityInOfflineDataBase;
    //класс для проверки города
    private CityList cityList;
    //current city name
    private String cityName;
    //класс для обработки поиска города
    private CitySearchMethods citySearchMethods;
    private ConnectionFeatures connectionFeatures;
    //верстка для клавиатуры
    private ConstraintLayout constraintLayout;
    private Converter converter;
    //хранение координат
    private String coordinates;
    private CustomToast customToast;
    //title viewPager
    private String[] dataForTitle;
    private Dialog dialogDeleteCustomForecast;
    private Dialog dialogNewUpdate;
    private DrawerLayout drawerLayout;
    //строка ввода города
    private AutoCompleteTextView editTextCity;
    /**
     * One 0 or 1 per fish, read from the colon-separated ALL_CHECKED string in setSavedParameters.
     * checkFishVisible lists the fish at sortingFish[i] only when enabledFish[i] is 1, so the
     * flags follow name order.
     */
    private int[] enabledFish;
    /**
     * Titles of the right drawer rows as the adapter last drew them, with row 0 being the
     * add-forecast row. MenuClickFish identifies a tapped row by this text, so a row's title is
     * known here only after that row has been drawn.
     */
    private String[] fishArrayWithCustom;
    //'рыба' - класс для обработки рыб
    private FishForecast fishForecast;
    //класс для обработки данных методов
    private FishMethods fishMethods;
    /**
     * Selected bite model. A positive value comes from FishParameters.getFishNumber for a listed
     * fish; -k means the k-th own forecast in the stored '%%%' list. saveFish persists the value
     * under fish_numeric.
     */
    private int fishNumber;
    //'рыба' параметры - класс для обработки настроек рыб
    private FishParameters fishParameters;
    private Geocoding geocoding;
    private Geomagnetic geomagnetic;
    //хранение координат
    private String gpsCoordinates;
    private IconRemake iconRemake;
    //массив картинок текущей погоды
    private ImageView[] imageViewCurrentWeather;
    //Индикатор клёва на главном окне
    private ImageView imageViewFishNibble;
    /**
     * Geocoding result in Google's geocode JSON layout. It is written on a background thread, by
     * the offline search or by an online request, and then read in the runnable posted to handler.
     * Offline and OpenWeatherMap results are converted to the same layout by generateGeoData.
     */
    private JSONObject jsonGoogle;
    /**
     * Text of the last-update label. It is kept so onClickWaves can restore it after wave mode
     * replaced the label with column headings.
     */
    String lastDataUpDateState;
    //слайдер меню
    private List<ItemSlideMenu1> listSlidingMenuRight;
    private ListView listViewSlidingMenuLeft;
    //слайлер меню
    private ListView listViewSlidingMenuRight;

    /**
     * Both location listeners are built in onCreate and registered by startGpsRequest. Whichever
     * accepts a fix first unregisters both.
     */
    private LocationListener listenerGPS;
    private LocationListener listenerNetwork;
    /**
     * Holds the refresh animation timer together with the load, refresh, auto-update and rating
     * logic. It is created in initializeClasses.
     */
    private LoadUpdateWeather loadUpdateWeather;
    private Locale locale;
    private LocationManager locationManager;
    /**
     * Assigned on the main thread inside ADS.advertisingYandex, so it stays null until consent
     * allows ads. onResume and openSearchViews check it for null before use.
     */
    private BannerAdView mBannerAdView;
    //отслеживание position
    private int newPosition;
    /**
     * This field and the other *Previous fields hold settings as they were when last applied.
     * setSavedParameters compares them with storage on every resume and redoes only the work whose
     * setting changed.
     */
    private String nibbleFactorsSettingPrevious;
    /**
     * Own forecasts split on '%%%'. Each entry splits on ':%:' into a display name at [0] and a
     * fish name or number at [1]. Entry k-1 is shown at right drawer row k.
     */
    private String[] ownFishingForecastSplit;
    /**
     * Own-forecast text from storage as it was at the last checkFishVisible. A difference from the
     * current stored text means the right drawer list is stale.
     */
    private String ownFishForecastStoredPrevious;
    private PagerTabStripAdapter pagerTabStripAdapter;
    /**
     * Added to every pressure after the hPa to mmHg conversion, so all rows shift by the same
     * amount. A change in this value reparses the stored responses through loadWeatherAndGeoData,
     * without a download.
     */
    private double pressureCorrectionFactor;
    /**
     * A value of 1 lets the device barometer set the level when the device has one. The parsers
     * then call pressureSensor() instead of showing the pager directly.
     */
    private int pressureSensor;
    //вкл/выкл поиск города
    private boolean searchCoordinatesInDataBase;
    private Size size;
    //CheckBox массив и массив рыб
    private String[][] sortingFish;
    /**
     * Fish sorted by name. sortingFish[k][1] is the FishParameters index of the k-th fish in that
     * order, stored as a string and converted wherever it is used.
     */
    private StorageManager storageManager;
    /**
     * Sunrise time as a minute of the day in local time. Every parser sets both sun fields before
     * mapping conditions to icons, because weatherToIconNumber receives them together with the
     * slot's own minute of day.
     */
    private int sunRiseMinutes;
    private int sunSetMinutes;
    private TextRemake textRemake;
    private TextView textViewArchive;
    //верстки для отображения инфы в окне
    private TextView textViewCity;
    private TextView textViewRegion;
    //текущей погоды
    private TextView[] textViewCurrentWeather;
    //дата и время обновления погоды
    private TextView textViewLastUpdate;
    private TextView textViewTemperature;
    //волны на главном окне
    private TextView textViewWaves;
    private TimeHelper timeHelper;
    private Toolbar toolbar;
    private Units units;
    private Utils utils;
    private WeatherConverter weatherConverter;
    /**
     * Icon number for the current conditions. It drives the main image and description and is also
     * sent to the calendar screen.
     */
    private int weatherIconCurrent;
    private ImageView weatherImage;
    //the chosen weather service (0..2)
    private int weatherInformer;
    //отслеживание weatherInformer
    private int weatherInformerPrevious;
    //сервисы погоды
    private WeatherService1 weatherService1;
    private WeatherService2 weatherService2;
    private WeatherService3 weatherService3;
    //текущее направление ветра
    private int windDirectionCurrent;
    //глобальный handler
    private final Handler handler = new Handler();
    //ожидание координат gps
    private final Handler handlerGpsWait = new Handler();
    /**
     * Runs the delayed banner reloads; onDestroy clears its queue.
     */
    private final Handler handlerYandex = new Handler();
    /**
     * Set when a reload came due while the activity was paused, so onResume loads a banner at once
     * and then clears it.
     */
    boolean yadsTimesOver = false;
    /**
     * True while the activity is paused. A reload that comes due during that time is deferred
     * instead of run.
     */
    boolean yadsPause = true;
    /**
     * True before ads start and again after onDestroy. It stops new reloads from being scheduled,
     * and it also keeps checkUpdateOnSite from showing its dialog.
     */
    boolean yadsClose = true;
    /**
     * 41 forecast slots. weatherIcon, windDirectionWords, bite and geomagneticStorm share
     * the same index.
     */
    private final String[][] weatherData = new String[41][8];
    /**
     * Icon number per row. weatherData uses the same rows, and its columns hold minute of day,
     * temperature, condition text, pressure in mmHg, wind speed, wind direction word, humidity and
     * cloudiness. Rows 1 to 40 fill columns 0 to 5, and row 0 fills columns 1 to 7. Rows 1 to 8
     * are the next eight three-hour slots; rows 9 to 40 are four days starting at a day boundary.
     */
    private final int[] weatherIcon = new int[41];
    /**
     * Display wind direction per row. Column 5 of weatherData keeps the word from
     * windDirNumberToWordRU instead, and that is the form the bite model and the archive receive.
     */
    private final String[] windDirectionWords = new String[41];
    /**
     * Bite level per row from fishNibbleForecast, 0 to 5, used as an index into
     * fishBittingIndicator. Row 0 is not written here; the current level goes straight to
     * imageViewFishNibble.
     */
    private final int[] bite = new int[41];
    /**
     * Kp-based value per row. It defaults to 1 in resizeAndInitializeViews and is rewritten by
     * Geomagnetic. Row 0 is the current value shown on the main screen.
     */
    private final int[] geomagneticStorm = new int[41];
    //количество дней в archive
    private int archiveDaysNumber = 0;
    //описание клёва
    private final String[][] klevDescriptionAll = new String[8][40];
    /**
     * Five day-month strings from setCurrentDate, today first. The graphs screen receives entries
     * 1 to 4.
     */
    private final String[] dateWeather = new String[5];
    /**
     * Five weekday and day-month titles, today first. They are the forecast and wave page titles,
     * and entries 1 to 4 are also sent to the summary screen.
     */
    private final String[] date = new String[5];
    //для удержания информации о klev на MainActivity
    private final String[] klevInfo = {"", "", "", "", "", "", "", ""};
    //ошибки загрузки текущей погоды и прогноза
    private String errorsOnCurrent = "0";
    /**
     * Checkpoints for rows 24, 32 and 40; "0" means that row was not reached.
     */
    private String[] errorsOnForecast = {"0", "0", "0"};
    /**
     * Whether the literature rows 6 to 14 of the left drawer are expanded; the next flag does the
     * same for help rows 17 to 19. Both reset whenever the drawer closes.
     */
    private boolean listViewExpandStatusLiterature = false;
    private boolean listViewExpandStatusHelpAndContact = false;
    /**
     * Keyboard state as seen by the global layout listener. Only a change from open to closed can
     * start a search.
     */
    private boolean isKeyboardOpen = false;
    /**
     * Set when Enter accepted the typed name, so the next keyboard close starts a text search.
     */
    boolean isPressOkOnKeyboard = false;
    /**
     * Set when GPS or the map was chosen in the search popup, so the keyboard closing does not
     * also start a text search.
     */
    boolean isUseAnotherSearchMethod = false;
    /**
     * Starts at 0 but is overwritten with the stored value in resizeAndInitializeViews before
     * setSavedParameters first compares it.
     */
    private double pressureCorrectionFactorPrevious = 0;
    /**
     * Center latitude and longitude of the current place as strings, set by
     * parsingAndProcessingData and '0' until then. The map, the calendar, the moon calculation and
     * the service fallbacks all read them.
     */
    private String lat = "0";
    private String lng = "0";
    //координаты, полученные от gps
    private double[] latLon = {0d, 0d};
    /**
     * The value 2 tells onResume to retry GPS after the user has been sent to the location
     * settings.
     */
    private int enadbleGpsResumeParameter = 0;
    /**
     * Lets only the first accepted fix through: each listener clears it before acting. The 25
     * second timeout also clears it when no fix has arrived.
     */
    boolean gpsListenerActive = false;
    /**
     * When true, the next successful parsingAndProcessingData starts the geomagnetic and weather
     * downloads and clears the flag. Without it, geocoding only refreshes names, coordinates and
     * moon data.
     */
    private boolean isWeatherNeedUpdate = false;
    /**
     * While true, the refresh icon keeps spinning. The parsers, page creation and
     * lockToolbarButtons(false) clear it, and the timer then stops the animation within a second.
     */
    private boolean animationRepeat = false;
    /**
     * Index 0 to 5 into the parallel slot arrays geoData, cityData, lastOpenData,
     * currentWeatherData, forecastWeatherData and previousCityData. Slot 0 holds the place last
     * found by search, GPS or map. Slots 1 to 5 hold favorites, filled from slot 1 upward with no
     * gaps.
     */
    private int cityNumber = 0;
    /**
     * One 0 or 1 per bite factor, parsed from the colon-separated nibble_factors setting, which
     * must have at least eight parts. A 0 hides that factor's text in the factors dialog and makes
     * the dialog narrower.
     */
    private final int[] enabledNibbleFactors = new int[8];

    //дни луны
    private final int[] moonDays = new int[5];
    /**
     * Pressure, wind, temperature, time, height and date units as last applied, in that order. Any
     * change recomputes the moon text and reparses the stored weather.
     */
    private final int[] unitsChangesBefore = {0, 0, 0, 0, 0, 0};
    /**
     * 0 is forecast, 1 is archive and 2 is waves. onClickWaves steps it 0, 1, 2, 0, and the
     * adapter and fragments read it to choose count, titles and layout.
     */
    public int pagerMode = 0;

    //для отслеживания настройки давления
    private int pressureSensorPrevious = 0;
    /**
     * True while the city search field replaces the place names in the toolbar. It blocks the left
     * menu, the factors dialog and wave switching, and it turns the menu and fish buttons into
     * back and clear.
     */
    private boolean isSearchViewsActive = false;
    /**
     * Set while a dialog or a screen opened from here is active; openSearchViews does nothing in
     * that time. onResume and the dialogs' dismiss listeners clear it.
     */
    private boolean isNewWindowOpenActive = false;
    /**
     * Keeps repeated long presses from opening a second favorites popup; the popup's dismiss
     * listener clears it.
     */
    private boolean popupOpen = false;

    //Переменная отслеживания проблем в интернете при запуске
    private int errorHub = 0;

    /**
     * Order matters. Helpers and storage come first because setGlobalSettings reads storage, and
     * the theme must be set before setContentView inflates the layout. Views must exist before
     * ads, saved settings and listeners use them. The location listeners are built before
     * loadWeatherAndGeoData, which may start a GPS request on first launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        DevLog.printStart("Старт приложения");

        initializeClasses();
        setGlobalSettings();

        // The layout is inflated only after setGlobalSettings has applied the saved theme and
        // language.
        setContentView(R.layout.main_activity);

        resizeAndInitializeViews();

        new ADS().startAdvertising(this);

        // Called with true so the start slot is chosen: slot 1 when the first favorite has a load
        // time, otherwise slot 0. Every *Previous snapshot was just read from the same storage, so
        // none of the change branches reloads data here; only flags, the fish list, the background
        // and the factor flags are applied.
        setSavedParameters(true);

        // Accepts the first fix with a non-zero latitude while a request is active; latitude 0
        // doubles as the 'no fix yet' marker that the timeout checks. On success it cancels the
        // timeout, stops both providers, stores 'lat,lon' in gpsCoordinates and reverse geocodes
        // into slot 0.
        listenerGPS = new LocationListener() {
            /**
             * прием новых координат
             */
            @Override
            public void onLocationChanged(@NonNull Location location) {
                if (location.getLatitude() != 0 && gpsListenerActive) {
                    gpsListenerActive = false;
                    latLon[0] = location.getLatitude();
                    latLon[1] = location.getLongitude();
                    gpsCoordinates = latLon[0] + "," + latLon[1];
                    handlerGpsWait.removeCallbacksAndMessages(null);
                    locationManager.removeUpdates(listenerGPS);
                    locationManager.removeUpdates(listenerNetwork);
                    // Set before geocoding so that the later parsingAndProcessingData, which runs
                    // on the main thread, also downloads weather for the new place.
                    isWeatherNeedUpdate = true;
                    geocoding.googleGeoCoding(false, gpsCoordinates);
                    // Slot 0 is the search slot, so a GPS result never overwrites a favorite.
                    cityNumber = 0;
                    citySearchMethods.setWhiteCircleIndicators();
                }
            }

            /**
             * остальные методы интерфейса LocationListener
             */
            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        // Handled the same way as the GPS listener, except that network fixes are accepted only
        // with an accuracy under 150; Location.getAccuracy reports this value in metres.
        listenerNetwork = new LocationListener() {
            /**
             * прием новых координат
             */
            @Override
            public void onLocationChanged(@NonNull Location location) {
                if (location.getLatitude() != 0 && location.getAccuracy() < 150 && gpsListenerActive) {
                    gpsListenerActive = false;
                    latLon[0] = location.getLatitude();
                    latLon[1] = location.getLongitude();
                    gpsCoordinates = latLon[0] + "," + latLon[1];
                    handlerGpsWait.removeCallbacksAndMessages(null);
                    locationManager.removeUpdates(listenerGPS);
                    locationManager.removeUpdates(listenerNetwork);
                    isWeatherNeedUpdate = true;
                    geocoding.googleGeoCoding(false, gpsCoordinates);
                    cityNumber = 0;
                    citySearchMethods.setWhiteCircleIndicators();
                }
            }

            /**
             * остальные методы интерфейса LocationListener
             */
            public void onProviderDisabled(String provider) {

            }

            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        // Titles must exist before any page is built. Each fresh download calls setCurrentDate
        // again after saving its load time.
        loadUpdateWeather.setCurrentDate();
        // Shows stored data for the start slot at once and falls back to network requests wherever
        // storage is empty or unreadable. With no saved city at all, it asks for location instead.
        loadUpdateWeather.loadWeatherAndGeoData(this);

        // Runs after the stored data is shown, so a stale forecast stays visible until the refresh
        // replaces it.
        loadUpdateWeather.autoUpdate();

        // Counts starts that have a saved city; the rating dialog appears on the third.
        loadUpdateWeather.rateApp(this);

        // Checks the update notice at most once every three days, after a 7.5 second delay.
        checkUpdateOnSite();

        // Enter only validates the text. On success it disables and hides the field and leaves the
        // search to the global layout listener, which acts when the keyboard closes. Returning
        // true consumes Enter; other keys and key releases return false and pass through.
        editTextCity.setOnKeyListener((view, keyCode, event) -> {
            // Обрабатываем только нажатие клавиши
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            // Если нажата клавиша "ввод" или клавиша "OK"
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // Keeps letters, digits, spaces, dots, commas and hyphens, so 'Tver!!' becomes
                // 'Tver'. Names shorter than two characters after this cleaning are refused below.
                String cityNameTemp = editTextCity.getText().toString().replaceAll("[^\\p{L}\\p{N} .,-]", "").trim();

                // The first message is used while no city has ever been saved, the second one
                // afterwards.
                if (storageManager.load(StorageManager.Keys.city).isEmpty() && cityNameTemp.length() < 2) {
                    customToast.toast(getString(R.string.mainEnterCityNameFirst));
                } else if (cityNameTemp.length() < 2) {
                    customToast.toast(getString(R.string.mainEnterCityName));
                } else if (citySearchMethods.checkWrongWords(cityNameTemp)) {
                    customToast.toast(getString(R.string.mainEnterCityFishOrWaterObject));
                } else {
                    isPressOkOnKeyboard = true;
                    editTextCity.setEnabled(false);
                    editTextCity.setVisibility(View.INVISIBLE);
                }
                // поскольку мы обработали нажатие клавиши, вернем "истину"
                return true;
            }
            // если нажата любая другая клавиша, то ничего не делаем
            return false;
        });

        // поиск города запускается, когда клавиатура закрывается
        constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Keyboard height is taken as the root view height minus the bottom of the visible
            // frame. The threshold scales 160 by screen height over 640: a screen 1920 pixels tall
            // gives 3 × 160 = 480, so a larger gap counts as an open keyboard.
            Rect r = new Rect();
            constraintLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = constraintLayout.getRootView().getHeight();
            int keyboardHeight = screenHeight - r.bottom;

            if (keyboardHeight > (size.getScreenHeight() / 640) * 160) {
                isKeyboardOpen = true;
            }

            // Acting only on the open-to-closed change keeps ordinary layout passes from starting
            // searches.
            if (isKeyboardOpen && keyboardHeight <= (size.getScreenHeight() / 640) * 160) {
                isKeyboardOpen = false;

                // With no saved city, any keyboard close searches, using CityList.errorCityAtStart
                // when fewer than two characters were typed. Otherwise only a close after Enter
                // searches. A close caused by choosing GPS or the map is skipped.
                boolean isCityFirstAdd = storageManager.load(StorageManager.Keys.city).isEmpty();
                if ((isCityFirstAdd || isPressOkOnKeyboard) && !isUseAnotherSearchMethod) {
                    loadUpdateWeather.startUpdateAnimation();
                    if (isCityFirstAdd && editTextCity.getText().toString().length() < 2) {
                        cityName = cityList.errorCityAtStart();
                    } else {
                        cityName = editTextCity.getText().toString().replaceAll("[^\\p{L}\\p{N} .,-]", "").trim();
                    }
                    // Set before geocoding so the found place also gets a weather download. A text
                    // search always goes to slot 0.
                    isWeatherNeedUpdate = true;
                    geocoding.googleGeoCoding(true, cityName);
                    cityNumber = 0;
                    citySearchMethods.setWhiteCircleIndicators();
                    // Toolbar buttons stay locked until a weather or geocoding callback unlocks
                    // them.
                    citySearchMethods.lockToolbarButtons(true);
                }

                // Both flags are reset on every close so the next close starts clean, and the
                // search views are hidden after 500 ms.
                isPressOkOnKeyboard = false;
                isUseAnotherSearchMethod = false;
                citySearchMethods.openSearchViews(false, 500);
            }
        });

        // Back first closes an open drawer, the left one before the right one, and finishes the
        // activity only when neither is open.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                utils.vibrate();
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    drawerLayout.closeDrawer(GravityCompat.END);
                } else {
                    finish();
                }
            }
        });

        // определение текущей страницы при пролистывании
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // The wave button only applies to the first page, so it is hidden and disabled on the
            // others.
            @Override
            public void onPageSelected(int position) {
                textViewWaves.setEnabled(mViewPager.getCurrentItem() == 0);
                textViewWaves.setVisibility(mViewPager.getCurrentItem() == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        /*Избранное*/
        textViewCity.setOnLongClickListener(v -> {
            citySearchMethods.popupMenuFavorites(MainActivity.this);
            return true;
        });

        textViewRegion.setOnLongClickListener(v -> {
            citySearchMethods.popupMenuFavorites(MainActivity.this);
            return true;
        });

    }

    /**
     * Creates every helper this activity uses. MultiDex.install runs first so classes from
     * secondary dex files can load on platforms that need it. The inner classes created last use
     * the helpers created above as soon as their methods run, so these assignments must stay in
     * this order and complete before onCreate goes on.
     */
    public void initializeClasses() {

        MultiDex.install(this);

        storageManager = new StorageManager(this);
        size = new Size(this);
        utils = new Utils(this);
        units = new Units(this);
        converter = new Converter();
        fishParameters = new FishParameters(this);
        fishForecast = new FishForecast(this);
        cityList = new CityList(this);
        connectionFeatures = new ConnectionFeatures();
        customToast = new CustomToast(this);

        textRemake = new TextRemake(this);
        iconRemake = new IconRemake(this);
        timeHelper = new TimeHelper(this);
        weatherConverter = new WeatherConverter(this);

        // Geocoding builds its own OfflineDataBase when it is constructed.
        geocoding = new Geocoding(this);
        geomagnetic = new Geomagnetic();
        weatherService1 = new WeatherService1();
        weatherService2 = new WeatherService2();
        weatherService3 = new WeatherService3();
        fishMethods = new FishMethods();
        citySearchMethods = new CitySearchMethods();
        loadUpdateWeather = new LoadUpdateWeather();
    }

    /**
     * Starts analytics with the key from resources, keeps the keyboard hidden at start, applies
     * the saved language and picks the text-style theme. The theme must be set before
     * setContentView.
     */
    private void setGlobalSettings() {
        AppMetricaConfig config =
                AppMetricaConfig.newConfigBuilder(
                        getString(R.string.yandexAppMetrica)).build();
        AppMetrica.activate(this, config);

        //скрываем клавиатуру при старте
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ChangeLocale changeLocale = new ChangeLocale(this);
        // The returned locale is used later for the geocoding language, offline name matching and
        // localized country names.
        locale = changeLocale.changeLanguageAtStart(this);

        //шрифт, выбранный пользователем
        setTheme(storageManager.loadInt(StorageManager.Keys.b7) == 1 ? R.style.NormalText : R.style.ItalicText);
    }

    /**
     * Prepares arrays and views once. It sets defaults that other code reads before any data
     * arrives, takes snapshots of settings for later change checks, looks up views, sizes them to
     * the screen and builds both drawers.
     */
    private void resizeAndInitializeViews(){
        // Geomagnetic values default to 1 for every row, so bite forecasts computed before the Kp
        // data arrives still have a value.
        for (int i = 0; i < 41; i++) geomagneticStorm[i]=1;

        enabledFish = new int[fishParameters.length()];
        sortingFish = fishParameters.sortFishByName();

        // An empty stored string would split into one empty entry, so it becomes an empty array
        // instead; checkFishVisible applies the same rule.
        if (!storageManager.load(StorageManager.Keys.ownFishForecast).isEmpty())
            ownFishingForecastSplit = storageManager.load(StorageManager.Keys.ownFishForecast).split("%%%");
        else ownFishingForecastSplit = new String[]{};

        // One title per listed fish, one per own forecast and one for the add row. The adapter
        // writes row titles into it by position.
        fishArrayWithCustom = new String[fishParameters.length() + ownFishingForecastSplit.length + 1];
        // These snapshots equal the stored values, so the first setSavedParameters call sees no
        // change.
        weatherInformerPrevious =  storageManager.loadInt(StorageManager.Keys.b8);
        pressureCorrectionFactorPrevious = storageManager.loadDouble(StorageManager.Keys.b4);
        pressureSensorPrevious = storageManager.loadInt(StorageManager.Keys.pressureSensor);
        nibbleFactorsSettingPrevious = storageManager.load(StorageManager.Keys.nibble_factors);
        ownFishForecastStoredPrevious = storageManager.load(StorageManager.Keys.ownFishForecast);
        unitsChangesBefore[0] = storageManager.loadInt(StorageManager.Keys.unit_pres);
        unitsChangesBefore[1] = storageManager.loadInt(StorageManager.Keys.unit_wind);
        unitsChangesBefore[2] = storageManager.loadInt(StorageManager.Keys.unit_temp);
        unitsChangesBefore[3] = storageManager.loadInt(StorageManager.Keys.unit_time);
        unitsChangesBefore[4] = storageManager.loadInt(StorageManager.Keys.unit_height);
        unitsChangesBefore[5] = storageManager.loadInt(StorageManager.Keys.unit_date);

        // Used for provider checks and for registering and removing the two location listeners.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        constraintLayout = findViewById(R.id.constraintLayout);
        drawerLayout = findViewById(R.id.drawer_layout);
        PagerTitleStrip pagerTS = findViewById(R.id.pagerTitleStrip);
        listViewSlidingMenuLeft = findViewById(R.id.slidingMenuLeft);
        listViewSlidingMenuRight = findViewById(R.id.slidingMenuRight);
        weatherImage = findViewById(R.id.imageViewWeather);
        imageViewFishNibble = findViewById(R.id.biting).findViewById(R.id.imageView2);
        textViewWaves = findViewById(R.id.textViewWaves);
        // Indexes 0 to 9 follow the rows date, pressure, wind, sun, moon, geomagnetic, humidity,
        // cloudiness, biting and fish. Index 10 is the condition description under the weather
        // image. Parsers and fish methods write into these fixed indexes.
        textViewCurrentWeather = new TextView[11];
        textViewCurrentWeather[0] = findViewById(R.id.date).findViewById(R.id.textView);
        textViewCurrentWeather[1] = findViewById(R.id.pressure).findViewById(R.id.textView);
        textViewCurrentWeather[2] = findViewById(R.id.wind).findViewById(R.id.textView);
        textViewCurrentWeather[3] = findViewById(R.id.sun).findViewById(R.id.textView);
        textViewCurrentWeather[4] = findViewById(R.id.moon).findViewById(R.id.textView);
        textViewCurrentWeather[5] = findViewById(R.id.geomagnetic).findViewById(R.id.textView);
        textViewCurrentWeather[6] = findViewById(R.id.humidity).findViewById(R.id.textView);
        textViewCurrentWeather[7] = findViewById(R.id.cloudiness).findViewById(R.id.textView);
        textViewCurrentWeather[8] = findViewById(R.id.biting).findViewById(R.id.textView);
        textViewCurrentWeather[9] = findViewById(R.id.fish).findViewById(R.id.textView);
        textViewCurrentWeather[10] = findViewById(R.id.textViewDescription);
        // Icons use the same indexes 0 to 9 as the text rows.
        imageViewCurrentWeather = new ImageView[10];
        imageViewCurrentWeather[0] = findViewById(R.id.date).findViewById(R.id.imageView);
        imageViewCurrentWeather[1] = findViewById(R.id.pressure).findViewById(R.id.imageView);
        imageViewCurrentWeather[2] = findViewById(R.id.wind).findViewById(R.id.imageView);
        imageViewCurrentWeather[3] = findViewById(R.id.sun).findViewById(R.id.imageView);
        imageViewCurrentWeather[4] = findViewById(R.id.moon).findViewById(R.id.imageView);
        imageViewCurrentWeather[5] = findViewById(R.id.geomagnetic).findViewById(R.id.imageView);
        imageViewCurrentWeather[6] = findViewById(R.id.humidity).findViewById(R.id.imageView);
        imageViewCurrentWeather[7] = findViewById(R.id.cloudiness).findViewById(R.id.imageView);
        imageViewCurrentWeather[8] = findViewById(R.id.biting).findViewById(R.id.imageView);
        imageViewCurrentWeather[9] = findViewById(R.id.fish).findViewById(R.id.imageView);
        textViewTemperature = findViewById(R.id.textViewTemperature);
        textViewLastUpdate = findViewById(R.id.textViewLastUpdate);
        textViewArchive = findViewById(R.id.textViewArchive);
        // CustomToolbar builds the toolbar that holds the city field, the place names and the
        // action buttons looked up below.
        toolbar = new CustomToolbar(this).mainToolbar(getSupportActionBar(), constraintLayout);
        // The adapter exists from here on, but it is attached to the pager only after the first
        // parse.
        pagerTabStripAdapter = new PagerTabStripAdapter(getSupportFragmentManager(), this);
        mViewPager = findViewById(R.id.pager);
        // Resize
        size.setInsetsMargin(listViewSlidingMenuLeft);
        size.setInsetsMargin(listViewSlidingMenuRight);
        editTextCity = toolbar.findViewById(R.id.editTextCity);
        textViewCity = toolbar.findViewById(R.id.textViewCity);
        textViewRegion = toolbar.findViewById(R.id.textViewRegion);
        size.setMarginLeft(imageViewFishNibble, 36);
        // One icon per row, in imageViewCurrentWeather order; the two arrays must keep the same
        // length and order.
        int[] ids = {
                R.drawable.ic_calendar_white,
                R.drawable.ic_pressure,
                R.drawable.ic_wind_speed,
                R.drawable.ic_sun,
                R.drawable.ic_moon_icon6,
                R.drawable.ic_geomagnetic,
                R.drawable.ic_humidity,
                R.drawable.ic_cloudiness,
                R.drawable.ic_biting,
                R.drawable.ic_choose_fish
        };
        for (int i = 0; i<imageViewCurrentWeather.length; i++) imageViewCurrentWeather[i].setImageResource(ids[i]);
        // Every row except the last gets the same size. The description at index 10 is smaller and
        // padded.
        for (int i = 0; i<textViewCurrentWeather.length-1; i++) size.setTextSize(textViewCurrentWeather[i], 15.7f);
        size.setTextSize(textViewCurrentWeather[textViewCurrentWeather.length-1], 13.345f);
        size.setPadding(textViewCurrentWeather[textViewCurrentWeather.length-1], 5, 0, 5, 0);
        size.setTextSize(textViewTemperature, 26);
        size.setPaddingRight(textViewTemperature, 5);
        for (ImageView image : imageViewCurrentWeather) iconRemake.iconResizeMainFrame(image);
        size.setHeightAndTextSize(textViewLastUpdate, 22, 13);
        size.setWidth(weatherImage, 80);
        size.setSize(imageViewFishNibble, 16, 75);
        size.setHeightAndTextSize(textViewWaves, 44, 14);
        size.setMarginTop(textViewWaves, -11);
        size.setMarginTop(mViewPager, 2);
        pagerTS.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.textScale(14));
        size.setHeight(pagerTS, 22);
        pagerTS.setGravity(Gravity.BOTTOM);
        size.setWidth(listViewSlidingMenuLeft, 270);
        size.setWidth(listViewSlidingMenuRight, 230);
        // Line spacing grows with the screen aspect ratio, clamped to 0.85..1.1
        float aspectRatio = size.aspectRatio;
        float lineQuantity;
        // Example: an aspect ratio of 2.0 gives 0.85 + 0.2 / 2 = 0.95. At 1.8 and 2.3 the formula
        // meets the clamp values 0.85 and 1.1 exactly, so the spacing has no jump.
        if (aspectRatio < 1.8) lineQuantity = 0.85f; else if (aspectRatio > 2.3) lineQuantity = 1.1f; else lineQuantity = 0.85f+(aspectRatio-1.8f)/2;
        for (TextView text : textViewCurrentWeather) text.setLineSpacing(0, lineQuantity);
        size.setTextSize(textViewArchive,15.7f);
        // The archive notice gets 20% more spacing than the rows.
        textViewArchive.setLineSpacing(0, lineQuantity*1.2f);

        // Initialize
        String[] items = {
                getString(R.string.activitySummaryNibble),
                getString(R.string.activityGraphs),
                getString(R.string.activityMap),
                getString(R.string.activityMoonPhase),
                getString(R.string.activityRSS),
                getString(R.string.activityLiterature),
                getString(R.string.activityFishBook),
                getString(R.string.activityFishingRod),
                getString(R.string.activityFishingReel),
                getString(R.string.activityLine),
                getString(R.string.activityVobler),
                getString(R.string.activitySpoon),
                getString(R.string.activityBobber),
                getString(R.string.activityHook),
                getString(R.string.activityKnots),
                getString(R.string.activitySettings),
                getString(R.string.activityHelpAndContact),
                getString(R.string.activityGuide),
                getString(R.string.activityAboutUs),
                getString(R.string.contactUs)
        };
        // Icon array for our ListView
        int[] icons = {
                R.drawable.ic_summary_nibble,
                R.drawable.ic_graphs,
                R.drawable.ic_map,
                R.drawable.ic_calendar,
                R.drawable.ic_rss,
                R.drawable.ic_literature,
                R.drawable.ic_fish_book,
                R.drawable.ic_rod,
                R.drawable.ic_fish_reel,
                R.drawable.ic_fishingline,
                R.drawable.ic_vobler,
                R.drawable.ic_spoon,
                R.drawable.ic_bobber,
                R.drawable.ic_hook,
                R.drawable.ic_knot,
                R.drawable.ic_settings,
                R.drawable.ic_help_black,
                R.drawable.ic_guide,
                R.drawable.ic_app_info,
                R.drawable.ic_message
        };
        // Create a List from String Array elements
        List<ItemSlideMenu> list = new ArrayList<>();
        // Positions are a contract with MenuClickItem and SlidingMenuAdapter: 5 and 16 are section
        // headers, 6 to 14 are literature entries and 17 to 19 are help entries. Inserting an item
        // shifts every case.
        for (int i = 0; i < items.length; i++) list.add(new ItemSlideMenu(icons[i], items[i]));
        adapterSlidingMenuLeft = new SlidingMenuAdapter(this, list);
        listViewSlidingMenuLeft.setAdapter(adapterSlidingMenuLeft);
        listViewSlidingMenuLeft.setOnItemClickListener((parent, view, position, id) -> {
            listViewSlidingMenuLeft.setItemChecked(position, true);
            MenuClickItem(position);
            // Tapping a section header expands or collapses it, so the drawer stays open only for
            // positions 5 and 16.
            if (position != 5 && position != 16) drawerLayout.closeDrawer(listViewSlidingMenuLeft);
        });

        // Starts empty; checkFishVisible fills it during setSavedParameters.
        listSlidingMenuRight = new ArrayList<>();
        adapterSlidingMenuRight = new SlidingMenuAdapter1(this, listSlidingMenuRight);
        listViewSlidingMenuRight.setAdapter(adapterSlidingMenuRight);
        listViewSlidingMenuRight.setOnItemClickListener((parent, view, position, id) -> {
            listViewSlidingMenuRight.setItemChecked(position, true);
            MenuClickFish(position);
        });

        // Besides the standard toggle behaviour, the callbacks keep the menu icon in step and
        // reset the drawer sections.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_opened, R.string.drawer_closed) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                // The back icon appears only while the left drawer is open.
                if (drawerLayout.isDrawerOpen(Gravity.START)) ((ImageView)toolbar.findViewById(R.id.actionbar_menu)).setImageResource(R.drawable.ic_back);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
                // The burger icon comes back only when the left drawer is closed and search mode,
                // which also uses the back icon, is off.
                if (!drawerLayout.isDrawerOpen(Gravity.START) && !isSearchViewsActive) ((ImageView)toolbar.findViewById(R.id.actionbar_menu)).setImageResource(R.drawable.ic_super_menu);
                listViewExpandStatusLiterature = false;
                listViewExpandStatusHelpAndContact = false;
                // The adapter redraw applies the collapsed heights of both sections.
                if (listViewSlidingMenuLeft.getAdapter() == null) listViewSlidingMenuLeft.setAdapter(adapterSlidingMenuLeft); else adapterSlidingMenuLeft.notifyDataSetChanged();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                invalidateOptionsMenu();
                // State 1 is DrawerLayout.STATE_DRAGGING. When the user starts dragging a drawer
                // and the own-forecast text differs from the one last listed, the fish list is
                // rebuilt before it slides into view.
                if (newState == 1 && !ownFishForecastStoredPrevious.equals(storageManager.load(StorageManager.Keys.ownFishForecast))) {
                    fishMethods.checkFishVisible();
                }
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
    }

    /**
     * Applies stored settings. It runs with true from onCreate, which also picks the start slot
     * and fish, and with false from every onResume, so changes made on other screens take effect
     * on return. Each block compares a stored value with its snapshot and does only the matching
     * work.
     */
    private void setSavedParameters(boolean needFirstLoad) {
        if (needFirstLoad) {
            cityNumber = storageManager.load(StorageManager.Keys.last_open1).isEmpty() ? 0 : 1;
            fishNumber = storageManager.loadInt(StorageManager.Keys.fish_numeric);
        }
        // A value of 1 under key b1 clears the fullscreen flag; any other value sets it.
        if (storageManager.loadInt(StorageManager.Keys.b1) == 1)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pressureCorrectionFactor = storageManager.loadDouble(StorageManager.Keys.b4);
        pressureSensor = storageManager.loadInt(StorageManager.Keys.pressureSensor);
        // A new correction or sensor choice is applied by reparsing the stored responses rather
        // than downloading, because the parsers add the correction while converting.
        if (pressureCorrectionFactorPrevious != pressureCorrectionFactor || pressureSensor != pressureSensorPrevious) {
            loadUpdateWeather.loadWeatherAndGeoData(this);
            pressureCorrectionFactorPrevious = pressureCorrectionFactor;
            pressureSensorPrevious = pressureSensor;
        }

        // A different service needs data in that service's own format, so this calls
        // refreshWeather, which geocodes and downloads.
        weatherInformer = storageManager.loadInt(StorageManager.Keys.b8);
        if (weatherInformer != weatherInformerPrevious) {
            weatherInformerPrevious = weatherInformer;
            loadUpdateWeather.refreshWeather();
        }

        // One entry per fish, separated by colons. A shorter list, such as an empty setting or one
        // saved before more fish existed, is replaced by all ones and saved; three fish give
        // '1:1:1'. A longer list is read only up to the fish count.
        String[] checkArray =
                storageManager.loadAllChecked(StorageManager.Keys.ALL_CHECKED).split(":");
        if (checkArray.length < fishParameters.length()) {
            StringBuilder stringBuilderNewCheckArray = new StringBuilder("1");
            for (int i = 1; i < fishParameters.length(); i++) stringBuilderNewCheckArray.append(":1");
            checkArray = stringBuilderNewCheckArray.toString().split(":");
            storageManager.save(StorageManager.Keys.ALL_CHECKED, stringBuilderNewCheckArray.toString());
        }
        for (int i = 0; i < fishParameters.length(); i++)
            enabledFish[i] = converter.stringToInteger(checkArray[i]);
        // The own-forecast text is compared with the stored one to re-save fish only when it
        // changed; the chosen fish is read again, since the summary may have moved it off a
        // deleted own forecast.
        if (!ownFishForecastStoredPrevious.equals(storageManager.load(StorageManager.Keys.ownFishForecast))) {
            fishNumber = storageManager.loadInt(StorageManager.Keys.fish_numeric);
            fishMethods.saveFish();
        }
        fishMethods.checkFishVisible();
        // The background follows the stored choice on every resume.
        new ChooseBackground(this).background(constraintLayout);

        // Split into eight 0/1 flags read by the factors dialog. A change also recalculates bites
        // and redraws the pages.
        String nibbleFactorsSetting = storageManager.load(StorageManager.Keys.nibble_factors);
        String[] nibbleFactorsParts = nibbleFactorsSetting.split(":");
        for (int i = 0; i < 8; i++)
            enabledNibbleFactors[i] = converter.stringToInteger(nibbleFactorsParts[i]);
        if (!nibbleFactorsSetting.equals(nibbleFactorsSettingPrevious)) {
            nibbleFactorsSettingPrevious = nibbleFactorsSetting;
            fishMethods.saveFish();
            pagerTabStripAdapter.notifyDataSetChanged();
        }
        int[] unitsChanges = new int[]{
                storageManager.loadInt(StorageManager.Keys.unit_pres), storageManager.loadInt(StorageManager.Keys.unit_wind),
                storageManager.loadInt(StorageManager.Keys.unit_temp), storageManager.loadInt(StorageManager.Keys.unit_time),
                storageManager.loadInt(StorageManager.Keys.unit_height), storageManager.loadInt(StorageManager.Keys.unit_date)
        };
        // On any unit change the moon text and the stored weather are redrawn in the new units,
        // and then the whole snapshot is replaced at once.
        if (unitsChangesBefore[0] != unitsChanges[0]
                || unitsChangesBefore[1] != unitsChanges[1] || unitsChangesBefore[2] != unitsChanges[2]
                || unitsChangesBefore[3] != unitsChanges[3] || unitsChangesBefore[4] != unitsChanges[4]
                || unitsChangesBefore[5] != unitsChanges[5]) {
            solveMoonData();
            loadUpdateWeather.loadWeatherAndGeoData(this);
            System.arraycopy(unitsChanges, 0, unitsChangesBefore, 0, unitsChanges.length);
        }
    }
    /**
     * Shows a one-time notice when a text file on the app's site lists a different version for the
     * current language. The check time is saved before the request, so even a failed check waits
     * three days: 3 × 86,400,000 = 259,200,000 ms.
     */
    private void checkUpdateOnSite() {
        // the update notice is checked at most once every three days
        if (storageManager.loadDouble(StorageManager.Keys.update_notice_time) + (3 * 86400000L) <= System.currentTimeMillis()) {
            storageManager.save(StorageManager.Keys.update_notice_time, System.currentTimeMillis());
            // Waits 7.5 seconds and then fetches on a new thread, so the main thread never blocks.
            // ProviderInstaller updates the security provider through Google Play services before
            // the HTTPS request; it may throw, and the catch below logs that.
            handler.postDelayed(() -> new Thread(() -> {
                try {
                    ProviderInstaller.installIfNeeded(getApplicationContext());
                    String response = connectionFeatures.getHttpString("https://weatherapp.example/update_notification.txt");
                    // yadsClose is false once ads have started and true again after onDestroy, so
                    // a response that arrives after the activity is gone shows nothing.
                    if (!yadsClose && response != null) {
                        JSONObject reader = new JSONObject(response);
                        if (reader.getBoolean("show_notification")) {
                            final String VERSION = reader.getString("actual_version");
                            String dateOfUpdate = reader.getString("update_date");
                            // Skipped when the published version equals the literal compared here.
                            // Otherwise the show_for list must contain the current locale string
                            // or 'all'.
                            if (!VERSION.equals("9.2")) {
                                JSONArray array = reader.getJSONArray("show_for");
                                for (int i = 0; i < array.length(); i++) {
                                    String lang = array.getString(i);
                                    if (lang.equals(String.valueOf(new ChangeLocale(this).getLocale()).trim()) || lang.equals("all")) {
                                        runOnUiThread(() -> {
                                            // The announced version is recorded on the main thread
                                            // while the dialog is built.
                                            storageManager.save(StorageManager.Keys.update_notice_version, VERSION);
                                            utils.vibrate();
                                            dialogNewUpdate = new Dialog(this);
                                            dialogNewUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            // Not cancelable, so only OK closes it; onPause also
                                            // cancels it.
                                            dialogNewUpdate.setCancelable(false);
                                            dialogNewUpdate.setContentView(R.layout.common_dialog_ok);
                                            if (dialogNewUpdate.getWindow() != null)
                                                dialogNewUpdate.getWindow().
                                                        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            Size size = new Size(this);
                                            RelativeLayout relativeLayout = dialogNewUpdate.findViewById(R.id.relativeLayout);
                                            TextView textView1 = dialogNewUpdate.findViewById(R.id.tv),
                                                    bOk = dialogNewUpdate.findViewById(R.id.bOk);
                                            size.setWidth(relativeLayout, 340);
                                            size.setTextSize(textView1, 15);
                                            size.setSizeAndTextSize(bOk, 25, 120, 14);
                                            textView1.setText(Html.fromHtml(getString(R.string.aboutAppWhereDownloadApp) + " v"
                                                    + VERSION + " " + getString(R.string.from) + " " + dateOfUpdate + " "
                                                    + getString(R.string.aboutAppWhereDownloadAppExtra) + " " +
                                                    "<a href=\"https://weatherapp.example\">Weatherapp" +
                                                    ".example</a>"));
                                            View.OnClickListener clickListener = view -> {
                                                utils.vibrate();
                                                if (view.getId() == R.id.bOk) dialogNewUpdate.dismiss();
                                            };
                                            dialogNewUpdate.findViewById(R.id.bOk).setOnClickListener(clickListener);
                                            dialogNewUpdate.show();
                                        });
                                        // One matching language is enough. Returning ends the
                                        // loop, so at most one dialog is built per check.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Network, JSON and provider errors all end here, and nothing is retried
                    // before the next three-day window.
                    DevLog.print(e, "errorGetUpdateNotifyFromSite");
                }
            }).start(), 7500);
        }
    }

    /**
     * Handles taps in the left drawer; taps are ignored while search mode is active. Cases are
     * drawer positions, so they follow the order of the items list built in
     * resizeAndInitializeViews.
     */
    private void MenuClickItem(int position) {
        if (!isSearchViewsActive) {
            utils.vibrate();
            isNewWindowOpenActive = true;
            switch (position) {
                case 0:
                    // errorsOnForecast[0] stays '0' until a parse reaches row 24, so the summary
                    // opens only when the first forecast block is complete.
                    if (errorsOnForecast[0].equals("0")) {
                        customToast.toast(getString(R.string.mainNoWeatherData));
                    } else {
                        // The summary receives one colon-joined string: 40 values each of
                        // pressure, condition, wind speed, wind direction, geomagnetic value,
                        // minute of day and temperature, in that order. Four dates, five moon
                        // days, sunrise and sunset follow, 291 fields with a trailing colon. The
                        // reading screen must use the same order.
                        StringBuilder weatherDataInfo = new StringBuilder();
                        for (int i = 1; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][3]).append(":");
                        }
                        for (int i = 1; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][2]).append(":");
                        }
                        for (int i = 1; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][4]).append(":");
                        }
                        for (int i = 1; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][5]).append(":");
                        }
                        for (int i = 1; i < 41; i++) {
                            weatherDataInfo.append(geomagneticStorm[i]).append(":");
                        }
                        for (int i = 1; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][0]).append(":");
                        }
                        for (int i = 1; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][1]).append(":");
                        }
                        // date[0] is today and is not sent; only the four later titles follow.
                        weatherDataInfo.append(date[1]).append(":");
                        weatherDataInfo.append(date[2]).append(":");
                        weatherDataInfo.append(date[3]).append(":");
                        weatherDataInfo.append(date[4]).append(":");
                        // All five moon days are sent, today's first.
                        for (int i = 0; i < 5; i++) {
                            weatherDataInfo.append(moonDays[i]).append(":");
                        }
                        // Sun times are sent as minutes of the day.
                        weatherDataInfo.append(sunRiseMinutes).append(":").append(sunSetMinutes).append(":");
                        Intent intent8 = new Intent(this, SummaryNibbleActivity.class);
                        intent8.putExtra("weatherDataInfo", weatherDataInfo.toString());
                        startActivity(intent8);
                        overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    }
                    break;
                // The graphs use only rows 9 to 40, the four full days, again after a complete
                // first block.
                case 1:
                    if (errorsOnForecast[0].equals("0")) {
                        customToast.toast(getString(R.string.mainNoWeatherData));
                    } else {
                        StringBuilder weatherDataInfo = new StringBuilder();
                        // 32 values per series: pressure, temperature, wind speed, wind direction,
                        // geomagnetic value and hour.
                        for (int i = 9; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][3]).append(":");
                        }
                        for (int i = 9; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][1]).append(":");
                        }
                        for (int i = 9; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][4]).append(":");
                        }
                        for (int i = 9; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][5]).append(":");
                        }
                        for (int i = 9; i < 41; i++) {
                            weatherDataInfo.append(geomagneticStorm[i]).append(":");
                        }
                        for (int i = 9; i < 41; i++) {
                            // Hours rather than minutes here: minutesOfDayToHour24 turns a row's
                            // minute of day into a value from 0 to 23.
                            weatherDataInfo.append(timeHelper.minutesOfDayToHour24(weatherData[i][0])).append(":");
                        }
                        // Each row adds wave height and period for the three water types, joined
                        // by '&', from Waves.calculate on the row's wind speed with mode 2. The
                        // second index picks lake, sea or ocean, as on the wave pages.
                        for (int i = 9; i < 41; i++) {
                            Waves waves = new Waves();
                            String[][] waveData = waves.calculate(converter.stringToDouble(weatherData[i][4]), 2);
                            weatherDataInfo.append(units.wavesHeight(waveData[0][0], 2, false)).append("&").append(waveData[1][0]).append("&")
                                    .append(units.wavesHeight(waveData[0][1], 2, false)).append("&").append(waveData[1][1]).append("&")
                                    .append(units.wavesHeight(waveData[0][2], 2, false)).append("&").append(waveData[1][2]).append(":");
                        }
                        // The four day labels end the string without a trailing colon.
                        weatherDataInfo.append(dateWeather[1]).append(":").append(dateWeather[2]).append(":").append(dateWeather[3])
                                .append(":").append(dateWeather[4]);
                        Intent intent4 = new Intent(this, GraphsActivity.class);
                        intent4.putExtra("weatherDataInfo", weatherDataInfo.toString());
                        startActivity(intent4);
                        overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    }
                    break;
                // The map needs Google Play services; without them only a toast is shown.
                case 2:
                    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                        Intent intent3 = new Intent(this, MapActivity.class);
                        intent3.putExtra("lat", lat);
                        intent3.putExtra("lon", lng);
                        startActivity(intent3);
                        overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    } else {
                        customToast.toast(getString(R.string.gmsForMapNotFound));
                    }
                    break;
                // Twelve fields joined by '%:%:%' for the calendar screen: time, condition number,
                // temperature, pressure now and two rows later, wind, direction number, humidity,
                // cloudiness, geomagnetic value, moon day, sunrise and sunset. Most start with '*:
                // '. The direction and sun times do not, and the wind text ends with ' - ' so the
                // direction follows it.
                case 3:
                    String[] calendarData = new String[12];
                    WeatherConverter weatherConverter = new WeatherConverter(this);
                    calendarData[0] = "*: " + timeHelper.unixToTime24(timeHelper.getUnix());
                    calendarData[1] = "*: " + weatherConverter.iconNumberToConditionNumberString(weatherIconCurrent);
                    calendarData[2] = "*: " + weatherData[0][1] + " ℃";
                    // The pressure trend goes from row 0 to row 2, each value with two decimals.
                    calendarData[3] = "*: " + converter.stringDecimalPlaces(weatherData[0][3], 2) + " -> "
                            + converter.stringDecimalPlaces(weatherData[2][3], 2) + " " + getString(R.string.mmHg);
                    // The unit label is the first letter of the full metres word plus '/' and the
                    // seconds word.
                    calendarData[4] = "*: " + weatherData[0][4] + " " + getString(R.string.metersFull).charAt(0) + "/"
                            + getString(R.string.second) + " - ";
                    calendarData[5] = weatherConverter.windDirectionToDirectionNumberString(windDirectionCurrent);
                    calendarData[6] = "*: " + weatherData[0][6] + "%";
                    calendarData[7] = "*: " + weatherData[0][7] + "%";
                    calendarData[8] = "*: " + geomagneticStorm[0];
                    calendarData[9] = "*: " + moonDays[0];
                    calendarData[10] = timeHelper.minutesOfDayToTime24(sunRiseMinutes);
                    calendarData[11] = timeHelper.minutesOfDayToTime24(sunSetMinutes);
                    // Eleven fields each followed by the separator, then the last without one.
                    StringBuilder calendarWeatherData = new StringBuilder();
                    for (int i = 0; i < 11; i++) {
                        calendarWeatherData.append(calendarData[i]).append("%:%:%");
                    }
                    calendarWeatherData.append(calendarData[11]);
                    Intent intent20 = new Intent(this, CalendarActivity.class);
                    intent20.putExtra("intentWeahterData", calendarWeatherData.toString());
                    intent20.putExtra("lat", lat);
                    intent20.putExtra("lon", lng);
                    startActivity(intent20);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 4:
                    Intent intent5 = new Intent(this, RssActivity.class);
                    startActivity(intent5);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                // A header row only toggles its section; the click listener keeps the drawer open
                // for it.
                case 5:
                    listViewExpandStatusLiterature = !listViewExpandStatusLiterature;
                    if (listViewSlidingMenuLeft.getAdapter() == null) {
                        listViewSlidingMenuLeft.setAdapter(adapterSlidingMenuLeft);
                    } else {
                        adapterSlidingMenuLeft.notifyDataSetChanged();
                    }
                    break;
                // Positions 6 to 14 open the literature screen with LiteratureSelection equal to
                // the position minus 6.
                case 6:
                    Intent intent11 = new Intent(this, LiteratureActivity.class);
                    intent11.putExtra("LiteratureSelection", 0);
                    startActivity(intent11);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 7:
                    Intent intent10 = new Intent(this, LiteratureActivity.class);
                    intent10.putExtra("LiteratureSelection", 1);
                    startActivity(intent10);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 8:
                    Intent intent9 = new Intent(this, LiteratureActivity.class);
                    intent9.putExtra("LiteratureSelection", 2);
                    startActivity(intent9);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 9:
                    Intent intent2 = new Intent(this, LiteratureActivity.class);
                    intent2.putExtra("LiteratureSelection", 3);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 10:
                    Intent intent7 = new Intent(this, LiteratureActivity.class);
                    intent7.putExtra("LiteratureSelection", 4);
                    startActivity(intent7);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 11:
                    Intent intent6 = new Intent(this, LiteratureActivity.class);
                    intent6.putExtra("LiteratureSelection", 5);
                    startActivity(intent6);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 12:
                    Intent intent13 = new Intent(this, LiteratureActivity.class);
                    intent13.putExtra("LiteratureSelection", 6);
                    startActivity(intent13);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 13:
                    Intent intent12 = new Intent(this, LiteratureActivity.class);
                    intent12.putExtra("LiteratureSelection", 7);
                    startActivity(intent12);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 14:
                    Intent intent1 = new Intent(this, LiteratureActivity.class);
                    intent1.putExtra("LiteratureSelection", 8);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 15:
                    Intent intent14 = new Intent(this, SettingsActivity.class);
                    try {
                        // Row 0 pressure is passed as a double; if the conversion throws, 0 is
                        // passed instead.
                        intent14.putExtra("pressure", converter.stringToDouble(weatherData[0][3]));
                    } catch (Exception e) {
                        intent14.putExtra("pressure", 0);
                    }
                    startActivity(intent14);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                // Toggles help rows 17 to 19 the same way the literature header does.
                case 16:
                    listViewExpandStatusHelpAndContact = !listViewExpandStatusHelpAndContact;
                    if (listViewSlidingMenuLeft.getAdapter() == null) {
                        listViewSlidingMenuLeft.setAdapter(adapterSlidingMenuLeft);
                    } else {
                        adapterSlidingMenuLeft.notifyDataSetChanged();
                    }
                    break;
                case 17:
                    Intent intent19 = new Intent(this, GuideActivity.class);
                    startActivity(intent19);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 18:
                    Intent intent18 = new Intent(this, AboutAppActivity.class);
                    startActivity(intent18);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                // First tries a chooser limited to one mail app package. If starting it throws,
                // the same message is offered to any mail app, and a toast appears when none can
                // take it.
                case 19:
                    try {
                        Intent intent16 = new Intent(Intent.ACTION_SEND);
                        intent16.setType("message/rfc822");
                        intent16.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                        intent16.putExtra(Intent.EXTRA_SUBJECT, "Прогноз клева");
                        intent16.putExtra(Intent.EXTRA_TEXT, "");
                        intent16.setPackage("com.google.android.gm");
                        startActivity(Intent.createChooser(intent16, getString(R.string.messageSent)));
                        overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    } catch (Exception e) {
                        Intent intent17 = new Intent(Intent.ACTION_SEND);
                        intent17.setType("message/rfc822");
                        intent17.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                        intent17.putExtra(Intent.EXTRA_SUBJECT, "Прогноз клева");
                        intent17.putExtra(Intent.EXTRA_TEXT, "");
                        try {
                            startActivity(Intent.createChooser(intent17, getString(R.string.messageSent)));
                            overridePendingTransition(R.anim.animation1, R.anim.animation2);
                        } catch(ActivityNotFoundException e1) {
                            customToast.toast(getString(R.string.messageNotWork));
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Handles taps in the right drawer. Row 0 opens the add-forecast dialog unless search mode is
     * active. Other rows need both current and forecast data, because saveFish recomputes bites
     * only when both are present.
     */
    private void MenuClickFish(int position) {
        utils.vibrate();
        if (position == 0) {
            if (!isSearchViewsActive) {
                isNewWindowOpenActive = true;
                drawerLayout.closeDrawer(GravityCompat.END);
                new AddOwnForecastDialog().showDialog(this).setOnDismissListener(dialog -> isNewWindowOpenActive = false);
            }
        } else {
            if (errorsOnForecast[0].equals("0") || errorsOnCurrent.equals("0")) {
                customToast.toast(getString(R.string.mainNoWeatherData));
                drawerLayout.closeDrawer(GravityCompat.END);
            } else {
                boolean isFishFound = false;
                // Listed fish come after the add row and the own forecasts, so i minus the own
                // count minus 1 runs over sortingFish from 0. The tapped row's drawn title is
                // compared with each fish name.
                for (int i = ownFishingForecastSplit.length + 1; i < fishParameters.length() + ownFishingForecastSplit.length + 1; i++) {
                    newPosition = converter.stringToInteger(sortingFish[i - ownFishingForecastSplit.length - 1][1]);
                    if (fishArrayWithCustom[position].equals(fishParameters.name(newPosition))) {
                        fishNumber = fishParameters.getFishNumber(newPosition);
                        textViewCurrentWeather[9].setText(textRemake.sizeColorMainMenu(getString(R.string.fishType), fishParameters.name(newPosition)));
                        isFishFound = true;
                        break;
                    }
                }
                // not a regular fish: treat the selection as a custom forecast
                if (!isFishFound) {
                    // Own forecast k sits at row k and is stored as fishNumber -k. For example,
                    // row 2 selects entry 1 of the stored list with fishNumber -2.
                    fishNumber = -position;
                    String[] ownFishForecasts = storageManager.load(StorageManager.Keys.ownFishForecast).split("%%%");
                    // The entry must exist and be non-empty. Otherwise the choice falls back to
                    // fish number 10 with the name at FishParameters index 0, since 10 / 10 − 1 is
                    // 0.
                    if (ownFishForecasts.length >= position && !ownFishForecasts[position - 1].isEmpty()) {
                        textViewCurrentWeather[9].setText(textRemake.sizeColorMainMenu(getString(R.string.fishType), ownFishForecasts[position - 1].split(":%:")[0]));
                    } else {
                        fishNumber = 10;
                        textViewCurrentWeather[9].setText(textRemake.sizeColorMainMenu(getString(R.string.fishType), fishParameters.name(fishNumber / 10 - 1)));
                    }
                }
                // saveFish stores the choice and recomputes the current, forecast and, in archive
                // mode, archive bites. The adapter redraw then moves the highlight.
                fishMethods.saveFish();
                adapterSlidingMenuRight.notifyDataSetChanged();
                drawerLayout.closeDrawer(GravityCompat.END);
            }
        }
    }

    /**
     * Asks before deleting the own forecast shown at right drawer row position, which is entry
     * position − 1 of the stored list.
     */
    private void deleteCustomForecastConfirm(int position) {
        dialogDeleteCustomForecast = new Dialog(this);
        dialogDeleteCustomForecast.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeleteCustomForecast.setCancelable(true);
        dialogDeleteCustomForecast.setContentView(R.layout.common_dialog_yes_no);
        if (dialogDeleteCustomForecast.getWindow() != null) {
            dialogDeleteCustomForecast.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        RelativeLayout relativeLayout = dialogDeleteCustomForecast.findViewById(R.id.relativeLayout);
        TextView tV = dialogDeleteCustomForecast.findViewById(R.id.tV);
        TextView bYes = dialogDeleteCustomForecast.findViewById(R.id.bYes);
        TextView bNo = dialogDeleteCustomForecast.findViewById(R.id.bNo);

        size.setWidth(relativeLayout, 280);
        size.setTextSize(tV, 16);
        size.setSizeAndTextSize(bYes, 35, 140, 14);
        size.setSizeAndTextSize(bNo, 35, 140, 14);

        tV.setText(R.string.mainDeleteCustomForecastConfirm);

        View.OnClickListener onClickListener = v -> {
            utils.vibrate();
            int id = v.getId();
            if (id == R.id.bYes) {
                String[] ownFishingForecast = storageManager.load(StorageManager.Keys.ownFishForecast).split("%%%");
                StringBuilder stringBuilder = new StringBuilder();
                // Rebuilds the list without the deleted entry, with each kept entry followed by
                // '%%%'. A result longer than 6 characters then loses its last three. Example:
                // deleting row 2 from 'A%%%B%%%C' gives 'A%%%C%%%' and then 'A%%%C'.
                for (int i = 0; i < ownFishingForecast.length; i++) {
                    if (i != position - 1) {
                        stringBuilder.append(ownFishingForecast[i]).append("%%%");
                    }
                }
                if (stringBuilder.length() > 6) {
                    stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 3));
                }
                storageManager.save(StorageManager.Keys.ownFishForecast, stringBuilder.toString());

                // A negative fishNumber means an own forecast was selected. The positions of the
                // remaining ones shift, so the selection moves to the first fish in name order.
                if (fishNumber < 0) {
                    int newPosition1 = converter.stringToInteger(sortingFish[0][1]);
                    fishNumber = fishParameters.getFishNumber(newPosition1);
                    textViewCurrentWeather[9].setText(textRemake.sizeColorMainMenu(getString(R.string.fishType), fishParameters.name(newPosition1)));
                }
                // The list is rebuilt before saveFish, so titles and the own-forecast array match
                // the new storage when bites are recomputed.
                fishMethods.checkFishVisible();
                fishMethods.saveFish();
                dialogDeleteCustomForecast.dismiss();
            } else if (id == R.id.bNo) {
                dialogDeleteCustomForecast.dismiss();
            }
        };
        dialogDeleteCustomForecast.findViewById(R.id.bYes).setOnClickListener(onClickListener);
        dialogDeleteCustomForecast.findViewById(R.id.bNo).setOnClickListener(onClickListener);

        dialogDeleteCustomForecast.show();
    }

    /**
     * Finds today's moon day and text for the current coordinates and derives the next four days
     * by counting forward. It reads lat and lng, so it is called after parsingAndProcessingData
     * has set them and again after unit changes.
     */
    private void solveMoonData() {
        MoonForecast moonForecast = new MoonForecast(this);
        //расчет фазы и дня лунного цикла на сегодня
        String[][] moonForecastSplit = moonForecast.getMoonForCalendar(converter.stringToDouble(lat), converter.stringToDouble(lng),
                timeHelper.getMonth(), timeHelper.getYear());
        // Each row holds the day of the month at [1], the moon day at [2], two text parts at [3]
        // and [4] and a drawable id at [5]; the first row for today wins. If no row matches,
        // moonDays[0] keeps its old value.
        for (String[] strings : moonForecastSplit) {
            if (converter.stringToInteger(strings[1]) == timeHelper.getDay()) {
                moonDays[0] = converter.stringToInteger(strings[2]);
                textViewCurrentWeather[4].setText(textRemake.sizeColorMainMenu(getString(R.string.moon) + " (" +
                        moonDays[0] + ")", strings[3] + " - " + strings[4]));
                imageViewCurrentWeather[4].setImageResource(converter.stringToInteger(strings[5]));
                break;
            }
        }
        //дни лунного цикла на следующие дни
        for (int i = 1; i < 5; i++) {
            // Days above 29 wrap back: starting from 28 gives 29, 1, 2, 3.
            moonDays[i] = moonDays[0] + i;
            if (moonDays[i] > 29) {
                moonDays[i] = moonDays[i] - 29;
            }
        }
        DevLog.print("Лунная актив-сть: (✓) рассчитана");
    }

    /**
     * Called after every service parse with that service's index. It handles two cases: the first
     * forecast block is missing, or only the later days are.
     */
    void errorWeatherParsing(int apiNumber) {
        if (errorsOnForecast[0].equals("0")) {
            // errorHub counts switches since the last refreshWeather, so at most two other
            // services are tried per refresh. Service index 0 leads to 1, 1 to 2, and 2 back to 0.
            if (errorHub < 2) {
                // Only data whose saved load time is within the last hour can trigger a switch, so
                // reparsing data stored long ago does not start requests this way.
                if (converter.stringToLong(storageManager.load(lastOpenData[cityNumber])) + 3600000L >= System.currentTimeMillis()) {
                    errorHub++;
                    // Each service takes its own coordinate format: 'lat,lng' for the one at index
                    // 1 and 'lat=..&lon=..' for the others.
                    if (apiNumber == 0) {
                        weatherService2.updateWeather(lat + "," + lng);
                    } else if (apiNumber == 1) {
                        weatherService3.updateWeather("lat=" + lat + "&lon=" + lng);
                    } else if (apiNumber == 2) {
                        weatherService1.updateCurrentWeather("lat=" + lat + "&lon=" + lng);
                        weatherService1.updateForecastWeather("lat=" + lat + "&lon=" + lng);
                    }
                }
            }
        } else if (errorsOnForecast[1].equals("0") || errorsOnForecast[2].equals("0")) {
            int dayTemp, dayVal;
            // Missing later days are filled by copying columns 0 to 5, the icon and the direction
            // from earlier rows. If row 32 was not reached, rows 25 to 40 copy the rows 16 back,
            // which are 9 to 24; otherwise only rows 33 to 40 copy the rows 8 back, 25 to 32.
            // Geomagnetic values and the checkpoints stay unchanged.
            if (errorsOnForecast[1].equals("0")) {
                dayTemp = 25;
                dayVal = 16;
            } else {
                dayTemp = 33;
                dayVal = 8;
            }
            for (int i = dayTemp; i < 41; ++i) {
                System.arraycopy(weatherData[i - dayVal], 0, weatherData[i], 0, 6);
                weatherIcon[i] = weatherIcon[i - dayVal];
                windDirectionWords[i] = windDirectionWords[i - dayVal];
            }
        }
    }
    /**
     * Reads the device barometer once and shifts every row so row 0 matches it. The hPa reading is
     * divided by 1.333223684 to give mmHg. Example: 1000 hPa gives 750.06. With row 0 at 760.00
     * and a correction of 5, the uncorrected level is 755.00, so every row moves by −4.94 and row
     * 0 becomes 755.06, the sensor value plus the correction.
     */
    void pressureSensor() {
        SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        sensorManager.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                double conversion = event.values[0] / 1.333223684;
                double mm = conversion - (converter.stringToDouble(weatherData[0][3]) - pressureCorrectionFactor);
                for (int i = 1; i < 41; ++i)
                    weatherData[i][3] = String.valueOf(converter.stringToDouble(weatherData[i][3]) + mm);
                weatherData[0][3] = String.valueOf(converter.stringToDouble(weatherData[0][3]) + mm);
                textViewCurrentWeather[1].setText(textRemake.sizeColorMainMenu(getString(R.string.pressure), units.pressure(weatherData[0][3],1, true)));
                // Unregistered after the first event, so later readings change nothing. The pager
                // is attached or refreshed only here, so in sensor mode the pages wait for this
                // event.
                sensorManager.unregisterListener(this);
                if (mViewPager.getAdapter() == null)
                    mViewPager.setAdapter(pagerTabStripAdapter);
                else pagerTabStripAdapter.notifyDataSetChanged();
            }
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        }, sensor, SensorManager.SENSOR_DELAY_UI);
    }
    /**
     * Shows the eight factor descriptions in klevInfo, which the page click filled just before.
     */
    private void dialogWeatherFactors(Activity activity) {
        utils.vibrate();
        isNewWindowOpenActive = true;
        Dialog dialogWeatherFactors = new Dialog(activity);
        dialogWeatherFactors.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWeatherFactors.setCancelable(true);
        dialogWeatherFactors.setContentView(R.layout.main_dialog_weather_factors);
        Window window = dialogWeatherFactors.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView textViewHeadLine = dialogWeatherFactors.findViewById(R.id.textViewHeadLine);
        TextView textViewOk = dialogWeatherFactors.findViewById(R.id.textViewOK);
        ImageView[] imageViewNibbleFactorsViews = {
                dialogWeatherFactors.findViewById(R.id.i0),
                dialogWeatherFactors.findViewById(R.id.i1),
                dialogWeatherFactors.findViewById(R.id.i2),
                dialogWeatherFactors.findViewById(R.id.i3),
                dialogWeatherFactors.findViewById(R.id.i4),
                dialogWeatherFactors.findViewById(R.id.i5),
                dialogWeatherFactors.findViewById(R.id.i6),
                dialogWeatherFactors.findViewById(R.id.i7)};
        TextView[] textViewNibbleFactorsViews = {
                dialogWeatherFactors.findViewById(R.id.t0),
                dialogWeatherFactors.findViewById(R.id.t1),
                dialogWeatherFactors.findViewById(R.id.t2),
                dialogWeatherFactors.findViewById(R.id.t3),
                dialogWeatherFactors.findViewById(R.id.t4),
                dialogWeatherFactors.findViewById(R.id.t5),
                dialogWeatherFactors.findViewById(R.id.t6),
                dialogWeatherFactors.findViewById(R.id.t7)};
        // Dialog gets shorter for each disabled factor
        int dialogWidth = 560;
        // Example: starting at 560, two disabled factors give 440.
        for (int i = 0; i < 8; ++i)
            if (enabledNibbleFactors[i] == 0) dialogWidth -= 60;
        size.setSize(dialogWeatherFactors.findViewById(R.id.constraintLayout), dialogWidth, 340);
        size.setHeightAndTextSize(textViewHeadLine, 35, 16);
        size.setSizeAndTextSize(textViewOk, 25, 120, 14);
        for (int i = 0; i < 8; ++i) {
            size.setTextSize(textViewNibbleFactorsViews[i], 14);
            size.setPaddingRight(textViewNibbleFactorsViews[i],10);
            size.setWidth(imageViewNibbleFactorsViews[i],42);
            size.setPadding(imageViewNibbleFactorsViews[i],10,0,10,0);
        }
        for (int i = 0; i < 8; ++i)
            textViewNibbleFactorsViews[i].setText(klevInfo[i]);
        // Only the text of a disabled factor is hidden; its image keeps its size.
        for (int i = 0; i < 8; ++i)
            if (enabledNibbleFactors[i] == 0) textViewNibbleFactorsViews[i].setVisibility(View.GONE);
        textViewOk.setOnClickListener(v -> {
            utils.vibrate();
            dialogWeatherFactors.dismiss();
        });
        // Dismissal clears the flag so search mode can open again.
        dialogWeatherFactors.setOnDismissListener(dialog -> isNewWindowOpenActive=false);
        dialogWeatherFactors.show();
    }
    /**
     * Registers both the GPS and the network provider; the listeners built in onCreate take the
     * first acceptable fix. The toolbar is locked first, and a 25 second timeout gives up if the
     * latitude is still 0.
     */
    private void startGpsRequest() {
        latLon = new double[]{0, 0};
        citySearchMethods.lockToolbarButtons(true);
        try {
            // Without either location permission, it returns before the timeout is posted.
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)&&(ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                return;
            }
            // Set before registering, so the first callback is accepted.
            gpsListenerActive = true;
            // Zero minimum time and distance ask for every update; the listeners remove both
            // registrations after one fix.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listenerGPS);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listenerNetwork);
        } catch (Exception e) {
        }
        // Give up if no location arrives within 25 seconds
        handlerGpsWait.postDelayed(() -> {
            // latLon was reset to 0,0 above, so a latitude that is still zero means no listener
            // accepted a fix.
            if (latLon[0] == 0) {
                gpsListenerActive = false;
                citySearchMethods.openSearchViews(true,500);
                customToast.toast(getString(R.string.mainGpsNotFoundCity));
                locationManager.removeUpdates(listenerGPS);
                locationManager.removeUpdates(listenerNetwork);
            }
        }, 25000);
    }
    /**
     * Asks the user to enable location. The positive button records 2 so onResume retries GPS on
     * return from the settings screen. The negative button stops the refresh spin and, when no
     * city is saved, opens the search field.
     */
    private void showGPSDisabledAlertToUser(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.mainGpsQuestion))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.mainOpenGpsSettings),(dialog, id) -> {
                    utils.vibrate();
                    enadbleGpsResumeParameter = 2;
                    try {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        customToast.toast(getString(R.string.error));
                    }
                })
                .setNegativeButton(getString(R.string.doNotTurnOn),(dialog, id) -> {
                    utils.vibrate();
                    animationRepeat=false;
                    if (storageManager.load(StorageManager.Keys.city).isEmpty()) {
                        citySearchMethods.openSearchViews(true,1000);
                    }
                    dialog.cancel();
                });
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    /**
     * Request 101 comes from ChoosePlaceActivity. Its 'intent_choose_place' extra is used as
     * 'lat,lon' text and reverse geocoded into slot 0 with a weather download.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data.getExtras() != null) {
                latLon = new double[]{0, 0};
                loadUpdateWeather.startUpdateAnimation();
                isWeatherNeedUpdate=true;
                gpsCoordinates = data.getExtras().getString("intent_choose_place");
                geocoding.googleGeoCoding(false, gpsCoordinates);
                cityNumber = 0;
                citySearchMethods.setWhiteCircleIndicators();
            }
        }
    }
    /**
     * Request 1 comes from the first launch in loadWeatherAndGeoData, and request 2 from the GPS
     * button in the search popup. A denied request 1 opens the search field so a place can be
     * typed; a denied request 2 changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadUpdateWeather.startUpdateAnimation();
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) startGpsRequest();
                else showGPSDisabledAlertToUser();
            } else {
                utils.vibrate();
                citySearchMethods.openSearchViews(true,500);
            }
        } else if (requestCode == 2) {
            // When granted, the GPS request starts directly if GPS is on; otherwise the
            // enable-location dialog is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                latLon = new double[]{0, 0};
                loadUpdateWeather.startUpdateAnimation();
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) startGpsRequest();
                else {
                    enadbleGpsResumeParameter = 1;
                    showGPSDisabledAlertToUser();
                }
            }
        }
    }
    /**
     * Reads the MET Norway compact forecast together with the sunrise endpoint and maps them into
     * the shared rows. The forecast mixes hourly entries with six-hour ones, and the step logic
     * below turns both into three-hour rows.
     */
    private class WeatherService3 {
        /**
         * True only right after a download, so data reparsed from storage is not saved or archived
         * again.
         */
        boolean newWeatherData = false;
        /**
         * Timeseries indexes chosen by checkNeededTimes: [0] is the entry covering now, [1] the
         * first three-hour mark after now, and [2] the first three-hour mark on a later day.
         */
        int[] stepData = new int[3];
        /**
         * Device offset from UTC as hours and minutes, added to every UTC time in the response.
         */
        int[] tzHourAndMin = new int[2];
        /**
         * Takes 'lat=..&lon=..' and appends it unchanged to both request URLs.
         */
        void updateWeather(String latLon) {
            new Thread(() -> { DevLog.print("Прогноз погоды 3: запрос данных");
                String url = "https://api.met.no/weatherapi/locationforecast/2.0/compact?" + latLon;
                JSONObject jsonObject = connectionFeatures.getHttpJSON(url);
                // The sun request uses today's device date, formatted yyyy-MM-dd.
                String daySunInfoUrl = "https://api.met.no/weatherapi/sunrise/3.0/sun?"
                        + latLon
                        + "&date="
                        + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
                JSONObject daySunInfoJsonObject = connectionFeatures.getHttpJSON(daySunInfoUrl);
                // Both responses are required. If either is missing, only the toolbar is unlocked,
                // and nothing is parsed or stored.
                if (jsonObject != null && daySunInfoJsonObject != null) {
                    handler.post(() -> {
                        DevLog.print("Прогноз погоды 3: (✓) данные получены");
                        citySearchMethods.lockToolbarButtons(false);
                        // Append the sun data to the forecast JSON as "astrodata"
                        String requestBrings = jsonObject.toString().substring(0, jsonObject.toString().length()-1) + "," + "\"astrodata\":" + daySunInfoJsonObject + "}";
                        JSONObject forecastWeatherJson=null;
                        try {
                            forecastWeatherJson = new JSONObject(requestBrings);
                        } catch (Exception e) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
                        }
                        // The load time is saved before parsing, because setCurrentDate,
                        // errorWeatherParsing and the last-update label all read it.
                        storageManager.save(lastOpenData[cityNumber], String.valueOf(System.currentTimeMillis()));
                        loadUpdateWeather.setCurrentDate();
                        newWeatherData=true;
                        parsingWeather(forecastWeatherJson);
                    });
                } else handler.post(() -> {
                    DevLog.print("Прогноз погоды 3: (X) ошибка получения данных");
                    citySearchMethods.lockToolbarButtons(false);
                });
            }).start();
        }

        /**
         * Order matters. checkNeededTimes sets the offset and indexes that getSunRiseSet and both
         * parsers use, and sun times are needed before conditions are mapped to icons.
         * errorWeatherParsing then switches service or fills missing days, and a still-missing
         * first block returns before anything is saved.
         */
        void parsingWeather(JSONObject forecastJson) {
            errorsOnForecast = new String[]{"0", "0", "0"};
            MainActivity.this.animationRepeat = false;


            checkNeededTimes(forecastJson);
            getSunRiseSet(forecastJson);

            parsingWeatherCurrent(forecastJson);
            parsingForecastWeather(forecastJson);

            errorWeatherParsing(2);

            if (errorsOnForecast[0].equals("0")) return;


            // The same full JSON goes to the forecast slot here and to the current slot in
            // parsingWeatherCurrent. Index 2 is recorded so a later start reparses it with this
            // class.
            if (newWeatherData) {
                storageManager.save(forecastWeatherData[cityNumber], forecastJson.toString());
                storageManager.save(previousCityData[cityNumber], 2);
                new WeatherArchive().saveData();
                newWeatherData = false;
            }

            // Current and forecast bites are computed from the new rows. Then the archive, which
            // now contains the data just saved, is reloaded for its pages.
            fishMethods.fishNibbleForecastCurrent();
            fishMethods.fishNibbleForecast();


            new WeatherArchive().initializeArrays();


            // With sensor mode on and a barometer present, attaching the pager is left to
            // pressureSensor. Otherwise the first parse attaches the adapter and later ones
            // refresh it.
            if (pressureSensor == 1 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER))
                pressureSensor();
            else {
                if (mViewPager.getAdapter() == null) mViewPager.setAdapter(pagerTabStripAdapter);
                else {
                    pagerTabStripAdapter.notifyDataSetChanged();
                }
            }

        }

        /**
         * Fills row 0 from the entry covering now. The symbol comes from next_1_hours when
         * present, else from next_6_hours, and 'cloudy' is renamed 'overcast_cloud' before
         * mapping. A missing key throws, leaving errorsOnCurrent at '0' and the fields set so far
         * in place.
         */
        void parsingWeatherCurrent(JSONObject forecastJson) {
            errorsOnCurrent = "0";
            String nextX_Hours;

            try {
                JSONArray getJSONArr_properties = forecastJson.getJSONObject("properties").getJSONArray("timeseries");
                JSONObject details = getJSONArr_properties.getJSONObject(stepData[0]).getJSONObject("data").getJSONObject("instant").getJSONObject("details");

                nextX_Hours = getJSONArr_properties.getJSONObject(stepData[0]).getJSONObject("data").has("next_1_hours") ? "next_1_hours" : "next_6_hours";

                weatherData[0][1] = details.getString("air_temperature");
                textViewTemperature.setText(units.temperature(weatherData[0][1], 0, true));

                weatherData[0][2] = getJSONArr_properties.getJSONObject(stepData[0]).getJSONObject("data").getJSONObject(nextX_Hours).getJSONObject("summary").getString("symbol_code").toLowerCase();
                if (weatherData[0][2].equals("cloudy"))
                    weatherData[0][2] = "overcast_cloud";

                weatherIconCurrent = weatherConverter.weatherToIconNumber(weatherData[0][2], timeHelper.getMinutesOfDay(), sunRiseMinutes, sunSetMinutes);
                weatherData[0][2] = weatherConverter.iconNumberToWeatherRU(weatherIconCurrent);
                weatherImage.setImageResource(weatherConverter.iconNumberToImage(weatherIconCurrent));
                textViewCurrentWeather[10].setText(weatherConverter.iconNumberToWeather(weatherIconCurrent));

                // Sea-level pressure in hPa is converted to mmHg, corrected and written with two
                // decimals: 1013.25 hPa gives 760.00 before the correction.
                weatherData[0][3] = converter.stringDecimalPlaces((details.getDouble("air_pressure_at_sea_level") / 1.333223684) + pressureCorrectionFactor, 2);
                textViewCurrentWeather[1].setText(textRemake.sizeColorMainMenu(getString(R.string.pressure), units.pressure(weatherData[0][3], 1, true)));

                weatherData[0][4] = details.getString("wind_speed");
                windDirectionCurrent = details.getInt("wind_from_direction");
                weatherData[0][5] = weatherConverter.windDirNumberToWordRU(windDirectionCurrent);
                textViewCurrentWeather[2].setText(textRemake.sizeColorMainMenu(getString(R.string.wind), units.windSpeed(weatherData[0][4], 0, true) + " - " + weatherConverter.windDirNumberToWord(windDirectionCurrent)));

                // Humidity and cloud cover are rounded to whole percent in the device locale, so
                // 64.7 becomes '65'.
                weatherData[0][6] = String.format(Locale.getDefault(), "%.0f", details.getDouble("relative_humidity"));
                textViewCurrentWeather[6].setText(textRemake.sizeColorMainMenu(getString(R.string.humidity), weatherData[0][6] + "%"));

                weatherData[0][7] = String.format(Locale.getDefault(), "%.0f", details.getDouble("cloud_area_fraction"));
                textViewCurrentWeather[7].setText(textRemake.sizeColorMainMenu(getString(R.string.cloudsProcent), weatherData[0][7] + "%"));

                lastDataUpDateState = String.format("%s%s", getString(R.string.last_update) + " ", timeHelper.unixToDateTime(storageManager.loadLong(lastOpenData[cityNumber])));
                textViewLastUpdate.setText(lastDataUpDateState);

                // Marks success; saveFish and MenuClickFish need this flag.
                errorsOnCurrent = "1";
                if (newWeatherData) storageManager.save(currentWeatherData[cityNumber], forecastJson.toString());

                DevLog.print("Прогноз погоды 3: (✓) данные текущей погоды обработаны");
            } catch (Exception e) {
                DevLog.print(e, "Прогноз погоды 3: (X) ошибка обработки данных текущей погоды");
            }
        }

        /**
         * Rows 1 to 8 start at stepData[1] and rows 9 to 40 at stepData[2]. Hourly entries advance
         * three entries per row. A six-hour entry serves two rows, the second with its hour plus
         * 3, before the next entry is taken, so rows stay three hours apart across the switch. A
         * failure stops at the row reached and leaves later checkpoints at '0'.
         */
        void parsingForecastWeather(JSONObject forecastJson) {
            String nextX_Hours;
            JSONObject details;
            try {
                JSONArray getJSONArr_properties = forecastJson.getJSONObject("properties").getJSONArray("timeseries");
                int newStep = stepData[1], timeToAdd = 1;

                for (int i = 1; i < 9; i++) {
                    details = getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").getJSONObject("instant").getJSONObject("details");
                    nextX_Hours = getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").has("next_1_hours") ? "next_1_hours" : "next_6_hours";

                    // The time is cut from the ISO string: splitting on '-' leaves 'DDThh:mm:ssZ'
                    // as the third part, and 'T' and ':' then give hour and minute.
                    String getTimeString = getJSONArr_properties.getJSONObject(newStep).getString("time");
                    String[] splitTime = getTimeString.split("-");
                    String[] splitTimeFull = splitTime[2].split("T");
                    String[] timeHourMinut = splitTimeFull[1].split(":");

                    // Example: 12:00 UTC with an offset of +3:00 gives 15:00, row time 900. The
                    // second use of a six-hour entry gives 18:00, which is 1080.
                    int hourTmz = converter.stringToInteger(timeHourMinut[0]) + tzHourAndMin[0];
                    int minuteTmz = converter.stringToInteger(timeHourMinut[1]) + tzHourAndMin[1];

                    // a 6-hour entry is used twice, the second time 3 hours later
                    if (timeToAdd == 0) hourTmz = hourTmz + 3;
                    // Minutes and hours are brought back into range. The date is not needed here
                    // because rows store only the minute of the day.
                    while (minuteTmz > 60) {
                        hourTmz += 1;
                        minuteTmz -= 60;
                    }
                    while (minuteTmz < 0) {
                        hourTmz -= 1;
                        minuteTmz += 60;
                    }
                    while (hourTmz > 23) hourTmz -= 24;
                    while (hourTmz < 0) hourTmz += 24;

                    weatherData[i][0] = String.valueOf((hourTmz * 60) + minuteTmz);
                    weatherData[i][1] = details.getString("air_temperature");

                    String symName = getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").getJSONObject(nextX_Hours).getJSONObject("summary").getString("symbol_code").toLowerCase();
                    if (symName.equals("cloudy")) symName = "overcast_cloud";

                    weatherIcon[i] = weatherConverter.weatherToIconNumber(symName, converter.stringToInteger(weatherData[i][0]), sunRiseMinutes, sunSetMinutes);
                    weatherData[i][2] = weatherConverter.iconNumberToWeatherRU(weatherIcon[i]);

                    weatherData[i][3] = converter.stringDecimalPlaces((details.getDouble("air_pressure_at_sea_level") / 1.333223684) + pressureCorrectionFactor, 2);
                    weatherData[i][4] = details.getString("wind_speed");

                    int windDirNumber = details.getInt("wind_from_direction");
                    weatherData[i][5] = weatherConverter.windDirNumberToWordRU(windDirNumber);
                    windDirectionWords[i] = weatherConverter.windDirNumberToWord(windDirNumber);

                    // An entry with next_1_hours is hourly, so skipping three entries reaches the
                    // next three-hour row.
                    if (getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").has("next_1_hours")) newStep = newStep + 3;
                    else {
                        if (timeToAdd != 0) {
                            timeToAdd = 0;
                        } else {
                            newStep = newStep + 1;
                            timeToAdd = 1;
                        }
                    }
                }

                newStep = stepData[2];
                timeToAdd = 1;
                // Decided once, on row 9: if that row's local hour is 3 or more, every day row is
                // labelled 3 hours earlier, wrapping below midnight. For example, 04:00 becomes
                // 01:00. Only the labels move; the data stays with its entry.
                int hourShift = 0;
                for (int i = 9; i <= 40; i++) {
                    details = getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").getJSONObject("instant").getJSONObject("details");
                    nextX_Hours = getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").has("next_1_hours") ? "next_1_hours" : "next_6_hours";

                    String getTimeString = getJSONArr_properties.getJSONObject(newStep).getString("time");
                    String[] splitTime = getTimeString.split("-");
                    String[] splitTimeFull = splitTime[2].split("T");
                    String[] timeHourMinut = splitTimeFull[1].split(":");

                    int hourTmz = converter.stringToInteger(timeHourMinut[0]) + tzHourAndMin[0];
                    int minuteTmz = converter.stringToInteger(timeHourMinut[1]) + tzHourAndMin[1];

                    if (timeToAdd == 0) hourTmz = hourTmz + 3;
                    while (minuteTmz > 60) {
                        hourTmz += 1;
                        minuteTmz -= 60;
                    }
                    while (minuteTmz < 0) {
                        hourTmz -= 1;
                        minuteTmz += 60;
                    }

                    while (hourTmz > 23) hourTmz -= 24;
                    while (hourTmz < 0) hourTmz += 24;


                    // the shift decided on the first day entry applies to all following entries
                    if (i == 9 && hourTmz >= 3) hourShift = 3;
                    hourTmz = hourTmz - hourShift;

                    while (hourTmz < 0) hourTmz += 24;

                    weatherData[i][0] = String.valueOf((hourTmz * 60) + minuteTmz);
                    weatherData[i][1] = details.getString("air_temperature");

                    String symName = getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").getJSONObject(nextX_Hours).getJSONObject("summary").getString("symbol_code").toLowerCase();
                    if (symName.equals("cloudy")) symName = "overcast_cloud";

                    weatherIcon[i] = weatherConverter.weatherToIconNumber(symName, converter.stringToInteger(weatherData[i][0]), sunRiseMinutes, sunSetMinutes);
                    weatherData[i][2] = weatherConverter.iconNumberToWeatherRU(weatherIcon[i]);

                    weatherData[i][3] = converter.stringDecimalPlaces((details.getDouble("air_pressure_at_sea_level") / 1.333223684) + pressureCorrectionFactor, 2);
                    weatherData[i][4] = details.getString("wind_speed");

                    int windDirNumber = details.getInt("wind_from_direction");
                    weatherData[i][5] = weatherConverter.windDirNumberToWordRU(windDirNumber);
                    windDirectionWords[i] = weatherConverter.windDirNumberToWord(windDirNumber);

                    // The checkpoints store the raw pressure text of rows 24, 32 and 40; readers
                    // only test whether a value differs from '0'.
                    if (i == 24) errorsOnForecast[0] = details.getString("air_pressure_at_sea_level");
                    else if (i == 32) errorsOnForecast[1] = details.getString("air_pressure_at_sea_level");
                    else if (i == 40) errorsOnForecast[2] = details.getString("air_pressure_at_sea_level");

                    if (getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").has("next_1_hours")) newStep = newStep + 3;
                    else {
                        if (timeToAdd != 0) {
                            timeToAdd = 0;
                        } else {
                            newStep = newStep + 1;
                            timeToAdd = 1;
                        }
                    }
                }

                DevLog.print("Прогноз погоды 3: (✓) данные прогноза погоды обработаны");
            } catch (Exception e) {
                DevLog.print(e, "Прогноз погоды 3: (X) ошибка обработки данных прогноза погоды");
            }
        }

        /**
         * Chooses the three stepData indexes. Every entry time is shifted to local time and turned
         * into an hour count with 31-day months, which is then compared with the same count for
         * now. The counts only need to order times, not measure them exactly.
         */
        void checkNeededTimes(JSONObject forecastJson) {
            try {
                tzHourAndMin = timeHelper.getTimeZoneHourAndMinutes();
                // hours counted with 31-day months and 372-day years
                int calendarTimeByDayCurrent = timeHelper.getYear() * 8928 + timeHelper.getMonth() * 744 + (timeHelper.getDay() - 1) * 24;
                // For the current count, getMonth() is used as it is and the day is made
                // zero-based. Each entry below is made comparable by subtracting 1 from its month
                // and day.
                int calendarTimeByHourCurrent = timeHelper.getHour() + calendarTimeByDayCurrent;
                int calendarTimeByHour, calendarTimeByDay, calendarTimeByHourSave = 0, calendarTimeByDaySave = 0;
                boolean isThreeHourMark;
                int stepState = 0;

                JSONArray tm3 = forecastJson.getJSONObject("properties").getJSONArray("timeseries");
                for (int i = 0; i < tm3.length(); i++) {
                    String getTimeString = tm3.getJSONObject(i).getString("time");
                    String[] split = getTimeString.split("-");

                    int year = converter.stringToInteger(split[0]);
                    int month = converter.stringToInteger(split[1]);

                    split = split[2].split("T");
                    int day = converter.stringToInteger(split[0]);

                    split = split[1].split(":");
                    int hour = converter.stringToInteger(split[0]);
                    int hourTz = converter.stringToInteger(split[0]) + tzHourAndMin[0];
                    int minuteTz = converter.stringToInteger(split[1]) + tzHourAndMin[1];

                    while (minuteTz > 60) {
                        hourTz += 1;
                        minuteTz -= 60;
                    }
                    while (minuteTz < 0) {
                        hourTz -= 1;
                        minuteTz += 60;
                    }

                    // Rolling the hour past midnight moves the day as well. A day of 0 or 32 is
                    // still fine, because the count stays ordered.
                    while (hourTz > 23) {
                        hourTz -= 24;
                        day++;
                    }
                    while (hourTz < 0) {
                        hourTz += 24;
                        day--;
                    }

                    month = month - 1;
                    day = day - 1;
                    calendarTimeByDay = year * 8928 + month * 744 + day * 24;
                    calendarTimeByHour = hourTz + calendarTimeByDay;

                    // The first entry's counts are kept to bound the search when the data is old.
                    if (i == 0) {
                        calendarTimeByHourSave = calendarTimeByHour;
                        calendarTimeByDaySave = calendarTimeByDay;
                    }

                    // Three-hour marks use the UTC hour, not the local one.
                    isThreeHourMark = hour % 3 == 0;

                    // Stage 1 finds the first entry later than now; the entry before it covers the
                    // current hour, so at 14:20 that is the 14:00 entry. The '+ 96' term picks an
                    // entry four days into the data when the whole series lies in the past, as
                    // with old stored data.
                    if (stepState == 0 && (calendarTimeByHour > calendarTimeByHourCurrent || calendarTimeByHour > calendarTimeByHourSave + 96)) {
                        stepData[0] = i > 0 ? i - 1 : i;
                        stepState = 1;
                    }

                    // Stage 2 can match the same entry as stage 1 when that entry falls on a
                    // three-hour mark.
                    if (stepState == 1 && (calendarTimeByHour > calendarTimeByHourCurrent || calendarTimeByHour > calendarTimeByHourSave + 96) && isThreeHourMark) {
                        stepData[1] = i;
                        stepState = 2;
                    }

                    // Stage 3 finds the first three-hour mark on a later local day, or five days
                    // after the first entry's day for old data. If a stage never matches, its
                    // stepData value stays from the previous parse.
                    if (stepState == 2 && (calendarTimeByDay > calendarTimeByDayCurrent || calendarTimeByDay > calendarTimeByDaySave + 120) && isThreeHourMark) {
                        stepData[2] = i;
                        stepState = 3;
                    }
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            }

        }

        /**
         * Sunrise and sunset come from the 'astrodata' object spliced in by updateWeather.
         * Characters 11 to 15 of each timestamp are 'hh:mm'; they are shifted by the device offset
         * and wrapped once into 0..1439, so 03:45 at +3:00 gives 405.
         */
        void getSunRiseSet(JSONObject forecastJson) {

            try {
                JSONObject jsonData = forecastJson.getJSONObject("astrodata");

                String sunrise = jsonData.getJSONObject("properties").getJSONObject("sunrise").getString("time");
                String sunriseShort = sunrise.substring(11, 16);
                String[] splitTime0 = sunriseShort.split(":");

                String sunset = jsonData.getJSONObject("properties").getJSONObject("sunset").getString("time");
                String sunsetShort = sunset.substring(11, 16);
                String[] splitTime1 = sunsetShort.split(":");

                sunRiseMinutes = (converter.stringToInteger(splitTime0[0]) + tzHourAndMin[0]) * 60 + (converter.stringToInteger(splitTime0[1]) + tzHourAndMin[1]);
                if (sunRiseMinutes >= 1440) sunRiseMinutes = sunRiseMinutes - 1440;
                else if (sunRiseMinutes < 0) sunRiseMinutes += 1440;

                sunSetMinutes = (converter.stringToInteger(splitTime1[0]) + tzHourAndMin[0]) * 60 + (converter.stringToInteger(splitTime1[1]) + tzHourAndMin[1]);
                if (sunSetMinutes >= 1440) sunSetMinutes = sunSetMinutes - 1440;
                else if (sunSetMinutes < 0) sunSetMinutes += 1440;

                textViewCurrentWeather[3].setText(textRemake.sizeColorMainMenu(getString(R.string.sun), timeHelper.minutesOfDayToTimeShortFormat(sunRiseMinutes) + " - " + timeHelper.minutesOfDayToTimeShortFormat(sunSetMinutes)));

            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            }
        }
    }
    //Обновление интерфейса, настроенное на нажатия
    public void onClickMenu(View view) {
        // In search mode the menu button acts as back: hiding the keyboard lets the layout
        // listener close the search. Otherwise it toggles the left drawer and closes the right one
        // first.
        utils.vibrate();
        if (isSearchViewsActive) {
            utils.hideKeyboard(this);
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) drawerLayout.closeDrawer(Gravity.START);
        else {
            drawerLayout.closeDrawer(Gravity.END);
            drawerLayout.openDrawer(Gravity.START);
        }
    }
    /**
     * Steps through the favorites, with slot n going to n mod 5 + 1, so 0 goes to 1 and 5 back to
     * 1. An empty target sends slot 0 back to 0 and a favorite to 1: with favorites in 1 and 2,
     * tapping on 2 tries 3, finds it empty and goes to 1. Data is reloaded only if the slot
     * changed.
     */
    public void onClickCity(View view) {
        utils.vibrate();
        int mLastCityId = cityNumber;
        cityNumber = (cityNumber %5)+1;
        if (storageManager.load(cityData[cityNumber]).isEmpty()) {
            if (mLastCityId == 0) cityNumber = 0;
            else cityNumber = 1;
        }
        if (mLastCityId != cityNumber) {
            loadUpdateWeather.loadWeatherAndGeoData(this);
            loadUpdateWeather.autoUpdate();
        }
    }
    /**
     * In search mode this button shows the clear icon and empties the field. Otherwise it toggles
     * the right drawer, rebuilding the list first if own forecasts changed elsewhere.
     */
    public void onClickFish(View view) {
        utils.vibrate();
        if (isSearchViewsActive && editTextCity!=null) {
            editTextCity.getText().clear();
        } else {
            if (!ownFishForecastStoredPrevious.equals(storageManager.load(StorageManager.Keys.ownFishForecast)))
                fishMethods.checkFishVisible();
            if (drawerLayout.isDrawerOpen(Gravity.END)) drawerLayout.closeDrawer(Gravity.END);
            else {
                drawerLayout.closeDrawer(Gravity.START);
                drawerLayout.openDrawer(Gravity.END);
            }
        }
    }
    /**
     * Only a slot whose last load is more than an hour old is downloaded again. A newer one just
     * lets the spin end at the next timer tick.
     */
    public void onClickRefreshWeather(View view) {
        utils.vibrate();
        loadUpdateWeather.startUpdateAnimation();
        isWeatherNeedUpdate=true;
        if (converter.stringToLong(storageManager.load(lastOpenData[cityNumber])) + 3600000L < System.currentTimeMillis()) {
            loadUpdateWeather.refreshWeather();
        } else animationRepeat=false;
    }
    public void onClickSearchCity(View view) {
        utils.vibrate();
        citySearchMethods.openSearchViews(true, 0);
    }
    /**
     * Steps pagerMode 0 → 1 → 2 → 0, setting labels for the mode being entered. The button then
     * names the mode after it, and entering waves replaces the update label with column headings.
     * The archive notice shows only when archive mode has no days. Ignored in search mode.
     */
    public void onClickWaves(View view) {
        if (isSearchViewsActive)return;
        utils.vibrate();
        switch (pagerMode) {
            case 0:
                textViewArchive.setVisibility(archiveDaysNumber == 0 ? View.VISIBLE :View.INVISIBLE);
                textViewLastUpdate.setText(lastDataUpDateState);
                textViewWaves.setText(getString(R.string.wavesName));
                break;
            case 1:
                textViewArchive.setVisibility(View.INVISIBLE);
                textViewLastUpdate.setText(getString(R.string.wavesHeight) + "  |  " + getString(R.string.wavesPeriod));
                textViewWaves.setText(getString(R.string.weather));
                break;
            case 2:
                textViewArchive.setVisibility(View.INVISIBLE);
                textViewLastUpdate.setText(lastDataUpDateState);
                textViewWaves.setText(getString(R.string.archive));
                break;
        }
        pagerMode = (pagerMode +1)%3;
        pagerTabStripAdapter.notifyDataSetChanged();
    }
    /**
     * Syncs the drawer toggle icon once the activity state is restored.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        actionBarDrawerToggle.syncState();
    }
    /**
     * Reapplies settings changed on other screens. On return from the location settings (value 2)
     * it retries GPS, or opens the search field when no city is saved. A banner reload that came
     * due while paused runs now.
     */
    public void onResume() {
        super.onResume();
        setSavedParameters(false);
        if (enadbleGpsResumeParameter==2) {
            enadbleGpsResumeParameter = 0;
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) startGpsRequest();
            else {
                animationRepeat = false;
                if (storageManager.load(StorageManager.Keys.city).isEmpty()) {
                    citySearchMethods.openSearchViews(true,1000);
                }
            }
        }
        yadsPause=false;
        try {
            if (mBannerAdView != null && yadsTimesOver) {
                mBannerAdView.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception ignore) {}
        yadsTimesOver=false;
        // Returning here means any screen opened from the menu has closed.
        isNewWindowOpenActive=false;
    }
    /**
     * Hides the keyboard, drops the update notice and pauses banner reloads.
     */
    public void onPause() {
        super.onPause();
        utils.hideKeyboard(this);
        if (dialogNewUpdate!=null)dialogNewUpdate.cancel();
        yadsPause=true;
    }
    /**
     * Stops the refresh spin and pending ad reloads. The flags also keep the update notice from
     * appearing later.
     */
    public void onDestroy() {
        super.onDestroy();
        animationRepeat=false;
        yadsClose=true;
        yadsPause=true;
        if (handlerYandex != null) handlerYandex.removeCallbacksAndMessages(null);
    }

    /**
     * Reads the WeatherAPI forecast, which holds current data and hourly entries for several days;
     * rows are taken three hours apart.
     */
    private class WeatherService2 {
        boolean newWeatherData = false;

        /**
         * Takes 'lat,lng' and sends it as the q parameter, together with the API key from
         * resources.
         */
        void updateWeather(String cityNameOrKey) {
            new Thread(() -> {
                DevLog.print("Прогноз погоды 2: запрос данных");
                String urlRequest = "https://api.weatherapi.com/v1/forecast.json?key="
                        + getResources().getString(R.string.weaherapi) + "&q="
                        + cityNameOrKey + "&days=6&aqi=no&alerts=no";
                JSONObject json = connectionFeatures.getHttpJSON(urlRequest);
                // The toolbar is unlocked whether or not the request succeeded.
                handler.post(() -> {
                    citySearchMethods.lockToolbarButtons(false);
                    if (json != null) {
                        DevLog.print("Прогноз погоды 2: (\u2713) данные получены");
                        // The load time is saved first, as in the other services, because the
                        // parsers and errorWeatherParsing read it.
                        storageManager.save(lastOpenData[cityNumber],
                                String.valueOf(System.currentTimeMillis()));
                        loadUpdateWeather.setCurrentDate();
                        newWeatherData = true;
                        parsingWeather(json);
                    } else {
                        DevLog.print("Прогноз погоды 2: (X) ошибка получения данных");
                    }
                });
            }).start();
        }

        /**
         * Same flow as the other services. errorWeatherParsing(1) tries the service at index 2
         * when the first block is missing.
         */
        void parsingWeather(JSONObject json) {
            errorsOnForecast = new String[]{"0", "0", "0",};
            animationRepeat = false;
            currentWeather(json);
            forecastWeather(json);
            errorWeatherParsing(1);
            // Nothing is saved or shown unless row 24 was reached.
            if ((!errorsOnForecast[0].equals("0"))) {
                if (newWeatherData) {
                    storageManager.save(forecastWeatherData[cityNumber], json.toString());
                    storageManager.save(previousCityData[cityNumber], 1);
                    new WeatherArchive().saveData();
                    newWeatherData = false;
                }
                fishMethods.fishNibbleForecastCurrent();
                fishMethods.fishNibbleForecast();
                new WeatherArchive().initializeArrays();
                if (pressureSensor == 1 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)) pressureSensor();
                else if (mViewPager.getAdapter() == null) {
                    mViewPager.setAdapter(pagerTabStripAdapter);
                } else pagerTabStripAdapter.notifyDataSetChanged();
            }
        }
        /**
         * Fills row 0. Sunrise and sunset come from the first forecast day as 12-hour strings, and
         * wind arrives in km/h.
         */
        private void currentWeather(JSONObject json) {
            errorsOnCurrent = "0";
            try {
                JSONObject jsonCurrent = json.getJSONObject("current");
                // Температура
                weatherData[0][1] = jsonCurrent.getString("temp_c");
                textViewTemperature.setText(units.temperature(weatherData[0][1], 0, true));
                // Время восхода и заката
                JSONObject array0 = json.getJSONObject("forecast");
                JSONArray array0a = array0.getJSONArray("forecastday");
                JSONObject array0b = array0a.getJSONObject(0);
                JSONObject array0c = array0b.getJSONObject("astro");
                sunRiseMinutes = timeHelper.time12ToMinutesOfDay(array0c.getString("sunrise"));
                sunSetMinutes = timeHelper.time12ToMinutesOfDay(array0c.getString("sunset"));
                textViewCurrentWeather[3].setText(textRemake.sizeColorMainMenu(getString(R.string.sun), timeHelper.minutesOfDayToTimeShortFormat(sunRiseMinutes) + " - " + timeHelper.minutesOfDayToTimeShortFormat(sunSetMinutes)));
                // Погода и иконка
                weatherIconCurrent = weatherConverter.weatherToIconNumber(jsonCurrent.getJSONObject("condition").getString("text").toLowerCase(), timeHelper.getMinutesOfDay(),
                        sunRiseMinutes, sunSetMinutes);
                weatherData[0][2] = weatherConverter.iconNumberToWeatherRU(weatherIconCurrent);
                weatherImage.setImageResource(weatherConverter.iconNumberToImage(weatherIconCurrent));
                textViewCurrentWeather[10].setText(weatherConverter.iconNumberToWeather(weatherIconCurrent));
                // Перевод давления из милибар в миллиметры ртутного столба
                weatherData[0][3] = converter.stringDecimalPlaces(jsonCurrent.getDouble("pressure_mb") / 1.333223684 + pressureCorrectionFactor, 2); // Корректировка давления
                textViewCurrentWeather[1].setText(textRemake.sizeColorMainMenu(getString(R.string.pressure), units.pressure(weatherData[0][3], 1, true)));
                // Скорость ветра
                JSONObject jsonCurrent1 = json.getJSONObject("current");
                // km/h divided by 3.6 gives m/s, the unit the rows store: 18 km/h becomes 5.0.
                weatherData[0][4] = String.valueOf(jsonCurrent1.getDouble("wind_kph") / 3.6);
                // Перевод градусов в стороны света
                windDirectionCurrent = jsonCurrent1.getInt("wind_degree");
                weatherData[0][5] = weatherConverter.windDirNumberToWordRU(windDirectionCurrent);
                textViewCurrentWeather[2].setText(textRemake.sizeColorMainMenu(getString(R.string.wind), units.windSpeed(weatherData[0][4], 0, true) + " - " + weatherConverter.windDirNumberToWord(windDirectionCurrent)));
                weatherData[0][6] = (String.format(Locale.getDefault(), "%.0f", jsonCurrent.getDouble("humidity")));
                textViewCurrentWeather[6].setText(textRemake.sizeColorMainMenu(getString(R.string.humidity), weatherData[0][6] + "%"));
                weatherData[0][7] = (String.format(Locale.getDefault(), "%.0f", jsonCurrent.getDouble("cloud")));
                textViewCurrentWeather[7].setText(textRemake.sizeColorMainMenu(getString(R.string.cloudsProcent), weatherData[0][7] + "%"));
                lastDataUpDateState = String.format("%s%s", getString(R.string.last_update) + " ", timeHelper.unixToDateTime(storageManager.loadLong(lastOpenData[cityNumber])));
                textViewLastUpdate.setText(lastDataUpDateState);
                // Если все без ошибок
                errorsOnCurrent = "1";
                if (newWeatherData) storageManager.save(currentWeatherData[cityNumber], json.toString());
                DevLog.print("Прогноз погоды 2: (\u2713) данные текущей погоды обработаны");
            } catch (Exception e) {
                DevLog.print(e, "Прогноз погоды 2: (X) ошибка обработки данных текущей погоды");
            }
        }
        /**
         * Finds the first hourly entry later than now, or later than the time getUnixFromUnix
         * derives from the saved load time, that falls on a three-hour mark. Eight rows are then
         * read three hours apart. Day rows start at the first three-hour mark of a later day, or
         * of day index 3 and beyond whatever its date, and take 32 rows.
         */
        private void forecastWeather(JSONObject json) {
            int day = 0;
            int hour = 0;
            try {
                // Первый трёхчасовой отсчёт после текущего времени (или после последнего обновления)
                searchStart:
                for (; day < 5; day++) {
                    JSONArray hours = json.getJSONObject("forecast").getJSONArray("forecastday")
                            .getJSONObject(day).getJSONArray("hour");
                    for (hour = 0; hour < hours.length(); hour++) {
                        long time = hours.getJSONObject(hour).getLong("time_epoch") * 1000L;
                        boolean threeHourStep = timeHelper.unixToHour24(time) % 3 == 0;
                        if ((timeHelper.getUnix() < time
                                || timeHelper.getUnixFromUnix(storageManager.loadLong(lastOpenData[cityNumber]), 2) < time)
                                && threeHourStep) {
                            break searchStart;
                        }
                    }
                }
                // Ближайшие восемь отсчётов с шагом 3 часа
                for (int slot = 1; slot < 9; slot++) {
                    // Example: starting at day 0, hour 21, the second row is hour 24, which
                    // becomes day 1, hour 0.
                    if (hour > 23) {
                        hour -= 24;
                        day++;
                    }
                    JSONObject jsonHour = json.getJSONObject("forecast").getJSONArray("forecastday")
                            .getJSONObject(day).getJSONArray("hour").getJSONObject(hour);
                    weatherData[slot][0] = String.valueOf(timeHelper.unixToMinutesOfDay(jsonHour.getLong("time_epoch") * 1000L));
                    weatherData[slot][1] = jsonHour.getString("temp_c");
                    weatherIcon[slot] = weatherConverter.weatherToIconNumber(jsonHour.getJSONObject("condition").getString("text").toLowerCase(),
                            converter.stringToInteger(weatherData[slot][0]), sunRiseMinutes, sunSetMinutes);
                    weatherData[slot][2] = weatherConverter.iconNumberToWeatherRU(weatherIcon[slot]);
                    weatherData[slot][3] = converter.stringDecimalPlaces(jsonHour.getDouble("pressure_mb") / 1.333223684 + pressureCorrectionFactor, 2);
                    weatherData[slot][4] = String.valueOf(jsonHour.getDouble("wind_kph") / 3.6);
                    int windDegree = jsonHour.getInt("wind_degree");
                    weatherData[slot][5] = weatherConverter.windDirNumberToWordRU(windDegree);
                    windDirectionWords[slot] = weatherConverter.windDirNumberToWord(windDegree);
                    hour += 3;
                }
                // Первый трёхчасовой отсчёт следующих дней
                int nextDay;
                searchNextDays:
                for (nextDay = 0; nextDay < 5; nextDay++) {
                    JSONArray hours = json.getJSONObject("forecast").getJSONArray("forecastday")
                            .getJSONObject(nextDay).getJSONArray("hour");
                    for (hour = 0; hour < hours.length(); hour++) {
                        long time = hours.getJSONObject(hour).getLong("time_epoch") * 1000L;
                        boolean threeHourStep = timeHelper.unixToHour24(time) % 3 == 0;
                        boolean laterDay = timeHelper.unixToDay(time) > timeHelper.getDay();
                        boolean afterLastOpenDay = timeHelper.getDayFromUnix(storageManager.loadLong(lastOpenData[cityNumber]), 2) != timeHelper.unixToDay(time)
                                && timeHelper.getUnixFromUnix(storageManager.loadLong(lastOpenData[cityNumber]), 2) < time;
                        // Day indexes above 2 are accepted unconditionally, so data stored a few
                        // days ago still finds a start.
                        if ((laterDay || afterLastOpenDay || nextDay > 2) && threeHourStep) {
                            break searchNextDays;
                        }
                    }
                }
                for (int slot = 9; slot < 41; slot++) {
                    if (hour > 23) {
                        hour -= 24;
                        nextDay++;
                    }
                    JSONObject jsonHour = json.getJSONObject("forecast").getJSONArray("forecastday")
                            .getJSONObject(nextDay).getJSONArray("hour").getJSONObject(hour);
                    weatherData[slot][0] = String.valueOf(timeHelper.unixToMinutesOfDay(jsonHour.getLong("time_epoch") * 1000L));
                    weatherData[slot][1] = jsonHour.getString("temp_c");
                    weatherIcon[slot] = weatherConverter.weatherToIconNumber(jsonHour.getJSONObject("condition").getString("text").toLowerCase(),
                            converter.stringToInteger(weatherData[slot][0]), sunRiseMinutes, sunSetMinutes);
                    weatherData[slot][2] = weatherConverter.iconNumberToWeatherRU(weatherIcon[slot]);
                    weatherData[slot][3] = converter.stringDecimalPlaces(jsonHour.getDouble("pressure_mb") / 1.333223684 + pressureCorrectionFactor, 2);
                    weatherData[slot][4] = String.valueOf(jsonHour.getDouble("wind_kph") / 3.6);
                    int windDegree = jsonHour.getInt("wind_degree");
                    weatherData[slot][5] = weatherConverter.windDirNumberToWordRU(windDegree);
                    windDirectionWords[slot] = weatherConverter.windDirNumberToWord(windDegree);
                    // Here the checkpoints store the condition text of rows 24, 32 and 40.
                    if (slot == 24) {
                        errorsOnForecast[0] = jsonHour.getJSONObject("condition").getString("text");
                    } else if (slot == 32) {
                        errorsOnForecast[1] = jsonHour.getJSONObject("condition").getString("text");
                    } else if (slot == 40) {
                        errorsOnForecast[2] = jsonHour.getJSONObject("condition").getString("text");
                    }
                    hour += 3;
                }
                DevLog.print("Прогноз погоды 2: (\u2713) данные прогноза погоды обработаны");
            } catch (Exception e) {
                DevLog.print(e, "Прогноз погоды 2: (X) ошибка обработки данных прогноза погоды");
            }
        }
    }


    /***   СЛУЖБА ПРОГНОЗА ПОГОДЫ 1   *****************************************************************/

    private class WeatherService1 {
        /**
         * Current weather and forecast are separate requests that can finish in either order. Each
         * flag is true only for a fresh download of its own part.
         */
        boolean newWeatherDataCur = false, newWeatherDataFor = false;

        void updateCurrentWeather(String cityName) {
            new Thread(()-> {
                DevLog.print("Прогноз погоды 1: запрос данных текущей погоды");
                String[] arrayID1 = getResources().getStringArray(R.array.open_weather_maps_app_id);
                // Two URLs, the main host and a regional one, each with a key picked at random
                // from the first seven entries of the resource array. units=metric gives Celsius
                // and m/s. getHttpJSON receives both URLs.
                String link = "https://api.openweathermap.org/data/2.5/weather?" + cityName + "&units=metric&lang=ru&mode=json&appid=" + arrayID1[new Random().nextInt(7)];
                String Link = "https://ru.api.openweathermap.org/data/2.5/weather?" + cityName + "&units=metric&lang=ru&mode=json&appid=" + arrayID1[new Random().nextInt(7)];
                JSONObject json = connectionFeatures.getHttpJSON(link, Link);
                // In this service only the current-weather request saves the load time.
                handler.post(()-> {
                    citySearchMethods.lockToolbarButtons(false);
                    if (json != null) {
                        DevLog.print("Прогноз погоды 1: (\u2713) данные текущей погоды получены");
                        storageManager.save(lastOpenData[cityNumber], String.valueOf(System.currentTimeMillis()));
                        loadUpdateWeather.setCurrentDate();
                        newWeatherDataCur = true;
                        parsingCurrentWeather(json);
                    } else DevLog.print("Прогноз погоды 1: (X) ошибка получения данных текущей погоды");
                });
            }).start();
        }

        /**
         * Fills row 0 from the current response; sunrise and sunset are Unix seconds multiplied by
         * 1000. If the forecast has already been parsed, the current bite is computed here.
         */
        void parsingCurrentWeather(JSONObject json) {
            errorsOnCurrent = "0";
            try {
                animationRepeat = false;
                weatherData[0][1] = json.getJSONObject("main").getString("temp");
                textViewTemperature.setText(units.temperature(weatherData[0][1], 0, true));
                sunRiseMinutes = timeHelper.unixToMinutesOfDay(json.getJSONObject("sys").getLong("sunrise") * 1000);
                sunSetMinutes = timeHelper.unixToMinutesOfDay(json.getJSONObject("sys").getLong("sunset") * 1000);
                textViewCurrentWeather[3].setText(textRemake.sizeColorMainMenu(getString(R.string.sun), timeHelper.minutesOfDayToTimeShortFormat(sunRiseMinutes) + " - " + timeHelper.minutesOfDayToTimeShortFormat(sunSetMinutes)));
                weatherIconCurrent = weatherConverter.weatherToIconNumber(json.getJSONArray("weather").getJSONObject(0).getString("id"), timeHelper.getMinutesOfDay(), sunRiseMinutes, sunSetMinutes);
                weatherData[0][2] = weatherConverter.iconNumberToWeatherRU(weatherIconCurrent);
                weatherImage.setImageResource(weatherConverter.iconNumberToImage(weatherIconCurrent));
                textViewCurrentWeather[10].setText(weatherConverter.iconNumberToWeather(weatherIconCurrent));
                weatherData[0][3] = converter.stringDecimalPlaces(json.getJSONObject("main").getDouble("pressure") / 1.333223684 + pressureCorrectionFactor, 2);
                textViewCurrentWeather[1].setText(textRemake.sizeColorMainMenu(getString(R.string.pressure), units.pressure(weatherData[0][3], 1, true)));
                weatherData[0][4] = json.getJSONObject("wind").getString("speed");
                windDirectionCurrent = json.getJSONObject("wind").getInt("deg");
                weatherData[0][5] = weatherConverter.windDirNumberToWordRU(windDirectionCurrent);
                textViewCurrentWeather[2].setText(textRemake.sizeColorMainMenu(getString(R.string.wind), units.windSpeed(weatherData[0][4], 0, true) + " - " + weatherConverter.windDirNumberToWord(windDirectionCurrent)));
                weatherData[0][6] = json.getJSONObject("main").getString("humidity");
                textViewCurrentWeather[6].setText(textRemake.sizeColorMainMenu(getString(R.string.humidity), weatherData[0][6] + "%"));
                weatherData[0][7] = json.getJSONObject("clouds").getString("all");
                textViewCurrentWeather[7].setText(textRemake.sizeColorMainMenu(getString(R.string.cloudsProcent), weatherData[0][7] + "%"));
                lastDataUpDateState = String.format("%s%s", getString(R.string.last_update) + " ", timeHelper.unixToDateTime(storageManager.loadLong(lastOpenData[cityNumber])));
                textViewLastUpdate.setText(lastDataUpDateState);
                errorsOnCurrent = "1";
                // Whichever part finishes second computes the current bite, because each check
                // requires the other part.
                if (!errorsOnForecast[0].equals("0"))
                    fishMethods.fishNibbleForecastCurrent();
                if (newWeatherDataCur) {
                    newWeatherDataCur = false;
                    storageManager.save(currentWeatherData[cityNumber], json.toString());
                }
                DevLog.print("Прогноз погоды 1: (\u2713) данные текущей погоды обработаны");
            } catch (Exception e) {
                DevLog.print(e, "Прогноз погоды 1: (X) ошибка обработки данных текущей погоды");
            }
        }

        /**
         * Same request shape as updateCurrentWeather, for the three-hour forecast list.
         */
        void updateForecastWeather(String cityName) {
            new Thread(()-> {
                DevLog.print("Прогноз погоды 1: запрос данных прогноза погоды");
                String[] arrayID2 = getResources().getStringArray(R.array.open_weather_maps_app_id);
                String link = "https://api.openweathermap.org/data/2.5/forecast?" + cityName + "&units=metric&lang=ru&mode=json&appid=" + arrayID2[new Random().nextInt(7)];
                String Link = "https://ru.api.openweathermap.org/data/2.5/forecast?" + cityName + "&units=metric&lang=ru&mode=json&appid=" + arrayID2[new Random().nextInt(7)];
                JSONObject json = connectionFeatures.getHttpJSON(link, Link);
                handler.post(()-> {
                    if (json != null) {
                        DevLog.print("Прогноз погоды 1: (\u2713) данные прогноза погоды получены");
                        newWeatherDataFor = true;
                        parsingForecastWeather(json);
                    } else DevLog.print("Прогноз погоды 1: (X) ошибка получения данных прогноза погоды");
                });
            }).start();
        }

        /**
         * Parses the forecast list into rows 1 to 40 of weatherData, weatherIcon and
         * windDirectionWords. Rows 1 to 8 are the nearest periods and rows 9 to 40 are 32
         * periods starting from a day boundary. Any parsing exception leaves the rows filled so
         * far and keeps errorsOnForecast[0] at "0".
         */
        void parsingForecastWeather(JSONObject json) {
            // Reset so a parse that stops early cannot leave checkpoints from older data.
            errorsOnForecast = new String[]{"0", "0", "0"};
            animationRepeat = false;
            try {
                int index3 = 0;
                // Skips entries at or before both now and the time derived from the saved load
                // time. A list shorter than 32 entries starts at index 0 instead of skipping.
                while (index3 < json.getJSONArray("list").length() && timeHelper.getUnix() >= json.getJSONArray("list").getJSONObject(index3).getLong("dt") * 1000
                        && timeHelper.getUnixFromUnix(storageManager.loadLong(lastOpenData[cityNumber]), 2) >= json.getJSONArray("list").getJSONObject(index3).getLong("dt") * 1000) {
                    if (json.getJSONArray("list").length() < 32) {
                        index3 = 0;
                        break;
                    }
                    index3++;
                }
                // Consecutive entries in this list are three hours apart, so eight entries fill
                // rows 1 to 8.
                for (int firstIndex = 1; firstIndex < 9; firstIndex++) {
                    JSONObject jsonObject = json.getJSONArray("list").getJSONObject(index3);
                    weatherData[firstIndex][0] = String.valueOf(timeHelper.unixToMinutesOfDay(jsonObject.getLong("dt") * 1000));
                    weatherData[firstIndex][1] = jsonObject.getJSONObject("main").getString("temp");
                    weatherIcon[firstIndex] = weatherConverter.weatherToIconNumber(jsonObject.getJSONArray("weather").getJSONObject(0).getString("id"), converter.stringToInteger(weatherData[firstIndex][0]), sunRiseMinutes, sunSetMinutes);
                    weatherData[firstIndex][2] = weatherConverter.iconNumberToWeatherRU(weatherIcon[firstIndex]);
                    weatherData[firstIndex][3] = converter.stringDecimalPlaces(jsonObject.getJSONObject("main").getDouble("pressure") / 1.333223684 + pressureCorrectionFactor, 2);
                    weatherData[firstIndex][4] = jsonObject.getJSONObject("wind").getString("speed");
                    int windDeg = jsonObject.getJSONObject("wind").getInt("deg");
                    weatherData[firstIndex][5] = weatherConverter.windDirNumberToWordRU(windDeg);
                    windDirectionWords[firstIndex] = weatherConverter.windDirNumberToWord(windDeg);
                    index3++;
                }
                // Finds the first entry on a day other than today and in the future, or the same
                // relative to the saved load time, or, for short lists, the first change of date.
                int secondIndex = 0;
                while (secondIndex < json.getJSONArray("list").length()) {
                    long lastPeriodDateTime = json.getJSONArray("list").getJSONObject((secondIndex > 0) ? secondIndex - 1 : secondIndex).getLong("dt") * 1000;
                    long currentPeriodDateTime = json.getJSONArray("list").getJSONObject(secondIndex).getLong("dt") * 1000;
                    boolean condition1 = timeHelper.getDay() != timeHelper.unixToDay(currentPeriodDateTime) && timeHelper.getUnix() < currentPeriodDateTime;
                    boolean condition2 = timeHelper.getDayFromUnix(storageManager.loadLong(lastOpenData[cityNumber]), 2) != timeHelper.unixToDay(currentPeriodDateTime) && timeHelper.getUnixFromUnix(storageManager.loadLong(lastOpenData[cityNumber]), 2) < currentPeriodDateTime;
                    boolean condition3 = secondIndex > 0 && json.getJSONArray("list").length() < 32 && timeHelper.unixToDay(lastPeriodDateTime) != timeHelper.unixToDay(currentPeriodDateTime);
                    if (condition1 || condition2 || condition3) break;
                    secondIndex++;
                }
                // Reads 32 entries from there. Running past the end of the list throws, which ends
                // the parse with the later checkpoints unset.
                for (int thirdIndex = 9; thirdIndex < 41; thirdIndex++) {
                    JSONObject jsonObject = json.getJSONArray("list").getJSONObject(secondIndex);
                    weatherData[thirdIndex][0] = String.valueOf(timeHelper.unixToMinutesOfDay(jsonObject.getLong("dt") * 1000));
                    weatherData[thirdIndex][1] = jsonObject.getJSONObject("main").getString("temp");
                    weatherIcon[thirdIndex] = weatherConverter.weatherToIconNumber(jsonObject.getJSONArray("weather").getJSONObject(0).getString("id"), converter.stringToInteger(weatherData[thirdIndex][0]), sunRiseMinutes, sunSetMinutes);
                    weatherData[thirdIndex][2] = weatherConverter.iconNumberToWeatherRU(weatherIcon[thirdIndex]);
                    weatherData[thirdIndex][3] = converter.stringDecimalPlaces(jsonObject.getJSONObject("main").getDouble("pressure") / 1.333223684 + pressureCorrectionFactor, 2);
                    weatherData[thirdIndex][4] = jsonObject.getJSONObject("wind").getString("speed");
                    int windDeg = jsonObject.getJSONObject("wind").getInt("deg");
                    weatherData[thirdIndex][5] = weatherConverter.windDirNumberToWordRU(windDeg);
                    windDirectionWords[thirdIndex] = weatherConverter.windDirNumberToWord(windDeg);

                    if (thirdIndex == 24) errorsOnForecast[0] = jsonObject.getJSONArray("weather").getJSONObject(0).getString("description");
                    else if (thirdIndex == 32) errorsOnForecast[1] = jsonObject.getJSONArray("weather").getJSONObject(0).getString("description");
                    else if (thirdIndex == 40) errorsOnForecast[2] = jsonObject.getJSONArray("weather").getJSONObject(0).getString("description");

                    secondIndex++;
                }
                DevLog.print("Прогноз погоды 1: (\u2713) данные прогноза погоды обработаны");
            } catch (Exception e) {
                DevLog.print(e, "Прогноз погоды 1: (X) ошибка обработки данных прогноза погоды");
            }

            // Runs even after an exception, so a failed parse can still switch to the next
            // service.
            errorWeatherParsing(0);

            if (!errorsOnForecast[0].equals("0")) {
                if (newWeatherDataFor) {
                    storageManager.save(forecastWeatherData[cityNumber], json.toString());
                    storageManager.save(previousCityData[cityNumber], 0);
                    new WeatherArchive().saveData();
                    newWeatherDataFor = false;
                }
                // The current bite needs both parts, as in parsingCurrentWeather.
                if (!errorsOnCurrent.equals("0")) fishMethods.fishNibbleForecastCurrent();
                fishMethods.fishNibbleForecast();
                new WeatherArchive().initializeArrays();
                if (pressureSensor == 1 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)) pressureSensor();
                else {
                    if (mViewPager.getAdapter() == null) mViewPager.setAdapter(pagerTabStripAdapter);
                    else pagerTabStripAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Keeps past forecasts per place in one JSON string: an array of {city, region, days}, where
     * each day is {date 'dd.MM.yyyy', forecast of 8 slot objects}. The place is matched by the
     * names shown in the toolbar.
     */
    private class WeatherArchive {

        /**
         * Merges the five days now in rows 1 to 40 into the current place's archive.
         */
        void saveData() {
            try {
                String savedData = storageManager.load(StorageManager.Keys.archiveWeatherData);
                JSONArray jsonArray = savedData.isEmpty()?new JSONArray():new JSONArray(savedData);

                JSONObject cityObject = null;
                String cityName = textViewCity.getText().toString().trim();
                String regionName = textViewRegion.getText().toString().trim();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject currentObject = jsonArray.getJSONObject(i);
                    if (currentObject.getString("city").equals(cityName) && currentObject.getString("region").equals(regionName)) {
                        cityObject = currentObject;
                        break;
                    }
                }

                if (cityObject == null) {
                    cityObject = new JSONObject();
                    cityObject.put("city", cityName);
                    cityObject.put("region", regionName);
                    cityObject.put("days", new JSONArray());
                    jsonArray.put(cityObject);
                }

                JSONArray daysArray = cityObject.getJSONArray("days");

                // Five dates from today, formatted with the English locale so the digits and
                // format stay the same on every device.
                Calendar calendar = Calendar.getInstance();
                String[] dates = new String[5];
                for (int i = 0; i < 5; i++) {
                    dates[i] = String.format(Locale.ENGLISH,"%02d.%02d.%d", calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }

                for (int i = 0; i < 5; i++) {
                    JSONObject dateForecastObject = new JSONObject();
                    dateForecastObject.put("date", dates[i]);

                    JSONArray forecastArray = new JSONArray();
                    // Day i uses rows 8i+1 to 8i+8.
                    for (int j = 8 * i + 1; j < 8 * (i + 1) + 1; j++) {
                        JSONObject forecastObject = new JSONObject();
                        forecastObject.put("time", weatherData[j][0]);
                        forecastObject.put("sunRise", sunRiseMinutes);
                        forecastObject.put("sunSet", sunSetMinutes);
                        forecastObject.put("temp", weatherData[j][1]);
                        forecastObject.put("condition", weatherData[j][2]);
                        forecastObject.put("icon", weatherIcon[j]);
                        // Each slot keeps its own pressure and the next row's, which the bite
                        // model uses as a trend. Row 40 has no next row, so it stores rows 39 and
                        // 40.
                        forecastObject.put("pressure1", weatherData[j != 40?j:j-1][3]);
                        forecastObject.put("pressure2", weatherData[j != 40?j+1:j][3]);
                        forecastObject.put("windSpeed", weatherData[j][4]);
                        forecastObject.put("windDir", weatherData[j][5]);
                        // Rows 1–8 get moonDays[0], rows 9–16 moonDays[1], and so on.
                        forecastObject.put("moonDay", moonDays[(j - 1) / 8]);
                        forecastObject.put("geomagnetic", geomagneticStorm[j]);
                        forecastArray.put(forecastObject);
                    }
                    dateForecastObject.put("forecast", forecastArray);

                    boolean dateExists = false;
                    for (int k = 0; k < daysArray.length(); k++) {
                        JSONObject existingDate = daysArray.getJSONObject(k);

                        // A later day that is already present is replaced as a whole by the newer
                        // forecast.
                        if (existingDate.getString("date").equals(dates[i]) && i != 0) {
                            daysArray.put(k, dateForecastObject);
                            dateExists = true;
                            break;
                        } else if (existingDate.getString("date").equals(dates[i]) && i == 0) {
                            // Today's slots up to the point where time wraps past midnight replace the tail of the stored day
                            int o = 0;
                            // For today, o becomes the index of the last row before the time wraps
                            // past midnight, or 7 if it never wraps. Rows 0..o overwrite stored
                            // slots 7−o..7. Example: times 15:00, 18:00, 21:00, 00:00 give o = 2,
                            // so the three evening rows replace stored slots 5 to 7, and the
                            // earlier part of the stored day stays.
                            for (o = 0; o < 7; o++) {
                                int currentTimeMinute = converter.stringToInteger(dateForecastObject.getJSONArray("forecast").getJSONObject(o).getString("time"));
                                int nextTimeMinute = converter.stringToInteger(dateForecastObject.getJSONArray("forecast").getJSONObject(o + 1).getString("time"));
                                if (nextTimeMinute >= currentTimeMinute) {
                                    continue;
                                }
                                break;
                            }
                            for (int m = 0; m < o + 1; m++) {
                                JSONObject jsonObject = dateForecastObject.getJSONArray("forecast").getJSONObject(m);
                                daysArray.getJSONObject(k).getJSONArray("forecast").put(7 - o + m, jsonObject);
                            }
                            dateExists = true;
                        }
                    }

                    // Today is never appended; it enters the archive only because it was saved
                    // earlier as a future day.
                    if (!dateExists && i != 0) {
                        daysArray.put(dateForecastObject);
                    }
                }

                // At most 61 days are kept, and the oldest are dropped first.
                while (daysArray.length() > 61) {
                    daysArray.remove(0);
                }

                storageManager.save(StorageManager.Keys.archiveWeatherData, jsonArray.toString());

            } catch (JSONException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            } catch (Exception e) {
                Logger.getLogger(getClass().getSimpleName()).log(Level.SEVERE, "errorCatch", e);
            }
        }


        /**
         * Returns archive days for the current place, newest first, leaving out the four stored
         * future days. With 10 stored days, archiveDaysNumber is 6; page 0 reads stored day 5 and
         * page 5 reads day 0. It also fills dataForTitle. If the place has no archive, it returns
         * null and sets the count to 0.
         */
        public String[][][] loadData() {
            try {
                String savedData = storageManager.load(StorageManager.Keys.archiveWeatherData);
                JSONArray jsonArray = savedData.isEmpty()?new JSONArray():new JSONArray(savedData);

                JSONObject cityObject = null;
                String cityName = textViewCity.getText().toString();
                String regionName = textViewRegion.getText().toString();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject currentObject = jsonArray.getJSONObject(i);
                    if (currentObject.getString("city").equals(cityName) && currentObject.getString("region").equals(regionName)) {
                        cityObject = currentObject;
                        break;
                    }
                }

                if (cityObject == null) {
                    archiveDaysNumber = 0;
                    return null;
                }

                JSONArray daysArray = cityObject.getJSONArray("days");

                if(daysArray.length() <= 4){
                    archiveDaysNumber = 0;
                }else{
                    archiveDaysNumber = daysArray.length()-4;
                }

                dataForTitle = new String[archiveDaysNumber];

                // Slots beyond those stored for a day stay null.
                String[][][] forecastsArray = (String[][][]) Array.newInstance(String.class, archiveDaysNumber, 8, 13);

                for (int i = 0; i < archiveDaysNumber; i++) {
                    JSONArray forecastArray = daysArray.getJSONObject(daysArray.length()-5-i).getJSONArray("forecast");

                    String date = daysArray.getJSONObject(daysArray.length()-5-i).optString("date");
                    dataForTitle[i] = timeHelper.dateToWeekdayAndDayMonth(date);

                    for (int j = 0; j < forecastArray.length(); j++) {
                        JSONObject forecastObject = forecastArray.getJSONObject(j);

                        forecastsArray[i][j][0] = date;
                        forecastsArray[i][j][1] = forecastObject.optString("time", "");
                        forecastsArray[i][j][2] = forecastObject.optString("sunRise", "");
                        forecastsArray[i][j][3] = forecastObject.optString("sunSet", "");
                        forecastsArray[i][j][4] = forecastObject.optString("temp", "");
                        forecastsArray[i][j][5] = forecastObject.optString("condition", "");
                        forecastsArray[i][j][6] = forecastObject.optString("icon", "");
                        forecastsArray[i][j][7] = forecastObject.optString("pressure1", "");
                        forecastsArray[i][j][8] = forecastObject.optString("pressure2", "");
                        forecastsArray[i][j][9] = forecastObject.optString("windSpeed", "");
                        forecastsArray[i][j][10] = forecastObject.optString("windDir", "");
                        forecastsArray[i][j][11] = forecastObject.optString("moonDay", "");
                        forecastsArray[i][j][12] = forecastObject.optString("geomagnetic", "");
                    }
                }

                return forecastsArray;
            } catch (JSONException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
                return null;
            }
        }

        /**
         * Runs after new rows and bites exist. The archive arrays are sized to archiveDaysNumber,
         * and archive bites are computed for the current fish.
         */
        public void initializeArrays() {
            archiveLoadArray = new WeatherArchive().loadData();
            archiveBite = (int[][]) Array.newInstance(int.class, archiveDaysNumber, 8);
            archiveDescription = (String[][][]) Array.newInstance(String.class, archiveDaysNumber, 8, 8);
            new FishMethods().fishNibbleForecastForArchive();
        }
    }

    /**
     * One page of 8 slots. Argument fragNum selects the page: a forecast day, an archive day or a
     * waves day, depending on activity.pagerMode (0 forecast, 1 archive, 2 waves).
     */
    public static class ViewPagerFragment extends Fragment {

        /**
         * Must equal the key used by PagerTabStripAdapter.getItem.
         */
        static final String fragNum = "fragmetNumber";
        private final int klev_ttt[] = new int[8];
        private final int sky[] = new int[8];

        /**
         * Builds one page from the activity's current arrays. Wave mode shows lake, sea and ocean
         * waves for the page's eight rows; forecast and archive modes share a weather layout.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            MainActivity activity = ((MainActivity) getActivity());
            // The fragment can be created while detached, and an empty view is returned then.
            if (activity == null) {
                return new FrameLayout(inflater.getContext());
            }

            Size size = new Size(activity);
            Units units = new Units(getContext());
            Waves waves = new Waves();
            TextRemake textRemake = new TextRemake(getContext());
            TimeHelper timeHelper = new TimeHelper(getContext());
            Converter converter = new Converter();
            WeatherConverter weatherConverter = new WeatherConverter(getContext());

            int position;

            if (this.getArguments() != null)
                position = getArguments().getInt(fragNum);
            else
                position = 0;

            View view = null;

            if(activity.pagerMode != 0 && activity.pagerMode != 1) {
                if(activity.pagerMode == 2) {
                    view = inflater.inflate(R.layout.main_fragment_waves, container, false);
                    View weatherInfo[] = new View[]{view.findViewById(R.id.weatherInfo1), view.findViewById(R.id.weatherInfo2), view.findViewById(R.id.weatherInfo3), view.findViewById(R.id.weatherInfo4), view.findViewById(R.id.weatherInfo5), view.findViewById(R.id.weatherInfo6), view.findViewById(R.id.weatherInfo7), view.findViewById(R.id.weatherInfo8)};
                    float aspectRatio = size.aspectRatio;
                    float lineSpacingExtra;
                    TextView textView1[] = new TextView[8], textView2[] = new TextView[8], textView3[] = new TextView[8], textView4[] = new TextView[8];

                    for (int k = 0; k < 8; k++) {
                        textView1[k] = weatherInfo[k].findViewById(R.id.time);
                        textView2[k] = weatherInfo[k].findViewById(R.id.lake);
                        textView3[k] = weatherInfo[k].findViewById(R.id.sea);
                        textView4[k] = weatherInfo[k].findViewById(R.id.ocean);
                    }

                    for (int k = 0; k < 8; k++) {
                        size.setTextSize(textView1[k], 16);
                        size.setMarginTop(textView1[k], 2);

                        size.setTextSize(textView2[k], 13);
                        size.setTextSize(textView3[k], 13);
                        size.setTextSize(textView4[k], 13);

                        textView1[k].setText(timeHelper.minutesOfDayToTimeFullFormat(activity.weatherData[8 * position + k + 1][0]));
                        String linesWave[][] = waves.calculate(converter.stringToDouble(activity.weatherData[8 * position + k + 1][4]), 1);
                        textView2[k].setText(textRemake.sizeColorWave(getString(R.string.lake), units.wavesHeight(linesWave[0][0], 1, true) + "  |  " + linesWave[1][0] + " " + getString(R.string.second)));
                        textView3[k].setText(textRemake.sizeColorWave(getString(R.string.sea), units.wavesHeight(linesWave[0][1], 1, true) + "  |  " + linesWave[1][1] + " " + getString(R.string.second)));
                        textView4[k].setText(textRemake.sizeColorWave(getString(R.string.ocean), units.wavesHeight(linesWave[0][2], 1, true) + "  |  " + linesWave[1][2] + " " + getString(R.string.second)));
                    }

                    if (aspectRatio < 1.8)
                        lineSpacingExtra = 0.85f;
                    else if (aspectRatio > 2.3)
                        lineSpacingExtra = 1.6f;
                    else
                        lineSpacingExtra = 0.85f + (aspectRatio - 1.8f) * 1.5f;

                    for (int k = 0; k < 8; k++) {
                        textView2[k].setLineSpacing(0, lineSpacingExtra);
                        textView3[k].setLineSpacing(0, lineSpacingExtra);
                        textView4[k].setLineSpacing(0, lineSpacingExtra);
                    }
                }
            }else {
                view = inflater.inflate(R.layout.main_fragment_weather, container, false);

                View weatherInfo[] = new View[]{view.findViewById(R.id.weatherInfo1), view.findViewById(R.id.weatherInfo2), view.findViewById(R.id.weatherInfo3), view.findViewById(R.id.weatherInfo4), view.findViewById(R.id.weatherInfo5), view.findViewById(R.id.weatherInfo6), view.findViewById(R.id.weatherInfo7), view.findViewById(R.id.weatherInfo8)};
                float aspectRatio = size.aspectRatio;

                float lineSpacingExtra, marginTop;
                ImageView icon[] = new ImageView[8], bite[] = new ImageView[8];
                TextView time[] = new TextView[8], weather[] = new TextView[8];

                for (int k = 0; k < 8; k++) {
                    icon[k] = weatherInfo[k].findViewById(R.id.icon);
                    time[k] = weatherInfo[k].findViewById(R.id.time);
                    weather[k] = weatherInfo[k].findViewById(R.id.weather);
                    bite[k] = weatherInfo[k].findViewById(R.id.biting);
                }

                if (aspectRatio < 1.8) {
                    lineSpacingExtra = 0.85f;
                    marginTop = 0;
                } else if (aspectRatio > 2.3) {
                    lineSpacingExtra = 1.45f;
                    marginTop = 5;
                } else {
                    lineSpacingExtra = 0.85f + (aspectRatio - 1.9f) * 1.5f;
                    marginTop = (aspectRatio - 1.8f) * 10f;
                }

                for (int k = 0; k < 8; k++) {
                    weather[k].setLineSpacing(0, lineSpacingExtra);
                    size.setMarginTop(bite[k], marginTop);
                }

                for (int k = 0; k < 8; k++) {
                    size.setTextSize(time[k], 16);
                    size.setMarginTop(time[k], 2);

                    size.setTextSize(weather[k], 13);
                    size.setHeight(bite[k], 16);
                    size.setPadding(icon[k], 8, 0, 8, 0);
                }

                for (int k = 0; k < 8; k++) {
                    int finalPosition = position;
                    int finalK = k;
                    icon[k].setOnClickListener(v -> {
                        MainActivity myActivity = (MainActivity) getActivity();
                        if (myActivity != null && !myActivity.isSearchViewsActive) {
                            for (int j = 0; j < 8; j++) {
                                if (activity.pagerMode == 0)
                                    myActivity.klevInfo[j] = myActivity.klevDescriptionAll[j][8 * finalPosition + finalK];
                                else
                                    myActivity.klevInfo[j] = myActivity.archiveDescription[finalPosition][finalK][j];
                            }
                            myActivity.dialogWeatherFactors(myActivity);
                        }
                    });

                    weather[k].setOnClickListener(v -> {
                        MainActivity myActivity = ((MainActivity) getActivity());
                        if (myActivity != null && !myActivity.isSearchViewsActive) {
                            for (int j = 0; j < 8; j++) {
                                if (activity.pagerMode == 0)
                                    myActivity.klevInfo[j] = myActivity.klevDescriptionAll[j][8 * finalPosition + finalK];
                                else
                                    myActivity.klevInfo[j] = myActivity.archiveDescription[finalPosition][finalK][j];
                            }
                            myActivity.dialogWeatherFactors(myActivity);
                        }
                    });
                }

                    if (activity.pagerMode == 0) {
                        for (int i = 0; i < 8; i++) {
                            sky[i] = activity.weatherIcon[8 * position + i + 1];
                            klev_ttt[i] = activity.bite[8 * position + i + 1];

                            time[i].setText(timeHelper.minutesOfDayToTimeFullFormat(activity.weatherData[8 * position + 1 + i][0]));
                            weather[i].setText(units.temperature(activity.weatherData[8 * position + 1 + i][1], 0, true) + "\n" + units.windSpeed(activity.weatherData[8 * position + 1 + i][4], 0, true) + " - " + activity.windDirectionWords[8 * position + 1 + i] + "\n" + units.pressure(activity.weatherData[8 * position + 1 + i][3], 1, true));
                        }
                        for (int i = 0; i < 8; i++) {
                            icon[i].setImageResource(weatherConverter.iconNumberToImage(sky[i]));
                            bite[i].setImageResource(fishBittingIndicator[klev_ttt[i]]);
                        }
                    }else{
                        for (int i = 0; i < 8; i++) {
                        time[i].setText(timeHelper.minutesOfDayToTimeFullFormat(activity.archiveLoadArray[position][i][1]));
                        weather[i].setText(units.temperature(activity.archiveLoadArray[position][i][4], 0, true) + "\n" + units.windSpeed(activity.archiveLoadArray[position][i][9], 0, true) + " - " + weatherConverter.ruWindDirToTranslate(getContext(), activity.archiveLoadArray[position][i][10]) + "\n" + units.pressure(activity.archiveLoadArray[position][i][7], 1, true));
                    }

                        for (int i = 0; i < 8; i++) {
                            int sky = converter.stringToInteger(activity.archiveLoadArray[position][i][6]);
                            icon[i].setImageResource(weatherConverter.iconNumberToImage(sky));
                            bite[i].setImageResource(fishBittingIndicator[activity.archiveBite[position][i]]);
                        }
                    }
                }

            activity.animationRepeat = false;
            return view;
        }
    }

    private class SlidingMenuAdapter1 extends BaseAdapter { // правое меню: список рыб
        private final Context context;
        private final List<ItemSlideMenu1> lstItem;

        SlidingMenuAdapter1(Context context, List<ItemSlideMenu1> lstItem) {
            this.context = context;
            this.lstItem = lstItem;
        }

        @Override
        public int getCount() {
            return lstItem.size();
        }

        @Override
        public Object getItem(int position) {
            return lstItem.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.main_item_right_menu, null);
                holder.item_img1 = view.findViewById(R.id.item_img1);
                holder.item_img2 = view.findViewById(R.id.item_img2);
                holder.item_title1 = view.findViewById(R.id.item_title1);
                holder.rl1 = view.findViewById(R.id.rl1);
                size.setPaddingRight(holder.item_title1, 10);
                size.setTextSize(holder.item_title1, 16);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            ItemSlideMenu1 item = lstItem.get(position);
            holder.item_img1.setImageResource(item.imgId());
            if (position == 0) {
                holder.item_title1.setText(new TextRemake(context).sizeColorMainMenuOneLineBig(item.title()));
                size.setSize(holder.item_img1, 40, 65);
                size.setPaddingSymmetric(holder.item_img1, 10);
            } else {
                holder.item_title1.setText(item.title());
                iconRemake.iconResizeSliderFish(holder.item_img1);
            }
            fishArrayWithCustom[position] = holder.item_title1.getText().toString();
            holder.rl1.setBackgroundResource(R.drawable.a_white_background_ripple);

            if (position == 0) {
                size.setSize(holder.item_img2, 0, 0);
                size.setPaddingSymmetric(holder.item_img2, 0);
            } else {
                // кнопка удаления есть только у пользовательских прогнозов
                if (ownFishingForecastSplit.length >= position) {
                    size.setSize(holder.item_img2, 50, 40);
                    size.setPadding(holder.item_img2, 12, 17, 12, 17);
                } else {
                    size.setSize(holder.item_img2, 0, 0);
                    size.setPaddingSymmetric(holder.item_img2, 0);
                }
                holder.item_title1.setText(item.title());
                iconRemake.iconResizeSliderFish(holder.item_img1);
            }

            // подсвечиваем выбранную рыбу
            boolean selected = false;
            for (int k = 0; k < fishParameters.length(); k++) {
                newPosition = converter.stringToInteger(sortingFish[k][1]);
                if (fishNumber == fishParameters.getFishNumber(newPosition)
                        && fishArrayWithCustom[position].equals(fishParameters.name(newPosition))) {
                    holder.rl1.setBackgroundResource(R.drawable.aa_main_selected_fish);
                    selected = true;
                    break;
                }
            }
            // пользовательский прогноз выбран, если номер рыбы отрицательный
            if (!selected && -fishNumber == position) {
                holder.rl1.setBackgroundResource(R.drawable.aa_main_selected_fish);
            }

            holder.item_img2.setOnClickListener(v -> {
                if (dialogDeleteCustomForecast != null && dialogDeleteCustomForecast.isShowing()) {
                    return;
                }
                utils.vibrate();
                deleteCustomForecastConfirm(position);
            });
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private static class ViewHolder {
            private ImageView item_img1;
            private ImageView item_img2;
            private TextView item_title1;
            private RelativeLayout rl1;
        }
    }

    private class SlidingMenuAdapter extends BaseAdapter { // левое меню
        private final Context context;
        private final List<ItemSlideMenu> lstItem;

        SlidingMenuAdapter(Context context, List<ItemSlideMenu> lstItem) {
            this.context = context;
            this.lstItem = lstItem;
        }

        @Override
        public int getCount() {
            return lstItem.size();
        }

        @Override
        public Object getItem(int position) {
            return lstItem.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.main_item_left_menu, null);
                holder.item_img = view.findViewById(R.id.item_img);
                holder.item_img_in = view.findViewById(R.id.item_img_in);
                holder.item_title = view.findViewById(R.id.item_title);
                iconRemake.iconResizeSlider(holder.item_img);
                size.setPaddingRight(holder.item_title, 10);
                size.setTextSize(holder.item_title, 16);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            ItemSlideMenu item = lstItem.get(position);
            holder.item_img.setImageResource(item.imgId());
            holder.item_title.setText(item.title());

            // раскрывающийся раздел литературы
            if (6 <= position && position <= 14) {
                if (!listViewExpandStatusLiterature) {
                    holder.item_img.getLayoutParams().height = 0;
                    holder.item_title.getLayoutParams().height = 0;
                    holder.item_img_in.getLayoutParams().height = 0;
                } else {
                    iconRemake.iconResizeSlider(holder.item_img);
                    holder.item_title.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    size.setWidth(holder.item_img_in, 30);
                }
            }
            // раскрывающийся раздел помощи и контактов
            if (17 <= position && position <= 19) {
                if (!listViewExpandStatusHelpAndContact) {
                    holder.item_img.getLayoutParams().height = 0;
                    holder.item_title.getLayoutParams().height = 0;
                    holder.item_img_in.getLayoutParams().height = 0;
                } else {
                    iconRemake.iconResizeSlider(holder.item_img);
                    holder.item_title.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    size.setWidth(holder.item_img_in, 30);
                }
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private static class ViewHolder {
            private ImageView item_img;
            private TextView item_img_in;
            private TextView item_title;
        }
    }

    private class OfflineDataBase {
        void checkCityInDataBase() { // Ищем место в базе
            // По умолчанию берём базу, которая лежит в списке
            if (searchCoordinatesInDataBase)
                findByGPS(cityList.getCitiesArray());
            else findByNames(cityList.getCitiesArray());

            // Но эти изменения могут быть расширены
            final String saveCity = storageManager.load(StorageManager.Keys.save_city);
            if (!cityInOfflineDataBase && !saveCity.isEmpty()) {
                String[] tmp = saveCity.split(":");
                String[][] map = new String[tmp.length / 10][10];
                for (int i = 0; i < map.length; i++)
                    System.arraycopy(tmp, i * 10, map[i], 0, 10);

                if (searchCoordinatesInDataBase)
                    findByGPS(map);
                else findByNames(map);
            }
        }

        void findByGPS(String[][] cities) {
            // города на языке пользователя имеют приоритет
            boolean gotCityAllreadyAdd = false;
            String[] split = gpsCoordinates.split(",");
            double gpsX = converter.stringToDouble(split[0]);
            double gpsY = converter.stringToDouble(split[1]);

            double minLength = 1000000;
            for (String[] city : cities) {
                double minX = converter.stringToDouble(city[4]);
                double maxX = converter.stringToDouble(city[3]);
                double minY = converter.stringToDouble(city[6]);
                double maxY = converter.stringToDouble(city[5]);
                if (minX <= gpsX && gpsX <= maxX && minY <= gpsY && gpsY <= maxY) // если координаты входят в контур города
                {
                    double deltaX = Math.abs(gpsX - (minX + maxX) / 2);
                    double deltaY = Math.abs(gpsY - (minY + maxY) / 2);
                    deltaX *= 100;
                    deltaY *= 100;
                    double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    boolean isCityNew = length < minLength;
                    boolean cityEqualsLanguage = locale.toString().equals(city[9]);

                    if (cityEqualsLanguage) {
                        gotCityAllreadyAdd = true;
                    }

                    if ((cityEqualsLanguage || !gotCityAllreadyAdd) && isCityNew) {
                        minLength = length;
                        jsonGoogle = generateGeoData(city[0], city[1], city[3], city[5], city[4], city[6]);
                        cityInOfflineDataBase = true;
                    }
                }
            }
        }

        void findByNames(String[][] cities) {
            // 2 - совпал город на языке пользователя, 1 - совпали город и регион
            int score = 0;
            String cityPrep = cityName.replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase();
            DevLog.print(cityPrep);

            char first = Character.toUpperCase(cityPrep.charAt(0));
            char second = cityPrep.charAt(1);

            for (String[] city : cities) {
                // Наименьшая точность - первые два символа не совпали
                if (first != city[0].charAt(0)) continue;
                if (second != city[0].charAt(1)) continue;
                String tmp = city[0] + city[1];
                String makeTown = sanitazeWord(city[0]);
                String makeTownAndCountry = sanitazeWord(tmp);
                boolean cityEqualsLanguage = locale.toString().equals(city[9]);
                boolean oneEqualsSearching = cityPrep.equals(makeTown);
                boolean twoEqualsSearching = cityPrep.equals(makeTownAndCountry);
                if (twoEqualsSearching && cityEqualsLanguage) {
                    jsonGoogle = generateGeoData(city[0], city[1], city[3], city[5], city[4], city[6]);
                    cityInOfflineDataBase = true;
                    break;
                }
                if (oneEqualsSearching && cityEqualsLanguage) {
                    jsonGoogle = generateGeoData(city[0], city[1], city[3], city[5], city[4], city[6]);
                    cityInOfflineDataBase = true;
                    score = 2;
                    continue;
                }

                if (score < 2 && twoEqualsSearching) {
                    jsonGoogle = generateGeoData(city[0], city[1], city[3], city[5], city[4], city[6]);
                    cityInOfflineDataBase = true;
                    score = 1;
                    continue;
                }
                if (score < 1 && oneEqualsSearching) {
                    jsonGoogle = generateGeoData(city[0], city[1], city[3], city[5], city[4], city[6]);
                    cityInOfflineDataBase = true;
                }
            }
        }

        String sanitazeWord(String name) {
            name = name.replace(" ", "");
            name = name.replace(",", "");
            name = name.replace(".", "");
            name = name.replace("-", "");
            name = name.replace("(", "");
            name = name.replace(")", "");
            name = name.toLowerCase();
            return name;
        }

        JSONObject generateGeoData(String town, String region, String northLatitude, String eastLongitude, String southLatitude, String westLongitude) {
            String jsonPatern = "{\"results\":[{\"address_components\":[{\"long_name\":\"" + town + "\",\"short_name\":\"x\",\"types\":[\"locality\",\"political\"]},"
                    + "{\"long_name\":\"" + region + "\",\"short_name\":\"x\",\"types\":[\"administrative_area_level_1\",\"political\" ]}],"
                    + "\"formatted_address\":\"error\",\"geometry\":{\"bounds\":{\"northeast\":{\"lat\":" + northLatitude + ",\"lng\":" + eastLongitude + "},"
                    + "\"southwest\":{\"lat\":" + southLatitude + ",\"lng\":" + westLongitude + "}},\"location\":{\"lat\":"
                    + (converter.stringToDouble(northLatitude) + converter.stringToDouble(southLatitude)) / 2 + ",\"lng\":" + (converter.stringToDouble(eastLongitude) + converter.stringToDouble(westLongitude)) / 2 + "},"
                    + "\"location_type\":\"APPROXIMATE\",\"viewport\":{\"northeast\":{\"lat\":" + northLatitude + ",\"lng\":" + eastLongitude + "},"
                    + "\"southwest\":{\"lat\":" + southLatitude + ",\"lng\":" + westLongitude + "}}},"
                    + "\"place_id\" : \"x\",\"types\" : [ \"locality\", \"political\" ]}],\"status\" : \"OK\"}";
            try {
                return new JSONObject(jsonPatern);
            } catch (JSONException ignore) {
            }
            return null;
        }

        void addCityIntoDataBase(JSONObject geoData) // добавляем найденный город в пользовательский список
        {
            try {
                if (cityInOfflineDataBase) {
                    return;
                }

                String[] town = geocoding.getPlaceNameFromGoogleData(geoData);
                String townOne = town[0];
                String countryOne = town[1];
                int resultIndex = 0;

                for (int i = 0; i < geoData.getJSONArray("results").length(); i++) {
                    final String types = geoData.getJSONArray("results").getJSONObject(i).getString("types");
                    if (types.equals("[\"locality\",\"political\"]")) {
                        resultIndex = i;
                        break;
                    }
                }

                JSONObject geometry = geoData.getJSONArray("results").getJSONObject(resultIndex).getJSONObject("geometry");
                JSONObject viewport = geometry.getJSONObject("viewport");
                JSONObject northeast = viewport.getJSONObject("northeast");
                JSONObject southwest = viewport.getJSONObject("southwest");
                String maxXS = northeast.getString("lat");
                String minXS = southwest.getString("lat");
                String maxYS = northeast.getString("lng");
                String minYS = southwest.getString("lng");

                boolean townAlreadyExist = false;
                for (String[] city : cityList.getCitiesArray()) {
                    if (city[0].equals(townOne) && city[1].equals(countryOne)) {
                        townAlreadyExist = true;
                        break;
                    }
                }

                boolean townAlreadyExistWithAllCities = false;
                if (!storageManager.load(StorageManager.Keys.save_city).isEmpty() && !townAlreadyExist) {
                    String[] tmp = storageManager.load(StorageManager.Keys.save_city).split(":");
                    String[][] map = new String[tmp.length / 10][10];
                    for (int i = 0; i < map.length; i++)
                        System.arraycopy(tmp, i * 10, map[i], 0, 10);
                    for (String[] city : map) {
                        if (city[0].equals(townOne) && city[1].equals(countryOne)) {
                            townAlreadyExistWithAllCities = true;
                            break;
                        }
                    }
                }

                if (!townAlreadyExist && !townAlreadyExistWithAllCities) {
                    if (!townOne.isEmpty()) {
                        DevLog.print("Населенный пункт успешно добавлен в кастомный список.");
                        storageManager.save(StorageManager.Keys.save_city,
                                storageManager.load(StorageManager.Keys.save_city) + townOne + ":" +
                                        countryOne + "::" + maxXS + ":" + minXS + ":" + maxYS + ":" + minYS + ":::" + locale.toString() + ":");
                    }
                }
            } catch (Exception err) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", err);
            }
        }
    }

    private class LoadUpdateWeather{
        Timer timer;

        void setCurrentDate() {
            textViewCurrentWeather[0].setText(textRemake.sizeColorMainMenu(getString(R.string.date), timeHelper.getWeekdayDate()));

            long lastOpen = storageManager.loadLong(lastOpenData[cityNumber]);

            // Saved data younger than two days: dates are counted from now
            long future = lastOpen + (24 * 3_600_000 * 2);

            if (future > timeHelper.getUnix()) {
                lastOpen = timeHelper.getUnix();
            }

            for (int i = 0; i < 5; i++) {
                dateWeather[i] = timeHelper.getDayMonthFromUnix(lastOpen, i);
                MainActivity.this.date[i] = timeHelper.getWeekdayAndDayMonthFromUnix(lastOpen, i);
            }
        }

        void loadWeatherAndGeoData(Context context) {
            citySearchMethods.setWhiteCircleIndicators();

            if (storageManager.loadInt(StorageManager.Keys.change_language_recreate) == 0) {
                if (!storageManager.load(StorageManager.Keys.city).isEmpty()) {
                    cityName = storageManager.load(cityData[cityNumber]);

                    if (storageManager.contains(StorageManager.Keys.geomagnetic)) {
                        geomagnetic.parsingData(storageManager.load(StorageManager.Keys.geomagnetic));
                    } else {
                        geomagnetic.updateData();
                    }

                    if (storageManager.contains(StorageManager.Keys.jsonsave_google)) {
                        try {
                            cityInOfflineDataBase = true;
                            geocoding.parsingAndProcessingData(true, new JSONObject(storageManager.load(geoData[cityNumber])));
                        } catch (Exception e) {
                            geocoding.googleGeoCoding(true, cityName);
                        }
                    } else {
                        geocoding.googleGeoCoding(true, cityName);
                    }

                    if (storageManager.contains(StorageManager.Keys.jsonsave_current)) {
                        try {
                            // Index of the weather service the saved data came from
                            int which = storageManager.loadb8BeforeInt(previousCityData[cityNumber]);

                            if (which == 0)
                                weatherService1.parsingCurrentWeather(new JSONObject(storageManager.load(currentWeatherData[cityNumber])));
                            else if (which == 1)
                                weatherService2.parsingWeather(new JSONObject(storageManager.load(currentWeatherData[cityNumber])));
                            else if (which == 2)
                                weatherService3.parsingWeather(new JSONObject(storageManager.load(currentWeatherData[cityNumber])));
                        } catch (Exception e) {
                            isWeatherNeedUpdate = true;
                            geocoding.googleGeoCoding(true, cityName);
                        }
                    } else {
                        isWeatherNeedUpdate = true;
                        geocoding.googleGeoCoding(true, cityName);
                    }

                    if (storageManager.contains(StorageManager.Keys.jsonsave_forecast)) {
                        try {
                            int which = storageManager.loadb8BeforeInt(previousCityData[cityNumber]);

                            if (which == 0)
                                weatherService1.parsingForecastWeather(new JSONObject(storageManager.load(forecastWeatherData[cityNumber])));
                        } catch (Exception e) {
                            isWeatherNeedUpdate = true;
                            geocoding.googleGeoCoding(true, cityName);
                        }
                    } else {
                        isWeatherNeedUpdate = true;
                        geocoding.googleGeoCoding(true, cityName);
                    }
                } else {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    } else {
                        startUpdateAnimation();

                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            startGpsRequest();
                        } else {
                            showGPSDisabledAlertToUser();
                        }
                    }
                }
            }
        }

        void refreshWeather() {
            startUpdateAnimation();
            isWeatherNeedUpdate = true;
            errorHub = 0;

            if (storageManager.contains(StorageManager.Keys.jsonsave_google)) {
                try {
                    cityInOfflineDataBase = true;
                    geocoding.parsingAndProcessingData(true, new JSONObject(storageManager.load(geoData[cityNumber])));
                } catch (Exception ignored) {
                }
            } else {
                if (storageManager.load(StorageManager.Keys.city).isEmpty() || cityName == null || cityName.isEmpty()) {
                    cityName = cityList.errorCityAtStart();
                }
                geocoding.googleGeoCoding(true, cityName);
            }
        }

        void startUpdateAnimation() {
            animationRepeat = true;

            ImageView actionbarRefresh = findViewById(R.id.actionbar_refresh);
            AnimationSet animSet = new AnimationSet(true);
            animSet.setInterpolator(new DecelerateInterpolator());
            animSet.setFillAfter(true);
            animSet.setFillEnabled(true);

            RotateAnimation animation = new RotateAnimation(0.0f, -360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1000);
            animation.setFillAfter(false);
            animSet.addAnimation(animation);
            actionbarRefresh.startAnimation(animSet);

            // Each call cancels the earlier timer before creating a new one, so only the latest
            // keeps running.
            if (timer != null) timer.cancel();
            timer = new Timer();
            timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(() -> {
                                if (!animationRepeat) {
                                    actionbarRefresh.clearAnimation();
                                    timer.cancel();
                                    timer.purge();
                                } else {
                                    actionbarRefresh.startAnimation(animSet);
                                }
                            });
                        }
                    }, 1000, 1000);
        }

        void expressStopAnimation(){
            animationRepeat = false;
            findViewById(R.id.actionbar_refresh).clearAnimation();
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }

        void autoUpdate() {
            if (!storageManager.load(StorageManager.Keys.city).isEmpty() && storageManager.loadInt(StorageManager.Keys.b3) == 0 && storageManager.loadInt(StorageManager.Keys.change_language_recreate) == 0) {
                long lastOpen = converter.stringToLong(storageManager.load(lastOpenData[cityNumber]));
                long actualOpen = lastOpen + weatherAutoUpdateTimeMS;

                if (actualOpen < System.currentTimeMillis()) {
                    DevLog.print(("Автообновление погодных данных"));
                    refreshWeather();
                } else {
                    DevLog.print(("Автообновление погоды не требуется, оно было в " + timeHelper.unixToTime24(lastOpen)));
                }
            }
        }

        void rateApp(Context context) {
            if (!storageManager.load(StorageManager.Keys.city).isEmpty()) {
                int vote = storageManager.loadInt(StorageManager.Keys.vote);

                vote++;
                if (vote == 3)
                    new VoteDialog(context).dialogVote();
                storageManager.save(StorageManager.Keys.vote, vote);
            }
        }
    }

    private record ItemSlideMenu1(int imgId, String title) {
    }

    private record ItemSlideMenu(int imgId, String title) {
    }

    private class Geomagnetic {

        void updateData() {

            // Обновление данных в следующем потоке
            new Thread(() -> {

                DevLog.print("Магнитная акт-ть: запрос данных");

                String rezultString = connectionFeatures.getHttpString("https://services.swpc.noaa.gov/text/3-day-geomag-forecast.txt");

                if (rezultString == null) {
                    DevLog.print("Магнитная акт-ть: (X) ошибка получения данных");
                    handler.post(this::updateDataReserve);
                    return;
                }

                DevLog.print("Магнитная акт-ть: (✓) данные получены");

                handler.post(() -> parsingData(rezultString));

            }).start();
        }

        void parsingData(String rezultString) {

            String[] p1 = rezultString.split("NOAA Kp index forecast ");
            String[] p2 = rezultString.split("NOAA Kp index breakdown ");

            if (p1.length > p2.length) {
                String[] result = p1[1].split("\\s+");
                if (result.length > 20) {
                    parsingDataReserve(rezultString, 0);
                } else {
                    updateDataReserve();
                }
            } else if (p1.length < p2.length) {
                parsingDataReserve(rezultString, 1);
            } else
                updateDataReserve();
        }

        void updateDataReserve() {

            // Обновление данных в следующем потоке
            new Thread(() -> {

                DevLog.print("Магнитная акт-ть: запрос на резервный адресс");

                try {
                    ProviderInstaller.installIfNeeded(getApplicationContext());
                } catch (Exception e) {
                }

                String rezultString = connectionFeatures.getHttpString("https://services.swpc.noaa.gov/text/3-day-forecast.txt");

                if (rezultString == null) {
                    DevLog.print("Магнитная акт-ть: (Х) ошибка получения данных");
                    handler.post(() -> textViewCurrentWeather[5].setText(textRemake.sizeColorMainMenu(getString(R.string.geomagnetic), "1")));//ЗАГЛУШКА
                    return;
                }

                DevLog.print("Магнитная акт-ть: (✓) данные получены");

                handler.post(() -> parsingDataReserve(rezultString, 1));

            }).start();
        }

        void parsingDataReserve(String rezultString, int param) {
            try {
                String[] p1;

                if (param == 0)
                    p1 = rezultString.split("NOAA Kp index forecast ");
                else
                    p1 = rezultString.split("NOAA Kp index breakdown ");

                String[] result = p1[1].split("\\s+");

                String foratTime = new SimpleDateFormat("Z", Locale.getDefault()).format(Calendar.getInstance(TimeZone.getTimeZone("GMT"),Locale.getDefault()).getTime());

                int[] geomagneticHoursList = new int[24];
                int setTimeZone;
                if (foratTime.startsWith("+"))
                    setTimeZone = converter.stringToInteger(foratTime.substring(1,3));
                else {
                    if (converter.stringToInteger(foratTime.substring(3, 4)) != 0)
                        setTimeZone = converter.stringToInteger(foratTime.substring(0,3)) - 1;
                    else
                        setTimeZone = converter.stringToInteger(foratTime.substring(0,3));
                }

                //=================ДОБАВЛЕНИЕ ДАННЫХ В СПИСОК
                for (int i = 0; i < 8; i++)
                    geomagneticHoursList[i] = converter.stringToInteger(result[i * 4 + 12 - param]);

                for (int i = 8; i < 16; i++)
                    geomagneticHoursList[i] = converter.stringToInteger(result[i * 4 - 19 - param]);

                for (int i = 16; i < 24; i++)
                    geomagneticHoursList[i] = converter.stringToInteger(result[i * 4 - 50 - param]);

                //=================ПОПАДАНИЕ В КВАДРАНТ
                int q = 0;
                for (int i = 0 ; i < 24; i++ ) {
                    int day = timeHelper.getDay();
                    int setHour = i*3 + setTimeZone;
                    if (setHour < 0) {
                        day--;
                        setHour = setHour +24;
                    } else if (setHour >= 24) {
                        day++;
                        setHour = setHour -24;
                    }
                    if (((day == timeHelper.getDay() && setHour > timeHelper.getHour()) || day > timeHelper.getDay()) && i > 0) {
                        q = i - 1;
                        break;
                    }
                }

                // The first 9 values from the current slot go to positions 0..8. The search ends on
                // the next day, so q is at most 15 and the highest index read is 23.
                System.arraycopy(geomagneticHoursList, q, geomagneticStorm, 0, 9);

                q = 0;
                for (int i = 0 ; i < 24; i++ ) {
                    int day = timeHelper.getDay();
                    int setHour = i*3 + setTimeZone;
                    if (setHour < 0) {
                        day--;
                    } else if (setHour >= 24) {
                        day++;
                    }
                    if (day > timeHelper.getDay() && i > 0) {
                        q = i;
                        break;
                    }
                }

                System.arraycopy(geomagneticHoursList, q, geomagneticStorm, 9, 24 -q);

                // Продление ряда до 41 значения с постепенным спадом
                int t = 3;
                int step = 3;
                int d = 33-q;
                for (int i = d; i < 41; i++){
                    if (geomagneticStorm[i-1] > 1) {
                        if (t > 0) {
                            geomagneticStorm[i] = geomagneticStorm[i - 1];
                            t--;
                        } else {
                            geomagneticStorm[i] = geomagneticStorm[i - 1] - 1;
                            step++;
                            t = step;
                        }
                    } else geomagneticStorm[i] = 1;
                }

                textViewCurrentWeather[5].setText(textRemake.sizeColorMainMenu(getString(R.string.geomagnetic), String.valueOf(geomagneticStorm[0])));
                fishMethods.saveFish(); // the bite forecast with these values, if the weather came first

                storageManager.save(StorageManager.Keys.geomagnetic, rezultString);

                DevLog.print("Магнитная акт-ть: (✓) данные обработаны");

            } catch (Exception e) {

                DevLog.print(e, "Магнитная акт-ть: (X) ошибка обработки данных");

                for (int i = 0; i < 41; i++)
                    geomagneticStorm[i] = 1;

                textViewCurrentWeather[5].setText(textRemake.sizeColorMainMenu(getString(R.string.geomagnetic), String.valueOf(geomagneticStorm[0])));
                pagerTabStripAdapter.notifyDataSetChanged();

                storageManager.save(StorageManager.Keys.geomagnetic, rezultString);
            }

        }
    }

    //=================ГЕОКОДИРОВАНИЕ=============================
    private class Geocoding {
        private final OfflineDataBase offlineDataBase = new OfflineDataBase();
        int serviceUse = 0;
        final Context context;
        private static final int GOOGLE = 0;

        Geocoding(Context context) {
            this.context = context;
        }

        //----############## ДВОСТРОННЕЕ ГЕОКОДИРОВАНИЕ #######################################
        //=-=-=-=-=-=-=1. ИЩЕМ В БАЗЕ ДАННЫХ ИНАЧЕ ЗАПРОС GOOGLE =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
        void googleGeoCoding(boolean directGeoCoding, String searchText) {

            serviceUse = GOOGLE; // для какого сервиса проверка (GOOGLE)

            new Thread(() -> {
                DevLog.print("Геокодирование  : запрос данных");

                // The flag ends up true when findByGPS or findByNames finds the place, or when
                // checkCityInDataBase throws and the catch block makes the request; either way the
                // online branch below is skipped.
                cityInOfflineDataBase = false; // по умолчанию считаем что не нашли в базе

                searchCoordinatesInDataBase = !directGeoCoding;

                // массив ключей
                String[] AllKeys;
                AllKeys = getResources().getStringArray(R.array.google_gps_key);

                String decodingGeo;
                String replaceDecodingLocation;
                replaceDecodingLocation = searchText;
                try {
                    replaceDecodingLocation = URLEncoder.encode(replaceDecodingLocation, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", ex);
                }
                decodingGeo = "https://maps.googleapis.com/maps/api/geocode/json?address=" + replaceDecodingLocation + "&language=" + locale + "&key=" + AllKeys[new Random().nextInt(4)];

                // ПРОВЕРКА В БАЗЕ ДАННЫХ
                //======================================================================================
                try {
                    offlineDataBase.checkCityInDataBase();
                } catch (Exception ex) {
                    cityInOfflineDataBase = true;
                    jsonGoogle = connectionFeatures.getHttpJSONEco(decodingGeo);
                }

                // ЗАПРОС В GOOGLE (ЕСЛИ НЕ НАШЛИ В БАЗЕ)
                //================================================================
                // онлайн запрос (нет в базе)
                if (!cityInOfflineDataBase) {
                    DevLog.print("Геокодирование  : запрос данных онлайн в Google");
                    jsonGoogle = connectionFeatures.getHttpJSONEco(decodingGeo);
                } else DevLog.print("Геокодирование  : данные найдены в офлайн базе данных");

                handler.post(() -> {
                    if (jsonGoogle != null) {

                        DevLog.print("Геокодирование  : (✓) данные получены");

                        // запись в базу
                        offlineDataBase.addCityIntoDataBase(jsonGoogle);

                        // отсюда идет переход на дальнейший парсинг если данные удалось получить !!!
                        parsingAndProcessingData(directGeoCoding, jsonGoogle);
                    } else {
                        DevLog.print("Геокодирование  : (X) ошибка получения данных");
                        citySearchMethods.lockToolbarButtons(false);
                    }
                });

            }).start();

        }


        //----############## ДВОСТРОННЕЕ ГЕОКОДИРОВАНИЕ #######################################
        //=-=-=-=-=-=-=1. ИЩЕМ В БАЗЕ ДАННЫХ ИНАЧЕ ЗАПРОС Open Weater Maps=-=-=-=-=-=-=-=-=-=-=
        void openWeatherMapGeoCoding(boolean directGeoCoding, String searchText) {

            serviceUse = 1; // для какого сервиса проверка (Open Weater Maps)

            new Thread(() -> {
                cityInOfflineDataBase = false; // по умолчанию считаем что не нашли в базе

                searchCoordinatesInDataBase = !directGeoCoding;

                // массив ключей
                String[] AllKeys;
                AllKeys = getResources().getStringArray(R.array.open_weather_maps_app_id);

                // обработка запроса
                final String[] getText = searchText.split(",");

                String decodingGeo;

                String replaceDecodingLocation = searchText;
                try {
                    replaceDecodingLocation = URLEncoder.encode(replaceDecodingLocation, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", ex);
                }

                // Прямое геокодирование по названию, иначе обратное по координатам
                if (directGeoCoding)
                    decodingGeo = "https://ru.api.openweathermap.org/geo/1.0/direct?" + "q=" + replaceDecodingLocation + "&" + "limit=1" + "&" + "appid=" + AllKeys[new Random().nextInt(5)];
                else
                    decodingGeo = "https://ru.api.openweathermap.org/geo/1.0/reverse?" + "lat=" + getText[0] + "&" + "lon=" + getText[1] + "&" + "limit=1" + "&" + "appid=" + AllKeys[new Random().nextInt(5)];

                // ПРОВЕРКА В БАЗЕ ДАННЫХ
                //======================================================================================
                // ищем в офлайн базе данных
                try {
                    offlineDataBase.checkCityInDataBase();
                } catch (Exception ex) {
                    cityInOfflineDataBase = true;

                    String line = connectionFeatures.getHttpString(decodingGeo);

                    // перевод в формат google
                    jsonGoogle = openWeatherMapJsonDataIntoGoogleFormat(line, directGeoCoding, searchText);
                }

                // ЗАПРОС В Open Weater Maps(ЕСЛИ НЕ НАШЛИ В БАЗЕ)
                //================================================================
                // если не найден локально
                if (!cityInOfflineDataBase) {
                    DevLog.print("Геокодирование  : запрос данных в OpenWeatherMap");

                    String line = connectionFeatures.getHttpString(decodingGeo);

                    // перевод в формат google
                    jsonGoogle = openWeatherMapJsonDataIntoGoogleFormat(line, directGeoCoding, searchText);

                } else DevLog.print("Геокодирование  : данные найдены в офлайн базе данных");

                handler.post(() -> {
                    if (jsonGoogle != null) {

                        DevLog.print("Геокодирование  : (✓) данные получены");

                        // запись в базу
                        offlineDataBase.addCityIntoDataBase(jsonGoogle);

                        parsingAndProcessingData(directGeoCoding, jsonGoogle);

                    } else {
                        DevLog.print("Геокодирование  : (X) ошибка получения данных");
                        citySearchMethods.lockToolbarButtons(false);
                    }

                });
            }).start();

        }

        JSONObject openWeatherMapJsonDataIntoGoogleFormat(String line, boolean directGeoCoding, String searchText) {

            try {
                JSONObject jsonOpenWeather = new JSONArray(line).getJSONObject(0);

                String city;

                // Поиск в есть ли совпадение с текущим языком
                if (jsonOpenWeather.getJSONObject("local_names").has(locale.toString()))
                    city = jsonOpenWeather.getJSONObject("local_names").getString(locale.toString());
                else if (jsonOpenWeather.getJSONObject("local_names").has("en"))
                    city = jsonOpenWeather.getJSONObject("local_names").getString("en");
                else city = jsonOpenWeather.getString("name");

                String country;

                if (jsonOpenWeather.has("country")) {
                    String countryCode = jsonOpenWeather.getString("country");
                    country = new Locale("", countryCode).getDisplayCountry(locale);
                }  else country = "";


                String[] getText;
                if (directGeoCoding)
                    getText = new String[]{jsonOpenWeather.getString("lat"), jsonOpenWeather.getString("lon")};
                else
                    getText = searchText.split(",");

                double kilometer = 111.111000000000;
                double km = Math.cos(Math.toRadians(latLon[0])) * kilometer;
                double m = 1.0 / km;

                double mainRadius = 1.0;

                double northEast0 = converter.stringToDouble(getText[0]) + mainRadius * 0.009000009000009;
                double southWest0 = converter.stringToDouble(getText[0]) - mainRadius * 0.009000009000009;
                double northEast1 = converter.stringToDouble(getText[1]) + mainRadius * m;
                double southWest1 = converter.stringToDouble(getText[1]) - mainRadius * m;

                double[] bound = new double[4];
                bound[0] = northEast0;
                bound[1] = southWest0;
                bound[2] = northEast1;
                bound[3] = southWest1;

                DevLog.print("Геокодирование  : данные OpenWeatherMap переведены в формат Google");

                // перевод в формат google
                OfflineDataBase offlineDataBase = new OfflineDataBase();

                return offlineDataBase.generateGeoData(
                        city,
                        country,
                        String.valueOf(bound[0]),
                        String.valueOf(bound[2]),
                        String.valueOf(bound[1]),
                        String.valueOf(bound[3])
                );

            } catch (Exception ex) {

                boolean emptyList = false;
                try {
                    emptyList = line.trim().equals("[]");
                } catch (Exception ignored) {
                }

                if (emptyList)
                    DevLog.print("Геокодирование  : местоположение не найдено");
                else
                    DevLog.print(ex, "Геокодирование  : ошибка перевода данных OpenWeatherMap в формат Google");

                return null;
            }
        }

        void parsingAndProcessingData(boolean fromSearch, JSONObject jsonObject){
            String name;
            String region;

            try {
                JSONObject adress = jsonObject.getJSONArray("results").getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("viewport");
                String lat1 = adress.getJSONObject("northeast").getString("lat");
                String lat2 = adress.getJSONObject("southwest").getString("lat");
                String lng1 = adress.getJSONObject("northeast").getString("lng");
                String lng2 = adress.getJSONObject("southwest").getString("lng");

                lat = String.valueOf((converter.stringToDouble(lat1) + converter.stringToDouble(lat2))/2);
                lng = String.valueOf((converter.stringToDouble(lng1) + converter.stringToDouble(lng2))/2);

                String[] cityCountry = getPlaceNameFromGoogleData(jsonObject);
                name = cityCountry[0];
                region = cityCountry[1];

                solveMoonData();

                // Отправка данных в Appmetrica

                if (!cityInOfflineDataBase){
                    try{
                        if (fromSearch){
                            AppMetrica.reportEvent("addLocation", "{" +
                                    "\"nameEntered\":" + "\"" + cityName + "\", " +
                                    "\"nameGet\":" + "\"" + name + "," + region + "\"}");
                        }else {
                            String[] coord = gpsCoordinates.split(",");

                            String fc = converter.stringDecimalPlaces(coord[0], 1)
                                    + "," + converter.stringDecimalPlaces(coord[1], 1);

                            String sc = converter.stringDecimalPlaces(coord[0], 2)
                                    + "," + converter.stringDecimalPlaces(coord[1], 2);

                            AppMetrica.reportEvent("addLocation", "{" +
                                    "\"coordCoarse1\":" + "\"" + fc + "\", " +
                                    "\"coordCoarse2\":" + "\"" + sc + "\", " +
                                    "\"coordCity\":" + "\"" + name + "," + region + "\"}");
                        }
                    }catch (Exception ignored){}
                }

                switch (weatherInformer){
                    case 0:
                    case 2:
                        coordinates = "lat=" + lat + "&lon=" + lng;
                        break;

                    case 1:
                        coordinates = lat + "," + lng;
                        break;
                }

                textViewCity.setText(name.trim());
                textViewRegion.setText(region.trim());
                storageManager.save(cityData[cityNumber], name);
                storageManager.save(geoData[cityNumber], jsonObject.toString());

                if (isWeatherNeedUpdate){
                    isWeatherNeedUpdate = false;

                    geomagnetic.updateData();
                    switch (weatherInformer){
                        case 0:
                            weatherService1.updateCurrentWeather(coordinates);
                            weatherService1.updateForecastWeather(coordinates);
                            break;

                        case 1:
                            weatherService2.updateWeather(coordinates);
                            break;

                        case 2:
                            weatherService3.updateWeather(coordinates);
                            break;
                    }
                }

                DevLog.print("Геокодирование  : (✓) данные обработаны");
                return;

            } catch (Exception e) {
                boolean overQueryLimit = false;
                try {
                    overQueryLimit = "OVER_QUERY_LIMIT".equals(jsonObject.optString("status"));
                } catch (Exception ignored) {}
                if (overQueryLimit)
                    DevLog.print("Геокодирование  : (X) превышен лимит запросов");
                else DevLog.print(e, "Геокодирование  : (X) ошибка обработки данных");
            }

            // Обработка не удалась: повторный запрос через другой геокодер
            if (serviceUse == GOOGLE){
                isWeatherNeedUpdate = true;
                if (fromSearch){
                    loadUpdateWeather.startUpdateAnimation();
                    // The entered text, when present, is read again and stripped of everything
                    // except letters, digits, spaces, dots, commas and hyphens before being sent
                    // to the second geocoder; otherwise the current city name is used.
                    String enteredName = editTextCity.getText().toString().replaceAll("[^\\p{L}\\p{N} .,-]", "").trim();
                    if (!enteredName.isEmpty()) cityName = enteredName;

                    openWeatherMapGeoCoding(true, cityName);

                }else openWeatherMapGeoCoding(false, gpsCoordinates);

            } else {
                citySearchMethods.lockToolbarButtons(false);
                customToast.toast(getString(R.string.mainNoPlace));
            }

        }

        public String[] getPlaceNameFromGoogleData(JSONObject geocodeResponse) {
            String formattedAddress;
            try {
                String[] array = {"", ""};
                JSONArray addressComponents = geocodeResponse.getJSONArray("results")
                        .getJSONObject(0).getJSONArray("address_components");
                for (int i = 0; i < addressComponents.length(); i++) {
                    JSONArray addressInfo = addressComponents.getJSONObject(i).getJSONArray("types");
                    boolean isLocality = addressInfo.getString(0).equals("locality");
                    boolean isPlace = addressInfo.getString(0).equals("establishment")
                            || addressInfo.getString(0).equals("natural_feature");
                    if (isLocality || isPlace) {
                        array[0] = addressComponents.getJSONObject(i).getString("long_name");
                        break;
                    }
                }

                for (int i = 0; i < addressComponents.length(); i++) {
                    JSONArray addressInfo = addressComponents.getJSONObject(i).getJSONArray("types");
                    boolean isArea = addressInfo.getString(0).equals("administrative_area_level_1")
                            && !addressComponents.getJSONObject(i).getString("long_name").equals(array[0]);
                    boolean isCountry = addressInfo.getString(0).equals("country");
                    if (isArea || isCountry) {
                        array[1] = addressComponents.getJSONObject(i).getString("long_name");
                        break;
                    }
                }

                if (array[0].isEmpty()) {
                    formattedAddress = geocodeResponse.getJSONArray("results").getJSONObject(0)
                            .getString("formatted_address");
                    String[] split = formattedAddress.split(",");

                    if (split.length > 0)
                        array[0] = split[0].trim();
                }

                if (array[1].isEmpty()) {
                    formattedAddress = geocodeResponse.getJSONArray("results").getJSONObject(0)
                            .getString("formatted_address");
                    String[] split = formattedAddress.split(",");

                    // Пропуск коротких частей адреса с цифрами (индексы и т.п.)
                    if (split.length > 1) {
                        array[1] = split[1].trim();

                        if (array[1].matches(".*\\d.*") && array[1].length() < 5 && split.length > 2) {
                            array[1] = split[2].trim();

                            if (array[1].matches(".*\\d.*") && array[1].length() < 5 && split.length > 3) {
                                array[1] = split[3].trim();
                            }
                        }
                    }

                    if (array[1].equals(array[0].trim()))
                        array[1] = "";
                }
                return array;

            } catch (Exception e) {
                boolean overQueryLimit = false;
                try {
                    overQueryLimit = "OVER_QUERY_LIMIT".equals(geocodeResponse.
                            optString("status"));
                }catch (Exception ignored){}

                if (!overQueryLimit)
                    DevLog.print(e, "Ошибка извлечения названия и региона");

                return new String[]{"", ""};
            }

        }
    }

    private class FishMethods {

        void saveFish() {
            if (!errorsOnForecast[0].equals("0") && !errorsOnCurrent.equals("0")) {
                storageManager.save(StorageManager.Keys.fish_numeric, String.valueOf(fishNumber));
                if (!storageManager.load(StorageManager.Keys.city).isEmpty()) {
                    fishNibbleForecastCurrent();
                    fishNibbleForecast();
                    // The archive is recalculated only when archive mode is selected and at
                    // least one archived day is loaded.
                    if (pagerMode == 1 && archiveDaysNumber > 0) {
                        fishNibbleForecastForArchive();
                    }
                    if (mViewPager.getAdapter() == null) {
                        mViewPager.setAdapter(pagerTabStripAdapter);
                    } else {
                        pagerTabStripAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        void fishNibbleForecastCurrent() {
            final String[][] result = fishForecast.calculate(fishNumber, sunRiseMinutes, sunSetMinutes,
                    timeHelper.getHour() * 60 + timeHelper.getMinute(), timeHelper.getMonth(),
                    converter.stringToDouble(weatherData[0][3]),
                    converter.stringToDouble(weatherData[1][3]),
                    weatherData[0][2],
                    converter.stringToDouble(weatherData[0][4]),
                    weatherData[0][5], moonDays[0],
                    geomagneticStorm[0],
                    converter.stringToDouble(weatherData[0][1]));
            imageViewFishNibble.setImageResource(fishBittingIndicator[converter.stringToInteger(result[0][0])]);

            boolean isListedFish = false;
            for (int i = 0; i < fishParameters.length(); i++) {
                newPosition = converter.stringToInteger(sortingFish[i][1]);
                if (fishParameters.getFishNumber(newPosition) == fishNumber) {
                    textViewCurrentWeather[8].setText(textRemake.sizeColorMainMenuOneLine(getString(R.string.nibble)));
                    textViewCurrentWeather[9].setText(textRemake.sizeColorMainMenu(getString(R.string.fishType),
                            fishParameters.name(newPosition)));
                    isListedFish = true;
                    break;
                }
            }
            if (!isListedFish) {
                // own forecasts are selected by negative fish numbers
                final String[] ownForecast = storageManager.load(StorageManager.Keys.ownFishForecast)
                        .split("%%%")[-fishNumber - 1].split(":%:");
                textViewCurrentWeather[8].setText(textRemake.sizeColorMainMenuOneLine(getString(R.string.nibble)));
                textViewCurrentWeather[9].setText(textRemake.sizeColorMainMenu(getString(R.string.fishType),
                        ownForecast[0]));
            }
            DevLog.print("\u0410\u043a\u0442\u0438\u0432\u043d\u043e\u0441\u0442\u044c \u0440\u044b\u0431\u044b : (\u2713) \u0442\u0435\u043a\u0443\u0449\u0438\u0439 \u043a\u043b\u0435\u0432 \u0440\u0430\u0441\u0441\u0447\u0438\u0442\u0430\u043d");
        }

        void fishNibbleForecast() {
            boolean isNextDay = false;
            for (int i = 1; i < 41; i++) {
                // within the first day an earlier time than the previous one means the next day,
                // for that slot and the later ones of the first day
                isNextDay |= i < 9
                        && converter.stringToInteger(weatherData[i][0]) < converter.stringToInteger(weatherData[i - 1][0]);
                final double valueNow;
                final double valueNext;
                if (i == 8) {
                    final int nextIndex = timeHelper.minutesOfDayToHour24(weatherData[i][0]) / 3 + 10;
                    valueNow = converter.stringToDouble(weatherData[i][3]);
                    valueNext = converter.stringToDouble(weatherData[nextIndex][3]);
                } else if (i == 40) {
                    valueNow = converter.stringToDouble(weatherData[i - 1][3]);
                    valueNext = converter.stringToDouble(weatherData[i][3]);
                } else {
                    valueNow = converter.stringToDouble(weatherData[i][3]);
                    valueNext = converter.stringToDouble(weatherData[i + 1][3]);
                }
                final String[][] result = fishForecast.calculate(fishNumber,
                        sunRiseMinutes, sunSetMinutes,
                        converter.stringToInteger(weatherData[i][0]),
                        timeHelper.getMonth(), valueNow, valueNext,
                        weatherData[i][2],
                        converter.stringToDouble(weatherData[i][4]),
                        weatherData[i][5],
                        isNextDay && i < 9 ? moonDays[1] : moonDays[(i - 1) / 8],
                        geomagneticStorm[i],
                        converter.stringToDouble(weatherData[i][1]));
                bite[i] = converter.stringToInteger(result[0][0]);
                for (int j = 0; j < 8; j++) {
                    klevDescriptionAll[j][i - 1] = result[j][1];
                }
            }
            DevLog.print("\u0410\u043a\u0442\u0438\u0432\u043d\u043e\u0441\u0442\u044c \u0440\u044b\u0431\u044b : (\u2713) \u043f\u0440\u043e\u0433\u043d\u043e\u0437 \u043a\u043b\u0435\u0432\u0430 \u0440\u0430\u0441\u0441\u0447\u0438\u0442\u0430\u043d");
        }

        void fishNibbleForecastForArchive() {
            for (int day = 0; day < archiveDaysNumber; day++) {
                final String[] date = archiveLoadArray[day][0][0].split("\\.");
                for (int slot = 0; slot < 8; slot++) {
                    final String[] record = archiveLoadArray[day][slot];
                    final String[][] result = fishForecast.calculate(fishNumber,
                            converter.stringToInteger(record[2]),
                            converter.stringToInteger(record[3]),
                            converter.stringToInteger(record[1]),
                            converter.stringToInteger(date[1]) - 1,
                            converter.stringToDouble(record[7]),
                            converter.stringToDouble(record[8]),
                            record[5],
                            converter.stringToDouble(record[9]),
                            record[10],
                            converter.stringToInteger(record[11]),
                            converter.stringToInteger(record[12]),
                            converter.stringToDouble(record[4]));
                    archiveBite[day][slot] = converter.stringToInteger(result[0][0]);
                    for (int j = 0; j < 8; j++) {
                        archiveDescription[day][slot][j] = result[j][1];
                    }
                }
            }
        }

        void checkFishVisible() {
            if (!storageManager.load(StorageManager.Keys.ownFishForecast).isEmpty()) {
                ownFishingForecastSplit = storageManager.load(StorageManager.Keys.ownFishForecast).split("%%%");
            } else {
                ownFishingForecastSplit = new String[0];
            }
            fishArrayWithCustom = new String[fishParameters.length() + ownFishingForecastSplit.length + 1];
            listSlidingMenuRight.clear();
            listSlidingMenuRight.add(new ItemSlideMenu1(R.drawable.ic_plus_gray,
                    getString(R.string.mainAddOwnForecastDialog)));
            ownFishForecastStoredPrevious = storageManager.load(StorageManager.Keys.ownFishForecast);
            if (!ownFishForecastStoredPrevious.isEmpty()) {
                for (String ownForecast : ownFishingForecastSplit) {
                    final String[] parts = ownForecast.split(":%:");
                    final String[][] fishNames = fishParameters.fishName();
                    int icon = R.drawable.fish_random;
                    for (int i = 0; i < fishParameters.length(); i++) {
                        // the stored fish is matched by number or by name
                        if (parts[1].equals(fishNames[i][TextUtils.isDigitsOnly(parts[1]) ? 1 : 0])) {
                            icon = fishParameters.drawMini(i);
                            break;
                        }
                    }
                    listSlidingMenuRight.add(new ItemSlideMenu1(icon, parts[0]));
                }
            }
            for (int i = 0; i < fishParameters.length(); i++) {
                if (enabledFish[i] == 1) {
                    newPosition = converter.stringToInteger(sortingFish[i][1]);
                    listSlidingMenuRight.add(new ItemSlideMenu1(fishParameters.drawMini(newPosition),
                            fishParameters.name(newPosition)));
                }
            }
            if (listViewSlidingMenuRight.getAdapter() == null) {
                listViewSlidingMenuRight.setAdapter(adapterSlidingMenuRight);
            } else {
                adapterSlidingMenuRight.notifyDataSetChanged();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private class CitySearchMethods {

        PopupWindow popupWindowCitySearch;

        void openSearchViews(boolean active, int duration){
            if (!isNewWindowOpenActive){

                toolbar.findViewById(R.id.actionbar_refresh).setVisibility(active ? View.INVISIBLE : View.VISIBLE);
                toolbar.findViewById(R.id.actionbar_search_city).setVisibility(active ? View.INVISIBLE : View.VISIBLE);

                ((ImageView) toolbar.findViewById(R.id.actionbar_menu)).setImageResource(active ? R.drawable.ic_back : R.drawable.ic_super_menu);
                ((ImageView) toolbar.findViewById(R.id.actionbar_choose_fish)).setImageResource(active ? R.drawable.ic_clear_text : R.drawable.ic_choose_fish);

                drawerLayout.setDrawerLockMode(active ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
                drawerLayout.setDrawerLockMode(active ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);

                isSearchViewsActive = active;
                editTextCity.setEnabled(active);
                editTextCity.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
                if(active){ editTextCity.setText("");
                    editTextCity.requestFocus();
                }

                textViewCity.setEnabled(!active);
                textViewRegion.setEnabled(!active);
                textViewCity.setVisibility(active ? View.INVISIBLE : View.VISIBLE);
                textViewRegion.setVisibility(active ? View.INVISIBLE : View.VISIBLE);

                (findViewById(R.id.viewBlackout)).setVisibility(active ? View.VISIBLE : View.INVISIBLE);

                if(active){
                    loadUpdateWeather.expressStopAnimation();
                    if(mBannerAdView != null) mBannerAdView.setVisibility(View.GONE);

                    handler.postDelayed(() -> {
                        utils.showKeyboard();
                        try {
                            citySearchMethods.popupSearchWindow();
                            cityList.DropDownCityList(editTextCity, lat, lng);
                        } catch (Exception ignored) { }
                    }, duration);
                } else {
                    handler.postDelayed(() -> { if(mBannerAdView != null) mBannerAdView.setVisibility(View.VISIBLE); }, duration);
                    try {
                        popupWindowCitySearch.dismiss();
                    } catch (Exception ignored) { }
                }
            }
        }

        void lockToolbarButtons(boolean locked) {
            if(!locked){
                animationRepeat = false;
            }
            toolbar.findViewById(R.id.actionbar_refresh).setClickable(!locked);
            toolbar.findViewById(R.id.actionbar_search_city).setClickable(!locked);
            toolbar.findViewById(R.id.actionbar_choose_fish).setClickable(!locked);
        }

        void setWhiteCircleIndicators() {
            final ImageView[] circles = {
                    toolbar.findViewById(R.id.actionbar_circle1),
                    toolbar.findViewById(R.id.actionbar_circle2),
                    toolbar.findViewById(R.id.actionbar_circle3),
                    toolbar.findViewById(R.id.actionbar_circle4),
                    toolbar.findViewById(R.id.actionbar_circle5)
            };
            for (int i = 1; i < cityData.length; i++){
                final boolean t = storageManager.load(cityData[i]).isEmpty();
                circles[i - 1].setVisibility(t ? View.INVISIBLE : View.VISIBLE);
                final boolean g = cityNumber == i;
                circles[i - 1].setImageResource(g ? R.drawable.ic_white_circle_yes : R.drawable.ic_white_circle_no);
            }
        }

        @SuppressLint("InflateParams")
        void popupMenuFavorites(Context context){

            if (!popupOpen){
                utils.vibrate();
                PopupMenu popupMenu = new PopupMenu(context, textViewRegion);
                popupMenu.inflate(R.menu.popup_menu_city);

                popupMenu.setOnMenuItemClickListener(item -> {
                    utils.vibrate();

                    int i = item.getItemId();
                    if(i == R.id.i0){
                        if (cityNumber == 0){
                            int place;
                            for(place = 1; place < cityData.length; place++){
                                if (storageManager.load(cityData[place]).isEmpty()){
                                    cityNumber = place;
                                    break;
                                }
                            }
                            if (place == cityData.length){
                                customToast.toast(getString(R.string.mainFavoriteLimitWarning));
                            }
                            // cityNumber stays 0 when the list is full, so nothing is copied.
                            // Otherwise all six kinds of data are copied from slot 0 into the new
                            // slot, which then becomes the active city.
                            if (cityNumber != 0){
                                storageManager.save(cityData[cityNumber], storageManager.load(cityData[0]));
                                storageManager.save(currentWeatherData[cityNumber], storageManager.load(currentWeatherData[0]));
                                storageManager.save(forecastWeatherData[cityNumber], storageManager.load(forecastWeatherData[0]));
                                storageManager.save(geoData[cityNumber], storageManager.load(geoData[0]));
                                storageManager.save(lastOpenData[cityNumber], storageManager.load(lastOpenData[0]));
                                storageManager.save(previousCityData[cityNumber], storageManager.loadb8BeforeInt(previousCityData[0]));
                            }
                        }else{
                            customToast.toast(getString(R.string.mainFavoritePlaceWarning));
                        }
                    }else if (i == R.id.i1){
                        if(storageManager.load(StorageManager.Keys.city1).isEmpty()){
                            customToast.toast(getString(R.string.mainFavoriteListEmpty));
                        }else{
                            utils.vibrate();

                            Dialog dialog = new Dialog(context);

                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(true);
                            dialog.setContentView(R.layout.main_dialog_edit_favorite_cities);
                            if (dialog.getWindow() != null){
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            }

                            TextView textViewTitle = dialog.findViewById(R.id.tV);
                            TextView textViewOK = dialog.findViewById(R.id.textViewOK);

                            TextView textView1 = dialog.findViewById(R.id.tv1);
                            TextView textView2 = dialog.findViewById(R.id.tv2);
                            TextView textView3 = dialog.findViewById(R.id.tv3);
                            TextView textView4 = dialog.findViewById(R.id.tv4);
                            TextView textView5 = dialog.findViewById(R.id.tv5);
                            final TextView[] textViews = {textView1, textView2, textView3, textView4, textView5};

                            ImageView buttonUpPosition1 = dialog.findViewById(R.id.buttonUpPosition1);
                            ImageView buttonUpPosition2 = dialog.findViewById(R.id.buttonUpPosition2);
                            ImageView buttonUpPosition3 = dialog.findViewById(R.id.buttonUpPosition3);
                            ImageView buttonUpPosition4 = dialog.findViewById(R.id.buttonUpPosition4);
                            ImageView buttonUpPosition5 = dialog.findViewById(R.id.buttonUpPosition5);
                            final ImageView[] buttonsUpPosition = {buttonUpPosition1, buttonUpPosition2, buttonUpPosition3, buttonUpPosition4, buttonUpPosition5};

                            ImageView buttonDelete1 = dialog.findViewById(R.id.buttonDelete1);
                            ImageView buttonDelete2 = dialog.findViewById(R.id.buttonDelete2);
                            ImageView buttonDelete3 = dialog.findViewById(R.id.buttonDelete3);
                            ImageView buttonDelete4 = dialog.findViewById(R.id.buttonDelete4);
                            ImageView buttonDelete5 = dialog.findViewById(R.id.buttonDelete5);
                            final ImageView[] buttonsDelete = {buttonDelete1, buttonDelete2, buttonDelete3, buttonDelete4, buttonDelete5};


                            size.setWidth(dialog.findViewById(R.id.linearLayout), 280);
                            size.setHeightAndTextSize(textViewTitle, 35, 16);
                            size.setSizeAndTextSize(textViewOK, 25, 120, 14);
                            for(int pL = 0; pL < 5; pL++){
                                size.setWidthAndTextSize(textViews[pL], 170, 14);

                                size.setSize(buttonsUpPosition[pL], 34, 34);
                                size.setPaddingSymmetric(buttonsUpPosition[pL], 2);

                                size.setSize(buttonsDelete[pL], 34, 34);
                                size.setPaddingSymmetric(buttonsDelete[pL], 7);
                            }

                            int city1 = 0;
                            for(int pL = 1; pL < cityData.length; pL++){
                                String data = storageManager.load(cityData[pL]);
                                if (!data.isEmpty()){
                                    city1++;
                                }
                            }
                            //hide not filled
                            for(int pL = city1; pL < cityData.length - 1; pL++){
                                textViews[pL].getLayoutParams().height = 0;
                                buttonsUpPosition[pL].getLayoutParams().height = 0;
                                buttonsDelete[pL].getLayoutParams().height = 0;

                                size.setMarginSymmetric(textViews[pL], 0);
                                size.setMarginSymmetric(buttonsUpPosition[pL], 0);
                                size.setMarginSymmetric(buttonsDelete[pL], 0);
                            }

                            for(int pL = 0; pL < city1; pL++){
                                textViews[pL].setText((pL + 1) + ". " + storageManager.load(cityData[pL + 1]));
                            }

                            // Rows follow the order cityData, current, forecast, geo, lastOpen,
                            // service; data[k][slot] walks every field of one city.
                            final StorageManager.Item[][] data = {cityData, currentWeatherData, forecastWeatherData, geoData, lastOpenData, previousCityData};

                            View.OnClickListener cl = v -> {
                                utils.vibrate();

                                if(v.getId() == R.id.textViewOK){
                                    dialog.dismiss();
                                    return;
                                }else if(v.getId() == R.id.buttonUpPosition1 || v.getId() == R.id.tv1){
                                    return;
                                }
                                int move0;
                                if(v.getId() == R.id.buttonUpPosition2 || v.getId() == R.id.tv2){
                                    move0 = 2;
                                }else if(v.getId() == R.id.buttonUpPosition3 || v.getId() == R.id.tv3){
                                    move0 = 3;
                                }else if(v.getId() == R.id.buttonUpPosition4 || v.getId() == R.id.tv4){
                                    move0 = 4;
                                }else if(v.getId() == R.id.buttonUpPosition5 || v.getId() == R.id.tv5){
                                    move0 = 5;
                                }else if(v.getId() == R.id.buttonDelete1 || v.getId() == R.id.buttonDelete2 || v.getId() == R.id.buttonDelete3 || v.getId() == R.id.buttonDelete4 || v.getId() == R.id.buttonDelete5){
                                    int delete;
                                    if(v.getId() == R.id.buttonDelete2){
                                        delete = 2;
                                    }else if(v.getId() == R.id.buttonDelete3){
                                        delete = 3;
                                    }else if(v.getId() == R.id.buttonDelete4){
                                        delete = 4;
                                    }else if(v.getId() == R.id.buttonDelete5){
                                        delete = 5;
                                    }else{
                                        delete = 1;
                                    }

                                    int city2 = 0;
                                    for(int i1 = 1; i1 < cityData.length; i1++){
                                        String cityName = storageManager.load(cityData[i1]);
                                        if (!cityName.isEmpty()){
                                            city2++;
                                        }
                                    }

                                    if (city2 == 1){
                                        for(int i1 = 0; i1 < data.length; i1++){
                                            storageManager.save(data[i1][1], "");
                                        }
                                        cityNumber = 0;
                                        loadUpdateWeather.loadWeatherAndGeoData(context);
                                        loadUpdateWeather.refreshWeather();
                                        customToast.toast(getString(R.string.mainFavoriteListEmpty));
                                        dialog.dismiss();
                                        return;
                                    }

                                    for(int i1 = 0; i1 < data.length; i1++){
                                        storageManager.save(data[i1][delete], "");
                                    }
                                    for(int i1 = delete; i1 < cityData.length - 1; i1++){
                                        for(int i2 = 0; i2 < data.length; i2++){
                                            storageManager.save(data[i2][i1], storageManager.load(data[i2][i1 + 1]));
                                        }
                                    }

                                    for(int i1 = city2; i1 < cityData.length; i1++){
                                        for(int i2 = 0; i2 < data.length; i2++){
                                            storageManager.save(data[i2][i1], "");
                                        }
                                    }

                                    if (cityNumber > delete || (cityNumber == delete && cityNumber == city2)){
                                        cityNumber--;
                                    }
                                    loadUpdateWeather.loadWeatherAndGeoData(context);
                                    loadUpdateWeather.autoUpdate();

                                    for(int i1 = 0; i1 < cityData.length - 1; i1++){
                                        textViews[i1].setText((i1 + 1) + ". " + storageManager.load(cityData[i1 + 1]));
                                    }
                                    for(int i1 = city2 - 1; i1 < cityData.length - 1; i1++){
                                        textViews[i1].getLayoutParams().height = 0;
                                        buttonsUpPosition[i1].getLayoutParams().height = 0;
                                        buttonsDelete[i1].getLayoutParams().height = 0;

                                        size.setMarginSymmetric(textViews[i1], 0);
                                        size.setMarginSymmetric(buttonsUpPosition[i1], 0);
                                        size.setMarginSymmetric(buttonsDelete[i1], 0);
                                    }
                                    textViews[0].setBackgroundResource(R.drawable.a_grey_stroke);
                                    textViews[0].setBackgroundResource(0);
                                    return;
                                }else{
                                    return;
                                }

                                String textHelp[] = new String[data.length];
                                for(int i1 = 0; i1 < data.length; i1++){
                                    textHelp[i1] = storageManager.load(data[i1][move0 - 1]);
                                }

                                for(int i1 = 0; i1 < data.length; i1++){
                                    storageManager.save(data[i1][move0 - 1], storageManager.load(data[i1][move0]));
                                }
                                for(int i1 = 0; i1 < data.length; i1++){
                                    storageManager.save(data[i1][move0], textHelp[i1]);
                                }

                                if (cityNumber == move0 - 1){
                                    cityNumber = move0;
                                }else if (cityNumber == move0){
                                    cityNumber = move0 - 1;
                                }

                                textViews[move0 - 2].setText((move0 - 1) + ". " + storageManager.load(cityData[move0 - 1]));
                                textViews[move0 - 1].setText(move0 + ". " + storageManager.load(cityData[move0]));

                                loadUpdateWeather.loadWeatherAndGeoData(context);
                                loadUpdateWeather.autoUpdate();
                            };
                            textViewOK.setOnClickListener(cl);

                            for(int cL = 0; cL < 5; cL++){
                                textViews[cL].setOnClickListener(cl);
                                buttonsUpPosition[cL].setOnClickListener(cl);
                                buttonsDelete[cL].setOnClickListener(cl);
                            }
                            dialog.show();
                        }
                    }else if(i == R.id.i2){
                        if(storageManager.load(StorageManager.Keys.city1).isEmpty()){
                            customToast.toast(getString(R.string.mainFavoriteListEmpty));
                        }else{
                            for(int pL = 1; pL < cityData.length; pL++){
                                storageManager.save(cityData[pL], "");
                                storageManager.save(currentWeatherData[pL], "");
                                storageManager.save(forecastWeatherData[pL], "");
                                storageManager.save(geoData[pL], "");
                                storageManager.save(lastOpenData[pL], "");
                                storageManager.save(previousCityData[pL], "");
                            }
                            cityNumber = 0;
                            loadUpdateWeather.loadWeatherAndGeoData(context);
                            loadUpdateWeather.refreshWeather();
                        }
                    }

                    setWhiteCircleIndicators();

                    return true;
                });

                popupMenu.setOnDismissListener(menu -> popupOpen = false);
                popupOpen = true;
                popupMenu.show();
            }
        }

        @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
        private void popupSearchWindow(){
            View customPopupView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_dialog_search_city, null);

            //GPS
            ImageView gpsIcon = customPopupView.findViewById(R.id.gps_icon);
            size.setSize(gpsIcon, 50, 45);
            size.setPadding(gpsIcon, 9, 13, 11, 12);

            //Map
            ImageView mapIcon = customPopupView.findViewById(R.id.map_icon);
            size.setSize(mapIcon, 50, 50);
            size.setPadding(mapIcon, 14, 13, 11, 12);

            TextView textViewGps = customPopupView.findViewById(R.id.textView_gps);
            size.setPaddingRight(textViewGps, 5);
            size.setTextSize(textViewGps, 15);

            TextView textViewMap = customPopupView.findViewById(R.id.textView_map);
            size.setPaddingRight(textViewMap, 5);
            size.setTextSize(textViewMap, 15);

            View viewTop = customPopupView.findViewById(R.id.viewTop);
            size.setHeight(viewTop, 1);

            View viewVertical = customPopupView.findViewById(R.id.viewVertical);
            size.setSize(viewVertical, 48, 1);
            size.setMargin(viewVertical, 0, 1, 0, 1);

            popupWindowCitySearch = new PopupWindow(customPopupView,
                    ActionBar.LayoutParams.MATCH_PARENT,
                    size.scale(50),
                    false
            );

            popupWindowCitySearch.showAsDropDown(toolbar, 0, 0);

            // GPS, MAP
            View.OnClickListener onClickListener;
            onClickListener = v -> {
                utils.vibrate();
                isUseAnotherSearchMethod = true;
                utils.hideKeyboard(editTextCity);
                try {
                    popupWindowCitySearch.dismiss();
                } catch (Exception e){
                }
                if (v.getId() == R.id.gps_icon || v.getId() == R.id.textView_gps){
                    if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                    }else{
                        latLon = new double[]{0,0};

                        loadUpdateWeather.startUpdateAnimation();

                        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if(gps_enabled){
                            startGpsRequest();
                        }else{
                            enadbleGpsResumeParameter = 1;
                            showGPSDisabledAlertToUser();
                        }
                    }
                }else if (v.getId() == R.id.map_icon || v.getId() == R.id.textView_map){
                    if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS){
                        Intent intent = new Intent(MainActivity.this, ChoosePlaceActivity.class);
                        intent.putExtra("par", "0");
                        startActivityForResult(intent, 101);
                        overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    }else{
                        customToast.toast(getString(R.string.gmsForMapNotFound));
                    }
                }
            };
            gpsIcon.setOnClickListener(onClickListener);
            mapIcon.setOnClickListener(onClickListener);
            textViewGps.setOnClickListener(onClickListener);
            textViewMap.setOnClickListener(onClickListener);
        }

        private boolean checkWrongWords(String cityName) {
            String lowerCaseCityName = cityName.toLowerCase();

            String[] wrongWords = new String[]{"река", "залив", "море", "прогноз", "погод", "рiчка"};
            for (String wrongWord : wrongWords) {
                if (lowerCaseCityName.contains(wrongWord)) return true;

            }

            for (int i = 0; i < fishParameters.length(); i++) {
                if (cityName.toLowerCase().equals(fishParameters.fishName()[i][0].toLowerCase().replaceAll("\\s", "").trim())) {
                    return true;
                }
            }

            return false;
        }
    }

    private class ADS {
        private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

        private void startAdvertising(Activity activity) {

            MobileAds.initialize(activity, () -> {
            });
            // Lets the banner be reloaded once the delay after the previous banner has passed
            yadsPause = false;
            // Lets a reload be scheduled after each loaded banner
            yadsClose = false;
            /*
              Indicates that the time allotted for the current banner has come to an end
             */
            yadsTimesOver = false;

            consentGDPRcheck(activity);

        }

        private void consentGDPRcheck(Activity activity) {
            // Set tag for under age of consent. Here false means users are not under age
            // of consent.
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    () -> {
                        // The consent information state was updated; show the form if required.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                loadAndShowError -> {
                                    if (loadAndShowError != null) {
                                        // Consent gathering failed.
                                        DevLog.print(loadAndShowError.getErrorCode() + ": " + loadAndShowError.getMessage());
                                    }

                                    if (consentInformation.canRequestAds()) {
                                        advertisingYandex(activity, R.string.yandexSimpleBannerId);
                                    }
                                }
                        );
                    },
                    requestConsentError -> {
                        // Consent information update failed.
                        DevLog.print(requestConsentError.getErrorCode() + ": " + requestConsentError.getMessage());
                    }
            );

            // Consent obtained in the previous session can be used to request ads
            // while the consent information is being updated.
            if (consentInformation.canRequestAds()) {
                advertisingYandex(activity, R.string.yandexSimpleBannerId);
            }

        }

        private void advertisingYandex(Activity activity, int ID) {

            try {

                constraintLayout.post(() -> {
                    if (isMobileAdsInitializeCalled.getAndSet(true)) {
                        return;
                    }

                    mBannerAdView = findViewById(R.id.banner_ad_view);
                    mBannerAdView.setAdUnitId(getString(ID));

                    mBannerAdView.setAdSize(BannerAdSize.inlineSize(activity, (int)size.pxToDp(size.getScreenWidth()), (int)size.pxToDp(findViewById(R.id.banner_ad_view_back).getHeight())));

                    mBannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
                        @Override
                        public void onAdLoaded() {

                            if (!yadsClose) {
                                handlerYandex.postDelayed(
                                        () -> {

                                            if (!yadsPause)
                                                mBannerAdView.loadAd(new AdRequest.Builder().build());
                                            else yadsTimesOver = true;
                                        }, 35000);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(AdRequestError adRequestError) {

                            if (ID == R.string.yandexSimpleBannerId) {
                                // Allow the fallback banner to be set up
                                isMobileAdsInitializeCalled.set(false);
                                advertisingYandex(activity, R.string.yandexBannerId);
                            }
                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onLeftApplication() {

                        }

                        @Override
                        public void onReturnedToApplication() {

                        }

                        @Override
                        public void onImpression(ImpressionData impressionData) {

                        }
                    });

                    mBannerAdView.loadAd(new AdRequest.Builder().build());

                });

            } catch (Exception exception) {

            }
        }

    }

}

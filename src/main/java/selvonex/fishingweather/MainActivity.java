package selvonex.fishingweather;

import android.app.Dialog;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;
import com.yandex.mobile.ads.banner.BannerAdView;

import selvonex.fishingweather.customViewPager.FragmentPagerAdapter;
import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.fish.FishForecast;
import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.CityList;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.StorageManager;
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
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Main screen of the app. It wires the helper classes, the ad banner, the location listeners, the
 * city search input and the day pager. It keeps its parallel storage slot arrays and per-index
 * weather arrays aligned by index.
 */
public class MainActivity extends AppCompatActivity {

        /**
         * Feeds the custom ViewPager. The page count and the titles depend on
         * activity.wavesFragment, so this adapter must be notified after that flag changes.
         */
        public static class PagerTabStripAdapter extends FragmentPagerAdapter {
            private final MainActivity activity;

            /**
             * Keeps a reference to the owning activity, because getCount and getPageTitle read its
             * fields on every call.
             */
            private PagerTabStripAdapter(FragmentManager fm, MainActivity activityReference) {
                super(fm);
                activity = activityReference;
            }

            @Override
            public Fragment getItem(int position) {
                // A new fragment is built for every position. It learns which day to show only
                // from the "fragmetNumber" argument, so that key must match what ViewPagerFragment
                // reads.
                Fragment fragment = new ViewPagerFragment();

                Bundle data = new Bundle();
                data.putInt("fragmetNumber", position);
                fragment.setArguments(data);

                return fragment;
            }

            @Override
            public int getCount() {
                // In archive mode the page count is archiveDaysNumber. It starts at 0, which gives
                // an empty pager until the archive is loaded.
                if (activity.wavesFragment == 1) {
                    return activity.archiveDaysNumber;
                }
                // Normal mode has five pages, which matches the length of date and dateWeather.
                return 5;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // In archive mode, dataForTitle must hold at least archiveDaysNumber entries, or
                // the title lookup goes out of bounds.
                if (activity.wavesFragment == 1) {
                    return activity.dataForTitle[position];
                }
                // Here position must stay below 5, the length of date.
                return activity.date[position];
            }

            @Override
            public int getItemPosition(Object object) {
                // страницы всегда пересоздаются
                return -2;
            }
        }

    /**
     * Static, so it outlives a single activity instance and is shared by every instance. It is
     * assigned outside onCreate, before the page listener is added.
     */
    private static ViewPager mViewPager;

    /**
     * 3600000 ms is one hour, the interval for the automatic weather refresh.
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
     * Everything up to onCreate is assigned after construction, in initializeClasses or while the
     * views are being set up.
     */
    private ActionBarDrawerToggle actionBarDrawerToggle;
    //слайдер меню
    private SlidingMenuAdapter adapterSlidingMenuLeft;
    private SlidingMenuAdapter1 adapterSlidingMenuRight;
    /**
     * The archive arrays are indexed by archive day, in step with archiveDaysNumber.
     */
    private int[][] archiveBite;
    private String[][][] archiveDescription;
    private String[][][] archiveLoadArray;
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
    private int[] enabledFish;
    private String[] fishArrayWithCustom;
    //'рыба' - класс для обработки рыб
    private FishForecast fishForecast;
    //класс для обработки данных методов
    private FishMethods fishMethods;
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
    private JSONObject jsonGoogle;
    String lastDataUpDateState;
    //слайдер меню
    private List<ItemSlideMenu1> listSlidingMenuRight;
    private ListView listViewSlidingMenuLeft;
    //слайлер меню
    private ListView listViewSlidingMenuRight;

    private LocationListener listenerGPS;
    private LocationListener listenerNetwork;
    private LoadUpdateWeather loadUpdateWeather;
    private Locale locale;
    private LocationManager locationManager;
    private BannerAdView mBannerAdView;
    //отслеживание position
    private int newPosition;
    private String nibbleFactorsCheckArray_before;
    private String[] ownFishingForecastSplit;
    private String ownFishingForecastSplitPrevious;
    private PagerTabStripAdapter pagerTabStripAdapter;
    /**
     * The previous pressure values kept below allow the code to detect a changed pressure setting
     * and recompute.
     */
    private double pressureCorrectionFactor;
    private int pressureSensor;
    //вкл/выкл поиск города
    private boolean searchCoordinatesInDataBase;
    private Size size;
    //CheckBox массив и массив рыб
    private String[][] sortingFish;
    private StorageManager storageManager;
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
    private int weatherIconCurrent;
    private ImageView weatherImage;
    //надпись под иконкой погоды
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
     * Handler that drives the banner ad timing flags below.
     */
    private final Handler handlerYandex = new Handler();
    boolean yadsTimesOver = false;
    boolean yadsPause = true;
    boolean yadsClose = true;
    /**
     * 41 forecast slots. weatherIcon, arrayWindDegreesTranslate, bite and geomagneticStorm share
     * the same index.
     */
    private final String[][] weatherData = new String[41][8];
    private final int[] weatherIcon = new int[41];
    private final String[] arrayWindDegreesTranslate = new String[41];
    private final int[] bite = new int[41];
    private final int[] geomagneticStorm = new int[41];
    //количество дней в archive
    private int archiveDaysNumber = 0;
    //описание клёва
    private final String[][] klevDescriptionAll = new String[8][40];
    private final String[] dateWeather = new String[5];
    private final String[] date = new String[5];
    //для удержания информации о klev на MainActivity
    private final String[] klevInfo = {"", "", "", "", "", "", "", ""};
    //ошибки загрузки текущей погоды и прогноза
    private String errorsOnCurrent = "0";
    /**
     * One error flag per forecast source; "0" means no error.
     */
    private String[] errorsOnForecast = {"0", "0", "0"};
    private boolean listViewExpandStatusLiterature = false;
    private boolean listViewExpandStatusHelpAndContact = false;
    private boolean isKeyboardOpen = false;
    boolean isPressOkOnKeyboard = false;
    boolean isUseAnotherSearchMethod = false;
    private double pressureCorrectionFactorPrevious = 0;
    private String lat = "0";
    private String lng = "0";
    //координаты, полученные от gps
    private double[] latLon = {0d, 0d};
    private int enadbleGpsResumeParameter = 0;
    boolean gpsListenerActive = false;
    private boolean isWeatherNeedUpdate = false;
    private boolean animationRepeat = true;
    private int cityNumber = 0;
    private final int[] enabledNibbleFactors = new int[8];

    //дни луны
    private final int[] moonDays = new int[5];
    private final int[] unitsChangesBefore = {0, 0, 0, 0, 0, 0};
    public int wavesFragment = 0;

    //для отслеживания настройки давления
    private int pressureSensorPrevious = 0;
    private boolean isSearchViewsActive = false;
    private boolean isNewWindowOpenActive = false;
    private boolean popupOpen = false;

    //Переменная отслеживания проблем в интернете при запуске
    private int errorHub = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The base class must run first. Then classes are initialized before the theme and locale
        // are set, and both are set before setContentView inflates the layout.
        super.onCreate(savedInstanceState);

        DevLog.printStart("Старт приложения");

        // initializeClasses must run first, because setGlobalSettings reads storageManager.
        initializeClasses();
        // The theme and locale have to be applied before setContentView, or the inflated views
        // ignore them.
        setGlobalSettings();

        setContentView(R.layout.main_activity);

        new ADS().startAdvertising(this);
        // The views must exist before any listener below is attached to editTextCity,
        // constraintLayout or mViewPager.
        resizeAndInitializeViews();

        setSavedParameters(true);

        // The current date is set before loading, so that stored data can be compared against it.
        loadUpdateWeather.setCurrentDate();
        loadUpdateWeather.loadWeatherAndGeoData(this);

        loadUpdateWeather.autoUpdate();

        loadUpdateWeather.rateApp(this);

        checkUpdateOnSite();

        listenerGPS = new LocationListener() {
            /**
             * прием новых координат
             */
            @Override
            public void onLocationChanged(@NonNull Location location) {
                // A latitude of exactly 0 is taken as no fix. gpsListenerActive ensures only the
                // first fix that qualifies is used, even if both providers report.
                if (location.getLatitude() != 0 && gpsListenerActive) {
                    gpsListenerActive = false;
                    latLon[0] = location.getLatitude();
                    latLon[1] = location.getLongitude();
                    gpsCoordinates = latLon[0] + "," + latLon[1];
                    // Cancels the GPS wait timeout and stops both providers, so no second fix
                    // starts another geocode.
                    handlerGpsWait.removeCallbacksAndMessages(null);
                    locationManager.removeUpdates(listenerGPS);
                    locationManager.removeUpdates(listenerNetwork);
                    isWeatherNeedUpdate = true;
                    geocoding.googleGeoCoding(false, gpsCoordinates);
                    // A GPS result always goes into slot 0.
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

        listenerNetwork = new LocationListener() {
            /**
             * прием новых координат
             */
            @Override
            public void onLocationChanged(@NonNull Location location) {
                // Same as the GPS listener, but network fixes are accepted only when their
                // accuracy is under 150 meters.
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

        // Enter or DPAD center only confirms the input. The search itself starts later, in the
        // layout listener, when the keyboard closes.
        editTextCity.setOnKeyListener((view, keyCode, event) -> {
            // Обрабатываем только нажатие клавиши
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            // Если нажата клавиша "ввод" или клавиша "OK"
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // Keeps only letters, digits, space, dot, comma and hyphen, then trims. For
                // example, "  Moscow!! " becomes "Moscow".
                String cityNameTemp = editTextCity.getText().toString().replaceAll("[^\\p{L}\\p{N} .,-]", "").trim();

                // With no saved city in the first slot, a name shorter than two characters gets a
                // different prompt.
                if (storageManager.load(StorageManager.Keys.city).isEmpty() && cityNameTemp.length() < 2) {
                    customToast.toast(getString(R.string.mainEnterCityNameFirst));
                } else if (cityNameTemp.length() < 2) {
                    customToast.toast(getString(R.string.mainEnterCityName));
                } else if (citySearchMethods.checkWrongWords(cityNameTemp)) {
                    customToast.toast(getString(R.string.mainEnterCityFishOrWaterObject));
                } else {
                    // Hiding the field closes the keyboard, and the flag tells the layout listener
                    // to search.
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
            Rect r = new Rect();
            constraintLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = constraintLayout.getRootView().getHeight();
            int keyboardHeight = screenHeight - r.bottom;

            // Threshold scales with screen height: 160 per 640 units, in integer steps. For a
            // height of 1920 it is 3*160 = 480, and for 1000 it is 1*160 = 160.
            if (keyboardHeight > (size.getScreenHeight() / 640) * 160) {
                isKeyboardOpen = true;
            }

            // Runs once, on the transition from open to closed, and not on every layout pass.
            if (isKeyboardOpen && keyboardHeight <= (size.getScreenHeight() / 640) * 160) {
                isKeyboardOpen = false;

                boolean isCityFirstAdd = storageManager.load(StorageManager.Keys.city).isEmpty();
                // Searches when this is the first city or when OK was pressed, unless another
                // search method is already handling it.
                if ((isCityFirstAdd || isPressOkOnKeyboard) && !isUseAnotherSearchMethod) {
                    loadUpdateWeather.startUpdateAnimation();
                    // The first launch with too short an input falls back to
                    // cityList.errorCityAtStart.
                    if (isCityFirstAdd && editTextCity.getText().toString().length() < 2) {
                        cityName = cityList.errorCityAtStart();
                    } else {
                        cityName = editTextCity.getText().toString().replaceAll("[^\\p{L}\\p{N} .,-]", "").trim();
                    }
                    isWeatherNeedUpdate = true;
                    // The first argument is true here, for a name lookup, and false in the GPS
                    // listeners, which pass coordinates. A manual search always targets slot 0.
                    geocoding.googleGeoCoding(true, cityName);
                    cityNumber = 0;
                    citySearchMethods.setWhiteCircleIndicators();
                    citySearchMethods.lockToolbarButtons(true);
                }

                // Both flags are reset on every close of the keyboard, whether or not a search
                // ran.
                isPressOkOnKeyboard = false;
                isUseAnotherSearchMethod = false;
                citySearchMethods.openSearchViews(false, 500);
            }
        });

        // Back closes the start drawer, then the end drawer, and only finishes the activity when
        // neither is open.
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

            @Override
            public void onPageSelected(int position) {
                // The waves label is shown and clickable only on the first page.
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

    public void initializeClasses() {

        // Installed before the other helpers are constructed.
        MultiDex.install(this);

        // storageManager comes first, because setGlobalSettings and the listeners load from it.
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

        geocoding = new Geocoding(this);
        geomagnetic = new Geomagnetic();
        weatherService1 = new WeatherService1();
        weatherService2 = new WeatherService2();
        weatherService3 = new WeatherService3();
        fishMethods = new FishMethods();
        citySearchMethods = new CitySearchMethods();
        loadUpdateWeather = new LoadUpdateWeather();
    }

    private void setGlobalSettings() {
        AppMetricaConfig config =
                AppMetricaConfig.newConfigBuilder(
                        getString(R.string.yandexAppMetrica)).build();
        // Analytics are activated with the key from resources before any UI is shown.
        AppMetrica.activate(this, config);

        //скрываем клавиатуру при старте
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ChangeLocale changeLocale = new ChangeLocale(this);
        // The locale is changed before setContentView, so that strings inflate in the chosen
        // language.
        locale = changeLocale.changeLanguageAtStart(this);

        //шрифт, выбранный пользователем
        setTheme(storageManager.loadInt(StorageManager.Keys.b7) == 1 ? R.style.NormalText : R.style.ItalicText);
    }

}

package selvonex.fishingweather;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.yandex.mobile.ads.banner.BannerAdView;
import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.fish.FishForecast;
import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.CityList;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.DevLog;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Utils;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private CitySearchMethods citySearchMethods;

    private Utils utils;
    private Converter converter;
    private StorageManager storageManager;
    private TextRemake textRemake;
    private TimeHelper timeHelper;

    private Toolbar toolbar;
    private CityList cityList;

    private PagerTabStripAdapter pagerTabStripAdapter;
    private SlidingMenuAdapter1 adapterSlidingMenuRight;
    private DrawerLayout drawerLayout;
    private ListView listViewSlidingMenuRight;
    private List<ItemSlideMenu1> listSlidingMenuRight;
    private boolean isSearchViewsActive, isNewWindowOpenActive, animationRepeat = false;

    public int wavesFragment;
    private LoadUpdateWeather loadUpdateWeather;

    private final Handler handler = new Handler();

    private ImageView imageViewFishNibble;
    private FishParameters fishParameters;
    private FishForecast fishForecast;

    private int cityNumber;
    private static ViewPager mViewPager;
    private static final StorageManager.Item[] cityData = {StorageManager.Keys.city, StorageManager.Keys.city1,
            StorageManager.Keys.city2, StorageManager.Keys.city3, StorageManager.Keys.city4, StorageManager.Keys.city5};

    private TextView textViewCity, textViewRegion;
    private AutoCompleteTextView editTextCity;

    private String lat, lng;
    private String[] errorsOnForecast;

    private String[] fishArrayWithCustom;
    private int[] enabledFish;
    private String[][] sortingFish;
    private int fishNumber, newPosition;
    private BannerAdView mBannerAdView;

    private final String[][] weatherData;

    private final int[] bite; // <-активность рыбы по времени
    private final String[][] klevDescriptionAll;

    private int archiveDaysNumber;
    private int[][] archiveBite;
    private String[][][] archiveDescription,
                         archiveLoadArray;

    private final int[] geomagneticStorm; // <-геомагнитная буря
    private final int[] moonDays;

    private String[] ownFishingForecastSplit;
    private String ownFishingForecastSplitPrevious;

    private String errorsOnCurrent;

    private TextView[] textViewCurrentWeather;

    private int sunRiseMinutes, sunSetMinutes;

    private class FishMethods {

        void saveFish() {
            // Saving and recalculating only happen when neither error marker is "0". Nothing is
            // redrawn unless the main city is stored.
            if (!errorsOnForecast[0].equals("0") && !errorsOnCurrent.equals("0")) {
                storageManager.save(StorageManager.Keys.fish_numeric, String.valueOf(fishNumber));
                if (!storageManager.load(StorageManager.Keys.city).isEmpty()) {
                    fishNibbleForecastCurrent();
                    fishNibbleForecast();
                    // The archive is recalculated only when the waves fragment is selected and at
                    // least one archived day is loaded.
                    if (wavesFragment == 1 && archiveDaysNumber > 0) {
                        fishNibbleForecastForArchive();
                    }
                    // The first call attaches the adapter, and later calls only refresh it so the
                    // pager keeps its state.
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
            // result[0][0] holds the bite level as text. It must be a valid index into
            // fishBittingIndicator.
            imageViewFishNibble.setImageResource(fishBittingIndicator[converter.stringToInteger(result[0][0])]);

            boolean isListedFish = false;
            for (int i = 0; i < fishParameters.length(); i++) {
                // sortingFish maps the displayed order to an index in fishParameters. Column 1
                // holds that index as text, and newPosition keeps the last value it was given.
                newPosition = converter.stringToInteger(sortingFish[i][1]);
                if (fishParameters.getFishNumber(newPosition) == fishNumber) {
                    textViewCurrentWeather[8].setText(textRemake.sizeColorMainMenuOneLine(getString(R.string.nibble)));
                    textViewCurrentWeather[9].setText(textRemake.sizeColorMainMenu(getString(R.string.fishType),
                            fishParameters.name(newPosition)));
                    isListedFish = true;
                    break;
                }
            }
            // A fishNumber that matches no built-in fish is treated as an own forecast. -1 selects
            // the first stored entry, -2 the second, and so on. Entry part 0 is the name shown.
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
            // This fills slots 1 to 40 of the forecast arrays. weatherData must hold at least 41
            // rows, and geomagneticStorm and bite must each hold at least 41 entries. Slot 0 is
            // the current weather and is handled in fishNibbleForecastCurrent.
            for (int i = 1; i < 41; i++) {
                // within the first day an earlier time than the previous one means the next day
                final boolean isNextDay = i < 9
                        && converter.stringToInteger(weatherData[i][0]) < converter.stringToInteger(weatherData[i - 1][0]);
                final double valueNow;
                final double valueNext;
                if (i == 8) {
                    // Slot 8 is the last slot of the first day, so its next value is taken from
                    // the matching hour in the second day. Converting its time to a 24-hour value,
                    // dividing by 3 and adding 10 picks that slot. For example, a 21:00 reading
                    // gives 21 / 3 + 10 = 17.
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
                        isNextDay ? moonDays[1] : moonDays[(i - 1) / 8],
                        geomagneticStorm[i],
                        converter.stringToDouble(weatherData[i][1]));
                bite[i] = converter.stringToInteger(result[0][0]);
                for (int j = 0; j < 8; j++) {
                    // Descriptions are stored zero-based by slot, so slot i lands in column i - 1.
                    // Eight result rows are expected for every slot.
                    klevDescriptionAll[j][i - 1] = result[j][1];
                }
            }
            DevLog.print("\u0410\u043a\u0442\u0438\u0432\u043d\u043e\u0441\u0442\u044c \u0440\u044b\u0431\u044b : (\u2713) \u043f\u0440\u043e\u0433\u043d\u043e\u0437 \u043a\u043b\u0435\u0432\u0430 \u0440\u0430\u0441\u0441\u0447\u0438\u0442\u0430\u043d");
        }

        void fishNibbleForecastForArchive() {
            for (int day = 0; day < archiveDaysNumber; day++) {
                // The date is taken from the first record of the day and split on dots. Field 1 is
                // converted to a zero-based month by subtracting 1, so "12.05.xx" gives month 4.
                final String[] date = archiveLoadArray[day][0][0].split("\\.");
                // Every archived day is read as exactly 8 records. Each record carries its own
                // sunrise, sunset, time, moon day and storm values, so the current-day fields are
                // not used.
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
                // When nothing is stored, an empty array is used. Splitting an empty string would
                // give one empty entry instead.
                ownFishingForecastSplit = new String[0];
            }
            // The array has one slot per built-in fish, one per own forecast, and one extra slot.
            fishArrayWithCustom = new String[fishParameters.length() + ownFishingForecastSplit.length + 1];
            // The menu is rebuilt from scratch in a fixed order: the add-forecast item first, then
            // the own forecasts, then the enabled built-in fish.
            listSlidingMenuRight.clear();
            listSlidingMenuRight.add(new ItemSlideMenu1(R.drawable.ic_plus_gray,
                    getString(R.string.mainAddOwnForecastDialog)));
            ownFishingForecastSplitPrevious = storageManager.load(StorageManager.Keys.ownFishForecast);
            if (!ownFishingForecastSplitPrevious.isEmpty()) {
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
                // Only fish flagged 1 in enabledFish are listed, and they are shown in sorted
                // order through sortingFish.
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

    private class CitySearchMethods {

        PopupWindow popupWindowCitySearch;

        void openSearchViews(boolean active, int duration){
            // All changes are skipped while another window is open, so the toolbar state stays
            // unchanged.
            if (!isNewWindowOpenActive){

                toolbar.findViewById(R.id.actionbar_refresh).setVisibility(active ? View.INVISIBLE : View.VISIBLE);
                toolbar.findViewById(R.id.actionbar_search_city).setVisibility(active ? View.INVISIBLE : View.VISIBLE);

                ((ImageView) toolbar.findViewById(R.id.actionbar_menu)).setImageResource(active ? R.drawable.ic_back : R.drawable.ic_super_menu);
                ((ImageView) toolbar.findViewById(R.id.actionbar_choose_fish)).setImageResource(active ? R.drawable.ic_clear_text : R.drawable.ic_choose_fish);

                // Both drawers are locked closed during the search and unlocked afterwards.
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

                    // The keyboard and popup wait for duration so the views can finish changing
                    // first. Any failure while opening the popup is ignored.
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
                        // The popup may never have been created, so a failure to dismiss it is
                        // ignored.
                        popupWindowCitySearch.dismiss();
                    } catch (Exception ignored) { }
                }
            }
        }

        void lockToolbarButtons(boolean locked) {
            if(!locked){
                // Unlocking also clears animationRepeat. Locking leaves it unchanged.
                animationRepeat = false;
            }
            toolbar.findViewById(R.id.actionbar_refresh).setClickable(!locked);
            toolbar.findViewById(R.id.actionbar_search_city).setClickable(!locked);
            toolbar.findViewById(R.id.actionbar_choose_fish).setClickable(!locked);
        }

        void setWhiteCircleIndicators() {
            final ImageView[] circles = {
                    (ImageView) toolbar.findViewById(R.id.actionbar_circle1),
                    (ImageView) toolbar.findViewById(R.id.actionbar_circle2),
                    (ImageView) toolbar.findViewById(R.id.actionbar_circle3),
                    (ImageView) toolbar.findViewById(R.id.actionbar_circle4),
                    (ImageView) toolbar.findViewById(R.id.actionbar_circle5)
            };
            // Index 0 is the main city and has no circle. Circles 1 to 5 match cities 1 to 5. A
            // circle is hidden when its city is empty and filled when it is the selected
            // cityNumber.
            for (int i = 1; i < cityData.length; i++){
                final boolean t = storageManager.load(cityData[i]).isEmpty();
                circles[i - 1].setVisibility(t ? View.INVISIBLE : View.VISIBLE);
                final boolean g = cityNumber == i;
                circles[i - 1].setImageResource(g ? R.drawable.ic_white_circle_yes : R.drawable.ic_white_circle_no);
            }
        }
    }
}

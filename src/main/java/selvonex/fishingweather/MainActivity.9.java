package selvonex.fishingweather;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.specialUtils.Waves;
import selvonex.fishingweather.specialUtils.WeatherConverter;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Units;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private final int[] weatherIcon;

    public int wavesFragment;
    private boolean isSearchViewsActive;
    private int archiveDaysNumber;

    private Size size;
    private Converter converter;
    private TimeHelper timeHelper;
    private StorageManager storageManager;
    private Units units;

    private TextView textViewCity, textViewRegion;
    private String[] dataForTitle;

    private int sunRiseMinutes, sunSetMinutes;

    private final int[] bite;
    private final int[] geomagneticStorm;
    private final String[] arrayWindDegreesTranslate;
    private final String[] klevInfo;
    private final String[][] klevDescriptionAll;

    private boolean animationRepeat;
    private final String[][] weatherData;
    private final int[] moonDays;
    private int[][] archiveBite;
    private String[][][] archiveLoadArray;
    private String[][][] archiveDescription;

    private class WeatherArchive {

        /**
         * Merges the current 5-day forecast for the shown city into the stored archive, creating
         * the city entry on first use, then writes the whole archive back.
         */
        void saveData() {
            try {
                String savedData = storageManager.load(StorageManager.Keys.archiveWeatherData);
                JSONArray jsonArray = savedData.isEmpty()?new JSONArray():new JSONArray(savedData);

                JSONObject cityObject = null;
                // Names are trimmed here, and the trimmed values become the city/region key in
                // storage.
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

                Calendar calendar = Calendar.getInstance();
                String[] dates = new String[5];
                for (int i = 0; i < 5; i++) {
                    // Locale.ENGLISH keeps the digits ASCII so stored dates compare equal across
                    // device locales. The format is day.month.year, with the month made 1-based.
                    dates[i] = String.format(Locale.ENGLISH,"%02d.%02d.%d", calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }

                for (int i = 0; i < 5; i++) {
                    JSONObject dateForecastObject = new JSONObject();
                    dateForecastObject.put("date", dates[i]);

                    JSONArray forecastArray = new JSONArray();
                    // Slots for day i are weatherData rows 8*i+1 through 8*i+8, so row 0 is never
                    // archived; for example, day 0 uses rows 1..8 and day 4 uses rows 33..40.
                    for (int j = 8 * i + 1; j < 8 * (i + 1) + 1; j++) {
                        JSONObject forecastObject = new JSONObject();
                        forecastObject.put("time", weatherData[j][0]);
                        forecastObject.put("sunRise", sunRiseMinutes);
                        forecastObject.put("sunSet", sunSetMinutes);
                        forecastObject.put("temp", weatherData[j][1]);
                        forecastObject.put("condition", weatherData[j][2]);
                        forecastObject.put("icon", weatherIcon[j]);
                        // Pressure is stored as a pair, this slot and the next. At the last slot
                        // (j == 40) the pair shifts back one row to 39 and 40, so the index never
                        // goes above 40.
                        forecastObject.put("pressure1", weatherData[j != 40?j:j-1][3]);
                        forecastObject.put("pressure2", weatherData[j != 40?j+1:j][3]);
                        forecastObject.put("windSpeed", weatherData[j][4]);
                        forecastObject.put("windDir", weatherData[j][5]);
                        // (j - 1) / 8 maps each block of 8 slots to its day, for example j = 1..8
                        // gives 0 and j = 33..40 gives 4.
                        forecastObject.put("moonDay", moonDays[(j - 1) / 8]);
                        forecastObject.put("geomagnetic", geomagneticStorm[j]);
                        forecastArray.put(forecastObject);
                    }
                    dateForecastObject.put("forecast", forecastArray);

                    boolean dateExists = false;
                    for (int k = 0; k < daysArray.length(); k++) {
                        JSONObject existingDate = daysArray.getJSONObject(k);

                        // A future day that is already stored is replaced whole by the fresh
                        // forecast.
                        if (existingDate.getString("date").equals(dates[i]) && i != 0) {
                            daysArray.put(k, dateForecastObject);
                            dateExists = true;
                            break;
                        } else if (existingDate.getString("date").equals(dates[i]) && i == 0) {
                            // Today's slots up to the point where time wraps past midnight replace the tail of the stored day
                            int o = 0;
                            // o stops at the first slot whose successor has an earlier time,
                            // meaning time has wrapped past midnight. If there is no wrap, o ends
                            // at 7, so all 8 slots count.
                            for (o = 0; o < 7; o++) {
                                int currentTimeMinute = converter.stringToInteger(dateForecastObject.getJSONArray("forecast").getJSONObject(o).getString("time"));
                                int nextTimeMinute = converter.stringToInteger(dateForecastObject.getJSONArray("forecast").getJSONObject(o + 1).getString("time"));
                                if (nextTimeMinute >= currentTimeMinute) {
                                    continue;
                                }
                                break;
                            }
                            // Slots 0..o overwrite positions 7-o..7 of the stored day. For
                            // example, o = 2 writes slots 0..2 into positions 5..7 and leaves
                            // earlier stored slots untouched.
                            for (int m = 0; m < o + 1; m++) {
                                JSONObject jsonObject = dateForecastObject.getJSONArray("forecast").getJSONObject(m);
                                daysArray.getJSONObject(k).getJSONArray("forecast").put(7 - o + m, jsonObject);
                            }
                            dateExists = true;
                        }
                    }

                    // Today is only merged into an existing entry, never appended, so a city's
                    // first save starts its archive with tomorrow.
                    if (!dateExists && i != 0) {
                        daysArray.put(dateForecastObject);
                    }
                }

                // At most 61 days are kept per city. The oldest days sit at the front because new
                // days are appended, so they are dropped first.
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
         * Builds the archive view for the shown city as [day][slot][field]. It returns null and
         * sets archiveDaysNumber to 0 when the city has no stored entry.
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

                // The last 4 stored days are future forecasts and are not archive days. A city
                // with 4 or fewer days therefore has an empty archive.
                if(daysArray.length() <= 4){
                    archiveDaysNumber = 0;
                }else{
                    archiveDaysNumber = daysArray.length()-4;
                }

                dataForTitle = new String[archiveDaysNumber];

                // Each slot has 13 string fields: 0 date, 1 time, 2 sunRise, 3 sunSet, 4 temp, 5
                // condition, 6 icon, 7 pressure1, 8 pressure2, 9 windSpeed, 10 windDir, 11
                // moonDay, 12 geomagnetic. The fragment reads them by these indices.
                String[][][] forecastsArray = (String[][][]) Array.newInstance(String.class, archiveDaysNumber, 8, 13);

                for (int i = 0; i < archiveDaysNumber; i++) {
                    // Reads backwards starting at the entry just before those 4, so index 0 is the
                    // most recent archived day. For example, with 10 stored days archiveDaysNumber
                    // is 6 and i = 0..5 reads entries 5 down to 0.
                    JSONArray forecastArray = daysArray.getJSONObject(daysArray.length()-5-i).getJSONArray("forecast");

                    String date = daysArray.getJSONObject(daysArray.length()-5-i).optString("date");
                    dataForTitle[i] = timeHelper.dateToWeekdayAndDayMonth(date);

                    for (int j = 0; j < forecastArray.length(); j++) {
                        JSONObject forecastObject = forecastArray.getJSONObject(j);

                        forecastsArray[i][j][0] = date;
                        // Numeric fields such as sunRise and icon come back as their string form
                        // via optString. A missing key becomes "".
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
         * loadData must run first because it sets archiveDaysNumber, which sizes archiveBite and
         * archiveDescription before the bite forecast fills them.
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
     * waves day, depending on activity.wavesFragment (0 forecast, 1 archive, 2 waves).
     */
    public static class ViewPagerFragment extends Fragment {

        static final String fragNum = "fragmetNumber";
        private final int klev_ttt[] = new int[8];
        private final int sky[] = new int[8];

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            MainActivity activity = ((MainActivity) getActivity());
            // The fragment can be created while detached from its activity. In that case an empty
            // layout is returned instead of reading activity fields.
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

            // A missing argument bundle falls back to the first page.
            if (this.getArguments() != null)
                position = getArguments().getInt(fragNum);
            else
                position = 0;

            View view = null;

            if(activity.wavesFragment != 0 && activity.wavesFragment != 1) {
                if(activity.wavesFragment == 2) {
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

                        // Row 8 * position + k + 1 is the same slot layout that saveData archives,
                        // so page p shows rows 8p+1..8p+8.
                        textView1[k].setText(timeHelper.minutesOfDayToTimeFullFormat(activity.weatherData[8 * position + k + 1][0]));
                        // Wave heights and periods are derived from the wind speed in column 4.
                        // Index [0][n] holds the height and [1][n] the period, for lake, sea and
                        // ocean in order.
                        String linesWave[][] = waves.calculate(converter.stringToDouble(activity.weatherData[8 * position + k + 1][4]), 1);
                        textView2[k].setText(textRemake.sizeColorWave(getString(R.string.lake), units.wavesHeight(linesWave[0][0], 1, true) + "  |  " + linesWave[1][0] + " " + getString(R.string.second)));
                        textView3[k].setText(textRemake.sizeColorWave(getString(R.string.sea), units.wavesHeight(linesWave[0][1], 1, true) + "  |  " + linesWave[1][1] + " " + getString(R.string.second)));
                        textView4[k].setText(textRemake.sizeColorWave(getString(R.string.ocean), units.wavesHeight(linesWave[0][2], 1, true) + "  |  " + linesWave[1][2] + " " + getString(R.string.second)));
                    }

                    // Line spacing grows linearly with aspect ratio between 1.8 and 2.3 and is
                    // clamped outside that range. For example, 2.0 gives 0.85 + 0.2 * 1.5 = 1.15,
                    // and 2.3 gives 1.6, matching the upper clamp.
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
                    // In the middle range, 2.3 gives 0.85 + 0.4 * 1.5 = 1.45 and margin (2.3 -
                    // 1.8) * 10 = 5, both matching the upper clamp.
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
                    // Copies are needed because the click lambdas can only capture effectively
                    // final locals.
                    int finalPosition = position;
                    int finalK = k;
                    icon[k].setOnClickListener(v -> {
                        // The activity is fetched again at click time, and clicks are ignored
                        // while the search views are active so the dialog does not open over them.
                        MainActivity myActivity = (MainActivity) getActivity();
                        if (myActivity != null && !myActivity.isSearchViewsActive) {
                            for (int j = 0; j < 8; j++) {
                                // Forecast descriptions are indexed [factor][global slot], while
                                // archive descriptions are indexed [day][slot][factor]. Both fill
                                // the 8 entries of klevInfo.
                                if (activity.wavesFragment == 0)
                                    myActivity.klevInfo[j] = myActivity.klevDescriptionAll[j][8 * finalPosition + finalK];
                                else
                                    myActivity.klevInfo[j] = myActivity.archiveDescription[finalPosition][finalK][j];
                            }
                            myActivity.dialogWeatherFactors(myActivity);
                        }
                    });

                    // Tapping the text opens the same factors dialog as tapping the icon.
                    weather[k].setOnClickListener(v -> {
                        MainActivity myActivity = ((MainActivity) getActivity());
                        if (myActivity != null && !myActivity.isSearchViewsActive) {
                            for (int j = 0; j < 8; j++) {
                                if (activity.wavesFragment == 0)
                                    myActivity.klevInfo[j] = myActivity.klevDescriptionAll[j][8 * finalPosition + finalK];
                                else
                                    myActivity.klevInfo[j] = myActivity.archiveDescription[finalPosition][finalK][j];
                            }
                            myActivity.dialogWeatherFactors(myActivity);
                        }
                    });
                }

                    // The forecast page reads the live arrays with the same 8 * position + i + 1
                    // row offset. The archive page reads archiveLoadArray, where position is the
                    // archive day with 0 being the most recent.
                    if (activity.wavesFragment == 0) {
                        for (int i = 0; i < 8; i++) {
                            sky[i] = activity.weatherIcon[8 * position + i + 1];
                            klev_ttt[i] = activity.bite[8 * position + i + 1];

                            time[i].setText(timeHelper.minutesOfDayToTimeFullFormat(activity.weatherData[8 * position + 1 + i][0]));
                            weather[i].setText(units.temperature(activity.weatherData[8 * position + 1 + i][1], 0, true) + "\n" + units.windSpeed(activity.weatherData[8 * position + 1 + i][4], 0, true) + " - " + activity.arrayWindDegreesTranslate[8 * position + 1 + i] + "\n" + units.pressure(activity.weatherData[8 * position + 1 + i][3], 1, true));
                        }
                        for (int i = 0; i < 8; i++) {
                            icon[i].setImageResource(weatherConverter.iconNumberToImage(sky[i]));
                            bite[i].setImageResource(fishBittingIndicator[klev_ttt[i]]);
                        }
                    }else{
                        for (int i = 0; i < 8; i++) {
                        time[i].setText(timeHelper.minutesOfDayToTimeFullFormat(activity.archiveLoadArray[position][i][1]));
                        // Archive columns: 1 time, 4 temp, 9 wind speed, 10 wind direction, 7 the
                        // first pressure value. The stored direction is converted by
                        // ruWindDirToTranslate.
                        weather[i].setText(units.temperature(activity.archiveLoadArray[position][i][4], 0, true) + "\n" + units.windSpeed(activity.archiveLoadArray[position][i][9], 0, true) + " - " + weatherConverter.ruWindDirToTranslate(getContext(), activity.archiveLoadArray[position][i][10]) + "\n" + units.pressure(activity.archiveLoadArray[position][i][7], 1, true));
                    }

                        for (int i = 0; i < 8; i++) {
                            // The icon was stored as a number and comes back as a string, so it is
                            // parsed before being mapped to an image.
                            int sky = converter.stringToInteger(activity.archiveLoadArray[position][i][6]);
                            icon[i].setImageResource(weatherConverter.iconNumberToImage(sky));
                            bite[i].setImageResource(fishBittingIndicator[activity.archiveBite[position][i]]);
                        }
                    }
                }

            // Reset after each page is built.
            activity.animationRepeat = false;
            return view;
        }
    }
}

package selvonex.fishingweather;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.security.ProviderInstaller;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.ConnectionFeatures;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.DevLog;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.TimeHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private ConnectionFeatures connectionFeatures;
    private Converter converter;
    private TextRemake textRemake;

    private TextView[] textViewCurrentWeather;

    private final Handler handler = new Handler();

    private boolean searchCoordinatesInDataBase;

    private JSONObject jsonGoogle;

    private double[] latLon;

    private Locale locale;
    private PagerTabStripAdapter pagerTabStripAdapter;
    private CitySearchMethods citySearchMethods;

    private boolean cityInOfflineDataBase;

    private final int[] geomagneticStorm;
    private TimeHelper timeHelper;
    private Geomagnetic geomagnetic;

    private class Geomagnetic {

        void updateData() {

            // Обновление данных в следующем потоке
            new Thread(() -> {

                DevLog.print("Магнитная акт-ть: запрос данных");

                String rezultString = connectionFeatures.getHttpString("https://services.swpc.noaa.gov/text/3-day-geomag-forecast.txt");

                if (rezultString == null) {
                    DevLog.print("Магнитная акт-ть: (X) ошибка получения данных");
                    // Posted to the main thread, which then starts a second worker thread for the
                    // backup address.
                    handler.post(this::updateDataReserve);
                    return;
                }

                DevLog.print("Магнитная акт-ть: (✓) данные получены");

                handler.post(() -> parsingData(rezultString));

            }).start();
        }

        void parsingData(String rezultString) {

            // The header text that shows up decides which layout is read. "forecast" is read with
            // param 0, "breakdown" with param 1. If neither header, or both, appear, the backup
            // source is requested instead.
            String[] p1 = rezultString.split("NOAA Kp index forecast ");
            String[] p2 = rezultString.split("NOAA Kp index breakdown ");

            if (p1.length > p2.length) {
                String[] result = p1[1].split("\\s+");
                // A forecast part with more than 20 tokens is treated as long enough to hold the
                // table. A shorter one falls back to the backup address.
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
                    // Tries to update the security provider before the HTTPS request. Any failure
                    // is ignored, and the request goes ahead anyway.
                    ProviderInstaller.installIfNeeded(getApplicationContext());
                } catch (Exception e) {
                }

                String rezultString = connectionFeatures.getHttpString("https://services.swpc.noaa.gov/text/3-day-forecast.txt");

                if (rezultString == null) {
                    DevLog.print("Магнитная акт-ть: (Х) ошибка получения данных");
                    // If the backup also fails, the geomagnetic label shows 1, which is the same
                    // floor value the parser uses for missing data.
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
                // The "Z" pattern gives the offset as ±HHMM. With a "+" sign, only the whole hours
                // are kept, so +0530 becomes 5. With a negative offset that has a nonzero
                // tens-of-minutes digit, the hours are pushed one step further down, so -0330
                // becomes -4. This keeps the slot boundaries in the loops below on whole hours.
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
                // Finds the forecast 3-hour slot now in progress. Slot i starts at local hour i*3
                // plus the zone offset. The first slot whose start lies later today, or on a later
                // day, ends the search, and the slot before it is the current one. If no slot
                // qualifies, q stays 0.
                for (int i = 0 ; i < 8; i++ ) {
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

                // The first 9 values from the current slot go to positions 0..8. With q at most 7
                // the highest index read is 15, so this stays inside the 24-slot list.
                System.arraycopy(geomagneticHoursList, q, geomagneticStorm, 0, 9);

                q = 0;
                // Finds the first slot whose local start falls on the next day. Positions from 9
                // onward then begin at that slot, so the daily part of the row is lined up with
                // local midnight.
                for (int i = 0 ; i < 8; i++ ) {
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

                // Copies 24-q values to positions 9..32-q. For example, q=2 fills positions 9..30.
                // The series then resumes at 33-q, the index right after the last copied value.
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
                pagerTabStripAdapter.notifyDataSetChanged();

                // The raw response is stored, not the parsed series.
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

    private StorageManager storageManager;

    //=================ГЕОКОДИРОВАНИЕ=============================
    private class Geocoding {
        private final OfflineDataBase offlineDataBase = new OfflineDataBase();
        int serviceUse = 0;
        final Context context;

        Geocoding(Context context) {
            this.context = context;
        }

        //----############## ДВОСТРОННЕЕ ГЕОКОДИРОВАНИЕ #######################################
        //=-=-=-=-=-=-=1. ИЩЕМ В БАЗЕ ДАННЫХ ИНАЧЕ ЗАПРОС GOOGLE =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
        void googleGeoCoding(boolean directGeoCoding, String searchText) {

            serviceUse = 0; // для какого сервиса проверка (GOOGLE)

            new Thread(() -> {
                DevLog.print("Геокодирование  : запрос данных");

                // Despite the name, this flag ends up true only when checkCityInDataBase throws.
                // In that case the request has already been made in the catch block, so the online
                // branch below is skipped.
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
                // The key is picked at random from the first 4 entries, so the key array must hold
                // at least 4 entries.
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

                // The result is handled on the main thread because it touches the views and the
                // toolbar. A null result unlocks the toolbar buttons so the user can search again.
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
                    decodingGeo = "http://ru.api.openweathermap.org/geo/1.0/direct?" + "q=" + replaceDecodingLocation + "&" + "limit=1" + "&" + "appid=" + AllKeys[new Random().nextInt(5)];
                else
                    decodingGeo = "http://ru.api.openweathermap.org/geo/1.0/reverse?" + "lat=" + getText[0] + "&" + "lon=" + getText[1] + "&" + "limit=1" + "&" + "appid=" + AllKeys[new Random().nextInt(5)];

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
                    // The ISO country code is turned into a country name in the current locale.
                    // With no "country" field, the name is empty.
                    country = new Locale("", countryCode).getDisplayCountry(locale);
                }  else country = "";


                String[] getText;
                if (directGeoCoding)
                    getText = new String[]{jsonOpenWeather.getString("lat"), jsonOpenWeather.getString("lon")};
                else
                    getText = searchText.split(",");

                // One degree of latitude is about 111.111 km. One degree of longitude shrinks by
                // cos(latitude). So m is the degrees of longitude per km, and 0.009000009 is about
                // 1/111.111, the degrees of latitude per km. For example, at latitude 60, km =
                // 55.56 and m = 0.018. The box is about ±1 km around the point, but it is sized
                // using latLon[0], not the looked-up latitude.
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

                // Arguments are passed as north, east, south, west, pulled from the bound array in
                // the order 0, 2, 1, 3.
                return offlineDataBase.generateGeoData(
                        city,
                        country,
                        String.valueOf(bound[0]),
                        String.valueOf(bound[2]),
                        String.valueOf(bound[1]),
                        String.valueOf(bound[3])
                );

            } catch (Exception ex) {

                // An empty JSON array means the place was not found. It is logged apart from real
                // parse errors. A null line fails the trim, which is caught here. Either way, null
                // is returned.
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
    }
}

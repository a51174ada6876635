package selvonex.fishingweather;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.DevLog;

import io.appmetrica.analytics.AppMetrica;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    public static final StorageManager.Item[] geoData = {StorageManager.Keys.jsonsave_google,
            StorageManager.Keys.jsonsave_google1, StorageManager.Keys.jsonsave_google2,
            StorageManager.Keys.jsonsave_google3, StorageManager.Keys.jsonsave_google4,
            StorageManager.Keys.jsonsave_google5};
    private static final StorageManager.Item[] cityData = {StorageManager.Keys.city, StorageManager.Keys.city1,
            StorageManager.Keys.city2, StorageManager.Keys.city3, StorageManager.Keys.city4, StorageManager.Keys.city5};
    private boolean cityInOfflineDataBase;
    private String cityName;
    private CitySearchMethods citySearchMethods;
    private Converter converter;
    private String coordinates;
    private CustomToast customToast;
    private AutoCompleteTextView editTextCity;
    private Geomagnetic geomagnetic;
    private String gpsCoordinates;
    private LoadUpdateWeather loadUpdateWeather;
    private StorageManager storageManager;
    private TextView textViewCity;
    private TextView textViewRegion;
    private int weatherInformer;
    private WeatherService1 weatherService1;
    private WeatherService2 weatherService2;
    private WeatherService3 weatherService3;
    private String lat;
    private String lng;
    private boolean isWeatherNeedUpdate;
    private int cityNumber;

    private class Geocoding {

        int serviceUse = GOOGLE;
        private static final int GOOGLE = 0;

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

                // Centre of the viewport box, the mean of its two corners: northeast lat 56.0 and
                // southwest lat 55.0 give 55.5. Longitudes are averaged the same way, so a box
                // that spans the 180° meridian gives a point on the far side of the globe.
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
                            // gpsCoordinates must hold "lat,lng". With no comma, coord[1] throws
                            // and the whole analytics report is dropped by the catch below, while
                            // processing goes on.
                            String[] coord = gpsCoordinates.split(",");

                            // The coordinates are reported only coarsened, to one and to two
                            // decimal places, never at full precision.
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

                // Each informer expects its own coordinate format. A weatherInformer value outside
                // 0..2 leaves coordinates as it was from the previous city.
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
                // Name and raw geocoder JSON are saved under the same slot index, so cityNumber
                // must lie within 0..5, the length of both key arrays.
                storageManager.save(cityData[cityNumber], name);
                storageManager.save(geoData[cityNumber], jsonObject.toString());

                // The flag is cleared before the services are called, so one geocoding result
                // starts at most one weather refresh.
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
                // Returning here is what keeps a successful parse from falling through to the
                // fallback geocoder below.
                return;

            } catch (Exception e) {
                boolean overQueryLimit = false;
                try {
                    // A response with status OVER_QUERY_LIMIT has no results, so the parse fails.
                    // This is logged as a quota problem rather than as a parse error.
                    overQueryLimit = "OVER_QUERY_LIMIT".equals(jsonObject.optString("status"));
                } catch (Exception ignored) {}
                if (overQueryLimit)
                    DevLog.print("Геокодирование  : (X) превышен лимит запросов");
                else DevLog.print(e, "Геокодирование  : (X) ошибка обработки данных");
            }

            // Обработка не удалась: повторный запрос через другой геокодер
            if (serviceUse == GOOGLE){
                // The fallback geocoder's result has to start the weather refresh itself, because
                // the one skipped here never ran.
                isWeatherNeedUpdate = true;
                if (fromSearch){
                    loadUpdateWeather.startUpdateAnimation();
                    // The entered text is read again and stripped of everything except letters,
                    // digits, spaces, dots, commas and hyphens before being sent to the second
                    // geocoder.
                    cityName = editTextCity.getText().toString().replaceAll("[^\\p{L}\\p{N} .,-]", "").trim();

                    openWeatherMapGeoCoding(true, cityName);

                }else openWeatherMapGeoCoding(false, gpsCoordinates);

            } else {
                // Every geocoder has failed: the toolbar buttons are unlocked again and the user
                // is told no place was found.
                citySearchMethods.lockToolbarButtons(false);
                customToast.toast(getString(R.string.mainNoPlace));
            }

        }

        /**
         * Returns {name, region} and never null. On any failure it returns {"", ""}.
         */
        public String[] getPlaceNameFromGoogleData(JSONObject jsonDataGoogleRequest) {
            String name;
            String region;
            try {
                String[] array = {"", ""};
                JSONArray addressComponents = jsonDataGoogleRequest.getJSONArray("results")
                        .getJSONObject(0).getJSONArray("address_components");
                for (int i = 0; i < addressComponents.length(); i++) {
                    JSONArray addressInfo = addressComponents.getJSONObject(i).getJSONArray("types");
                    // Only the first entry of each component's "types" array is checked, so a
                    // component whose matching type is not listed first is skipped.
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
                    // An administrative area whose name equals the place name is skipped, so a
                    // city such as one that is also its own region does not show the same name
                    // twice.
                    boolean isArea = addressInfo.getString(0).equals("administrative_area_level_1")
                            && !addressComponents.getJSONObject(i).getString("long_name").equals(array[0]);
                    boolean isCountry = addressInfo.getString(0).equals("country");
                    if (isArea || isCountry) {
                        array[1] = addressComponents.getJSONObject(i).getString("long_name");
                        break;
                    }
                }

                // When no component matched, the first comma-separated part of formatted_address
                // is used. "Lake X, Region, Country" gives "Lake X".
                if (array[0].isEmpty()) {
                    region = jsonDataGoogleRequest.getJSONArray("results").getJSONObject(0)
                            .getString("formatted_address");
                    String[] split = region.split(",");

                    if (split.length > 0)
                        array[0] = split[0].trim();
                }

                if (array[1].isEmpty()) {
                    name = jsonDataGoogleRequest.getJSONArray("results").getJSONObject(0)
                            .getString("formatted_address");
                    String[] split = name.split(",");

                    // Пропуск коротких частей адреса с цифрами (индексы и т.п.)
                    if (split.length > 1) {
                        array[1] = split[1].trim();

                        // Postal-code-like parts (under 5 characters and containing a digit) are
                        // skipped, at most two of them. For "A, 123, Region" the region becomes
                        // "Region".
                        if (array[1].matches(".*\\d.*") && array[1].length() < 5 && split.length > 2) {
                            array[1] = split[2].trim();

                            if (array[1].matches(".*\\d.*") && array[1].length() < 5 && split.length > 3) {
                                array[1] = split[3].trim();
                            }
                        }
                    }

                    // A region that ends up equal to the name is blanked, so the same text is
                    // never shown on both lines.
                    if (array[1].equals(array[0].trim()))
                        array[1] = "";
                }
                return array;

            } catch (Exception e) {
                boolean overQueryLimit = false;
                try {
                    overQueryLimit = "OVER_QUERY_LIMIT".equals(jsonDataGoogleRequest.
                            optString("status"));
                }catch (Exception ignored){}

                if (!overQueryLimit)
                    DevLog.print(e, "Ошибка извлечения названия и региона");

                return new String[]{"", ""};
            }

        }

    } // geocoding

}

/*
 * Loads compressed CSV place lists from the app assets and builds a place list sorted by name,
 * plus saved searches, on a background thread. It then hands that list to an AutoCompleteTextView
 * through a filtering adapter. The adapter narrows the list by binary search to a range of names
 * that start with the query, checks up to 100 entries in that range, and shows each row's distance
 * from the given coordinates. The user's coordinates and the search range are static fields shared
 * by CityList and the adapter, so DropDownCityList sets lat and lng before any row is drawn. The
 * range left by one filter call carries over to the next query that contains separators. A default
 * city name per system language is also supplied.
 */
package selvonex.fishingweather.specialUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import selvonex.fishingweather.R;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.DevLog;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.Units;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class CityList {
    /**
     * Mean Earth radius in kilometres, so calculateDistanceBetweenTwoPoints returns kilometres.
     */
    private static final int earthRadiusKM = 6371;
    /**
     * Written by the background task in DropDownCityList and read by every adapter's getView; if
     * either value is exactly 0, no distance is shown.
     */
    private static double lat;
    private static double lng;
    private final Context context;

    /**
     * Half-open index range [from, to) into the adapter's sorted list, shared by all adapter
     * instances; a query with separators reuses whatever range the previous filtering left here.
     */
    static int from; //нижняя и верхняя граница диапазона
    static int to;

    public CityList(Context context) {
        this.context = context;
    }

    /**
     * Reads every country file in full (ten fields per row) and joins them in array order;
     * DropDownCityList uses this only when the system language matches no single country.
     */
    public String[][] getCitiesArray() {
        String[] placesFiles = {"placesRussia.csv.bin",
                "placesUkraine.csv.bin",
                "placesBelarus.csv.bin",
                "placesPoland.csv.bin",
                "placesLithuania.csv.bin",
                "placesGerman.csv.bin",
                "placesUSA.csv.bin",
                "placesBulgaria.csv.bin",
                "placesLatvia.csv.bin",
                "placesRomania.csv.bin",
                "placesFrancia.csv.bin",
                "placesJapan.csv.bin",
                "placesSpain.csv.bin",
                "placesItaly.csv.bin",
                "placesKorea.csv.bin",
                "placesCzech.csv.bin",
                "placesDenmark.csv.bin",
                "placesGreece.csv.bin",
                "placesCroatia.csv.bin",
                "placesNetherlands.csv.bin",
                "placesTurkey.csv.bin"};

        // Сначала собираем все данные в List для удобства
        List<String[]> cityList = new ArrayList<>();

        // A file that fails with IOException adds only the rows read before the failure, possibly
        // none, and the loop goes on to the next file.
        for (String name : placesFiles) {
            cityList.addAll(Arrays.asList(csvToArrayAllData(name)));
        }

        // Нормальное преобразование
        return cityList.toArray(new String[0][0]);
    }

    /**
     * Returns at once; parsing, loading and sorting run on a new single-thread executor, and the
     * adapter is attached later on the main thread through the handler.
     */
    public void DropDownCityList(AutoCompleteTextView mSearchEdit, String lat1, String lon1) {
        Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {
            try {
                Converter converter = new Converter();
                Size size = new Size(context);

                // Тяжелые операции в фоновом потоке
                lat = converter.stringToDouble(lat1);
                lng = converter.stringToDouble(lon1);

                String[][] citiesArray;
                // Built from the language alone, so toString gives a bare code such as "ru" with
                // no country suffix, which is what the case labels compare against.
                Locale locale = new Locale(Locale.getDefault().getLanguage());
                String language = locale.toString();

                // Выбираем список городов по языку системы, для прочих языков берём все страны
                switch (language) {
                    case "ru":
                        citiesArray = csvToArray("placesRussia.csv.bin");
                        break;
                    case "uk":
                        citiesArray = csvToArray("placesUkraine.csv.bin");
                        break;
                    case "be":
                        citiesArray = csvToArray("placesBelarus.csv.bin");
                        break;
                    case "pl":
                        citiesArray = csvToArray("placesPoland.csv.bin");
                        break;
                    case "lt":
                        citiesArray = csvToArray("placesLithuania.csv.bin");
                        break;
                    case "de":
                        citiesArray = csvToArray("placesGerman.csv.bin");
                        break;
                    case "en":
                        citiesArray = csvToArray("placesUSA.csv.bin");
                        break;
                    case "ro":
                        citiesArray = csvToArray("placesRomania.csv.bin");
                        break;
                    case "bg":
                        citiesArray = csvToArray("placesBulgaria.csv.bin");
                        break;
                    case "lv":
                        citiesArray = csvToArray("placesLatvia.csv.bin");
                        break;
                    case "fr":
                        citiesArray = csvToArray("placesFrancia.csv.bin");
                        break;
                    case "ko":
                        citiesArray = csvToArray("placesKorea.csv.bin");
                        break;
                    case "it":
                        citiesArray = csvToArray("placesItaly.csv.bin");
                        break;
                    case "es":
                        citiesArray = csvToArray("placesSpain.csv.bin");
                        break;
                    case "ja":
                        citiesArray = csvToArray("placesJapan.csv.bin");
                        break;
                    case "cs":
                        citiesArray = csvToArray("placesCzech.csv.bin");
                        break;
                    case "da":
                        citiesArray = csvToArray("placesDenmark.csv.bin");
                        break;
                    case "el":
                        citiesArray = csvToArray("placesGreece.csv.bin");
                        break;
                    case "hr":
                        citiesArray = csvToArray("placesCroatia.csv.bin");
                        break;
                    case "nl":
                        citiesArray = csvToArray("placesNetherlands.csv.bin");
                        break;
                    case "tr":
                        citiesArray = csvToArray("placesTurkey.csv.bin");
                        break;
                    default:
                        citiesArray = getCitiesArray();
                        break;
                }

                // Тяжелая операция: создание массива
                List<Places> allPlacesList = new ArrayList<>();
                // Each row must have at least three entries: name, country and the remaining
                // location text that becomes Places.distance.
                for (String[] city : citiesArray) {
                    allPlacesList.add(new Places(city[0], city[1], city[2]));
                }
                // Добавляем сохранённые города, пропуская подряд идущие повторы
                String listPup = new StorageManager(context).load(StorageManager.Keys.save_city);
                if (!listPup.isEmpty()) {
                    String[] lastSearch = listPup.split(":");
                    String countryOld = "000";
                    for (int i = 0; i <lastSearch.length/10 ; i++) {
                        // Compares only with the first field of the previously added group, so
                        // only back-to-back repeats are skipped; the "000" start value lets the
                        // first group through unless its own first field is "000".
                        if (!countryOld.equals(lastSearch[i * 10])){
                            allPlacesList.add(new Places(lastSearch[i * 10],
                                    lastSearch[i * 10 + 1],
                                    "," +
                                            lastSearch[i * 10 + 3] + "," +
                                            lastSearch[i * 10 + 4] + "," +
                                            lastSearch[i * 10 + 5] + "," +
                                            lastSearch[i * 10 + 6] + ",,,"
                            ));
                            countryOld = lastSearch[i * 10];
                        }
                    }
                }
                // Сортируем по названию города
                allPlacesList.sort((p1, p2) ->
                        p1.cityName().compareToIgnoreCase(p2.cityName())
                );

                // Возвращаемся в главный поток для обновления UI
                handler.post(() -> {
                    try {
                        // Быстрые UI операции
                        AutoCompletePlaceAdapter adapter = new AutoCompletePlaceAdapter(context, allPlacesList);
                        mSearchEdit.setAdapter(adapter);

                        mSearchEdit.setOnItemClickListener((parent, view, position, id) -> {
                            mSearchEdit.setText(allPlacesList.get(position).cityName().trim() + ", " +
                                    allPlacesList.get(position).countryName().trim());
                            // Puts the cursor after the "city, country" text that was just
                            // written.
                            mSearchEdit.setSelection(mSearchEdit.getText().length());
                        });

                        mSearchEdit.setDropDownWidth(size.getScreenWidth());
                        mSearchEdit.setDropDownVerticalOffset(size.scale(50));
                    } catch (Exception ignored) {}
                });

            } catch (Exception e) {
                // Any failure before the post leaves the field without a new adapter; it is only
                // logged.
                DevLog.print(e, "Ошибка при загрузке списка");
            } finally {
                // Runs after the task body, so the per-call executor takes no further work and its
                // thread can end.
                executor.shutdown();
            }
        });
    }

    /**
     * Keeps its own copy of the full sorted list because publishResults clears and refills the
     * adapter's items; every filtering pass reads the copy, not the shown items.
     */
    public static class AutoCompletePlaceAdapter extends ArrayAdapter<Places> {
        final Size size = new Size(getContext());
        final Converter converter = new Converter();
        final Units units = new Units(getContext());
        final List<Places> allPlacesList;
        /**
         * Scratch value overwritten by each getView call.
         */
        double distanceCalc;

        public AutoCompletePlaceAdapter(Context context, List<Places> places) {
            super(context, R.layout.main_item_city_dropdown, places);
            this.allPlacesList = new ArrayList<>(places);
        }

        @Override
        public Filter getFilter() {
            return placeFilter;
        }

        private final Filter placeFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Places> filteredList = new ArrayList<>();

                if (constraint == null || constraint.length() == 0) {
                    filteredList.addAll(allPlacesList);
                    from = 0;
                    to = allPlacesList.size();
                } else {
                    // Keeps only letters and digits, lowercased, so "St. Petersburg" becomes
                    // "stpetersburg"; a query made only of symbols leaves the pattern empty and
                    // the result empty.
                    String filterPattern = constraint.toString().replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase();
                    if (!filterPattern.isEmpty()) {
                        // Оптимизированный бинарный поиск по индексу
                        String s = constraint.toString();
                        // With a comma, dot, hyphen or space in the query the range is not
                        // recomputed; typing "new" and then "new y" scans the range found for
                        // "new" with the pattern "newy".
                        if (s.contains("\\(") || s.contains(",") || s.contains(".") || s.contains("-")
                                || s.contains(" ")) {
                            // при разделителях в запросе остаётся прежний диапазон
                        } else {
                            // Orders by lowercased city name, with null treated as an empty
                            // string.
                            Comparator<Places> comparator = Comparator.comparing(p -> p.cityName() != null ? p.cityName().toLowerCase() : "");

                            // The probe has the stripped pattern as its name, so it is compared
                            // against names that still contain punctuation.
                            int searchIndex = Collections.binarySearch(allPlacesList,
                                    new Places(filterPattern, "", ""),
                                    comparator);

                            // binarySearch may land on any of several equal names, so the loop
                            // below steps left to the first of them.
                            if (searchIndex >= 0) {
                                // Найден точный индекс
                                from = searchIndex;

                                // Расширяем границы для поиска всех похожих city
                                while (from > 0 &&
                                        comparator.compare(allPlacesList.get(from - 1),
                                                new Places(filterPattern, "", "")) == 0) {
                                    from--;
                                }
                            } else {
                                // Начальная позиция (binarySearch возвращает -(insertion point) - 1)
                                from = -searchIndex - 1;
                            }

                            // Конечную позицию находим аналогично
                            String upperBound = filterPattern + '\uffff';
                            int endIndex = Collections.binarySearch(allPlacesList,
                                    new Places(upperBound, "", ""),
                                    comparator);
                            to = endIndex < 0 ? -endIndex - 1 : endIndex;
                        }

                        // Stops after 100 matches to keep the dropdown short, even if the range
                        // holds more names.
                        for (int i = from; i < to && filteredList.size() < 100; i++) {
                            Places place = allPlacesList.get(i);
                            String cityName = place.cityName();
                            String countryName = place.countryName();
                            // Text before the first "(", so "Troitsk (Moscow)" in "Russia" can
                            // also match as "troitskrussia".
                            String city = cityName.split("\\(")[0];

                            // Единая проверка условия
                            String text = (cityName + countryName).toLowerCase();
                            String sanitizeSearchWord1 = sanitazeWord(text).toLowerCase();
                            String textCity = (city + countryName).toLowerCase();
                            String sanitizeSearchWord2 = sanitazeWord(textCity).toLowerCase();
                            // A match is a prefix of name plus country with separators removed, so
                            // the query "new york" (pattern "newyork") matches "New York" in "USA"
                            // through "newyorkusa".
                            if (sanitizeSearchWord1.startsWith(filterPattern) ||
                                    sanitizeSearchWord2.startsWith(filterPattern)) {
                                filteredList.add(place);
                            }
                        }
                    }
                }

                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces the shown items with the filtered list.
                clear();
                addAll((List<Places>) results.values);
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Text placed in the field when a suggestion is chosen; the click listener set in
                // DropDownCityList then replaces it with "city, country".
                return ((Places) resultValue).cityName();
            }
        };

        /**
         * Inflation and sizing happen only when there is no recycled view; recycled rows keep
         * their sizes and get their holder back from the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.main_item_city_dropdown, parent, false);

                holder.tvDistance = convertView.findViewById(R.id.item1);
                holder.tvCityName = convertView.findViewById(R.id.item2);
                holder.tvCountryName = convertView.findViewById(R.id.item3);

                size.setSizeAndTextSize(holder.tvDistance, 60, 45, 12);
                size.setHeightAndTextSize(holder.tvCityName, 30, 16);
                size.setHeightAndTextSize(holder.tvCountryName, 30, 14);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Places place = getItem(position);
            if (place != null) {
                holder.tvCityName.setText(place.cityName());
                holder.tvCountryName.setText(place.countryName());

                try {
                    // A location of exactly 0 in either coordinate is treated as unknown, and the
                    // place icon is shown instead of a distance.
                    if (lat != 0 && lng != 0) {
                        // For rows from csvToArray the first part is the third line field, so
                        // geo[1] to geo[4] are line fields 4 to 7; any parse or index exception in
                        // this block is swallowed.
                        String[] geo = place.distance().split(",");

                        // Uses the midpoint of geo[1] and geo[2] as latitude and of geo[3] and
                        // geo[4] as longitude.
                        double latItem = (converter.stringToDouble(geo[1]) + converter.stringToDouble(geo[2])) / 2;
                        double lngItem = (converter.stringToDouble(geo[3]) + converter.stringToDouble(geo[4])) / 2;
                        distanceCalc = calculateDistanceBetweenTwoPoints(latItem, lngItem, lat, lng);

                        // Distances under 1 km show the place icon instead of a number, and the
                        // background is cleared when text is shown.
                        if (distanceCalc >= 1) {
                            holder.tvDistance.setText(units.getFormatDistanceForSearch(distanceCalc));
                            holder.tvDistance.setBackgroundResource(0);
                        } else {
                            holder.tvDistance.setText("");
                            holder.tvDistance.setBackgroundResource(R.drawable.ic_place_search);
                        }
                    } else {
                        holder.tvDistance.setText("");
                        holder.tvDistance.setBackgroundResource(R.drawable.ic_place_search);
                    }
                } catch (Exception ignored) {}
            }

            return convertView;
        }

        private static class ViewHolder {
            TextView tvDistance;
            TextView tvCityName;
            TextView tvCountryName;
        }
    }

    /**
     * The distance component holds the comma-separated location text of the place, not a number;
     * getView parses it.
     */
    public record Places(String cityName, String countryName, String distance) { }

    /**
     * Removes spaces, commas, dots, hyphens and parentheses and lowercases, so "Saint-Denis
     * (Paris)" becomes "saintdenisparis".
     */
    static String sanitazeWord(String txt) {
        return txt.replace(" ", "")
                .replace(",", "")
                .replace(".", "")
                .replace("-", "")
                .replace("(", "")
                .replace(")", "")
                .toLowerCase();
    }

    /**
     * Haversine great-circle distance in kilometres: a 1 degree latitude difference at equal
     * longitude gives c ≈ 0.017453 and about 111.2 km.
     */
    private static double calculateDistanceBetweenTwoPoints(double startLatitude, double startLongitude,
                                                            double endLatitude, double endLongitude) {

        double dLat = Math.toRadians(endLatitude - startLatitude);
        double dLon = Math.toRadians(endLongitude - startLongitude);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(startLatitude)) * Math.cos(Math.toRadians(endLatitude)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);

        double c = 2 * Math.asin(Math.sqrt(a));

        return earthRadiusKM * c;
    }

    /**
     * Splits each line only at its first two commas, so "Kazan,Russia,a,b,c" becomes ["Kazan",
     * "Russia", "a,b,c"] and the rest of the line stays joined.
     */
    private String[][] csvToArray(String fileName) {
        List<String[]> cityList = new ArrayList<>();

        // Each asset is gzip-compressed UTF-8 text; try-with-resources closes the reader and both
        // streams.
        try (InputStream inputStream = context.getAssets().open(fileName);
             GZIPInputStream gzipIn = new GZIPInputStream(inputStream);
             BufferedReader br = new BufferedReader(
                     new InputStreamReader(gzipIn, StandardCharsets.UTF_8))) {

            String line;
            while ((line = br.readLine()) != null) {
                // A line with fewer than two commas makes substring throw an unchecked exception,
                // which this catch does not handle, so it reaches the caller.
                cityList.add(new String[]{
                        line.substring(0, line.indexOf(',')),
                        line.substring(line.indexOf(',') + 1, line.indexOf(',', line.indexOf(',') + 1)),
                        line.substring(line.indexOf(',', line.indexOf(',') + 1) + 1)
                });
            }
        } catch (IOException e) {
            // On IOException the rows read before the failure are still returned.
            DevLog.print(e, "Ошибка при извлечении списка");
        }
        return cityList.toArray(new String[0][0]);
    }

    /**
     * Gives rows of exactly ten fields; this is the layout getCitiesArray joins for the
     * all-countries case.
     */
    private String[][] csvToArrayAllData(String fileName) {
        List<String[]> cityList = new ArrayList<>();

        try (InputStream inputStream = context.getAssets().open(fileName);
             GZIPInputStream gzipIn = new GZIPInputStream(inputStream);
             BufferedReader br = new BufferedReader(
                     new InputStreamReader(gzipIn, StandardCharsets.UTF_8))) {

            String line;
            while ((line = br.readLine()) != null) {
                // The -1 limit keeps trailing empty fields, so "a,b,,,,,,,," still yields ten
                // entries; fewer than ten fields throws on the copy below, and fields after the
                // tenth are dropped.
                String[] split = line.split(",", -1); // сохраняет все поля;
                String[] cityLocation = new String[]{split[0], split[1], split[2], split[3], split[4],
                        split[5], split[6], split[7], split[8], split[9]};

                cityList.add(cityLocation);
            }
        } catch (IOException e) {
            DevLog.print(e, "Ошибка при извлечении списка");
        }
        return cityList.toArray(new String[0][0]);
    }
    /**
     * Picks a city name for the system language using the same bare language code as
     * DropDownCityList; languages not listed keep "Москва".
     */
    public String errorCityAtStart() {
        String defaultCity = "Москва";
        try {
            Locale locale = new Locale(Locale.getDefault().getLanguage());
            String language = locale.toString();

            switch (language) {
                case "ru": defaultCity = "Москва"; break;
                case "uk": defaultCity = "Київ"; break;
                case "be": defaultCity = "Мінск"; break;
                case "pl": defaultCity = "Warszawa"; break;
                case "lt": defaultCity = "Vilnius"; break;
                case "de": defaultCity = "Berlin"; break;
                case "tr": defaultCity = "Ankara"; break;
                case "en": defaultCity = "New York"; break;
                case "ro": defaultCity = "București"; break;
                case "bg": defaultCity = "София"; break;
                case "lv": defaultCity = "Rīga"; break;
                case "fr": defaultCity = "Paris"; break;
                case "ko": defaultCity = "서울특별시"; break;
                case "it": defaultCity = "Roma"; break;
                case "es": defaultCity = "Madrid"; break;
                case "ja": defaultCity = "大阪市"; break;
                case "cs": defaultCity = "Praha"; break;
                case "da": defaultCity = "København"; break;
                case "el": defaultCity = "Αθήνα"; break;
                case "hr": defaultCity = "Zagreb"; break;
                case "nl": defaultCity = "Amsterdam"; break;
            }
        } catch (Exception ignored){}

        return defaultCity;
    }

    private void testAddNewCity() {
    }
}

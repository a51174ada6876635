package selvonex.fishingweather;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import selvonex.fishingweather.customViewPager.FragmentPagerAdapter;
import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.CityList;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.DevLog;
import selvonex.fishingweather.utils.IconRemake;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.Utils;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private boolean cityInOfflineDataBase;
    private CityList cityList;
    private String cityName;
    private Converter converter;
    private String[] dataForTitle;
    private Dialog dialogDeleteCustomForecast;
    private String[] fishArrayWithCustom;
    private int fishNumber;
    private FishParameters fishParameters;
    private Geocoding geocoding;
    private String gpsCoordinates;
    private IconRemake iconRemake;
    private JSONObject jsonGoogle;
    private Locale locale;
    private int newPosition;
    private String[] ownFishingForecastSplit;
    private boolean searchCoordinatesInDataBase;
    private Size size;
    private String[][] sortingFish;
    private StorageManager storageManager;
    private Utils utils;
    private int archiveDaysNumber;
    private final String[] date;
    private boolean listViewExpandStatusLiterature;
    private boolean listViewExpandStatusHelpAndContact;
    public int wavesFragment;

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
            // Caches the title shown at each position so the selection check and the delete action
            // can compare by name; the array must be at least as long as the item list.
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
            // A built-in fish is highlighted when both its number and its displayed name match the
            // current selection, so two entries sharing a number are told apart by name.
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
                // Ignores taps while a delete confirmation is already open, so repeated taps
                // cannot stack dialogs.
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

    public static class PagerTabStripAdapter extends FragmentPagerAdapter {
        private final MainActivity activity;

        private PagerTabStripAdapter(FragmentManager manager, MainActivity activity) {
            super(manager);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ViewPagerFragment();
            Bundle bundle = new Bundle();
            // The key name is read by the fragment and must be kept spelled exactly as is.
            bundle.putInt("fragmetNumber", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Five forecast days normally; in the waves mode the page count and titles come from
            // the archive, so dataForTitle must hold at least archiveDaysNumber entries.
            if (activity.wavesFragment != 1) {
                return 5;
            }
            return activity.archiveDaysNumber;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (activity.wavesFragment != 1) {
                return activity.date[position];
            }
            return activity.dataForTitle[position];
        }

        @Override
        public int getItemPosition(Object object) {
            return -2; // POSITION_NONE: страницы всегда пересоздаются
        }
    }

    private class OfflineDataBase {
        /**
         * Built-in city list is searched first; the user's saved cities are searched only when
         * nothing was found there, so a built-in match always takes precedence.
         */
        void checkCityInDataBase() { // Ищем место в базе
            // По умолчанию берём базу, которая лежит в списке
            if (searchCoordinatesInDataBase)
                findByGPS(cityList.getCitiesArray());
            else findByNames(cityList.getCitiesArray());

            // Но эти изменения могут быть расширены
            final String saveCity = storageManager.load(StorageManager.Keys.save_city);
            if (!cityInOfflineDataBase && !saveCity.isEmpty()) {
                // The stored list is one flat colon-separated string with ten fields per city, so
                // it is cut into rows of ten; any trailing fields that do not fill a whole row are
                // dropped by the integer division.
                String[] tmp = saveCity.split(":");
                // Row layout used throughout this class: index 0 is the town, 1 the region, 3 and
                // 4 the max and min latitude, 5 and 6 the max and min longitude, 9 the locale
                // string.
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
            // gpsCoordinates must hold at least two comma-separated numbers, first the one
            // compared with the latitude columns, then the longitude one; otherwise indexing
            // split[1] throws.
            String[] split = gpsCoordinates.split(",");
            double gpsX = converter.stringToDouble(split[0]);
            double gpsY = converter.stringToDouble(split[1]);

            // Starting value larger than any scaled distance a matching box can realistically
            // give, so the first match always replaces it.
            double minLength = 1000000;
            for (String[] city : cities) {
                double minX = converter.stringToDouble(city[4]);
                double maxX = converter.stringToDouble(city[3]);
                double minY = converter.stringToDouble(city[6]);
                double maxY = converter.stringToDouble(city[5]);
                if (minX <= gpsX && gpsX <= maxX && minY <= gpsY && gpsY <= maxY) // если координаты входят в контур города
                {
                    // Distance is measured from the centre of the city's bounding box, scaled by
                    // 100 before squaring. For a box spanning latitude 50.0 to 50.2 and GPS
                    // latitude 50.05, deltaX is 0.05, becoming 5 after scaling.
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

                    // Once any city in the user's locale has matched, cities in other locales can
                    // no longer replace the result; a later locale match still wins if it is
                    // nearer to the box centre.
                    if ((cityEqualsLanguage || !gotCityAllreadyAdd) && isCityNew) {
                        minLength = length;
                        jsonGoogle = generateGeoData(city[0], city[1], city[3], city[5], city[4], city[6]);
                        cityInOfflineDataBase = true;
                    }
                }
            }
        }

        /**
         * Picks the best name match. A town-plus-region match in the user's locale ends the search
         * at once; a town-only match in the locale sets score 2, which blocks the weaker matches
         * that follow; a town-plus-region match in any locale sets score 1; a bare town match is
         * accepted only while score is still 0, so a later bare match can overwrite an earlier
         * one.
         */
        void findByNames(String[][] cities) {
            // 2 - совпал город на языке пользователя, 1 - совпали город и регион
            int score = 0;
            // Everything except letters and digits is removed before comparing. The result must
            // keep at least two characters, because the first two are read below without a length
            // check.
            String cityPrep = cityName.replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase();
            DevLog.print(cityPrep);

            // The first search character is upper-cased and the second left lower-case, so this
            // prefilter only matches table names that start with a capital followed by a
            // lower-case letter.
            char first = Character.toUpperCase(cityPrep.charAt(0));
            char second = cityPrep.charAt(1);

            for (String[] city : cities) {
                // Наименьшая точность - первые два символа не совпали
                if (first != city[0].charAt(0)) continue;
                // A table name shorter than two characters would throw here; rows are assumed to
                // carry full names.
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

        /**
         * Removes only spaces, commas, dots, hyphens and brackets, which is narrower than the
         * letter-and-digit filter applied to the search text; names with other punctuation will
         * not compare equal.
         */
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

        /**
         * Builds a response shaped like a geocoding result so offline matches can be handled by
         * the same code as online ones. The names and coordinates are inserted without escaping,
         * so a quote in a name makes parsing fail and null is returned.
         */
        JSONObject generateGeoData(String one, String two, String northLatitude, String northLongitude, String southLatitude, String sourthLongitude) {
            String jsonPatern = "{\"results\":[{\"address_components\":[{\"long_name\":\"" + one + "\",\"short_name\":\"x\",\"types\":[\"locality\",\"political\"]},"
                    + "{\"long_name\":\"" + two + "\",\"short_name\":\"x\",\"types\":[\"administrative_area_level_1\",\"political\" ]}],"
                    + "\"formatted_address\":\"error\",\"geometry\":{\"bounds\":{\"northeast\":{\"lat\":" + northLatitude + ",\"lng\":" + northLongitude + "},"
                    + "\"southwest\":{\"lat\":" + southLatitude + ",\"lng\":" + sourthLongitude + "}},\"location\":{\"lat\":"
                    + (converter.stringToDouble(northLatitude) + converter.stringToDouble(southLatitude)) / 2 + ",\"lng\":" + (converter.stringToDouble(northLongitude) + converter.stringToDouble(sourthLongitude)) / 2 + "},"
                    + "\"location_type\":\"APPROXIMATE\",\"viewport\":{\"northeast\":{\"lat\":" + northLatitude + ",\"lng\":" + northLongitude + "},"
                    + "\"southwest\":{\"lat\":" + southLatitude + ",\"lng\":" + sourthLongitude + "}}},"
                    + "\"place_id\" : \"x\",\"types\" : [ \"locality\", \"political\" ]}],\"status\" : \"OK\"}";
            try {
                return new JSONObject(jsonPatern);
            } catch (JSONException ignore) {
            }
            return null;
        }

        /**
         * Nothing is saved when the place was found offline. Otherwise the town is added only if
         * neither the built-in list nor the saved list already holds the same town and region
         * pair.
         */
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

                // Uses the first result whose types are exactly locality and political, compared
                // as the raw JSON text; if none matches, result 0 is used.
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
                        // Appends one ten-field record in the same layout the readers split on:
                        // name, region, empty, max latitude, min latitude, max longitude, min
                        // longitude, two empty fields, locale, each followed by a colon so the
                        // next record can be concatenated directly.
                        storageManager.save(StorageManager.Keys.save_city,
                                storageManager.load(StorageManager.Keys.save_city) + townOne + ":" +
                                        countryOne + "::" + maxXS + ":" + minXS + ":" + maxYS + ":" + minYS + ":::" + locale.toString() + ":");
                    }
                }
            } catch (Exception err) {
                // Any parsing or storage failure is logged and the city is simply not saved.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", err);
            }
        }
    }
}

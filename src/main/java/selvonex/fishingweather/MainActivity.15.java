package selvonex.fishingweather;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.Utils;

/**
 * Main screen. Slot 0 of every per-city storage array is the city being viewed; slots 1..5 are
 * favorites, packed from slot 1 with no gaps, and cityNumber is the slot whose data is shown.
 */
public class MainActivity extends AppCompatActivity{

    private Toolbar toolbar;

    private TextView textViewRegion;
    private AutoCompleteTextView editTextCity;

    private boolean popupOpen;

    private int cityNumber;

    /**
     * The five StorageManager arrays are indexed in parallel: one slot index names one city across
     * name, current weather, forecast, geo and last-open data, so any move or delete must touch
     * all of them at the same index.
     */
    private static final StorageManager.Item[] cityData = {
            StorageManager.Keys.city, StorageManager.Keys.city1,
            StorageManager.Keys.city2, StorageManager.Keys.city3,
            StorageManager.Keys.city4, StorageManager.Keys.city5
    };

    private static final StorageManager.Item[] currentWeatherData = {
            StorageManager.Keys.jsonsave_current, StorageManager.Keys.jsonsave_current1,
            StorageManager.Keys.jsonsave_current2, StorageManager.Keys.jsonsave_current3,
            StorageManager.Keys.jsonsave_current4, StorageManager.Keys.jsonsave_current5
    };

    public static final StorageManager.Item[] geoData = {
            StorageManager.Keys.jsonsave_google, StorageManager.Keys.jsonsave_google1,
            StorageManager.Keys.jsonsave_google2, StorageManager.Keys.jsonsave_google3,
            StorageManager.Keys.jsonsave_google4, StorageManager.Keys.jsonsave_google5
    };

    public static final StorageManager.Item[] lastOpenData = {
            StorageManager.Keys.last_open, StorageManager.Keys.last_open1,
            StorageManager.Keys.last_open2, StorageManager.Keys.last_open3,
            StorageManager.Keys.last_open4, StorageManager.Keys.last_open5
    };

    private LoadUpdateWeather loadUpdateWeather;

    private LocationManager locationManager;

    private CustomToast customToast;

    private double[] latLon;

    private StorageManager storageManager;
    private Utils utils;
    private Size size;

    /**
     * Set when the city is picked by GPS or map rather than typed into the search field.
     */
    boolean isUseAnotherSearchMethod;
    /**
     * Set to 1 before the GPS-disabled prompt, so a later resume can tell it should retry the
     * location request.
     */
    private int enadbleGpsResumeParameter;

    @SuppressLint("ClickableViewAccessibility")
    private class CitySearchMethods{
        PopupWindow popupWindowCitySearch;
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
                        // Only the working city (slot 0) can be added. When cityNumber is nonzero
                        // the shown city is already a favorite.
                        if (cityNumber == 0){
                            int place;
                            // Because favorites are packed, the first empty slot from 1 upward is
                            // the next free one. If all five are full the loop ends with place ==
                            // cityData.length.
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
                            // Otherwise all five kinds of data are copied from slot 0 into the new
                            // slot, which then becomes the active city.
                            if (cityNumber != 0){
                                storageManager.save(cityData[cityNumber], storageManager.load(cityData[0]));
                                storageManager.save(currentWeatherData[cityNumber], storageManager.load(currentWeatherData[0]));
                                storageManager.save(forecastWeatherData[cityNumber], storageManager.load(forecastWeatherData[0]));
                                storageManager.save(geoData[cityNumber], storageManager.load(geoData[0]));
                                storageManager.save(lastOpenData[cityNumber], storageManager.load(lastOpenData[0]));
                            }
                        }else{
                            customToast.toast(getString(R.string.mainFavoritePlaceWarning));
                        }
                    }else if (i == R.id.i1){
                        // Since the list is packed, an empty slot 1 means there are no favorites
                        // at all.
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
                            // Five rows match the five favorite slots 1..5. Row pL shows slot pL +
                            // 1.
                            for(int pL = 0; pL < 5; pL++){
                                size.setWidthAndTextSize(textViews[pL], 170, 14);

                                size.setSize(buttonsUpPosition[pL], 34, 34);
                                size.setPaddingSymmetric(buttonsUpPosition[pL], 2);

                                size.setSize(buttonsDelete[pL], 34, 34);
                                size.setPaddingSymmetric(buttonsDelete[pL], 7);
                            }

                            // Counts the filled favorites. Packing makes this the number of
                            // leading rows to show, e.g. 3 favorites show rows 0..2 and collapse
                            // rows 3 and 4.
                            int city1 = 0;
                            for(int pL = 1; pL < cityData.length; pL++){
                                String data = storageManager.load(cityData[pL]);
                                if (!data.isEmpty()){
                                    city1++;
                                }
                            }
                            //hide not filled
                            for(int pL = city1; pL < cityData.length - 1; pL++){
                                // Height and margins are set to 0 to collapse unused rows, rather
                                // than hiding them by visibility.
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

                            // Rows follow the order cityData, current, forecast, geo, lastOpen;
                            // data[k][slot] walks every field of one city.
                            final StorageManager.Item[][] data = {cityData, currentWeatherData, forecastWeatherData, geoData, lastOpenData};

                            View.OnClickListener cl = v -> {
                                utils.vibrate();

                                if(v.getId() == R.id.textViewOK){
                                    dialog.dismiss();
                                    return;
                                }else if(v.getId() == R.id.buttonUpPosition1 || v.getId() == R.id.tv1){
                                    return;
                                }
                                // move0 is the 1-based favorite slot that swaps with the slot
                                // above it, e.g. tapping row 3 swaps slots 2 and 3.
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

                                    // Deleting the only favorite clears slot 1 and returns to the
                                    // working city in slot 0.
                                    if (city2 == 1){
                                        for(int i1 = 0; i1 < 5; i1++){
                                            storageManager.save(data[i1][1], "");
                                        }
                                        cityNumber = 0;
                                        loadUpdateWeather.loadWeatherAndGeoData(context);
                                        loadUpdateWeather.refreshWeather();
                                        customToast.toast(getString(R.string.mainFavoriteListEmpty));
                                        dialog.dismiss();
                                        return;
                                    }

                                    // Clears the deleted slot, then shifts every later slot down
                                    // by one to keep the list packed. The shift starts at delete
                                    // and copies i1 + 1 into i1, so the order of these loops
                                    // matters.
                                    for(int i1 = 0; i1 < 5; i1++){
                                        storageManager.save(data[i1][delete], "");
                                    }
                                    for(int i1 = delete; i1 < cityData.length - 1; i1++){
                                        for(int i2 = 0; i2 < 5; i2++){
                                            storageManager.save(data[i2][i1], storageManager.load(data[i2][i1 + 1]));
                                        }
                                    }

                                    // city2 is the count before deletion, so slots from city2
                                    // upward hold stale copies left by the shift and are cleared.
                                    // With 4 favorites, deleting 2 moves 3 to 2 and 4 to 3, then
                                    // clears 4 and 5.
                                    for(int i1 = city2; i1 < cityData.length; i1++){
                                        for(int i2 = 0; i2 < 5; i2++){
                                            storageManager.save(data[i2][i1], "");
                                        }
                                    }

                                    // Keeps cityNumber on the same city after the shift. Slots
                                    // above the deleted one move down by one. If the active city
                                    // was deleted and was the last one, cityNumber moves to the
                                    // new last slot; if it was deleted elsewhere, the same index
                                    // now holds the next city.
                                    if (cityNumber > delete || (cityNumber == delete && cityNumber == city2)){
                                        cityNumber--;
                                    }
                                    loadUpdateWeather.loadWeatherAndGeoData(context);
                                    loadUpdateWeather.autoUpdate();

                                    // Every row is relabelled, because the shift changed all
                                    // entries from delete upward.
                                    for(int i1 = 0; i1 < cityData.length - 1; i1++){
                                        textViews[i1].setText((i1 + 1) + ". " + storageManager.load(cityData[i1 + 1]));
                                    }
                                    // After a deletion only city2 - 1 rows are filled, so rows
                                    // from index city2 - 1 onward are collapsed.
                                    for(int i1 = city2 - 1; i1 < cityData.length - 1; i1++){
                                        textViews[i1].getLayoutParams().height = 0;
                                        buttonsUpPosition[i1].getLayoutParams().height = 0;
                                        buttonsDelete[i1].getLayoutParams().height = 0;

                                        size.setMarginSymmetric(textViews[i1], 0);
                                        size.setMarginSymmetric(buttonsUpPosition[i1], 0);
                                        size.setMarginSymmetric(buttonsDelete[i1], 0);
                                    }
                                    // Setting a background and then clearing it at once leaves the
                                    // first row with no background.
                                    textViews[0].setBackgroundResource(R.drawable.a_grey_stroke);
                                    textViews[0].setBackgroundResource(0);
                                    return;
                                }else{
                                    return;
                                }

                                // Three-step swap through textHelp: save slot move0 - 1, copy slot
                                // move0 into it, then write the saved values into move0. Reversing
                                // the first two steps would lose one city.
                                String textHelp[] = new String[5];
                                for(int i1 = 0; i1 < 5; i1++){
                                    textHelp[i1] = storageManager.load(data[i1][move0 - 1]);
                                }

                                for(int i1 = 0; i1 < 5; i1++){
                                    storageManager.save(data[i1][move0 - 1], storageManager.load(data[i1][move0]));
                                }
                                for(int i1 = 0; i1 < 5; i1++){
                                    storageManager.save(data[i1][move0], textHelp[i1]);
                                }

                                // Keeps the active city selected after the swap by following it to
                                // its new slot.
                                if (cityNumber == move0 - 1){
                                    cityNumber = move0;
                                }else if (cityNumber == move0){
                                    cityNumber = move0 - 1;
                                }

                                // Row index is slot minus 1, so slots move0 - 1 and move0 map to
                                // rows move0 - 2 and move0 - 1.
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
                            // Clearing removes favorites 1..5 only. Slot 0, the working city, is
                            // kept and becomes active again.
                            for(int pL = 1; pL < cityData.length; pL++){
                                storageManager.save(cityData[pL], "");
                                storageManager.save(currentWeatherData[pL], "");
                                storageManager.save(forecastWeatherData[pL], "");
                                storageManager.save(geoData[pL], "");
                                storageManager.save(lastOpenData[pL], "");
                            }
                            cityNumber = 0;
                            loadUpdateWeather.loadWeatherAndGeoData(context);
                            loadUpdateWeather.refreshWeather();
                        }
                    }

                    // Runs after every menu action, so the indicators reflect any change to the
                    // favorites or to cityNumber.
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

            // Height is size.scale(50), which matches the 50-unit icon height set above.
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
                // Any exception from dismiss is ignored so that the chosen action still runs.
                try {
                    popupWindowCitySearch.dismiss();
                } catch (Exception e){
                }
                if (v.getId() == R.id.gps_icon || v.getId() == R.id.textView_gps){
                    // Without fine-location permission the request is made with request code 2,
                    // and the location lookup is not started here.
                    if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                    }else{
                        // latLon is reset to 0,0 before a new GPS fix is requested.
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
                    // The map picker is opened only when Google Play services report SUCCESS. Its
                    // result returns under request code 101 with the extra "par" set to "0".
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
    }
}

/*
 * Shows a map on which the user picks a point: a tap on the map returns its coordinates as
 * "lat,lon" in the result extra "intent_choose_place" with RESULT_OK, then closes the screen.
 * onCreate loads the saved map type, asks for the map asynchronously, builds two location
 * listeners and, once fine-location permission is granted, either starts GPS and network updates
 * or shows a dialog that sends the user to location settings. onResume re-checks GPS after that
 * settings visit. The first fix from either listener centres the camera once; later fixes only
 * refresh lat/lon for the my-location button. The "par" extra picks the zoom and whether
 * "lat"/"lon" extras position the map.
 */
package selvonex.fishingweather;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.PopupMenuHelper;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Utils;

public class ChoosePlaceActivity extends AppCompatActivity implements OnMapReadyCallback {
    private LocationManager locationManager;
    private LocationListener gpsLocationListener, networkLocationListener;
    // 1: GPS alert shown, 2: user was sent to the location settings
    private int enadbleGpsResumeParameter = 0;
    private GoogleMap mMap;
    private StorageManager storageManager;
    private Utils utils;
    private CustomToast customToast;
    private Converter converter;
    /**
     * b_maptype holds a value from 1 to 4 that goes straight to GoogleMap.setMapType and, minus
     * one, indexes the popup items. onlyFirstGpsUpdate is shared by both listeners, so only the
     * first fix from either one moves the camera.
     */
    int b_maptype, onlyFirstGpsUpdate = 0;
    /**
     * Last known position, preset from the intent extras when par is "1". Zero is treated as no
     * position.
     */
    double lat = 0, lon = 0;
    /**
     * Mode flag from the intent. "1" means the caller passed lat/lon extras and wants a close
     * zoom.
     */
    String par;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helpers must exist before setTextStyleAndLanguage, which reads settings through
        // storageManager. The theme must be set before setContentView so the layout is inflated
        // with it.
        initializeClasses();
        setTextStyleAndLanguage();
        setContentView(R.layout.main_map);
        b_maptype = storageManager.loadInt(StorageManager.Keys.maptypeChoosePlace);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(ChoosePlaceActivity.this);
        }
        // Keeps the screen on while the map is open. Any failure here is ignored.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
        new CustomToolbar(this).icons1(getSupportActionBar(), findViewById(R.id.relativeLayout_map),
                R.drawable.ic_back, R.drawable.ic_maptype_white, getString(R.string.activityMap));
        setSavedParameters();
        par = getIntent().getStringExtra("par");

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        gpsLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location loc) {
                // A latitude of exactly 0 is taken as an empty fix and skipped.
                if (loc.getLatitude() != 0) {
                    if (mMap != null) {
                        // Once GPS delivers, network updates stop, so later positions come only
                        // from GPS.
                        locationManager.removeUpdates(networkLocationListener);
                        mMap.setMaxZoomPreference(21);
                        // setMyLocationEnabled needs a granted location permission, so the
                        // position is only used after this check.
                        if ((ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                            lat = loc.getLatitude();
                            lon = loc.getLongitude();

                            // With par "1" the first fix zooms in to 19, otherwise to 10.5.
                            if (onlyFirstGpsUpdate == 0) {
                                onlyFirstGpsUpdate = 1;
                                mMap.setMyLocationEnabled(true);
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(),
                                        loc.getLongitude()), (par.equals("1") ? 19 : 10.5f)));
                            }
                        }
                    }
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
        // Same as the GPS listener, except it leaves GPS updates running, so a network fix can
        // place the camera first and GPS takes over afterwards.
        networkLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location loc) {
                if (loc.getLatitude() != 0) {
                    if (mMap != null) {
                        mMap.setMaxZoomPreference(21);
                        if ((ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                            lat = loc.getLatitude();
                            lon = loc.getLongitude();

                            if (onlyFirstGpsUpdate == 0) {
                                onlyFirstGpsUpdate = 1;
                                mMap.setMyLocationEnabled(true);
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(),
                                        loc.getLongitude()), (par.equals("1") ? 19 : 10.5f)));
                            }
                        }
                    }
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
        // Only fine location is checked here. Request code 1 is matched in
        // onRequestPermissionsResult, which repeats the else branch once the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gps_enabled) {
                startGpsRequest();
            } else {
                // Marks that the GPS dialog is up. Only the value 2 set by its settings button is
                // acted on in onResume.
                enadbleGpsResumeParameter = 1;
                showGPSDisabledAlertToUser();
            }
        }
        // Back navigation vibrates and closes with the same exit animation as onClickBack, and
        // sets no result.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                utils.vibrate();
                finish();
                overridePendingTransition(R.anim.animation1, R.anim.animation2);
            }
        });
    }

    public void initializeClasses() {
        storageManager = new StorageManager(this);
        utils = new Utils(this);
        converter = new Converter();
        customToast = new CustomToast(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, which can occur when the request is interrupted,
                // counts as a denial and shows the GPS-off toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (gps_enabled) {
                        startGpsRequest();
                    } else {
                        enadbleGpsResumeParameter = 1;
                        showGPSDisabledAlertToUser();
                    }
                } else {
                    customToast.toast(getString(R.string.mapGpsOff));
                }
                return;
            }
        }
    }

    /**
     * Registers both providers with a minimum time and distance of 0, so every update reaches the
     * listeners. Exceptions from the location service are swallowed, leaving the map usable
     * without a position.
     */
    private void startGpsRequest() {
        try {
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                    (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. The user must choose between opening
     * settings or continuing without GPS.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.mainGpsQuestion))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.mainOpenGpsSettings), (dialog, id) -> {
                    // Flag value 2 makes the next onResume, after returning from settings, check
                    // GPS again.
                    enadbleGpsResumeParameter = 2;
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                });
        alertDialogBuilder.setNegativeButton(getString(R.string.doNotTurnOn), (dialog, id) -> {
            customToast.toast(getString(R.string.mapGpsOff));
            dialog.cancel();
        });
        AlertDialog alert11 = alertDialogBuilder.create();
        alert11.show();
    }

    @Override
    public void onMapReady(GoogleMap mMap) {
        this.mMap = mMap;
        // Clears the map, turns on zoom buttons, hides the indoor level picker, indoor maps and
        // map toolbar, and applies the stored map type.
        mMap.clear();
        this.mMap.getUiSettings().setZoomControlsEnabled(true);
        this.mMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.mMap.setIndoorEnabled(false);
        this.mMap.getUiSettings().setMapToolbarEnabled(false);
        this.mMap.setMapType(b_maptype);
        // In mode "1" the map centres on the caller's coordinates at zoom 8, but only when both
        // parsed values are non-zero. These values also feed the my-location button until a real
        // fix replaces them.
        if (par.equals("1")) {
            lat = converter.stringToDouble(getIntent().getStringExtra("lat"));
            lon = converter.stringToDouble(getIntent().getStringExtra("lon"));
            if (lat != 0 && lon != 0) {
                this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 8.0f));
            }
        }

        // A tap at 52.1, 21.0 returns the string "52.1,21.0" to the caller.
        this.mMap.setOnMapClickListener(latLng -> {
            utils.vibrate();
            Intent returnIntent = new Intent();
            returnIntent.putExtra("intent_choose_place", latLng.latitude + "," + latLng.longitude);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        });

        this.mMap.setOnMyLocationButtonClickListener(() -> {
            utils.vibrate();
            // Zoom is raised to at least 16.5: from 10.5 it becomes 16.5, while 18 stays 18.
            float zoom = Math.max(this.mMap.getCameraPosition().zoom, 16.5f);
            this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
            // Returning false lets the map's default my-location behaviour run after this custom
            // camera move.
            return false;
        });
    }

    /**
     * Opens the map-type popup with the current type checked: b_maptype 1 checks item0 and 4
     * checks item3.
     */
    public void onClickImage1(View v) {
        utils.vibrate();
        PopupMenu popup = new PopupMenu(this, v);
        popup.inflate(R.menu.popup_menu_choose_place_change_map);
        int[] popupIds = new int[]{R.id.item0, R.id.item1, R.id.item2, R.id.item3};
        popup.getMenu().findItem(popupIds[b_maptype - 1]).setChecked(true);
        new PopupMenuHelper(this).changeItemHeadlineColor(popup.getMenu(), 0);

        popup.setOnMenuItemClickListener(item -> {
            utils.vibrate();
            int id = item.getItemId();
            // item0 to item3 map to types 1 to 4, the GoogleMap constants for normal, satellite,
            // terrain and hybrid.
            if (id == R.id.item0) {
                setAndSaveMapType(1);
            } else if (id == R.id.item1) {
                setAndSaveMapType(2);
            } else if (id == R.id.item2) {
                setAndSaveMapType(3);
            } else if (id == R.id.item3) {
                setAndSaveMapType(4);
            } else if (id == R.id.itemTitle) {
                // The headline item gets an empty action view with collapse behaviour and
                // expand/collapse listeners that both return false, and the click returns false.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                item.setActionView(new View(getApplicationContext()));
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        return false;
                    }
                });
                return false;
            }
            return false;
        });
        popup.show();
    }

    /**
     * Does nothing when the chosen type equals the current one.
     */
    private void setAndSaveMapType(int b_maptype) {
        if (this.b_maptype != b_maptype) {
            // The field is updated even if the map is not ready yet. The value is then not saved,
            // but onMapReady still applies it when the map arrives.
            this.b_maptype = b_maptype;
            if (mMap != null) {
                mMap.setMapType(b_maptype);
            } else {
                customToast.toast(getString(R.string.mapNotReady));
                return;
            }
            // Persisted only after the map has accepted the type, so it is restored on the next
            // onCreate.
            storageManager.save(StorageManager.Keys.maptypeChoosePlace, this.b_maptype);
        }
    }

    /**
     * Bound from the layout, and behaves the same as the back gesture.
     */
    public void onClickBack(View view) {
        utils.vibrate();
        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    private void setTextStyleAndLanguage() {
        new ChangeLocale(this).change();
        // Setting b7 equal to 1 selects the normal text style. Any other value, including an unset
        // one, selects italic.
        if (storageManager.loadInt(StorageManager.Keys.b7) == 1) {
            setTheme(R.style.NormalText);
        } else {
            setTheme(R.style.ItalicText);
        }
    }

    private void setSavedParameters() {
        // Setting b1 equal to 1 keeps the status bar visible. Any other value makes the window
        // fullscreen.
        if (storageManager.loadInt(StorageManager.Keys.b1) == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only on return from the location settings screen. Resetting the flag to 0 first
        // keeps later resumes from repeating the check or the toast.
        if (enadbleGpsResumeParameter == 2) {
            enadbleGpsResumeParameter = 0;
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gps_enabled) {
                startGpsRequest();
            } else {
                customToast.toast(getString(R.string.mapGpsOff));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners are unregistered so they stop receiving updates once the activity is
        // destroyed.
        locationManager.removeUpdates(gpsLocationListener);
        locationManager.removeUpdates(networkLocationListener);
    }
}

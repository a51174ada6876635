package selvonex.fishingweather;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.Utils;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener {

    private CustomToast customToast;
    private ExportImportData exportImportData;
    private DrawMarksAndTraks drawMarksAndTraks;
    private StorageManager storageManager;
    private Size size;
    private Utils utils;
    private Tracks tracks;

    private LocationListener listenerGPS;
    private LocationListener listenerNetwork;
    private TextView textViewToolBar;

    private LocationManager locationManager;
    private double longitudeGps = 0, latitudeGps = 0;
    private int enadbleGpsResumeParameter = 0;
    private boolean trackRecord = false;
    private int measuringCircles;

    private int[] lineColors, colorAndThiknessDrawing;

    
    /**
     * Opens the dialog for the three drawing styles. colorAndThiknessDrawing holds three pairs:
     * even indices 0, 2 and 4 are widths from 1 to 9, and odd indices 1, 3 and 5 are indices into
     * lineColors from 0 to 8. lineColors must therefore have at least 9 entries.
     */
    private void dialogLineThikness(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.map_dialog_line_width);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout relativeLayout = dialog.findViewById(R.id.relativeLayout);
        TextView textViewColor1 = dialog.findViewById(R.id.tvColor1);
        TextView textViewWidth1 = dialog.findViewById(R.id.tvWidth1);
        TextView textViewColor2 = dialog.findViewById(R.id.tvColor2);
        TextView textViewWidth2 = dialog.findViewById(R.id.tvWidth2);
        TextView textViewColor3 = dialog.findViewById(R.id.tvColor3);
        TextView textViewWidth3 = dialog.findViewById(R.id.tvWidth3);
        // Color and width views alternate in this array. In the loop below, index i*2 is the color
        // view and i*2+1 is the width view of row i.
        TextView[] textViews = {textViewColor1, textViewWidth1, textViewColor2, textViewWidth2, textViewColor3, textViewWidth3};
        TextView textViewDescription1 = dialog.findViewById(R.id.tvDesc1);
        TextView textViewDescription2 = dialog.findViewById(R.id.tvDesc2);
        TextView textViewDescription3 = dialog.findViewById(R.id.tvDesc3);
        TextView[] textViewsDesc = {textViewDescription1, textViewDescription2, textViewDescription3};
        Button bColorLeft1 = dialog.findViewById(R.id.bColorLeft1);
        Button bColorRight1 = dialog.findViewById(R.id.bColorRight1);
        Button bColorLeft2 = dialog.findViewById(R.id.bColorLeft2);
        Button bColorRight2 = dialog.findViewById(R.id.bColorRight2);
        Button bColorLeft3 = dialog.findViewById(R.id.bColorLeft3);
        Button bColorRight3 = dialog.findViewById(R.id.bColorRight3);
        Button bWidthLeft1 = dialog.findViewById(R.id.bWidthLeft1);
        Button bWidthRight1 = dialog.findViewById(R.id.bWidthRight1);
        Button bWidthLeft2 = dialog.findViewById(R.id.bWidthLeft2);
        Button bWidthRight2 = dialog.findViewById(R.id.bWidthRight2);
        Button bWidthLeft3 = dialog.findViewById(R.id.bWidthLeft3);
        Button bWidthRight3 = dialog.findViewById(R.id.bWidthRight3);
        Button[] buttons = {bColorLeft1, bColorRight1, bColorLeft2, bColorRight2, bColorLeft3, bColorRight3, bWidthLeft1, bWidthRight1, bWidthLeft2, bWidthRight2, bWidthLeft3, bWidthRight3};
        TextView tv = dialog.findViewById(R.id.tV);
        TextView b_ok = dialog.findViewById(R.id.b_ok);
        TextView b_reset = dialog.findViewById(R.id.b_reset);
        TextView[] buttons2 = {b_ok, b_reset};
        // SCREEN SIZE
        size.setWidth(relativeLayout, 340);
        size.setHeightAndTextSize(tv, 35, 16);
        size.setPadding(tv, 3, 0, 3, 0);
        for (int i = 0; i < 3; i++) {
            size.setSizeAndTextSize(textViews[i * 2], 35, 155, 14);
            size.setMarginLeft(textViews[i * 2], 10);
            size.setSizeAndTextSize(textViews[i * 2 + 1], 35, 155, 14);
            size.setMarginRight(textViews[i * 2 + 1], 10);
            size.setTextSize(textViewsDesc[i], 12);
        }
        for (int i = 0; i < 12; i++)
            size.setSize(buttons[i], 35, 60);
        for (int i = 0; i < 2; i++)
            size.setSizeAndTextSize(buttons2[i], 35, 170, 14);

        textViewWidth1.setText(String.valueOf(colorAndThiknessDrawing[0]));
        textViewWidth2.setText(String.valueOf(colorAndThiknessDrawing[2]));
        textViewWidth3.setText(String.valueOf(colorAndThiknessDrawing[4]));
        textViewColor1.setBackground(colorChoose(lineColors[colorAndThiknessDrawing[1]]));
        textViewColor2.setBackground(colorChoose(lineColors[colorAndThiknessDrawing[3]]));
        textViewColor3.setBackground(colorChoose(lineColors[colorAndThiknessDrawing[5]]));

        // Changes show on the map only when the dialog closes, whether through OK, back or an
        // outside tap, because the dialog is cancelable. Everything is redrawn, and rulers are
        // redrawn only when measuringCircles is 2.
        dialog.setOnDismissListener(dialog1 -> {
            // FORTRACK
            drawMarksAndTraks.drawAllOnMap();
            // FORRULER
            if (measuringCircles == 2)
                drawMarksAndTraks.drawOnlyRulers();
        });

        View.OnClickListener buttonListener = v -> {
            // VIBRATE
            utils.vibrate();
            if (v.getId() == R.id.b_ok)
                dialog.dismiss();
            else if (v.getId() == R.id.b_reset) {
                // Reset restores the default widths 4, 5 and 2 and the default color indices 0, 1
                // and 5. The new values still fall through to the refresh and save below.
                colorAndThiknessDrawing[0] = 4;
                colorAndThiknessDrawing[1] = 0;
                colorAndThiknessDrawing[2] = 5;
                colorAndThiknessDrawing[3] = 1;
                colorAndThiknessDrawing[4] = 2;
                colorAndThiknessDrawing[5] = 5;
            } else if (v.getId() == R.id.bColorLeft1) {
                // Color indices wrap around, so stepping left from 0 goes to 8 and stepping right
                // from 8 goes back to 0.
                if (colorAndThiknessDrawing[1] > 0)
                    colorAndThiknessDrawing[1]--;
                else
                    colorAndThiknessDrawing[1] = 8;
            } else if (v.getId() == R.id.bColorRight1) {
                if (colorAndThiknessDrawing[1] < 8)
                    colorAndThiknessDrawing[1]++;
                else
                    colorAndThiknessDrawing[1] = 0;
            } else if (v.getId() == R.id.bWidthLeft1) {
                // Widths wrap within 1 to 9, so a width can never become 0.
                if (colorAndThiknessDrawing[0] > 1)
                    colorAndThiknessDrawing[0]--;
                else
                    colorAndThiknessDrawing[0] = 9;
            } else if (v.getId() == R.id.bWidthRight1) {
                if (colorAndThiknessDrawing[0] < 9)
                    colorAndThiknessDrawing[0]++;
                else
                    colorAndThiknessDrawing[0] = 1;
            } else if (v.getId() == R.id.bColorLeft2) {
                if (colorAndThiknessDrawing[3] > 0)
                    colorAndThiknessDrawing[3]--;
                else
                    colorAndThiknessDrawing[3] = 8;
            } else if (v.getId() == R.id.bColorRight2) {
                if (colorAndThiknessDrawing[3] < 8)
                    colorAndThiknessDrawing[3]++;
                else
                    colorAndThiknessDrawing[3] = 0;
            } else if (v.getId() == R.id.bWidthLeft2) {
                if (colorAndThiknessDrawing[2] > 1)
                    colorAndThiknessDrawing[2]--;
                else
                    colorAndThiknessDrawing[2] = 9;
            } else if (v.getId() == R.id.bWidthRight2) {
                if (colorAndThiknessDrawing[2] < 9)
                    colorAndThiknessDrawing[2]++;
                else
                    colorAndThiknessDrawing[2] = 1;
            } else if (v.getId() == R.id.bColorLeft3) {
                if (colorAndThiknessDrawing[5] > 0)
                    colorAndThiknessDrawing[5]--;
                else
                    colorAndThiknessDrawing[5] = 8;
            } else if (v.getId() == R.id.bColorRight3) {
                if (colorAndThiknessDrawing[5] < 8)
                    colorAndThiknessDrawing[5]++;
                else
                    colorAndThiknessDrawing[5] = 0;
            } else if (v.getId() == R.id.bWidthLeft3) {
                if (colorAndThiknessDrawing[4] > 1)
                    colorAndThiknessDrawing[4]--;
                else
                    colorAndThiknessDrawing[4] = 9;
            } else if (v.getId() == R.id.bWidthRight3) {
                if (colorAndThiknessDrawing[4] < 9)
                    colorAndThiknessDrawing[4]++;
                else
                    colorAndThiknessDrawing[4] = 1;
            }
            // Refreshes every label after any click, since the click handler does not track which
            // pair changed.
            textViewWidth1.setText(String.valueOf(colorAndThiknessDrawing[0]));
            textViewWidth2.setText(String.valueOf(colorAndThiknessDrawing[2]));
            textViewWidth3.setText(String.valueOf(colorAndThiknessDrawing[4]));
            textViewColor1.setBackground(colorChoose(lineColors[colorAndThiknessDrawing[1]]));
            textViewColor2.setBackground(colorChoose(lineColors[colorAndThiknessDrawing[3]]));
            textViewColor3.setBackground(colorChoose(lineColors[colorAndThiknessDrawing[5]]));

            // Persists all six values on every click, including reset, as
            // "w1::c1::w2::c2::w3::c3". For example, the reset values are stored as
            // "4::0::5::1::2::5". Whatever reads map_settings1 must split on "::" in this same
            // order.
            storageManager.save(StorageManager.Keys.map_settings1, colorAndThiknessDrawing[0] + "::" + colorAndThiknessDrawing[1] + "::" + colorAndThiknessDrawing[2] + "::" + colorAndThiknessDrawing[3] + "::" + colorAndThiknessDrawing[4] + "::" + colorAndThiknessDrawing[5]);
        };

        // SET ONCLICKS ON BUTTONS
        for (int i = 0; i < 12; i++)
            buttons[i].setOnClickListener(buttonListener);
        // OK and reset are TextViews, but they share the same listener and are told apart by view
        // id.
        dialog.findViewById(R.id.b_ok).setOnClickListener(buttonListener);
        dialog.findViewById(R.id.b_reset).setOnClickListener(buttonListener);

        dialog.show();
    }

    
    /**
     * Builds a rounded rectangle swatch with a thin gray border. The corner radius and stroke
     * width are passed through size.scale, so the swatch follows the screen scaling used for the
     * layout.
     */
    private Drawable colorChoose(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(size.scale(15));
        gradientDrawable.setStroke(size.scale(1), getResources().getColor(R.color.grayButtonStrokeOnWhite, getTheme()));
        return gradientDrawable;
    }

    /**
     * Clears the previous fix first, so a stale position is not reused. A latitude and longitude
     * of 0 means no fix has arrived yet.
     */
    private void startGpsRequest() {
        latitudeGps = 0;
        longitudeGps = 0;
        try {
            // req gps
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;
            // A minimum time and distance of 0 asks for every update. Both GPS and network
            // listeners are registered, and whichever reports first supplies a position.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listenerGPS);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listenerNetwork);
        } catch (Exception e) {
            // Any failure, including a missing provider, is logged and not rethrown, so the
            // activity keeps running without location updates.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
        }
    }

    /**
     * The dialog is not cancelable, so the user must choose either to open the settings or to
     * continue without GPS.
     */
    private void showGPSDisabledAlertToUser() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MapActivity.this);
        alertDialogBuilder.setMessage(getString(R.string.mainGpsQuestion)).setCancelable(false).setPositiveButton(getString(R.string.mainOpenGpsSettings), (dialog, id) -> {
            // The flag is set before leaving for the system settings, so the value 2 is already
            // stored when the activity resumes.
            enadbleGpsResumeParameter = 2;
            Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            try {
                startActivity(callGPSSettingIntent);
            } catch (ActivityNotFoundException e) {
                // Some devices have no location settings screen, and in that case only a toast is
                // shown.
                customToast.toast(getString(R.string.error));
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.doNotTurnOn), (dialog, id) -> {
            // SHOW TOAST
            customToast.toast(getString(R.string.mapGpsOff));
            // Declining resets the toolbar title to the plain map title.
            textViewToolBar.setText(getString(R.string.activityMap));
            dialog.cancel();
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371, so the result is in kilometres.
     * For example, one degree of latitude along a meridian gives 6371 * pi / 180, which is about
     * 111.2 km.
     */
    private double calculateDistanceBetweenTwoPoints(double lat1, double lng1, double lat2, double lng2) {
        int r = 6371; // km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // The arcsine form gives c = 2*asin(sqrt(a)) directly, where a is in 0..1.
        double c = 2 * Math.asin(Math.sqrt(a));
        return (r * c);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data are ignored. The request codes 1 to 3 save
        // TXT, KML and GPX, and 4 to 6 load them. They must match the codes used when each picker
        // was launched.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // SAVE TXT
                    exportImportData.saveMapDataTxt(data.getData());
                    break;
                case 2:
                    // SAVE KML
                    exportImportData.saveMapDataKml(data.getData());
                    break;
                case 3:
                    // SAVE GPX
                    exportImportData.saveMapDataGpx(data.getData());
                    break;
                case 4:
                    // LOAD TXT
                    exportImportData.loadMapDataTxt(data.getData());
                    break;
                case 5:
                    // LOAD KML
                    exportImportData.loadMapDataKml(data.getData());
                    break;
                case 6:
                    // LOAD GPX
                    exportImportData.loadMapDataGpx(data.getData());
                    break;
            }
        }
    }

    public void onClickBack(View v) {
        // VIBRATE
        utils.vibrate();
        // Leaving is blocked while a track is recording. The tracks dialog decides whether
        // recording is interrupted.
        if (!trackRecord) {
            // QUIT ACTIVITY
            finish();
            // The custom transition is applied right after finish so that it replaces the default
            // exit animation.
            overridePendingTransition(R.anim.animation1, R.anim.animation2);
        } else
            tracks.dialogInterraptTrackRecord();
    }
}

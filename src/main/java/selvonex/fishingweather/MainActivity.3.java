package selvonex.fishingweather;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.gms.security.ProviderInstaller;
import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.ConnectionFeatures;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.DevLog;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private Utils utils;
    private ConnectionFeatures connectionFeatures;
    private ConstraintLayout constraintLayout;
    private Dialog dialogNewUpdate;
    private Converter converter;
    private Size size;
    private final int[] enabledNibbleFactors;
    private LoadUpdateWeather loadUpdateWeather;
    private PagerTabStripAdapter pagerTabStripAdapter;
    private int cityNumber,
            fishNumber,
            pressureSensor,
            weatherInformer,
            weatherInformerPrevious;
    private double pressureCorrectionFactor,
            pressureCorrectionFactorPrevious;
    private int pressureSensorPrevious;
    private StorageManager storageManager;
    private FishParameters fishParameters;
    private String ownFishingForecastSplitPrevious,
            nibbleFactorsCheckArray_before;
    private final int[] unitsChangesBefore;
    private FishMethods fishMethods;
    private int[] enabledFish;
    boolean yadsClose = true;

    /**
     * Applies stored settings to the screen and state, reloading only what changed since the last
     * call; needFirstLoad also restores the chosen city and fish.
     */
    private void setSavedParameters(boolean needFirstLoad) {
        if (needFirstLoad) {
            // City 1 is chosen only when a last-opened value was stored, otherwise city 0.
            cityNumber = storageManager.load(StorageManager.Keys.last_open1).isEmpty() ? 0 : 1;
            fishNumber = storageManager.loadInt(StorageManager.Keys.fish_numeric);
        }
        if (storageManager.loadInt(StorageManager.Keys.b1) == 1)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pressureCorrectionFactor = storageManager.loadDouble(StorageManager.Keys.b4);
        pressureSensor = storageManager.loadInt(StorageManager.Keys.pressureSensor);
        // Weather is reloaded only when the pressure correction or sensor setting differs from the
        // last applied values; the previous values are updated afterwards so the reload happens
        // once per change.
        if (pressureCorrectionFactorPrevious != pressureCorrectionFactor || pressureSensor != pressureSensorPrevious) {
            loadUpdateWeather.loadWeatherAndGeoData(this);
            pressureCorrectionFactorPrevious = pressureCorrectionFactor;
            pressureSensorPrevious = pressureSensor;
        }

        weatherInformer = storageManager.loadInt(StorageManager.Keys.b8);
        // A changed informer setting only refreshes the weather, without the full weather and geo
        // reload.
        if (weatherInformer != weatherInformerPrevious) {
            weatherInformerPrevious = weatherInformer;
            loadUpdateWeather.refreshWeather();
        }

        String[] checkArray =
                new StringBuilder(storageManager.loadAllChecked(StorageManager.Keys.ALL_CHECKED)).toString().split(":");
        // A stored list shorter than the fish count is discarded and rebuilt as all-enabled, e.g.
        // three fish gives "1:1:1", and saved so the next call reads the full list.
        if (checkArray.length < fishParameters.length()) {
            StringBuilder stringBuilderNewCheckArray = new StringBuilder("1");
            for (int i = 1; i < fishParameters.length(); i++) stringBuilderNewCheckArray.append(":1");
            checkArray = stringBuilderNewCheckArray.toString().split(":");
            storageManager.save(StorageManager.Keys.ALL_CHECKED, stringBuilderNewCheckArray.toString());
        }
        // Entries are parsed in fish order, so position i in the stored list belongs to fish i.
        for (int i = 0; i < fishParameters.length(); i++)
            enabledFish[i] = converter.stringToInteger(checkArray[i]);
        // The own-forecast text is compared with the stored one to re-save fish only when it
        // changed.
        if (!ownFishingForecastSplitPrevious.equals(storageManager.load(StorageManager.Keys.ownFishForecast)))
            fishMethods.saveFish();
        fishMethods.checkFishVisible();
        new ChooseBackground(this).background(constraintLayout);

        String nibbleFactorsCheckArray = storageManager.load(StorageManager.Keys.nibble_factors);
        String[] nibbleFactorsCheckArray_split = nibbleFactorsCheckArray.split(":");
        // Reads exactly eight entries; a stored string with fewer than eight colon-separated parts
        // throws ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < 8; i++)
            enabledNibbleFactors[i] = converter.stringToInteger(nibbleFactorsCheckArray_split[i]);
        // Fish are re-saved and pager pages rebuilt only when the raw factor string differs from
        // the last one seen, so unchanged settings cost nothing on resume.
        if (!nibbleFactorsCheckArray.equals(nibbleFactorsCheckArray_before)) {
            nibbleFactorsCheckArray_before = nibbleFactorsCheckArray;
            fishMethods.saveFish();
            pagerTabStripAdapter.notifyDataSetChanged();
        }
        int[] unitsChanges = new int[]{
                storageManager.loadInt(StorageManager.Keys.unit_pres), storageManager.loadInt(StorageManager.Keys.unit_wind),
                storageManager.loadInt(StorageManager.Keys.unit_temp), storageManager.loadInt(StorageManager.Keys.unit_time),
                storageManager.loadInt(StorageManager.Keys.unit_height), storageManager.loadInt(StorageManager.Keys.unit_date)
        };
        // Any change in the six unit settings redoes the moon data and reloads weather, because
        // both are shown in those units; the copy afterwards keeps later calls from reloading
        // again.
        if (unitsChangesBefore[0] != unitsChanges[0]
                || unitsChangesBefore[1] != unitsChanges[1] || unitsChangesBefore[2] != unitsChanges[2]
                || unitsChangesBefore[3] != unitsChanges[3] || unitsChangesBefore[4] != unitsChanges[4]
                || unitsChangesBefore[5] != unitsChanges[5]) {
            solveMoonData();
            loadUpdateWeather.loadWeatherAndGeoData(this);
            System.arraycopy(unitsChanges, 0, unitsChangesBefore, 0, unitsChanges.length);
        }
    }

    private final Handler handler = new Handler();
    /**
     * Shows a one-time notice about a newer version, fetched from the site, no more than once
     * every three days.
     */
    private void checkUpdateOnSite() {
        // the update notice is checked at most once every three days
        if (storageManager.loadDouble(StorageManager.Keys.update_notice_time) + (3 * 86400000L) <= System.currentTimeMillis()) {
            // The time is saved before the request, so a failed fetch still waits three days
            // before retrying.
            storageManager.save(StorageManager.Keys.update_notice_time, System.currentTimeMillis());
            // The request starts 7.5 seconds after the check and runs off the main thread because
            // it uses the network.
            handler.postDelayed(() -> new Thread(() -> {
                try {
                    // Updates the security provider so the HTTPS request can succeed on older
                    // devices.
                    ProviderInstaller.installIfNeeded(getApplicationContext());
                    String response = connectionFeatures.getHttpString("https://weatherapp.example/update_notification.txt");
                    // Nothing is shown while yadsClose is true.
                    if (!yadsClose && response != null) {
                        JSONObject reader = new JSONObject(response);
                        if (reader.getBoolean("show_notification")) {
                            final String VERSION = reader.getString("actual_version");
                            String dateOfUpdate = reader.getString("update_date");
                            // No notice is shown when the advertised version equals the running
                            // version "9.2".
                            if (!VERSION.equals("9.2")) {
                                JSONArray array = reader.getJSONArray("show_for");
                                for (int i = 0; i < array.length(); i++) {
                                    String lang = array.getString(i);
                                    // The notice matches either the current locale or the "all"
                                    // entry.
                                    if (lang.equals(String.valueOf(new ChangeLocale(this).getLocale()).trim()) || lang.equals("all")) {
                                        // Dialog work must run on the UI thread; the advertised
                                        // version is stored when it is shown.
                                        runOnUiThread(() -> {
                                            storageManager.save(StorageManager.Keys.update_notice_version, VERSION);
                                            utils.vibrate();
                                            dialogNewUpdate = new Dialog(this);
                                            dialogNewUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialogNewUpdate.setCancelable(false);
                                            dialogNewUpdate.setContentView(R.layout.common_dialog_ok);
                                            if (dialogNewUpdate.getWindow() != null)
                                                dialogNewUpdate.getWindow().
                                                        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            Size size = new Size(this);
                                            RelativeLayout relativeLayout = dialogNewUpdate.findViewById(R.id.relativeLayout);
                                            TextView textView1 = dialogNewUpdate.findViewById(R.id.tv),
                                                    bOk = dialogNewUpdate.findViewById(R.id.bOk);
                                            size.setWidth(relativeLayout, 340);
                                            size.setTextSize(textView1, 15);
                                            size.setSizeAndTextSize(bOk, 25, 120, 14);
                                            textView1.setText(Html.fromHtml(getString(R.string.aboutAppWhereDownloadApp) + " v"
                                                    + VERSION + " " + getString(R.string.from) + " " + dateOfUpdate + " "
                                                    + getString(R.string.aboutAppWhereDownloadAppExtra) + " " +
                                                    "<a href=\"https://weatherapp.example\">Weatherapp" +
                                                    ".example</a>"));
                                            View.OnClickListener clickListener = view -> {
                                                utils.vibrate();
                                                if (view.getId() == R.id.bOk) dialogNewUpdate.dismiss();
                                            };
                                            dialogNewUpdate.findViewById(R.id.bOk).setOnClickListener(clickListener);
                                            dialogNewUpdate.show();
                                        });
                                        // Stops after the first matching language entry so the
                                        // dialog appears at most once.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    DevLog.print(e, "errorGetUpdateNotifyFromSite");
                }
            }).start(), 7500);
        }
    }
}

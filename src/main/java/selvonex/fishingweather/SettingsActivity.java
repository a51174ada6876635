/*
 * Builds the settings screen: it sizes and wires every control, reads each stored option through
 * StorageManager into fields, and redraws all controls from storage after each change. Clicks go
 * through onClick, which writes the new value to storage and then calls setSavedParameters, so
 * storage holds the truth and the fields are refreshed copies of it. Picker, account-chooser and
 * document results return through onActivityResult under request codes 1 to 6.
 * SaveLoadDataFromFile and SaveLoadDataFromServer turn the shared preferences into %%%%%-delimited
 * key/value text, write it to a document or post it from a single background thread, and read it
 * back through saveByStringKey. onPause rewrites a language choice of 0 as -1 and backdates
 * last-open entries when the weather informer changed.
 */
package selvonex.fishingweather;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.ump.UserMessagingPlatform;

import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Units;
import selvonex.fishingweather.utils.Utils;

import de.psdev.licensesdialog.LicensesDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The activity is its own click listener: SizeViews attaches this instance to every switch and
 * button it sizes, so every tap on those controls arrives at onClick.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private final int connectionTimeoutMS = 15000;//15 сек.
    //наименование классов
    private Units units;
    /**
     * Helpers built in initializeClasses; all of them take this activity as their context and must
     * exist before any storage read or view sizing.
     */
    private CustomToast customToast;
    private StorageManager storageManager;
    private Size size;
    private TimeHelper timeHelper;
    private Utils utils;
    //запись сохраненных данных в переменные
    private int statusBarOn;
    private int autoUpdate;
    private int unit_pres;
    private int unit_wind;
    private int unit_temp;
    /**
     * Stored language index: -1 for automatic, otherwise 0 to 23, which is also the index into
     * both arrays in changeLanguageFlag.
     */
    private int change_language_int;
    /**
     * The language index as loaded by the first refresh in onCreate; onPause compares against it
     * to tell whether the language was changed during this visit.
     */
    private int change_language_int_on_open;
    /**
     * Set to 1 by either language arrow; onPause only rewrites a final choice of 0 as -1 when this
     * flag is set, and clears it afterwards.
     */
    private int change_language_int_switcher = 0;
    private int unit_way;
    private int unit_speed;
    private int unit_time;
    private int unit_weight;
    private int unit_height;
    private int unit_date;
    /**
     * Copy of key b4 made on each refresh; the pressure arrows add to or subtract from this copy
     * before saving, so it must be current before any arrow click.
     */
    private double pressureCoefficient;
    private int pressureSensor;
    /**
     * 0 to 10 for built-in backgrounds, or 100 when key b5 holds a string of 4 or more characters,
     * which is the folder path of a custom image rather than a number.
     */
    private int backgroundIndex;
    private int letterSlope;
    /**
     * Key b8 as read once in onCreate. setSavedParameters reads b8 into a local of the same name,
     * so this field keeps the value from opening and onPause can detect a change.
     */
    private int weatherInformer;
    //получение значения из меню
    double pressureFromMenu = 0;
    //класс для создания потоков (для залив настроек на сервер)
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    //класс для взаимодействия с потоком, в котором работает View
    final Handler handler = new Handler(Looper.getMainLooper());
    //для диалога
    final Activity activity = this;

    /**
     * Builds the screen in a fixed order: helpers, locale and theme, layout, the pressure preview
     * value, view sizing with listeners, toolbar, then the first refresh from storage, after which
     * the language value is captured for onPause.
     */
    @Override
    protected void onCreate(Bundle inputData) {
        super.onCreate(inputData);
        // Must run first, because setTextStyleAndLanguage reads key b7 through storageManager
        // before the layout exists.
        initializeClasses();
        // Locale and theme are applied before setContentView so the inflated views get the chosen
        // language strings and the normal or italic text style; a theme set after inflation would
        // not restyle views already created.
        setTextStyleAndLanguage();
        setContentView(R.layout.settings_activity);
        //получение значения из меню
        pressureFromMenu = getIntent().getDoubleExtra("pressure", 0);
        // The incoming pressure has the current correction removed. Example: an extra of 1015.0
        // and b4 of 2.0 give 1013.0, and setSavedParameters adds the correction back for the
        // preview. An extra of 0, or no extra, leaves 0, which hides the preview line.
        pressureFromMenu = pressureFromMenu != 0 ? pressureFromMenu - storageManager.loadDouble(StorageManager.Keys.b4) : 0;
        //информер погоды
        weatherInformer = storageManager.loadInt(StorageManager.Keys.b8);
        //настройка размера всех объектов (текста и иконок)
        SizeViews sizeViews = new SizeViews(this);
        // Each SizeViews call looks up one view by id and sizes it through Size; the switch,
        // button and clickable-layout variants also attach this activity as click listener, so an
        // id handled in onClick but sized only as text would never receive clicks.
        sizeViews.title(R.id.tvTitleWeatherInformers);
        sizeViews.title(R.id.tvTitleSaveLoad);
        sizeViews.title(R.id.tvTitlePressureSettings);
        sizeViews.title(R.id.tvTitleProgrammSettings);
        sizeViews.title(R.id.tvTitleUnits);
        sizeViews.title(R.id.tvTitleGraphicSettings);
        sizeViews.desc(R.id.tvDescriptionWeaherInformer1);
        sizeViews.desc(R.id.tvDescriptionWeaherInformer2);
        sizeViews.desc(R.id.tvDescriptionWeaherInformer3);
        sizeViews.desc(R.id.tvDescriptionAutoUpdate);
        sizeViews.desc(R.id.tvDescriptionChangeLanguage);
        sizeViews.desc(R.id.tvDescriptionPressureFormat);
        sizeViews.desc(R.id.tvDescriptionWindSpeedFormat);
        sizeViews.desc(R.id.tvDescriptionTemperatureFormat);
        sizeViews.desc(R.id.tvDescriptionWayFormat);
        sizeViews.desc(R.id.tvDescriptionSpeedFormat);
        sizeViews.desc(R.id.tvDescriptionChangeBackground);
        sizeViews.desc(R.id.tvDescriptionLetterSlope);
        sizeViews.desc(R.id.tvDescriptionStatusBar);
        sizeViews.desc(R.id.tvDescriptionVibroDuration);
        sizeViews.desc(R.id.tvDescriptionTimeFormat);
        sizeViews.desc(R.id.tvDescriptionDateFormat);
        sizeViews.desc(R.id.tvDescriptionPressureSensor);
        sizeViews.desc(R.id.tvDescriptionWeightFormat);
        sizeViews.desc(R.id.tvDescriptionHeightFormat);
        // The notes under the cloud, file and correction blocks use a smaller text size than the
        // other descriptions, 13 instead of 15.
        sizeViews.descMini(R.id.tvDescriptionDataCloud);
        sizeViews.descMini(R.id.tvDescriptionDataFile);
        sizeViews.descMini(R.id.tvDescriptionPressureCoefficient);
        // The save and load entries are LinearLayouts holding an icon and a label; the layout id
        // is the one that receives the click and is matched in onClick.
        sizeViews.halfButMiniWithIcon(R.id.llSaveDataCloud, R.id.ivSaveDataCloud, R.id.tvSaveDataCloud);
        sizeViews.halfButMiniWithIcon(R.id.llLoadDataCloud, R.id.ivLoadDataCloud, R.id.tvLoadDataCloud);
        sizeViews.halfButWithIcon(R.id.llSaveData, R.id.ivSaveData, R.id.tvSaveData);
        sizeViews.halfButWithIcon(R.id.llLoadData, R.id.ivLoadData, R.id.tvLoadData);
        sizeViews.miniButWithOutIcon(R.id.bPressureCoefficientClear);
        sizeViews.chechBox(R.id.bWeaherInformer1);
        sizeViews.chechBox(R.id.bWeaherInformer2);
        sizeViews.chechBox(R.id.bWeaherInformer3);
        sizeViews.chechBox(R.id.bAutoUpdate);
        sizeViews.chechBox(R.id.bLetterSlope);
        sizeViews.chechBox(R.id.bStatusBar);
        sizeViews.chechBox(R.id.bPressureSensor);
        // Informer preview images are sized only; taps are handled by their three switches.
        sizeViews.imageLogo(R.id.ivWeaherInformer1);
        sizeViews.imageLogo(R.id.ivWeaherInformer2);
        sizeViews.imageLogo(R.id.ivWeaherInformer3);
        // The correction label is wider than the other value labels, 210 instead of 145.
        sizeViews.tvWide(R.id.tvPressureCoefficient);
        sizeViews.tv(R.id.tvChangeLanguage);
        sizeViews.tv(R.id.tvVibroDuration);
        sizeViews.tv(R.id.tvPressureFormat);
        sizeViews.tv(R.id.tvWindSpeedFormat);
        sizeViews.tv(R.id.tvTemperatureFormat);
        sizeViews.tv(R.id.tvWayFormat);
        sizeViews.tv(R.id.tvSpeedFormat);
        sizeViews.tv(R.id.tvTimeFormat);
        sizeViews.tv(R.id.tvDateFormat);
        sizeViews.tv(R.id.tvWeightFormat);
        sizeViews.tv(R.id.tvHeightFormat);
        sizeViews.tv(R.id.tvChangeBackground);
        // The double arrows step the pressure correction by a converted 1.0 and the single arrows
        // by a converted 0.1; both pairs end in onClick.
        sizeViews.switcherDouble(R.id.bPressureCoefficientLeftDouble);
        sizeViews.switcherDouble(R.id.bPressureCoefficientRightDouble);
        sizeViews.switcher(R.id.bChangeLanguageLeft);
        sizeViews.switcher(R.id.bChangeLanguageRight);
        sizeViews.switcher(R.id.bPressureCoefficientLeft);
        sizeViews.switcher(R.id.bPressureCoefficientRight);
        sizeViews.switcher(R.id.bTimeFormatLeft);
        sizeViews.switcher(R.id.bTimeFormatRight);
        sizeViews.switcher(R.id.bDateFormatLeft);
        sizeViews.switcher(R.id.bDateFormatRight);
        sizeViews.switcher(R.id.bPressureFormatLeft);
        sizeViews.switcher(R.id.bPressureFormatRight);
        sizeViews.switcher(R.id.bWindSpeedFormatLeft);
        sizeViews.switcher(R.id.bWindSpeedFormatRight);
        sizeViews.switcher(R.id.bTemperatureFormatLeft);
        sizeViews.switcher(R.id.bTemperatureFormatRight);
        sizeViews.switcher(R.id.bWayFormatLeft);
        sizeViews.switcher(R.id.bWayFormatRight);
        sizeViews.switcher(R.id.bSpeedFormatLeft);
        sizeViews.switcher(R.id.bSpeedFormatRight);
        sizeViews.switcher(R.id.bWeightFormatLeft);
        sizeViews.switcher(R.id.bWeightFormatRight);
        sizeViews.switcher(R.id.bHeightFormatLeft);
        sizeViews.switcher(R.id.bHeightFormatRight);
        sizeViews.switcher(R.id.bChangeBackgroundLeft);
        sizeViews.switcher(R.id.bChangeBackgroundRight);
        sizeViews.switcher(R.id.bVibroDurationLeft);
        sizeViews.switcher(R.id.bVibroDurationRight);
        // These three small buttons get symmetric padding and a 35 by 35 size.
        sizeViews.miniButton(R.id.bChangeAccount);
        sizeViews.miniButton(R.id.bRotateBackground);
        sizeViews.miniButton(R.id.bChooseBackground);
        //ToolBar
        new CustomToolbar(this).icons2(getSupportActionBar(), findViewById(R.id.scrollView),
                R.drawable.ic_back, R.drawable.ic_license, R.drawable.ic_gdpr,
                getString(R.string.activitySettings));
        //scroll bar size
        findViewById(R.id.scrollView).setScrollBarSize(size.scale(3));
        //set saved parameters
        setSavedParameters();
        //для смены языка
        change_language_int_on_open = change_language_int;
        //нажатие кнопки "Назад"
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back press vibrates, closes the screen and plays the same exit animation as
                // onClickBack; settings were already written to storage on every click, so nothing
                // needs saving here.
                utils.vibrate();
                finish();
                overridePendingTransition(R.anim.animation1, R.anim.animation2);
            }
        });
    }

    //==============================================================================================
    public void initializeClasses() {
        // Creates the helpers used throughout; called first in onCreate because every later step
        // reads storage or sizes views through them.
        storageManager = new StorageManager(this);
        size = new Size(this);
        utils = new Utils(this);
        units = new Units(this);
        customToast = new CustomToast(this);
        timeHelper = new TimeHelper(this);
    }

    //==============================================================================================
    @Override
    public void onClick(View v) {
        //init
        int id = v.getId();
        // Binary switches flip the stored value: a stored 0 becomes 1 and any other value becomes
        // 0. The refresh then redraws the switch and applies or clears the fullscreen window flag.
        if (id == R.id.bStatusBar) {
            storageManager.save(StorageManager.Keys.b1, statusBarOn == 0 ? 1 : 0);
            setSavedParameters();
        } else if (id == R.id.bAutoUpdate) {
            storageManager.save(StorageManager.Keys.b3, autoUpdate == 0 ? 1 : 0);
            setSavedParameters();
        } else if (id == R.id.bPressureCoefficientLeft) {
            // The correction is saved as text with five decimals, formatted in the default locale.
            // Example: if getFormatPressure(0.1) returns 0.1, a coefficient of 1.2 is saved as
            // 1.10000 and the refresh reloads it into pressureCoefficient.
            storageManager.save(StorageManager.Keys.b4, String.format(Locale.getDefault(), "%.5f", pressureCoefficient - units.getFormatPressure(0.1)));
            setSavedParameters();
        } else if (id == R.id.bPressureCoefficientRight) {
            storageManager.save(StorageManager.Keys.b4, String.format(Locale.getDefault(), "%.5f", pressureCoefficient + units.getFormatPressure(0.1)));
            setSavedParameters();
        } else if (id == R.id.bPressureCoefficientLeftDouble) {
            storageManager.save(StorageManager.Keys.b4, String.format(Locale.getDefault(), "%.5f", pressureCoefficient - units.getFormatPressure(1.0)));
            setSavedParameters();
        } else if (id == R.id.bPressureCoefficientRightDouble) {
            storageManager.save(StorageManager.Keys.b4, String.format(Locale.getDefault(), "%.5f", pressureCoefficient + units.getFormatPressure(1.0)));
            setSavedParameters();
        } else if (id == R.id.bPressureCoefficientClear) {
            // Resets the correction to zero; the refresh then shows the preview without an added
            // offset.
            storageManager.save(StorageManager.Keys.b4, 0);
            setSavedParameters();
        } else if (id == R.id.bChangeBackgroundLeft) {
            // Left wraps backwards through built-in backgrounds 0 to 10: from 0 it becomes -1 and
            // 10 is saved. From the custom value 100 it becomes 99, which also saves 10 and
            // replaces the custom path.
            backgroundIndex--;
            storageManager.save(StorageManager.Keys.b5, backgroundIndex >= 0 && backgroundIndex != 99 ? backgroundIndex : 10);
            setSavedParameters();
        } else if (id == R.id.bChangeBackgroundRight) {
            // Right wraps forwards: 10 becomes 11 and 0 is saved. From the custom value 100 it
            // becomes 101, which also saves 0, so either arrow leaves a custom image.
            backgroundIndex++;
            storageManager.save(StorageManager.Keys.b5, backgroundIndex <= 10 ? backgroundIndex : 0);
            setSavedParameters();
        } else if (id == R.id.bChooseBackground) {
            // Opens a content chooser limited to images; the chosen Uri comes back to
            // onActivityResult under request code 1.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            //noinspection deprecation
            startActivityForResult(Intent.createChooser(intent, getString(R.string.settingsChooseImage)), 1);//deprecated
        } else if (id == R.id.bRotateBackground) {
            // Rotation only applies to a custom image, whose folder path is stored in key b5 and
            // joined here with the fixed file name.
            if (backgroundIndex == 100) {
                try {
                    //поворот картинки
                    File file = new File(storageManager.load(StorageManager.Keys.b5), "profile.jpg");
                    InputStream is = new FileInputStream(file);
                    Bitmap source_bmp = BitmapFactory.decodeStream(is);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-90);
                    // The image is first stretched to the screen width and height, then rotated by
                    // -90 degrees, so each press turns the picture a quarter turn
                    // counter-clockwise and the result overwrites profile.jpg.
                    Bitmap bmp = Bitmap.createScaledBitmap(source_bmp, size.getScreenWidth(), size.getScreenHeight(), false);
                    Bitmap rotated_bmp = Bitmap.createBitmap(bmp, 0, 0, size.getScreenWidth(), size.getScreenHeight(), matrix, true);
                    //сохранение нового изображения
                    storageManager.save(StorageManager.Keys.b5, saveCustomImage(rotated_bmp));
                    setSavedParameters();
                } catch (FileNotFoundException e) {
                    // If the saved file is gone, the setting falls back to built-in background 0.
                    backgroundIndex = 0;
                    storageManager.save(StorageManager.Keys.b5, backgroundIndex);
                    setSavedParameters();
                }
            }
        } else if (id == R.id.bLetterSlope) {
            storageManager.save(StorageManager.Keys.b7, letterSlope == 0 ? 1 : 0);
            setSavedParameters();
        } else if (id == R.id.bWeaherInformer1) {
            // The three informer switches act as one choice: each writes its own value 0, 1 or 2
            // to key b8, and the refresh turns the other two off.
            storageManager.save(StorageManager.Keys.b8, 0);
            setSavedParameters();
        } else if (id == R.id.bWeaherInformer2) {
            storageManager.save(StorageManager.Keys.b8, 1);
            setSavedParameters();
        } else if (id == R.id.bWeaherInformer3) {
            storageManager.save(StorageManager.Keys.b8, 2);
            setSavedParameters();
        } else if (id == R.id.llSaveDataCloud) {
            // An empty stored address means no account was picked yet: the account chooser opens
            // with request code 2, and onActivityResult stores the chosen name and continues with
            // the save.
            if (storageManager.load(StorageManager.Keys.emailForSaveData).isEmpty()) {
                startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, getString(R.string.settingsChooseEmail) + "\n", null, null, null), 2);
            } else {
                new SaveLoadDataFromServer(this).saveDataToServer(storageManager.load(StorageManager.Keys.emailForSaveData));
            }
        } else if (id == R.id.llLoadDataCloud) {
            if (storageManager.load(StorageManager.Keys.emailForSaveData).isEmpty()) {
                // Same flow for loading, with request code 3 so the result branch continues with a
                // load instead.
                startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, getString(R.string.settingsChooseEmailForLoad) + "\n", null, null, null), 3);
            } else {
                new SaveLoadDataFromServer(this).loadDataFromServer(storageManager.load(StorageManager.Keys.emailForSaveData));
            }
        } else if (id == R.id.bChangeAccount) {
            // Always opens the account chooser; request code 4 only stores the new name and
            // reports it, without saving or loading anything.
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, getString(R.string.settingsChooseEmailButtonPress) + "\n", null, null, null), 4);
        } else if (id == R.id.llSaveData) {
            // Asks the system to create a plain-text document with a suggested name; the returned
            // Uri is written by saveDataToFile under request code 5.
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TITLE, "FishingForecastData");
            activity.startActivityForResult(intent, 5);
        } else if (id == R.id.llLoadData) {
            // Loading first asks for confirmation in a dialog, which then opens a document picker
            // with request code 6.
            new SaveLoadDataFromFile(this).dialog();
        } else if (id == R.id.bPressureFormatLeft) {
            // Pressure units wrap through 0 to 3: left from 0 saves 3, right from 3 saves 0. Each
            // range here must match the row length in units.allValuesArray, because the refresh
            // indexes that array with the stored value.
            unit_pres--;
            storageManager.save(StorageManager.Keys.unit_pres, unit_pres >= 0 ? unit_pres : 3);
            setSavedParameters();
        } else if (id == R.id.bPressureFormatRight) {
            unit_pres++;
            storageManager.save(StorageManager.Keys.unit_pres, unit_pres <= 3 ? unit_pres : 0);
            setSavedParameters();
        } else if (id == R.id.bWindSpeedFormatLeft) {
            // Wind speed units also wrap through 0 to 3.
            unit_wind--;
            storageManager.save(StorageManager.Keys.unit_wind, unit_wind >= 0 ? unit_wind : 3);
            setSavedParameters();
        } else if (id == R.id.bWindSpeedFormatRight) {
            unit_wind++;
            storageManager.save(StorageManager.Keys.unit_wind, unit_wind <= 3 ? unit_wind : 0);
            setSavedParameters();
        } else if (id == R.id.bTemperatureFormatLeft) {
            // Temperature has two entries, so left from 0 saves 1 and right from 1 saves 0.
            unit_temp--;
            storageManager.save(StorageManager.Keys.unit_temp, unit_temp >= 0 ? unit_temp : 1);
            setSavedParameters();
        } else if (id == R.id.bTemperatureFormatRight) {
            unit_temp++;
            storageManager.save(StorageManager.Keys.unit_temp, unit_temp <= 1 ? unit_temp : 0);
            setSavedParameters();
        } else if (id == R.id.bWayFormatLeft) {
            // Distance units wrap through 0 to 2.
            unit_way--;
            storageManager.save(StorageManager.Keys.unit_way, unit_way >= 0 ? unit_way : 2);
            setSavedParameters();
        } else if (id == R.id.bWayFormatRight) {
            unit_way++;
            storageManager.save(StorageManager.Keys.unit_way, unit_way <= 2 ? unit_way : 0);
            setSavedParameters();
        } else if (id == R.id.bSpeedFormatLeft) {
            // Speed units wrap through 0 to 3.
            unit_speed--;
            storageManager.save(StorageManager.Keys.unit_speed, unit_speed >= 0 ? unit_speed : 3);
            setSavedParameters();
        } else if (id == R.id.bSpeedFormatRight) {
            unit_speed++;
            storageManager.save(StorageManager.Keys.unit_speed, unit_speed <= 3 ? unit_speed : 0);
            setSavedParameters();
        } else if (id == R.id.bTimeFormatLeft || id == R.id.bTimeFormatRight) {
            // Time has two options, so both arrows just flip the stored value between 0 and 1;
            // weight and height below work the same way.
            storageManager.save(StorageManager.Keys.unit_time, unit_time == 0 ? 1 : 0);
            setSavedParameters();
        } else if (id == R.id.bDateFormatLeft) {
            // Date formats wrap through 0 to 3.
            unit_date--;
            storageManager.save(StorageManager.Keys.unit_date, unit_date >= 0 ? unit_date : 3);
            setSavedParameters();
        } else if (id == R.id.bDateFormatRight) {
            unit_date++;
            storageManager.save(StorageManager.Keys.unit_date, unit_date <= 3 ? unit_date : 0);
            setSavedParameters();
        } else if (id == R.id.bWeightFormatLeft || id == R.id.bWeightFormatRight) {
            storageManager.save(StorageManager.Keys.unit_weight, unit_weight == 0 ? 1 : 0);
            setSavedParameters();
        } else if (id == R.id.bHeightFormatLeft || id == R.id.bHeightFormatRight) {
            storageManager.save(StorageManager.Keys.unit_height, unit_height == 0 ? 1 : 0);
            setSavedParameters();
        } else if (id == R.id.bChangeLanguageLeft) {
            // Languages wrap through 0 to 23, matching the 24 flags in changeLanguageFlag; left
            // from 0 saves 23. From the automatic value -1 it reaches -2, which also saves 23.
            change_language_int--;
            storageManager.save(StorageManager.Keys.change_language, change_language_int >= 0 ? change_language_int : 23);
            setSavedParameters();
            // Marks that the language was changed during this visit, for onPause.
            change_language_int_switcher = 1;
        } else if (id == R.id.bChangeLanguageRight) {
            // Automatic (-1) is treated as 0 first, so the right arrow from automatic lands on 1,
            // and from 23 it wraps to 0.
            if (change_language_int < 0) {
                change_language_int = 0;
            }
            change_language_int++;
            storageManager.save(StorageManager.Keys.change_language, change_language_int <= 23 ? change_language_int : 0);
            setSavedParameters();
            change_language_int_switcher = 1;
        } else if (id == R.id.bPressureSensor) {
            // The toggle is only allowed on devices that report a barometer; otherwise the stored
            // value stays and a warning toast is shown.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)) {
                storageManager.save(StorageManager.Keys.pressureSensor, pressureSensor == 0 ? 1 : 0);
                setSavedParameters();
            } else {
                customToast.toast(getString(R.string.settingsPressureSensorWarning));
            }
        } else if (id == R.id.bVibroDurationLeft) {
            // Vibration time steps by 5 and wraps within 0 to 25: from 0 left gives -5 and saves
            // 25, from 25 right gives 30 and saves 0. Only the duration label is updated here, not
            // the full refresh.
            int vibroDuration_tmp = storageManager.loadInt(StorageManager.Keys.vibrationTimeMS);
            vibroDuration_tmp -= 5;
            vibroDuration_tmp = vibroDuration_tmp >= 0 ? vibroDuration_tmp : 25;
            ((TextView) findViewById(R.id.tvVibroDuration)).setText(vibroDuration_tmp + " " + getString(R.string.millisecond));
            storageManager.save(StorageManager.Keys.vibrationTimeMS, vibroDuration_tmp);
        } else if (id == R.id.bVibroDurationRight) {
            int vibroDuration_tmp = storageManager.loadInt(StorageManager.Keys.vibrationTimeMS);
            vibroDuration_tmp += 5;
            vibroDuration_tmp = vibroDuration_tmp <= 25 ? vibroDuration_tmp : 0;
            ((TextView) findViewById(R.id.tvVibroDuration)).setText(vibroDuration_tmp + " " + getString(R.string.millisecond));
            storageManager.save(StorageManager.Keys.vibrationTimeMS, vibroDuration_tmp);
        }
        // Runs after every click, including ids not matched above.
        utils.vibrate();
    }

    //==============================================================================================
    private void changeLanguageFlag() {
        //флаги стран на кнопке
        int[] picsFlag = {R.drawable.a_grey_stroke, R.drawable.flag_be,
                R.drawable.flag_bg, R.drawable.flag_de, R.drawable.flag_en,
                R.drawable.flag_fi, R.drawable.flag_lt, R.drawable.flag_lv,
                R.drawable.flag_pl, R.drawable.flag_ro, R.drawable.flag_ru,
                R.drawable.flag_sv, R.drawable.flag_uk, R.drawable.flag_fr,
                R.drawable.flag_ja, R.drawable.flag_es, R.drawable.flag_it,
                R.drawable.flag_ko, R.drawable.flag_cz, R.drawable.flag_da,
                R.drawable.flag_nl, R.drawable.flag_hr, R.drawable.flag_el,
                R.drawable.flag_tr};
        //наименование языков на кнопке
        String[] picsFlagField = {getString(R.string.auto), "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""};
        // A negative index means automatic: the button gets the plain grey-stroke background and
        // the auto label. Otherwise the flag is drawn with the grey stroke layered on top; every
        // label past index 0 is empty, so only the flag shows. The index must stay within 0 to 23,
        // the length of both arrays.
        if (change_language_int < 0) {
            findViewById(R.id.tvChangeLanguage).setBackgroundResource(picsFlag[0]);
            ((TextView) findViewById(R.id.tvChangeLanguage)).setText(picsFlagField[0]);
        } else {
            Drawable[] layers = new Drawable[2];
            layers[0] = ContextCompat.getDrawable(this, picsFlag[change_language_int]);
            layers[1] = ContextCompat.getDrawable(this, R.drawable.a_grey_stroke);
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            findViewById(R.id.tvChangeLanguage).setBackground(layerDrawable);
            ((TextView) findViewById(R.id.tvChangeLanguage)).setText(picsFlagField[change_language_int]);
        }
    }

    //==============================================================================================
    private String saveCustomImage(Bitmap bitmapImage) {
        // Writes the bitmap into the app-private folder imageDir as profile.jpg at JPEG quality
        // 100, replacing any earlier file, and returns the folder path rather than the file path;
        // callers store that path in key b5 and rebuild the file name when rotating. The path is
        // returned even when writing failed and only a log entry was made.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File myPath = new File(directory, "profile.jpg");
        try (FileOutputStream fos = new FileOutputStream(myPath)) {
            try {
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            }
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
        }
        return directory.getAbsolutePath();
    }

    //==============================================================================================
    private void setTextStyleAndLanguage() {
        //смена языка
        new ChangeLocale(this).change();
        // Key b7 equal to 1 picks the normal style, any other value the italic one; the toggle in
        // onClick only takes effect the next time the screen is built.
        letterSlope = storageManager.loadInt(StorageManager.Keys.b7);
        if (letterSlope == 1) {
            setTheme(R.style.NormalText);
        } else {
            setTheme(R.style.ItalicText);
        }
    }

    //==============================================================================================
    private void setSavedParameters() {
        //показ статус-бара
        statusBarOn = storageManager.loadInt(StorageManager.Keys.b1);
        // Status bar: 1 shows it by clearing the fullscreen window flag, any other value hides it
        // by setting the flag.
        if (statusBarOn == 1) {
            findViewById(R.id.bStatusBar).setBackgroundResource(R.drawable.ic_white_switch_on);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            findViewById(R.id.bStatusBar).setBackgroundResource(R.drawable.ic_white_switch_off);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        //продолжительность вибрации
        int vibrationTimeMS = storageManager.loadInt(StorageManager.Keys.vibrationTimeMS);
        ((TextView) findViewById(R.id.tvVibroDuration)).setText(vibrationTimeMS + " " + getString(R.string.millisecond));
        //автообновление
        autoUpdate = storageManager.loadInt(StorageManager.Keys.b3);
        // Auto update switch shows on only for a stored 1.
        if (autoUpdate == 1) {
            findViewById(R.id.bAutoUpdate).setBackgroundResource(R.drawable.ic_white_switch_on);
        } else {
            findViewById(R.id.bAutoUpdate).setBackgroundResource(R.drawable.ic_white_switch_off);
        }
        //отображение коэффициента поправки давления
        pressureCoefficient = storageManager.loadDouble(StorageManager.Keys.b4);
        // The label is the correction converted by units.pressure, with a plus sign added when it
        // parses as positive. Example: a correction shown as 1.5 becomes +1.5, while 0 and
        // negative values keep their own text.
        String buttonText = units.pressure(storageManager.load(StorageManager.Keys.b4), 1, false);
        Converter converter = new Converter();
        buttonText = converter.stringToDouble(buttonText) > 0 ? "+" + buttonText : buttonText;
        ((TextView) findViewById(R.id.tvPressureCoefficient)).setText(buttonText);
        //отображение внизу нового значения давления (если значение передано из меню)
        if (pressureFromMenu != 0) {
            ((TextView) findViewById(R.id.tvDescriptionPressureCoefficient)).setText(getString(R.string.settingsPressureCoeff)
                    + ".\n" + getString(R.string.now) + " "
                    + units.pressure(String.valueOf(pressureFromMenu + pressureCoefficient), 1, true));
        } else {
            ((TextView) findViewById(R.id.tvDescriptionPressureCoefficient)).setText(getString(R.string.settingsPressureCoeff));
        }
        //background
        backgroundIndex = storageManager.load(StorageManager.Keys.b5).length() < 4 ? storageManager.loadInt(StorageManager.Keys.b5) : 100;
        // Built-in backgrounds are numbered from 1 for display, so index 0 shows as 1; a custom
        // image shows the label without a number.
        if (backgroundIndex != 100) {
            ((TextView) findViewById(R.id.tvChangeBackground)).setText(getString(R.string.settingsBackgroundName) + " " + (backgroundIndex + 1));
        } else {
            ((TextView) findViewById(R.id.tvChangeBackground)).setText(getString(R.string.settingsBackgroundName));
        }
        //установка фона
        ChooseBackground chooseBackground = new ChooseBackground(this);
        // Repaints the scroll view background on every refresh, so a new background choice shows
        // at once.
        chooseBackground.background(findViewById(R.id.scrollView));
        //наклон букв
        letterSlope = storageManager.loadInt(StorageManager.Keys.b7);
        // The slope switch is inverted against the stored value: 1 (normal text) shows off, 0
        // (italic) shows on.
        if (letterSlope == 1) {
            findViewById(R.id.bLetterSlope).setBackgroundResource(R.drawable.ic_white_switch_off);
        } else {
            findViewById(R.id.bLetterSlope).setBackgroundResource(R.drawable.ic_white_switch_on);
        }
        //информер погоды
        findViewById(R.id.bWeaherInformer1).setBackgroundResource(R.drawable.ic_white_switch_off);
        findViewById(R.id.bWeaherInformer2).setBackgroundResource(R.drawable.ic_white_switch_off);
        findViewById(R.id.bWeaherInformer3).setBackgroundResource(R.drawable.ic_white_switch_off);
        // All three switches are reset first, so a stored value other than 0, 1 or 2 leaves all of
        // them off.
        int weatherInformer = storageManager.loadInt(StorageManager.Keys.b8);
        switch (weatherInformer) {
            case 0:
                findViewById(R.id.bWeaherInformer1).setBackgroundResource(R.drawable.ic_white_switch_on);
                break;
            case 1:
                findViewById(R.id.bWeaherInformer2).setBackgroundResource(R.drawable.ic_white_switch_on);
                break;
            case 2:
                findViewById(R.id.bWeaherInformer3).setBackgroundResource(R.drawable.ic_white_switch_on);
                break;
        }
        // Rows 0 to 9 hold the labels for pressure, wind, temperature, distance, speed, time, two
        // weight rows, height and date; each row is indexed by its stored unit value, and both
        // weight rows share the same index.
        String[][] unitsArray = new Units(this).allValuesArray();
        //элементы единиц измерения
        unit_pres = storageManager.loadInt(StorageManager.Keys.unit_pres);
        unit_wind = storageManager.loadInt(StorageManager.Keys.unit_wind);
        unit_temp = storageManager.loadInt(StorageManager.Keys.unit_temp);
        unit_way = storageManager.loadInt(StorageManager.Keys.unit_way);
        unit_speed = storageManager.loadInt(StorageManager.Keys.unit_speed);
        unit_time = storageManager.loadInt(StorageManager.Keys.unit_time);
        unit_weight = storageManager.loadInt(StorageManager.Keys.unit_weight);
        unit_height = storageManager.loadInt(StorageManager.Keys.unit_height);
        unit_date = storageManager.loadInt(StorageManager.Keys.unit_date);
        ((TextView) findViewById(R.id.tvPressureFormat)).setText(unitsArray[0][unit_pres]);
        ((TextView) findViewById(R.id.tvWindSpeedFormat)).setText(unitsArray[1][unit_wind]);
        ((TextView) findViewById(R.id.tvTemperatureFormat)).setText(unitsArray[2][unit_temp]);
        ((TextView) findViewById(R.id.tvWayFormat)).setText(unitsArray[3][unit_way]);
        ((TextView) findViewById(R.id.tvSpeedFormat)).setText(unitsArray[4][unit_speed]);
        ((TextView) findViewById(R.id.tvTimeFormat)).setText(unitsArray[5][unit_time]);
        ((TextView) findViewById(R.id.tvWeightFormat)).setText(unitsArray[6][unit_weight] + " | " + unitsArray[7][unit_weight]);
        ((TextView) findViewById(R.id.tvHeightFormat)).setText(unitsArray[8][unit_height]);
        ((TextView) findViewById(R.id.tvDateFormat)).setText(unitsArray[9][unit_date]);
        //флаг языка
        change_language_int = storageManager.loadInt(StorageManager.Keys.change_language);
        // Must follow the load above, since changeLanguageFlag reads change_language_int.
        changeLanguageFlag();
        //датчик атмосферного давления
        pressureSensor = storageManager.loadInt(StorageManager.Keys.pressureSensor);
        // Sensor switch shows on only for a stored 1; the value can only become 1 on a device with
        // a barometer.
        if (pressureSensor == 1) {
            findViewById(R.id.bPressureSensor).setBackgroundResource(R.drawable.ic_white_switch_on);
        } else {
            findViewById(R.id.bPressureSensor).setBackgroundResource(R.drawable.ic_white_switch_off);
        }
    }

    //==============================================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Request codes: 1 image chosen, 2 and 3 account chosen for cloud save or load, 4 account
        // change only, 5 document created for export, 6 document opened for import. Each branch
        // needs RESULT_OK and a non-null Intent, so cancelled pickers do nothing. This runs before
        // onResume, whose refresh then shows the new background.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (requestCode == 1 && resultCode == RESULT_OK && imageReturnedIntent != null) {
            Uri selectedImage = imageReturnedIntent.getData();
            Bitmap bitmap = null;
            try {
                // Before API 29 the older MediaStore decoder is used; from 29 on ImageDecoder
                // reads the content Uri.
                if (Build.VERSION.SDK_INT < 29) {
                    //noinspection deprecation
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);//deprecated
                } else {
                    ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), selectedImage);
                    bitmap = ImageDecoder.decodeBitmap(source);
                }
                // Picked images are stretched to the screen size without filtering and turned 90
                // degrees, the opposite direction to the rotate button.
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Bitmap bmp = Bitmap.createScaledBitmap(bitmap, size.getScreenWidth(), size.getScreenHeight(), false);
                bitmap = Bitmap.createBitmap(bmp, 0, 0, size.getScreenWidth(), size.getScreenHeight(), matrix, true);
            } catch (IOException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            }
            //сохранение нового изображения
            storageManager.save(StorageManager.Keys.b5, saveCustomImage(bitmap));
        } else if (requestCode == 2 && resultCode == RESULT_OK && imageReturnedIntent != null) {
            // The chosen account name is stored for later cloud actions, so the next save or load
            // skips the chooser.
            String email = imageReturnedIntent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            storageManager.save(StorageManager.Keys.emailForSaveData, email);
            new SaveLoadDataFromServer(this).saveDataToServer(email);
        } else if (requestCode == 3 && resultCode == RESULT_OK && imageReturnedIntent != null) {
            String email = imageReturnedIntent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            storageManager.save(StorageManager.Keys.emailForSaveData, email);
            new SaveLoadDataFromServer(this).loadDataFromServer(email);
        } else if (requestCode == 4 && resultCode == RESULT_OK && imageReturnedIntent != null) {
            String email = imageReturnedIntent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            storageManager.save(StorageManager.Keys.emailForSaveData, email);
            new CustomToast(this).toast(getString(R.string.settingsEmailChangeOK) + " " + email + ".");
        } else if (requestCode == 5 && resultCode == RESULT_OK && imageReturnedIntent != null) {
            // Export and import use the document Uri the system returned; permission to read or
            // write it comes from that pick.
            new SaveLoadDataFromFile(this).saveDataToFile(this, imageReturnedIntent.getData());
        } else if (requestCode == 6 && resultCode == RESULT_OK && imageReturnedIntent != null) {
            new SaveLoadDataFromFile(this).loadDataFromFile(this, imageReturnedIntent.getData());
        }
    }

    //==============================================================================================
    public void onClickBack(View v) {
        // Same steps as the back-press callback registered in onCreate; the View parameter matches
        // the form used for click handlers declared by name.
        utils.vibrate();
        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    //==============================================================================================
    //Google GDPR
    public void onClickImage2(View v) {
        utils.vibrate();
        // Shows the privacy options form from the User Messaging Platform library; any form error
        // passed to the callback is ignored.
        UserMessagingPlatform.showPrivacyOptionsForm(this, formError -> {
        });
    }

    //==============================================================================================
    public void onClickImage1(View v) {
        utils.vibrate();
        try {
            // Lists third-party licenses from the raw license resource; any failure to build or
            // show the dialog is ignored.
            new LicensesDialog.Builder(this)
                    .setNotices(R.raw.license)
                    .setTitle("Libraries and licenses")
                    .build()
                    .show();
        } catch (Exception ignored) {
        }
    }

    //==============================================================================================
    @Override
    public void onResume() {
        // Refreshing here redraws values changed while the screen was hidden, such as a background
        // saved in onActivityResult.
        super.onResume();
        //обновление отображаемых настроек
        setSavedParameters();
    }

    //==============================================================================================
    @Override
    protected void onPause() {
        // The language is only rewritten when an arrow was used, the final value is 0, and it
        // differs from the value at opening. Example: opening at 5 and stepping to 0 saves -1,
        // while opening at 0 and returning to 0 leaves it. The flag is cleared so a second pause
        // does not repeat it.
        super.onPause();
        //выбор языка с номером 0 сохраняется как автоматический (-1)
        if (change_language_int_switcher == 1 && change_language_int == 0 && change_language_int_on_open != change_language_int) {
            change_language_int_switcher = 0;
            storageManager.save(StorageManager.Keys.change_language, "-1");
        }
        // If the informer choice differs from the one at opening, every location with a non-empty
        // geo entry gets its last-open time set to 7200000 ms (two hours) before now. geoData and
        // lastOpenData from MainActivity are read as parallel arrays, so lastOpenData must be at
        // least as long as geoData.
        if (weatherInformer != storageManager.loadInt(StorageManager.Keys.b8)) {
            String last_open = String.valueOf(System.currentTimeMillis() - 7200000L);
            StorageManager.Item[] lastOpenData = MainActivity.lastOpenData;
            StorageManager.Item[] geoData = MainActivity.geoData;
            for (int i = 0; i < geoData.length; i++) {
                if (!storageManager.load(geoData[i]).isEmpty())
                    storageManager.save(lastOpenData[i], last_open);
            }
        }
    }

    //==============================================================================================
    public class SizeViews {
        /**
         * The listener given to every clickable view; onCreate passes the activity itself.
         */
        private final View.OnClickListener listener;
        //init
        public SizeViews(View.OnClickListener listener) {
            this.listener = listener;
        }

        /**
         * Section titles get a fixed height as well as a text size; the description variants below
         * only set text size.
         */
        void title(int id) {
            TextView view = findViewById(id);
            size.setHeightAndTextSize(view, 22, 15);
        }

        void desc(int id) {
            TextView view = findViewById(id);
            size.setTextSize(view, 15);
        }

        void descMini(int id) {
            TextView view = findViewById(id);
            size.setTextSize(view, 13);
        }

        /**
         * Half-width buttons are a LinearLayout holding an icon and a label; the layout, not the
         * label, receives the click. The mini variant below differs only in width, 143 instead of
         * 165.
         */
        void halfButWithIcon(int idL, int icon, int id) {
            TextView view = findViewById(id);
            size.setHeightAndTextSize(view, 35, 15);
            size.setSize(findViewById(icon), 22, 22);
            LinearLayout linearLayout = findViewById(idL);
            size.setSize(linearLayout, 35, 165);
            linearLayout.setOnClickListener(listener);
        }

        void halfButMiniWithIcon(int idL, int icon, int id) {
            TextView view = findViewById(id);
            size.setHeightAndTextSize(view, 35, 15);
            size.setSize(findViewById(icon), 22, 22);
            LinearLayout linearLayout = findViewById(idL);
            size.setSize(linearLayout, 35, 143);
            linearLayout.setOnClickListener(listener);
        }

        /**
         * A text view used as a button, given both size and text size and made clickable.
         */
        void miniButWithOutIcon(int id) {
            TextView view = findViewById(id);
            size.setSizeAndTextSize(view, 35, 120, 15);
            view.setOnClickListener(listener);
        }

        /**
         * Check-box style switches are square, 40 by 40, and clickable.
         */
        void chechBox(int id) {
            Button view = findViewById(id);
            size.setSize(view, 40, 40);
            view.setOnClickListener(listener);
        }

        void imageLogo(int id) {
            ImageView view = findViewById(id);
            size.setSize(view, 30, 90);
        }

        /**
         * Value labels between the arrows are sized but not clickable.
         */
        void tv(int id) {
            TextView view = findViewById(id);
            size.setSizeAndTextSize(view, 35, 145, 15);
        }

        void tvWide(int id) {
            TextView view = findViewById(id);
            size.setSizeAndTextSize(view, 35, 210, 15);
        }

        /**
         * Arrow switchers are 35 by 60; the double-step pressure arrows and mini buttons use 35 by
         * 35.
         */
        void switcher(int id) {
            Button view = findViewById(id);
            size.setSize(view, 35, 60);
            view.setOnClickListener(listener);
        }

        void switcherDouble(int id) {
            Button view = findViewById(id);
            size.setSize(view, 35, 35);
            view.setOnClickListener(listener);
        }

        void miniButton(int id) {
            Button view = findViewById(id);
            size.setSize(view, 35, 35);
            size.setPaddingSymmetric(view, 2);
            view.setOnClickListener(listener);
        }
    }

    //==============================================================================================
    private class SaveLoadDataFromFile {
        /**
         * Context for dialogs, sizing and the content resolver; document pickers are started
         * through the outer activity field so their results return to this activity's
         * onActivityResult.
         */
        final Context context;

        //init
        SaveLoadDataFromFile(Context context) {
            this.context = context;
        }

        //меню
        private void dialog() {
            // Confirmation dialog on the shared yes/no layout with a transparent window
            // background; both buttons share one listener that vibrates and dismisses, and only
            // Yes opens the document picker with request code 6.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.common_dialog_yes_no);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            Size size = new Size(context);
            RelativeLayout relativeLayout = dialog.findViewById(R.id.relativeLayout);
            TextView tV = dialog.findViewById(R.id.tV);
            TextView bYes = dialog.findViewById(R.id.bYes);
            TextView bNo = dialog.findViewById(R.id.bNo);
            size.setWidth(relativeLayout, 340);
            size.setTextSize(tV, 16);
            size.setSizeAndTextSize(bYes, 35, 170, 14);
            size.setSizeAndTextSize(bNo, 35, 170, 14);
            tV.setText(R.string.settingsLoadFromFileConfirm);
            View.OnClickListener listener = v -> {
                utils.vibrate();
                if (v.getId() == R.id.bYes) {
                    //выбор файла
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/plain");
                    activity.startActivityForResult(intent, 6);
                }
                dialog.dismiss();
            };
            dialog.findViewById(R.id.bYes).setOnClickListener(listener);
            dialog.findViewById(R.id.bNo).setOnClickListener(listener);
            dialog.show();
        }

        //сохранить настройки в файл
        public void saveDataToFile(final Context context, Uri uri) {
            try {
                String s;
                StringBuilder text = new StringBuilder();
                // Reads every entry of the my_settings preferences. The listed keys are skipped:
                // the city, jsonsave and last_open keys without suffix and with suffixes 1 to 5,
                // the rss keys, geomagnetic, save_city, wrongEnterCitiesDataBase and
                // emailForSaveData.
                SharedPreferences shPref = getSharedPreferences("my_settings", MODE_PRIVATE);
                Map<String, ?> allEntries = shPref.getAll();
                for (Map.Entry<String, ?> item : allEntries.entrySet()) {
                    s = item.getKey();
                    if (!s.equals("city")
                            && !s.equals("jsonsave_current")
                            && !s.equals("jsonsave_forecast")
                            && !s.equals("jsonsave_google")
                            && !s.equals("last_open")
                            && !s.equals("city1")
                            && !s.equals("jsonsave_current1")
                            && !s.equals("jsonsave_forecast1")
                            && !s.equals("jsonsave_google1")
                            && !s.equals("last_open1")
                            && !s.equals("city2")
                            && !s.equals("jsonsave_current2")
                            && !s.equals("jsonsave_forecast2")
                            && !s.equals("jsonsave_google2")
                            && !s.equals("last_open2")
                            && !s.equals("city3")
                            && !s.equals("jsonsave_current3")
                            && !s.equals("jsonsave_forecast3")
                            && !s.equals("jsonsave_google3")
                            && !s.equals("last_open3")
                            && !s.equals("city4")
                            && !s.equals("jsonsave_current4")
                            && !s.equals("jsonsave_forecast4")
                            && !s.equals("jsonsave_google4")
                            && !s.equals("last_open4")
                            && !s.equals("city5")
                            && !s.equals("jsonsave_current5")
                            && !s.equals("jsonsave_forecast5")
                            && !s.equals("jsonsave_google5")
                            && !s.equals("last_open5")
                            && !s.equals("last_open_rss")
                            && !s.equals("rss0")
                            && !s.equals("rss1")
                            && !s.equals("rss2")
                            && !s.equals("geomagnetic")
                            && !s.equals("save_city")
                            && !s.equals("wrongEnterCitiesDataBase")
                            && !s.equals("emailForSaveData")) {
                        // More than 4 characters marks a stored path. All other kept entries
                        // become one line each in the form %%%%%key%%%%%value, so unit_pres with
                        // value 2 becomes %%%%%unit_pres%%%%%2 followed by a newline.
                        if (s.equals("b5") && storageManager.load(StorageManager.Keys.b5).length() > 4) {
                            text.append("%%%%%").append(s).append("%%%%%").append("0").append("\n");//свой фон (путь к файлу) не сохраняется, вместо него записывается фон 0
                        } else {
                            text.append("%%%%%").append(s).append("%%%%%").append(item.getValue().toString()).append("\n");
                        }
                    }
                }
                // Writes the whole text through the content resolver using the platform default
                // charset; a null stream or any exception shows the not-complete message.
                OutputStream os = context.getContentResolver().openOutputStream(uri);
                if (os != null) {
                    os.write(text.toString().getBytes());
                    os.close();
                    customToast.toast(getString(R.string.settingsDataSaveComplete));
                } else {
                    customToast.toast(getString(R.string.settingsDataSaveNotComplete));
                }
            } catch (Exception e) {
                customToast.toast(getString(R.string.settingsDataSaveNotComplete));
            }
        }

        //загрузить настройки из файла
        private void loadDataFromFile(Context context, Uri uri) {
            try {
                StringBuilder text = new StringBuilder();
                // Reads every line and rejoins them with newlines; a null stream leaves the text
                // empty, which then fails the size check below.
                InputStream is = context.getContentResolver().openInputStream(uri);
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        text.append(line).append("\n");
                    }
                    is.close();
                }
                //получение данных из файла
                String[] tokens = text.toString().split("%%%%%");
                int total = tokens.length;
                if (total > 12) {
                    String key;
                    String value;
                    for (int i = 1; i < total; i = i + 2) {
                        key = tokens[i];
                        value = tokens[i + 1];
                        // Keys and values are trimmed, which also removes the newline each value
                        // carries, before being stored with saveByStringKey.
                        storageManager.saveByStringKey(key.trim(), value.trim());
                    }
                    //обновление настроек
                    setSavedParameters();
                    customToast.toast(getString(R.string.settingsDataLoadComplete));
                } else {
                    customToast.toast(getString(R.string.settingsDataLoadNotCompleteIncorrectFile));
                }
            } catch (Exception e) {
                customToast.toast(getString(R.string.settingsDataLoadNotComplete));
            }
        }
    }

    //сохранение и загрузка данных на сервере
    //==============================================================================================
    private class SaveLoadDataFromServer {
        /**
         * Context for dialogs and toasts; network work runs on the outer single-thread executor,
         * so requests run one at a time, and results come back through the outer main-thread
         * handler.
         */
        final Context context;

        SaveLoadDataFromServer(Context context) {
            this.context = context;
        }

        /**
         * Shows a confirmation; on Yes it builds the same filtered key/value text as the file
         * export but without newlines, URL-encodes it, and posts email, data and the current time
         * in milliseconds from the executor thread.
         */
        private void saveDataToServer(String email) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.common_dialog_yes_no);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            Size size = new Size(context);
            RelativeLayout relativeLayout = dialog.findViewById(R.id.relativeLayout);
            TextView tV = dialog.findViewById(R.id.tV);
            TextView bYes = dialog.findViewById(R.id.bYes);
            TextView bNo = dialog.findViewById(R.id.bNo);
            size.setWidth(relativeLayout, 340);
            size.setTextSize(tV, 16);
            size.setSizeAndTextSize(bYes, 35, 170, 14);
            size.setSizeAndTextSize(bNo, 35, 170, 14);
            tV.setText(R.string.settingsSaveFromCloudConfirm);
            View.OnClickListener listener = v -> {
                utils.vibrate();
                if (v.getId() == R.id.bYes) {
                    SharedPreferences shPref = getSharedPreferences("my_settings", MODE_PRIVATE);
                    Map<String, ?> allEntries = shPref.getAll();
                    StringBuilder data = new StringBuilder();
                    for (Map.Entry<String, ?> item : allEntries.entrySet()) {
                        String key = item.getKey();
                        if (!key.equals("city")
                                && !key.equals("jsonsave_current")
                                && !key.equals("jsonsave_forecast")
                                && !key.equals("jsonsave_google")
                                && !key.equals("last_open")
                                && !key.equals("city1")
                                && !key.equals("jsonsave_current1")
                                && !key.equals("jsonsave_forecast1")
                                && !key.equals("jsonsave_google1")
                                && !key.equals("last_open1")
                                && !key.equals("city2")
                                && !key.equals("jsonsave_current2")
                                && !key.equals("jsonsave_forecast2")
                                && !key.equals("jsonsave_google2")
                                && !key.equals("last_open2")
                                && !key.equals("city3")
                                && !key.equals("jsonsave_current3")
                                && !key.equals("jsonsave_forecast3")
                                && !key.equals("jsonsave_google3")
                                && !key.equals("last_open3")
                                && !key.equals("city4")
                                && !key.equals("jsonsave_current4")
                                && !key.equals("jsonsave_forecast4")
                                && !key.equals("jsonsave_google4")
                                && !key.equals("last_open4")
                                && !key.equals("city5")
                                && !key.equals("jsonsave_current5")
                                && !key.equals("jsonsave_forecast5")
                                && !key.equals("jsonsave_google5")
                                && !key.equals("last_open5")
                                && !key.equals("last_open_rss")
                                && !key.equals("rss0")
                                && !key.equals("rss1")
                                && !key.equals("rss2")
                                && !key.equals("geomagnetic")
                                && !key.equals("save_city")
                                && !key.equals("wrongEnterCitiesDataBase")
                                && !key.equals("emailForSaveData")) {
                            // Same path rule as the file export: a b5 value longer than 4
                            // characters is sent as background 0.
                            if (key.equals("b5") && storageManager.load(StorageManager.Keys.b5).length() > 4) {
                                data.append("%%%%%").append(key).append("%%%%%").append("0");//свой фон (путь к файлу) не сохраняется, вместо него записывается фон 0
                            } else {
                                data.append("%%%%%").append(key).append("%%%%%").append(item.getValue().toString());
                            }
                        }
                    }
                    //передача данных на сервер
                    String urlParameters = null;
                    try {
                        // The whole settings text is encoded as one form value so its delimiters
                        // and spaces survive the body; email and time are added as they are.
                        urlParameters = URLEncoder.encode(data.toString(), StandardCharsets.UTF_8.toString());
                    } catch (UnsupportedEncodingException ignored) {
                    }
                    // Time and the encoded text are copied into effectively final locals so the
                    // background lambda can capture them.
                    String time = String.valueOf(System.currentTimeMillis());
                    String finalUrlParameters = urlParameters;
                    executor.execute(() -> {
                        // A new request object per call, so parameters from earlier requests are
                        // never carried over.
                        SetGetDataFromServerURL setGetDataFromServerURL = new SetGetDataFromServerURL();
                        setGetDataFromServerURL.setParam("email", email);
                        setGetDataFromServerURL.setParam("data", finalUrlParameters);
                        setGetDataFromServerURL.setParam("time", time);
                        String result;
                        try {
                            // The request blocks the executor thread; the reply is handed to the
                            // main thread for the toast, where only the exact text 11 counts as
                            // success and null or anything else is reported as failure.
                            result = setGetDataFromServerURL.postData("https://settings-backup.example/save_user_data.php");
                            handler.post(() -> {
                                if (result != null && result.equals("11")) {
                                    new CustomToast(context).toast(getString(R.string.settingsSaveDataToCloudOK) + " " + email + ".");
                                } else {
                                    new CustomToast(context).toast(getString(R.string.settingsSaveDataToCloudNotOK));
                                }
                            });
                        } catch (Exception e) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
                        }
                    });
                }
                dialog.dismiss();
            };
            dialog.findViewById(R.id.bYes).setOnClickListener(listener);
            dialog.findViewById(R.id.bNo).setOnClickListener(listener);
            dialog.show();
        }

        /**
         * Shows a confirmation; on Yes it posts only the email from the executor thread and parses
         * the reply on the main thread.
         */
        private void loadDataFromServer(String email) {
            Converter converter = new Converter();
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.common_dialog_yes_no);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            Size size = new Size(context);
            RelativeLayout relativeLayout = dialog.findViewById(R.id.relativeLayout);
            TextView tV = dialog.findViewById(R.id.tV);
            TextView bYes = dialog.findViewById(R.id.bYes);
            TextView bNo = dialog.findViewById(R.id.bNo);
            size.setWidth(relativeLayout, 340);
            size.setTextSize(tV, 16);
            size.setSizeAndTextSize(bYes, 35, 170, 14);
            size.setSizeAndTextSize(bNo, 35, 170, 14);
            tV.setText(R.string.settingsLoadFromCloudConfirm);
            View.OnClickListener listener = v -> {
                utils.vibrate();
                if (v.getId() == R.id.bYes) {
                    //загружаем данные пользователя с сервера
                    executor.execute(() -> {
                        SetGetDataFromServerURL setGetDataFromServerURL = new SetGetDataFromServerURL();
                        setGetDataFromServerURL.setParam("email", email);
                        String responseData;
                        try {
                            responseData = setGetDataFromServerURL.postData("https://settings-backup.example/load_user_data.php");
                            handler.post(() -> {
                                if (responseData != null) {
                                    // Replies are checked in order: 0 means failure, 1 means
                                    // nothing is stored for that email, fewer than three
                                    // separator-split parts is failure. Otherwise part 0 is shown
                                    // in the toast, part 1 is read as a time and formatted by
                                    // timeHelper, and part 2 holds the settings text. Since
                                    // postData drops line breaks, the whole reply arrives as one
                                    // line.
                                    String[] parts = responseData.split("!@!-@-!@!");
                                    if (responseData.equals("0")) {
                                        new CustomToast(context).toast(getString(R.string.settingsLoadDataFromCloudNotOK));
                                    } else if (responseData.equals("1")) {
                                        new CustomToast(context).toast(getString(R.string.settingsLoadDataFromCloudNoData) + " " + email);
                                    } else if (parts.length < 3) {
                                        new CustomToast(context).toast(getString(R.string.settingsLoadDataFromCloudNotOK));
                                    } else {
                                        new CustomToast(context).toast(getString(R.string.settingsLoadDataFromCloudOK) + " "
                                                + parts[0] + ". " + getString(R.string.last_update) + " " + timeHelper.unixToDateTime(converter.stringToLong(parts[1])) + ".");
                                        //сохранение данных
                                        try {
                                            // A parse error in the settings text is logged and
                                            // reported after the success toast has already been
                                            // shown.
                                            setDataFromServerToSharedPreferences(parts[2]);
                                        } catch (Exception e) {
                                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
                                            new CustomToast(context).toast(getString(R.string.settingsLoadDataFromCloudNotOK));
                                        }
                                    }
                                } else {
                                    new CustomToast(context).toast(getString(R.string.settingsLoadDataFromCloudNotOK));
                                }
                            });
                        } catch (Exception e) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
                        }
                    });
                }
                dialog.dismiss();
            };
            dialog.findViewById(R.id.bYes).setOnClickListener(listener);
            dialog.findViewById(R.id.bNo).setOnClickListener(listener);
            dialog.show();
        }

        //сохранение данных в SharedPreferences
        private void setDataFromServerToSharedPreferences(String responseData) {
            // Same layout as the file import: index 0 is whatever precedes the first delimiter,
            // then keys and values alternate. There is no minimum count here, so a text with no
            // delimiter stores nothing but still refreshes the screen.
            String[] parts = responseData.split("%%%%%");
            String key;
            String value;
            int total = parts.length;
            //сохранение данных
            for (int i = 1; i < total; i = i + 2) {
                key = parts[i];
                value = parts[i + 1];
                storageManager.saveByStringKey(key.trim(), value.trim());
            }
            // Runs on the main thread, because this method is only called from the handler post,
            // so the refresh may touch views.
            setSavedParameters();
        }

        private class SetGetDataFromServerURL {
            /**
             * Form fields to send; HashMap keeps no fixed order, so fields may appear in the body
             * in any order.
             */
            private final Map<String, String> params = new HashMap<>();
            /**
             * Filled anew on each call once the reply stream is open.
             */
            private StringBuffer response;

            //init
            public void setParam(String name, String value) {
                params.put(name, value);
            }

            //send to server
            public String postData(String url1) {
                //send data on server
                StringBuilder postData = new StringBuilder();
                // Joins fields as name=value pairs separated by &; values are written as given, so
                // any value with reserved characters must be encoded by the caller, as
                // saveDataToServer does for data.
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (postData.length() > 0) postData.append("&");
                    postData.append(param.getKey()).append("=").append(param.getValue());
                }
                try {
                    URL url = new URL(url1);
                    URLConnection urlConnection = url.openConnection();
                    // Connect and read each time out after connectionTimeoutMS, 15000 ms.
                    urlConnection.setConnectTimeout(connectionTimeoutMS);
                    urlConnection.setReadTimeout(connectionTimeoutMS);
                    try {
                        handler.postDelayed(() -> new Thread(() -> {
                            urlConnection.setConnectTimeout(3000);
                            urlConnection.setReadTimeout(3000);
                        }).start(), connectionTimeoutMS);
                    } catch (Exception ignored) {
                    }
                    ((HttpURLConnection) urlConnection).setRequestProperty("Content-Type", "application/x-www-form-urlencoded; useUnicode=yes; charset=UTF-8");
                    ((HttpURLConnection) urlConnection).setRequestMethod("POST");
                    // Opened for both writing the form body and reading the reply; the body is
                    // written and flushed before the reply is read.
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                    //get response:
                    BufferedReader reader = new BufferedReader(new InputStreamReader(((HttpURLConnection) urlConnection).getInputStream(), "UTF-8"));
                    response = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                } catch (SocketTimeoutException e) {
                    handler.post(() -> customToast.toast(getString(R.string.mainSlowInternetConnection)));
                    return null;
                } catch (Exception ignored) {
                    return null;
                }
                // Reached only after the read loop finished, so response has been set by this
                // call.
                return response.toString();
            }
        }
    }
}

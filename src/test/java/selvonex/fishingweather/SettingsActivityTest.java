/*
 * Checks SettingsActivity under Robolectric and that its choices reach other screens. Pressure
 * correction and units are checked on MainActivity; language, status bar, background and vibration
 * on AboutAppActivity; then the weather service, and backups to a file and to a server. Values are
 * shared through StorageManager on the application context, so a screen that is resumed or built
 * after settings pauses reads the new values. Helpers click ids in order, read TextView text, read
 * the latest toast's toastText and poll with waitFor. storePlace and mainScreen give MainActivity
 * stored weather to show.
 */
package selvonex.fishingweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import selvonex.fishingweather.specialUtils.StorageManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Uses the same stored preferences as the activities, through the application context.
     */
    private final StorageManager storage = new StorageManager(RuntimeEnvironment.getApplication());

    private static void waitFor(BooleanSupplier shown) throws InterruptedException {
        // Polls up to 200 times, idling the main looper and sleeping 50 ms on each pass so that
        // work from background threads gets posted. That is about 10 s of wall time, after which
        // the assert fails the test if the condition still does not hold.
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(shown.getAsBoolean());
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so that a toast posted from a callback has been shown. Returns the empty
        // string when there is no toast, so callers can compare with equals and need no null
        // check.
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks happen in the order given, which matters where one click changes what the next one
     * applies to.
     */
    private static void click(Activity activity, int... ids) {
        for (int id : ids) activity.findViewById(id).performClick();
    }

    /** A place with stored weather (12.3 °C, 1013 hPa) the main screen shows without the network. */
    private void storePlace() throws Exception {
        StoredForecast.save();
        // Setting b8_before to 0 lets anotherWeatherServiceReloadsTheStoredPlaceFromIt wait for it
        // to change to 2.
        storage.save(StorageManager.Keys.b8_before, 0);
    }

    private static ActivityController<MainActivity> mainScreen() {
        // Returns the controller rather than the activity, so that tests can pause and resume
        // MainActivity around a settings screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String mainPressure(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the value from the inner textView of the pressure widget, after idling so that any
        // posted updates are applied.
        return ((TextView) main.findViewById(R.id.pressure).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void leftMenuOpensSettingsWhosePressureCorrectionReachesTheMainScreen() throws Exception {
        storePlace();
        ActivityController<MainActivity> main = mainScreen();
        ((ListView) main.get().findViewById(R.id.slidingMenuLeft)).performItemClick(null, 15, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(759.8, intent.getDoubleExtra("pressure", 0), 0.05);

        // Main is paused before settings is built and resumed only after settings pauses, so the
        // main screen reads the stored correction when it comes back.
        main.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        assertTrue(text(settings.get(), R.id.tvDescriptionPressureCoefficient).endsWith("Now 759.8 mmHg"));
        // Together the two clicks give +0.9, so the description shows 759.8 + 0.9 = 760.7 mmHg,
        // the value the resumed main screen must also show.
        click(settings.get(), R.id.bPressureCoefficientRightDouble, R.id.bPressureCoefficientLeft);
        assertEquals("+0.9", text(settings.get(), R.id.tvPressureCoefficient));
        assertTrue(text(settings.get(), R.id.tvDescriptionPressureCoefficient).endsWith("Now 760.7 mmHg"));
        settings.pause();
        main.resume();
        assertTrue(mainPressure(main.get()), mainPressure(main.get()).contains("760.7"));
    }

    @Test
    public void unitsReachTheMainScreen() throws Exception {
        storePlace();
        ActivityController<MainActivity> main = mainScreen();
        main.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // One step right on each unit switches temperature to Fahrenheit and pressure to hPa. 12.3
        // °C × 1.8 + 32 = 54.14 °F, hence the text starting with 54, while the stored 1013 hPa
        // shows without conversion.
        click(settings, R.id.bTemperatureFormatRight, R.id.bPressureFormatRight);
        assertEquals("hPa", text(settings, R.id.tvPressureFormat));
        main.resume();
        assertTrue(text(main.get(), R.id.textViewTemperature).startsWith("54"));
        assertTrue(mainPressure(main.get()), mainPressure(main.get()).contains("1013"));
    }

    @Test
    public void languageAppliesToTheNextScreenAndGoingBackToTheFirstMeansAuto() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals("Auto", text(settings.get(), R.id.tvChangeLanguage));
        // Three steps right from Auto reach German, which the next screen built takes as its
        // locale. Three steps left lead back to Auto, stored as -1, and the next screen then uses
        // Robolectric's default English.
        click(settings.get(), R.id.bChangeLanguageRight, R.id.bChangeLanguageRight, R.id.bChangeLanguageRight);
        settings.pause();
        assertEquals("de", Robolectric.buildActivity(AboutAppActivity.class).setup().get().getResources().getConfiguration().locale.getLanguage());

        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        click(settings.get(), R.id.bChangeLanguageLeft, R.id.bChangeLanguageLeft, R.id.bChangeLanguageLeft);
        assertEquals("Auto", text(settings.get(), R.id.tvChangeLanguage));
        settings.pause();
        assertEquals("-1", storage.load(StorageManager.Keys.change_language));
        assertEquals("en", Robolectric.buildActivity(AboutAppActivity.class).setup().get().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void statusBarBackgroundAndVibrationReachOtherScreens() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // After these clicks, later screens must keep FLAG_FULLSCREEN off and use background2 for
        // their scroll view. One step right on vibration gives 15 ms, the time AboutAppActivity's
        // back arrow vibrates for.
        click(settings, R.id.bStatusBar, R.id.bChangeBackgroundRight, R.id.bVibroDurationRight);
        assertEquals("Background 2", text(settings, R.id.tvChangeBackground));
        assertEquals("15 ms", text(settings, R.id.tvVibroDuration));

        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertEquals(0, about.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(R.drawable.background2, shadowOf(about.findViewById(R.id.scrollView).getBackground()).getCreatedFromResId());
        click(about, R.id.imageViewBack);
        assertEquals(15, shadowOf(about.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void anotherWeatherServiceReloadsTheStoredPlaceFromIt() throws Exception {
        standin.StandInServer.start();
        storePlace();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Choosing bWeaherInformer3 pushes last_open back more than an hour, and the next
        // MainActivity is then expected to set b8_before to 2.
        click(settings.get(), R.id.bWeaherInformer3);
        settings.pause();
        assertTrue(storage.loadLong(StorageManager.Keys.last_open) < System.currentTimeMillis() - 3_600_000);

        mainScreen();
        waitFor(() -> storage.loadInt(StorageManager.Keys.b8_before) == 2);
    }

    @Test
    public void backupToAFileAndRestoreIt() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Moves six unit settings one step right so that the backup holds values other than the
        // defaults. city is stored as well, yet the saved text must hold unit_temp as 1 and no
        // city.
        click(settings, R.id.bPressureFormatRight, R.id.bWindSpeedFormatRight, R.id.bTemperatureFormatRight,
                R.id.bWayFormatRight, R.id.bSpeedFormatRight, R.id.bDateFormatRight);
        storage.save(StorageManager.Keys.city, "Lakeside");
        click(settings, R.id.llSaveData);
        Intent create = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File file = File.createTempFile("settings", ".txt");
        Uri uri = Uri.parse("content://documents/settings.txt");
        // The shadow content resolver serves the temp file's stream for the document URI, and
        // receiveResult delivers the picker's reply as if the user had chosen that document.
        shadowOf(settings.getContentResolver()).registerOutputStream(uri, new FileOutputStream(file));
        shadowOf(settings).receiveResult(create, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("Settings saved.", toast());
        String saved = Files.readString(file.toPath());
        // Each setting is written as %%%%%key%%%%%value followed by a newline, as the unit_temp
        // check shows.
        assertTrue(saved, saved.contains("%%%%%unit_temp%%%%%1\n") && !saved.contains("city"));

        // a new phone: nothing stored, the settings come from the file
        settings.getSharedPreferences("my_settings", Activity.MODE_PRIVATE).edit().clear().commit();
        // After my_settings is cleared, a new SettingsActivity starts from defaults. Loading needs
        // the bYes confirmation before the open-document picker starts.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.llLoadData);
        ShadowDialog.getLatestDialog().findViewById(R.id.bYes).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(settings.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        shadowOf(settings).receiveResult(open, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("Settings loaded.", toast());
        assertEquals("℉", text(settings, R.id.tvTemperatureFormat));

        // a file of fewer than six settings is not taken
        Files.writeString(file.toPath(), "%%%%%unit_temp%%%%%0\n");
        // Reuses the open request with a one-line file. A file with fewer than six settings is
        // rejected with a toast, and the Fahrenheit unit loaded before stays.
        shadowOf(settings.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        shadowOf(settings).receiveResult(open, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("This file holds no settings.", toast());
        assertEquals("℉", text(settings, R.id.tvTemperatureFormat));
    }

    @Test
    public void backupToTheServerUnderTheChosenAccountAndRestoreIt() throws Exception {
        standin.StandInServer.start();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The temperature click before saving makes the server copy hold Fahrenheit. With no
        // account stored, saving starts the account chooser, and the name it returns appears in
        // the toast.
        click(settings, R.id.bTemperatureFormatRight, R.id.llSaveDataCloud);
        // no account stored yet: the account chooser comes first
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "angler@example.com"));
        ShadowDialog.getLatestDialog().findViewById(R.id.bYes).performClick();
        waitFor(() -> toast().equals("Settings saved on the server for angler@example.com."));

        // Switching back to Celsius before loading makes the reload visible: the label must return
        // to Fahrenheit from the server copy.
        click(settings, R.id.bTemperatureFormatRight, R.id.llLoadDataCloud);
        assertEquals("℃", text(settings, R.id.tvTemperatureFormat));
        ShadowDialog.getLatestDialog().findViewById(R.id.bYes).performClick();
        waitFor(() -> text(settings, R.id.tvTemperatureFormat).equals("℉"));
        assertTrue(toast(), toast().startsWith("Settings loaded for angler@example.com. Updated "));

        // another account has nothing on the server
        click(settings, R.id.bChangeAccount);
        // bChangeAccount starts the chooser again, and answering with another name makes the next
        // load find nothing for that account.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "new@example.com"));
        click(settings, R.id.llLoadDataCloud);
        ShadowDialog.getLatestDialog().findViewById(R.id.bYes).performClick();
        waitFor(() -> toast().equals("No saved settings for new@example.com"));
    }

    @Test
    public void toolbarShowsTheLicencesAndThePrivacyOptions() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // imageView1 opens a dialog whose title is read from appcompat's alertTitle. imageView2
        // opens the privacy options, and the screen must not be finishing afterwards.
        click(settings, R.id.imageView1);
        Dialog licences = ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        assertEquals("Libraries and licenses", ((TextView) licences.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        licences.dismiss();
        // the consent stand-in needs no form and calls back at once
        click(settings, R.id.imageView2);
        assertFalse(settings.isFinishing());
    }
}

/*
 * Shows a reading screen of nine body text views and five title views inside a scroll view.
 * Toolbar buttons let the reader change font size and line spacing and switch a black background,
 * and a double tap hides or shows the toolbar and system bars. Settings are kept through
 * SharedPreferencesData and StorageManager and are applied to the views again by setTextSize and
 * setSavedParameters after each change. The locale and theme are set before the layout is
 * inflated, and a popupOpen flag keeps the size and spacing popups from opening on top of each
 * other.
 */
package selvonex.fishingweather;

import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.PopupMenuHelper;
import selvonex.fishingweather.specialUtils.SharedPreferencesData;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Screen;
import selvonex.fishingweather.utils.TextRemake;

import java.util.Locale;

public class FishingReelActivity extends AppCompatActivity {
    /**
     * Built together with the activity, before onCreate; it supplies pixel scaling, screen density
     * and text sizes for the whole screen.
     */
    private final Screen s = new Screen(this);
    private final SharedPreferencesData sharedPreferences = new SharedPreferencesData(this);
    private StorageManager storageManager;
    private final Converter converter = new Converter();
    private Vibrator vibrator;
    private final PopupMenuHelper popupMenuHelper = new PopupMenuHelper(this);
    private int vibroDuration;
    /**
     * True from popup.show() until the dismiss listener runs; onClickImage1 and onClickImage2 do
     * nothing while it is set.
     */
    private boolean popupOpen = false;
    private ScrollView scrollView;
    /**
     * The font-size popup reads the displayed size from tV[0] alone, so every body view is
     * expected to share one size.
     */
    private TextView[] tV;
    private TextView[] tVTitle;
    /**
     * Only the double-tap listener changes this flag, and it flips it on every accepted double
     * tap.
     */
    private boolean hideBars = false;
    /**
     * Counts taps inside the current 250 ms window.
     */
    private int doubleClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageManager = new StorageManager(this);
        // The theme has to be set before setContentView so the inflated views use the normal or
        // italic style, and the locale that was active before the switch is kept in current.
        Locale current = setTextStyleAndLanguage();
        setContentView(R.layout.fishingreel_activity);
        // Runs only after the layout is inflated and receives the locale captured before the
        // switch.
        new ChangeLocale(this).changePrevious(current);

        // The vibrator may be null, so each vibrate call checks it first.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        scrollView = findViewById(R.id.scrollView);
        tV = new TextView[]{
                findViewById(R.id.tV1), findViewById(R.id.tV2), findViewById(R.id.tV3), findViewById(R.id.tV4),
                findViewById(R.id.tV5), findViewById(R.id.tV6), findViewById(R.id.tV7), findViewById(R.id.tV8),
                findViewById(R.id.tV9)
        };
        tVTitle = new TextView[]{
                findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2), findViewById(R.id.tVTitle3),
                findViewById(R.id.tVTitle4), findViewById(R.id.tVTitle5)
        };

        TextRemake textRemake = new TextRemake(this);
        textRemake.deleteFantomSpace(tV);

        new CustomToolbar(this).icons3(getSupportActionBar(), scrollView, R.drawable.ic_back, R.drawable.ic_text_scale,
                R.drawable.ic_line_spacing, R.drawable.ic_black_background, getString(R.string.activityFishingReel));

        scrollView.setScrollBarSize(s.scale(3));

        // Must run after the views are found, because setSavedParameters paints scrollView and
        // setTextSize walks both arrays.
        setSavedParameters();
        setTextSize();

        //двойное нажатие скрывает/показывает toolbar и системные панели
        findViewById(R.id.linearLayout).setOnClickListener(v -> {
            // Example: a tap at 0 ms sets the count to 1 and schedules a reset for 250 ms, and a
            // tap at 150 ms makes it 2 and toggles the bars. If the second tap comes at 300 ms,
            // the reset has already run, so that tap starts a new window.
            doubleClick++;
            Runnable runnable = () -> doubleClick = 0;
            if (doubleClick == 1) {
                // Handler() with no argument binds to the looper of the thread it is created on,
                // here the UI thread.
                new Handler().postDelayed(runnable, 250);
            } else if (doubleClick == 2) {
                doubleClick = 0;
                if (hideBars) {
                    if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                    hideBars = false;
                    // Showing the bars rebuilds the toolbar icons and shows the toolbar hideShow hid.
                    new CustomToolbar(this).icons3(getSupportActionBar(), scrollView, R.drawable.ic_back, R.drawable.ic_text_scale,
                            R.drawable.ic_line_spacing, R.drawable.ic_black_background, getString(R.string.activityFishingReel));
                    new CustomToolbar(this).hideShow(getSupportActionBar(), false);
                    // SYSTEM_UI_FLAG_VISIBLE clears the immersive and hide-navigation flags set in
                    // the other branch.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                    hideBars = true;
                    new CustomToolbar(this).hideShow(getSupportActionBar(), true);
                    // With IMMERSIVE_STICKY, a swipe from the edge shows the bars only for a
                    // moment before they hide again.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });

    }

    /**
     * Any stored value other than 0 is saved as 0, and 0 is saved as 1; setSavedParameters then
     * reapplies the background along with the fullscreen and vibration settings.
     */
    public void onClickImage3(View view) {
        if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
        sharedPreferences.saveInt("black_background",
                sharedPreferences.loadInt("black_background") == 0 ? 1 : 0);
        setSavedParameters();
    }

    public void onClickImage2(View view) {
        if (!popupOpen) {
            if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
            PopupMenu popup = new PopupMenu(this, view);
            popup.inflate(R.menu.popup_text_scale);

            //Принудительно отображает иконки уменьшаем и увеличиваем
            popupMenuHelper.enableIcons(popup);

            Menu menu = popup.getMenu();
            // The header shows the stored line-spacing string exactly as it was saved.
            menu.findItem(R.id.iTitle).setTitle(getString(R.string.lineSpacing) + ": " +
                    storageManager.load(StorageManager.Keys.lineSpacing));
            // Disabled so the header can only be read, while plus and minus remain the only items
            // that can be tapped.
            menu.findItem(R.id.iTitle).setEnabled(false);
            menu.findItem(R.id.iPlus).setTitle(getString(R.string.increaseLineSpacing));
            menu.findItem(R.id.iMinus).setTitle(getString(R.string.reduceLineSpacing));

            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);

            popupMenuHelper.changeItemHeadlineColor(menu, 0);

            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.iPlus:
                        // Steps are 0.1, and plus is allowed only below 2 and minus only above 1.
                        // Example: 1.5 is saved as "1.6" with one decimal in the default locale.
                        // At 2.0 further plus taps leave the value unchanged.
                        if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) < 2) {
                            storageManager.save(StorageManager.Keys.lineSpacing, String.format(Locale.getDefault(), "%.1f",
                                    converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) + 0.1f));
                            setTextSize();
                        }
                        break;
                    case R.id.iMinus:
                        if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) > 1) {
                            storageManager.save(StorageManager.Keys.lineSpacing, String.format(Locale.getDefault(), "%.1f",
                                    converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) - 0.1f));
                            setTextSize();
                        }
                        break;
                }
                // This runs even when the limit blocked the change, so the tap still vibrates and
                // the header is refreshed.
                if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                menu.findItem(R.id.iTitle).setTitle(getString(R.string.lineSpacing) + ": " +
                        storageManager.load(StorageManager.Keys.lineSpacing));
                popupMenuHelper.changeItemHeadlineColor(menu, 0);

                // The item gets an empty action view that collapses, and its expand listener
                // returns false. This is a common way to keep a PopupMenu open after a click, so
                // the reader can tap plus or minus several times in a row.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                item.setActionView(new View(getApplicationContext()));
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return false;
                    }
                });
                return false;
            });

            // Clearing the flag here, rather than in the click listener, lets the button open a
            // popup again only after this one has closed.
            popup.setOnDismissListener(m -> popupOpen = false);
            popupOpen = true;
            popup.show();
        }
    }

    public void onClickImage1(View view) {
        if (!popupOpen) {
            if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
            PopupMenu popup = new PopupMenu(this, view);
            popup.inflate(R.menu.popup_text_scale);

            //Принудительно отображает иконки уменьшаем и увеличиваем
            popupMenuHelper.enableIcons(popup);

            Menu menu = popup.getMenu();
            // getTextSize returns pixels, so dividing by density gives the size in screen units.
            // Example: 54 px at density 3.0 shows 18.
            menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize) + ": " +
                    (int) (tV[0].getTextSize() / s.getScreenDensity()));

            menu.findItem(R.id.iTitle).setEnabled(false);

            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);

            popupMenuHelper.changeItemHeadlineColor(menu, 0);

            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.iPlus:
                        // Plus is allowed while the shown size is below 44 and minus while it is
                        // above 8. Only the text_scale step is saved here, and setTextSize then
                        // redraws so the header can read the new size from tV[0].
                        if ((tV[0].getTextSize() / s.getScreenDensity()) < 44) {
                            sharedPreferences.saveInt("text_scale",
                                    sharedPreferences.loadInt("text_scale") + 1);
                            setTextSize();
                        }
                        break;
                    case R.id.iMinus:
                        if ((tV[0].getTextSize() / s.getScreenDensity()) > 8) {
                            sharedPreferences.saveInt("text_scale",
                                    sharedPreferences.loadInt("text_scale") - 1);
                            setTextSize();
                        }
                        break;
                }
                if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize) + ": " +
                        (int) (tV[0].getTextSize() / s.getScreenDensity()));
                popupMenuHelper.changeItemHeadlineColor(menu, 0);

                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                item.setActionView(new View(getApplicationContext()));
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return false;
                    }
                });
                return false;
            });

            popup.setOnDismissListener(m -> popupOpen = false);
            popupOpen = true;
            popup.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
        // overridePendingTransition is called right after finish so the closing animation replaces
        // the default one.
        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    /**
     * Same exit as the system back button, used by the toolbar's back icon.
     */
    public void onClickBack(View view) {
        if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    private Locale setTextStyleAndLanguage() {
        Locale current = new ChangeLocale(this).change();
        // Receives a fixed list of language codes.
        new ChangeLocale(this).changeLiterature(new String[]{"fi","lt","lv","ro","sv","fr","ja","es","it","ko","cs","da",
                "nl","hr","el","tr"});

        // Only a stored 1 selects the normal style; any other stored value selects italic.
        if (sharedPreferences.loadInt("b7") == 1) setTheme(R.style.NormalText);
        else setTheme(R.style.ItalicText);
        return current;
    }

    private void setTextSize() {
        // Titles use base 20 and body text base 18, both passed through txtForLit. The saved
        // line-spacing multiplier is applied only to body text, with no extra spacing added.
        for (TextView v : tVTitle) v.setTextSize(s.txtForLit(20));
        for (TextView v : tV) {
            v.setTextSize(s.txtForLit(18));
            v.setLineSpacing(0,converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)));
        }
    }

    private void setSavedParameters() {
        //Убираем/включаем статус бар b1
        if (sharedPreferences.loadInt("b1") == 1) {
            // A stored 1 keeps the status bar visible; any other value turns on fullscreen.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Every vibrate call is skipped while this is 0.
        vibroDuration = storageManager.loadInt(StorageManager.Keys.vibrationTimeMS);
        // The background chosen from the saved settings is applied to scrollView, so onClickImage3
        // takes effect without restarting the screen.
        new ChooseBackground(this).backgroundRead(scrollView);
    }
}

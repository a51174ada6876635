/*
 * Shows a fixed page of text, with 12 title views and 22 body views, and lets the reader change
 * font size, line spacing and background from toolbar buttons. Settings are kept in
 * SharedPreferencesData and StorageManager. After each change the activity reapplies them through
 * setTextSize or setSavedParameters rather than editing views directly. Every user action first
 * gives a haptic pulse when the stored vibration time is nonzero. A double tap on the content
 * hides or shows the toolbar and system bars.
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

public class HookActivity extends AppCompatActivity {

    /**
     * These helpers take the activity in field initializers, so they are built before onCreate
     * runs and before any window or layout exists.
     */
    private final Screen screen = new Screen(this);
    private final SharedPreferencesData sharedPreferences = new SharedPreferencesData(this);
    private StorageManager storageManager;
    private CustomToolbar customToolbar;
    private final Converter converter = new Converter();
    private final PopupMenuHelper popupMenuHelper = new PopupMenuHelper(this);
    /**
     * popupOpen stops a second popup from opening while one is showing. hideBars records which way
     * the last double tap toggled the bars.
     */
    private boolean popupOpen = false, hideBars = false;
    private TextView[] tV, tVTitle;
    private Vibrator vibrator;
    private ScrollView scrollView;
    /**
     * vibroDuration is filled in by setSavedParameters, and 0 turns off every vibration call.
     * doubleClick counts taps inside the current 250 ms window.
     */
    private int vibroDuration, doubleClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageManager = new StorageManager(this);
        // setTheme is called inside this helper, and it must run before setContentView so the
        // inflated views pick up the normal or italic text style.
        Locale locale = setTextStyleAndLanguage();
        setContentView(R.layout.hook_activity);
        new ChangeLocale(this).changePrevious(locale);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        scrollView = findViewById(R.id.scrollView);
        // Order matters: tV[0] is the reference view whose rendered size the font size popup shows
        // and checks against its limits.
        tV = new TextView[]{findViewById(R.id.tV1), findViewById(R.id.tV2), findViewById(R.id.tV3),
                findViewById(R.id.tV4), findViewById(R.id.tV5), findViewById(R.id.tV6),
                findViewById(R.id.tV7), findViewById(R.id.tV8), findViewById(R.id.tV9),
                findViewById(R.id.tV10), findViewById(R.id.tV11), findViewById(R.id.tV12),
                findViewById(R.id.tV13), findViewById(R.id.tV14), findViewById(R.id.tV15),
                findViewById(R.id.tV16), findViewById(R.id.tV17), findViewById(R.id.tV18),
                findViewById(R.id.tV19), findViewById(R.id.tV20), findViewById(R.id.tV21),
                findViewById(R.id.tV22)};
        tVTitle = new TextView[]{findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2),
                findViewById(R.id.tVTitle3), findViewById(R.id.tVTitle4), findViewById(R.id.tVTitle5),
                findViewById(R.id.tVTitle6), findViewById(R.id.tVTitle7), findViewById(R.id.tVTitle8),
                findViewById(R.id.tVTitle9), findViewById(R.id.tVTitle10), findViewById(R.id.tVTitle11),
                findViewById(R.id.tVTitle12)};

        new TextRemake(this).deleteFantomSpace(tV);
        customToolbar = new CustomToolbar(this);
        customToolbar
                .icons3(getSupportActionBar(), scrollView, R.drawable.ic_back, R.drawable.ic_text_scale,
                        R.drawable.ic_line_spacing, R.drawable.ic_black_background,
                        getString(R.string.activityHook));
        // The scrollbar width comes from screen.scale(3).
        scrollView.setScrollBarSize(screen.scale(3));
        // Needs scrollView to be assigned already, because setSavedParameters hands it to
        // ChooseBackground. It runs before setTextSize, so vibroDuration is loaded before any
        // click can happen.
        setSavedParameters();
        setTextSize();
        // A double tap toggles the toolbar and the system bars
        findViewById(R.id.linearLayout).setOnClickListener((view) -> {
            // Trace: the first tap sets the count to 1 and schedules a reset after 250 ms. A
            // second tap before then sees 2 and toggles. If the second tap comes later, the reset
            // has already set the count to 0, so it counts as a new first tap. The reset left
            // pending from the first tap still fires after a toggle, but it only writes 0 again.
            ++doubleClick;
            Runnable singleClick = () -> { doubleClick = 0; };
            if (doubleClick == 1) {
                new Handler().postDelayed(singleClick, 250);
            } else if (doubleClick == 2) {
                doubleClick = 0;
                if (hideBars) {
                    if (vibroDuration != 0) {
                        if (vibrator != null) { vibrator.vibrate(vibroDuration); }
                    }
                    hideBars = false;
                    // Showing again rebuilds the toolbar with the same icons and title as in
                    // onCreate, then shows the action bar and clears the system UI flags.
                    customToolbar.icons3(getSupportActionBar(), scrollView, R.drawable.ic_back,
                            R.drawable.ic_text_scale, R.drawable.ic_line_spacing,
                            R.drawable.ic_black_background, getString(R.string.activityHook));
                    customToolbar.hideShow(getSupportActionBar(), false);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    if (vibroDuration != 0) {
                        if (vibrator != null) { vibrator.vibrate(vibroDuration); }
                    }
                    hideBars = true;
                    new CustomToolbar(this).hideShow(getSupportActionBar(), true);
                    // IMMERSIVE_STICKY with HIDE_NAVIGATION hides the navigation bar. An edge
                    // swipe only reveals it for a short time, and it then hides again, so hideBars
                    // stays true until the next double tap.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    public void onClickImage3(View view) {
        if (vibroDuration != 0) {
            if (vibrator != null) { vibrator.vibrate(vibroDuration); }
        }
        // Flips between 0 and 1. Any stored value other than 0 becomes 0. setSavedParameters then
        // reapplies the fullscreen flag and the vibration time, and redraws the background through
        // ChooseBackground.
        sharedPreferences.saveInt("black_background",
                sharedPreferences.loadInt("black_background") == 0 ? 1 : 0);
        setSavedParameters();
    }

    /**
     * Opens the line spacing popup. Its menu layout is the same one the font size popup uses; only
     * the titles are replaced here.
     */
    public void onClickImage2(View view) {
        if (!popupOpen) {
            if (vibroDuration != 0) {
                if (vibrator != null) { vibrator.vibrate(vibroDuration); }
            }
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.popup_text_scale);
            popupMenuHelper.enableIcons(popupMenu);
            Menu menu = popupMenu.getMenu();
            // The header shows the stored string exactly as saved and is disabled, so it only
            // works as a label.
            menu.findItem(R.id.iTitle).setTitle(getString(R.string.lineSpacing) + ": "
                    + storageManager.load(StorageManager.Keys.lineSpacing));
            menu.findItem(R.id.iTitle).setEnabled(false);
            menu.findItem(R.id.iPlus).setTitle(getString(R.string.increaseLineSpacing));
            menu.findItem(R.id.iMinus).setTitle(getString(R.string.reduceLineSpacing));
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);
            popupMenuHelper.changeItemHeadlineColor(menu, 0);
            popupMenu.setOnMenuItemClickListener((menuItem) -> {
                switch (menuItem.getItemId()) {
                    case R.id.iPlus:
                        // Spacing moves in steps of 0.1 and can only be raised while below 2.0 or
                        // lowered while above 1.0. Example: "1.9" reads as 1.9, which is below
                        // 2.0, so "2.0" is saved. A later plus sees 2.0, which is not below 2.0,
                        // and nothing changes. Values are saved as one-decimal strings in the
                        // default locale.
                        if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) < 2.0F) {
                            storageManager.save(StorageManager.Keys.lineSpacing,
                                    String.format(Locale.getDefault(), "%.1f",
                                            converter.stringToFloat(storageManager
                                                    .load(StorageManager.Keys.lineSpacing)) + 0.1F));
                            setTextSize();
                        }
                        break;
                    case R.id.iMinus:
                        if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) > 1.0F) {
                            storageManager.save(StorageManager.Keys.lineSpacing,
                                    String.format(Locale.getDefault(), "%.1f",
                                            converter.stringToFloat(storageManager
                                                    .load(StorageManager.Keys.lineSpacing)) - 0.1F));
                            setTextSize();
                        }
                        break;
                }
                if (vibroDuration != 0) {
                    if (vibrator != null) { vibrator.vibrate(vibroDuration); }
                }
                // The header and its colour are refreshed after every click so the open popup
                // shows the new value.
                menu.findItem(R.id.iTitle).setTitle(getString(R.string.lineSpacing) + ": "
                        + storageManager.load(StorageManager.Keys.lineSpacing));
                popupMenuHelper.changeItemHeadlineColor(menu, 0);
                // The clicked item gets a collapsible action view whose expand listener returns
                // false. The menu then never expands it and does not close, so the popup stays
                // open for repeated plus or minus taps.
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                menuItem.setActionView(new View(getApplicationContext()));
                menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) { return false; }
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) { return false; }
                });
                // Returning false leaves the click to the menu's default handling, which is what
                // reaches the action-view step above.
                return false;
            });
            // Clearing the flag when the popup is dismissed lets the next button tap open a new
            // one.
            popupMenu.setOnDismissListener(menu1 -> { popupOpen = false; });
            popupOpen = true;
            popupMenu.show();
        }
    }

    public void onClickImage1(View view) {
        if (!popupOpen) {
            if (vibroDuration != 0) {
                if (vibrator != null) { vibrator.vibrate(vibroDuration); }
            }
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.popup_text_scale);
            popupMenuHelper.enableIcons(popupMenu);

            Menu menu = popupMenu.getMenu();
            // Rendered pixel size divided by screen density gives the size in dp, cut to an int.
            // Example: 54 px at density 3.0 shows 18.
            menu.findItem(R.id.iTitle)
                    .setTitle(getString(R.string.fontSize) + ": "
                            + (int) (tV[0].getTextSize() / screen.getScreenDensity()));
            menu.findItem(R.id.iTitle).setEnabled(false);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);
            popupMenuHelper.changeItemHeadlineColor(menu, 0);
            popupMenu.setOnMenuItemClickListener((menuItem) -> {
                switch (menuItem.getItemId()) {
                    case R.id.iPlus:
                        // The limits are checked against tV[0]'s current dp size, not the stored
                        // number. Plus is allowed only below 44, minus only above 8. Each step
                        // changes "text_scale" by 1, and setTextSize works out the actual sizes
                        // from it.
                        if (tV[0].getTextSize() / screen.getScreenDensity() < 44) {
                            sharedPreferences.saveInt("text_scale",
                                    sharedPreferences.loadInt("text_scale") + 1);
                            setTextSize();
                        }
                        break;
                    case R.id.iMinus:
                        if (tV[0].getTextSize() / screen.getScreenDensity() > 8) {
                            sharedPreferences.saveInt("text_scale",
                                    sharedPreferences.loadInt("text_scale") - 1);
                            setTextSize();
                        }
                        break;
                }
                if (vibroDuration != 0) {
                    if (vibrator != null) { vibrator.vibrate(vibroDuration); }
                }
                menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize) + ": "
                        + (int) (tV[0].getTextSize() / screen.getScreenDensity()));
                popupMenuHelper.changeItemHeadlineColor(menu, 0);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                menuItem.setActionView(new View(getApplicationContext()));
                menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) { return false; }
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) { return false; }
                });
                return false;
            });
            popupMenu.setOnDismissListener((menu1) -> { popupOpen = false; });
            popupOpen = true;
            popupMenu.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (vibroDuration != 0) {
            if (vibrator != null) { vibrator.vibrate(vibroDuration); }
        }
        // overridePendingTransition must follow finish directly so the custom exit animation
        // replaces the default one.
        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    /**
     * Toolbar back button; it repeats onBackPressed, with the vibration, finish and exit
     * animation.
     */
    public void onClickBack(View view) {
        if (vibroDuration != 0) {
            if (vibrator != null) { vibrator.vibrate(vibroDuration); }
        }
        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    private Locale setTextStyleAndLanguage() {
        // The locale from change() is returned so onCreate can pass it to changePrevious after the
        // layout is set.
        Locale locale = new ChangeLocale(this).change();
        new ChangeLocale(this).changeLiterature(new String[]{"fi", "lt", "lv", "ro", "sv", "fr", "ja",
                "es", "it", "ko", "cs", "da", "nl", "hr", "el", "tr"});

        // Only the value 1 gives the normal style. Any other stored value, including an unset one,
        // gives italic.
        if (sharedPreferences.loadInt("b7") == 1) {
            setTheme(R.style.NormalText);
        } else {
            setTheme(R.style.ItalicText);
        }
        return locale;
    }

    /**
     * Base sizes are 20 for titles and 18 for body text. Each is passed through screen.txtForLit
     * before being applied, so the same call serves both first setup and every later change.
     */
    private void setTextSize() {
        for (TextView textView : tVTitle) {
            textView.setTextSize(screen.txtForLit(20));
        }
        for(TextView textView : tV) {
            textView.setTextSize(screen.txtForLit(18));
            // The extra spacing is 0 and the stored value is the multiplier. For example, "1.5"
            // draws lines at 1.5 times their normal height.
            textView.setLineSpacing(0, converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)));
        }
    }

    private void setSavedParameters() {
        // "b1" equal to 1 shows the status bar. Any other value puts the window in fullscreen.
        if (sharedPreferences.loadInt("b1") == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Reloaded on every call, so a vibration time changed in storage takes effect after the
        // next background toggle.
        vibroDuration = storageManager.loadInt(StorageManager.Keys.vibrationTimeMS);
        new ChooseBackground(this).backgroundRead(scrollView);
    }

}

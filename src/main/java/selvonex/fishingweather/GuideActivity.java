/*
 * Shows a reading guide: five text views, two of them filled with FAQ text built from paired
 * string arrays, and three section titles. The toolbar offers back, reading settings, a black
 * background toggle and a contents popup. The settings popup changes text scale, line spacing and
 * contrast in StorageManager, and setTextSize re-applies them to every view. In onCreate the
 * helpers are created first, then the locale and theme are applied before the layout is inflated.
 * Views are looked up before anything that styles them. The popupOpen flag is shared by both
 * popups so that only one can be open at a time.
 */
package selvonex.fishingweather;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.PopupMenuHelper;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.Utils;

import java.util.Objects;

import java.util.Locale;

public class GuideActivity extends AppCompatActivity {
    private ScrollView scrollView;
    /**
     * tV holds five content views, and its last two receive the FAQ text. tVTitle holds three
     * headings, and their order matches the contents popup item ids minus one.
     */
    private TextView[] tV, tVTitle;
    private Size size;
    /**
     * These base sizes go to Size.setTextSizeLit. textSizeContent also feeds size.textScaleLit to
     * produce the font-size number shown in the settings menu and checked against its limits.
     */
    final int textSizeTitle = 24, textSizeContent = 18;
    private Converter converter;
    private StorageManager storageManager;
    private Utils utils;
    private TextRemake textRemake;
    private PopupMenuHelper popupMenuHelper;
    /**
     * popupOpen is set just before either popup is shown and cleared by its dismiss listener.
     * While it is true, both onClickImage1 and onClickImage3 do nothing. hideBars records whether
     * the toolbar and system bars are currently hidden.
     */
    private boolean popupOpen = false, hideBars = false;
    /**
     * doubleClick counts taps on the layout. A 250 ms timer resets it, so two taps inside that
     * window count as a double tap.
     */
    private int doubleClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This has to run first because setTextStyleAndLanguage reads storageManager.
        initializeClasses();
        // The theme must be set before setContentView so the inflated views pick up the NormalText
        // or ItalicText style.
        setTextStyleAndLanguage();
        setContentView(R.layout.guide_activity);

        //find views
        scrollView = findViewById(R.id.scrollView);
        // The id order fixes the indices. With five views, tV[3] and tV[4] are the FAQ targets
        // used below.
        TextView[] tVTemp = { findViewById(R.id.tV1), findViewById(R.id.tV2), findViewById(R.id.tV3), findViewById(R.id.tV4), findViewById(R.id.tV5) };
        tV = tVTemp;
        TextView[] tVTitleTemp = { findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2), findViewById(R.id.tVTitle3) };
        tVTitle = tVTitleTemp;

        //set Toolbar
        CustomToolbar CustomToolbar = new CustomToolbar(this);
        CustomToolbar.icons3(getSupportActionBar(), scrollView, R.drawable.ic_back, R.drawable.ic_settings_white,
                R.drawable.ic_black_background, R.drawable.ic_search_content, getString(R.string.activityGuide));

        //change ScrollBarSize by size from object Size
        scrollView.setScrollBarSize(size.scale(3));

        //adding remake text to tV array
        String[] temp = getResources().getStringArray(R.array.guideFAQarray);
        SpannableStringBuilder content = new SpannableStringBuilder();
        // The array is read in pairs, with temp[i] as the question and temp[i + 1] as its answer,
        // so it needs an even length or temp[i + 1] runs past the end. For example, six entries
        // give three formatted FAQ blocks, each followed by a blank line.
        for (int i = 0; i < temp.length; i += 2) {
            CharSequence text = textRemake.colorForFAQ(temp[i], temp[i + 1]);
            content.append(text).append("\n\n");
        }
        // tV.length - 2 is index 3 for the five views found above, and the next block fills index
        // 4.
        tV[tV.length - 2].setText(content);

        String[] temp2 = getResources().getStringArray(R.array.guideFAQarray2);
        SpannableStringBuilder content2 = new SpannableStringBuilder();
        for (int i = 0; i < temp2.length; i += 2) {
            CharSequence text = textRemake.colorForFAQ(temp2[i], temp2[i + 1]);
            content2.append(text).append("\n\n");
        }
        tV[tV.length - 1].setText(content2);

        // This runs after the views exist because backgroundRead styles scrollView and setTextSize
        // loops over tV and tVTitle.
        setSavedParameters();
        setTextSize();

        //onClickListener on view to hide bars
        findViewById(R.id.linearLayout).setOnClickListener(v -> {
            doubleClick++;
            Runnable runnable = () -> doubleClick = 0;

            // The first tap only arms the reset timer. A second tap before it fires toggles the
            // bars and zeroes the counter itself.
            switch (doubleClick) {
                case 1:
                    new Handler().postDelayed(runnable, 250);
                    break;
                case 2:
                    doubleClick = 0;
                    new Utils(v.getContext()).vibrate();
                    if (hideBars) {
                        hideBars = false;
                        new CustomToolbar(this).hideShow(getSupportActionBar(), false);
                        // Passing 0 clears the immersive and hide-navigation flags, which brings
                        // the system bars back.
                        getWindow().getDecorView().setSystemUiVisibility(0);
                    } else {
                        hideBars = true;
                        new CustomToolbar(this).hideShow(getSupportActionBar(), true);
                        // Sticky immersive mode keeps the navigation bar hidden, and it reappears
                        // only briefly on a swipe.
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                    break;
            }
        });

        // Back does the same as onClickBack: vibrate, finish, then apply the custom exit
        // animation.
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
        size = new Size(this);
        utils = new Utils(this);
        converter = new Converter();
        textRemake = new TextRemake(this);
        popupMenuHelper = new PopupMenuHelper(this);
    }

    //returns to the previous screen
    public void onClickBack(View v) {
        utils.vibrate();
        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    //shows popup menu with text titles from tvTitle
    public void onClickImage3(View v) {
        // The popup opens only when there is more than one title and the scroll view is visible.
        // Otherwise a toast reports that there is no content.
        if (tVTitle.length > 1 && scrollView.getVisibility() == View.VISIBLE) {
            if (!popupOpen) {
                utils.vibrate();
                //initialize PopupMenu
                PopupMenu menu = new PopupMenu(this, v);

                //add header to menu
                menu.getMenu().add(0, 0, 0, getString(R.string.textContent));
                // The header takes id 0 and is disabled, so titles get ids 1 to n. The click
                // listener subtracts 1 to index tVTitle, so item id 2 scrolls to tVTitle[1].
                menu.getMenu().getItem(0).setEnabled(false);
                popupMenuHelper.changeItemHeadlineColor(menu.getMenu(), 0);

                //add items to menu
                for (int i = 0; i < tVTitle.length; i++) {
                    menu.getMenu().add(0, i + 1, i + 1, tVTitle[i].getText().toString());
                }
                //onClickListener on popup Menu
                menu.setOnMenuItemClickListener(item -> {
                    utils.vibrate();
                    //when item in menu is clicked
                    //scroll to some position the ScrollView
                    scrollView.scrollTo(0, tVTitle[item.getItemId() - 1].getTop());
                    return false;
                });
                //onDismissListener on popup menu
                menu.setOnDismissListener(menu1 -> popupOpen = false);
                // The flag is set before show, and the dismiss listener resets it when the menu
                // closes by any means.
                popupOpen = true;
                //show menu when is created
                menu.show();
            }
        } else {
            //no title is inside
            new CustomToast(this).toast(getString(R.string.literatureNoContent));
        }
    }

    //black background ON or OFF
    public void onClickImage2(View v) {
        utils.vibrate();
        //toggle the black_background parameter (1 or 0)
        storageManager.save(StorageManager.Keys.black_background, storageManager.loadInt(StorageManager.Keys.black_background) == 0 ? 1 : 0);
        //change background
        new ChooseBackground(this).backgroundRead(scrollView);
    }

    @SuppressLint({"RestrictedApi", "DiscouragedApi", "SetTextI18n"})
    public void onClickImage1(View v) {
        //show popup menu with parameters
        if (!popupOpen) {
            utils.vibrate();
            //initialize PopupMenu
            @SuppressLint("RestrictedApi")
            PopupMenu menu = new PopupMenu(this, v);
            //inflate from xml file
            menu.inflate(R.menu.popup_menu_literature_settings);
            //enable icons in menu
            popupMenuHelper.enableIcons(menu);
            //get the menu
            Menu menuItems = menu.getMenu();
            //find menu items changes name
            popupMenuHelper.setResizeIcon(menuItems.findItem(R.id.item1), R.drawable.ic_text_scale_black);
            popupMenuHelper.setResizeIcon(menuItems.findItem(R.id.item2), R.drawable.ic_line_spacing);
            popupMenuHelper.setResizeIcon(menuItems.findItem(R.id.item3), R.drawable.ic_text_contrast);
            // The label shows the scaled content size multiplied by fontScale and truncated to an
            // int. The same expression drives the limits in the listener.
            menuItems.findItem(R.id.iTitleTextSize).setTitle(getString(R.string.fontSize) + ": " + ((int) (size.textScaleLit(textSizeContent) * size.fontScale)));
            menuItems.findItem(R.id.iTitleTextSize).setEnabled(false);
            popupMenuHelper.setResizeIcon(menuItems.findItem(R.id.iPlusTextSize), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menuItems.findItem(R.id.iMinusTextSize), R.drawable.ic_minus);

            menuItems.findItem(R.id.iTitleLineSpacing).setTitle(getString(R.string.lineSpacing) + ": " + (storageManager.load(StorageManager.Keys.lineSpacing)));
            menuItems.findItem(R.id.iTitleLineSpacing).setEnabled(false);
            popupMenuHelper.setResizeIcon(menuItems.findItem(R.id.iPlusLineSpacing), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menuItems.findItem(R.id.iMinusLineSpacing), R.drawable.ic_minus);

            menuItems.findItem(R.id.iTitleContrast).setTitle(getString(R.string.textContrast) + ": " + (storageManager.load(StorageManager.Keys.textContrast)));
            menuItems.findItem(R.id.iTitleContrast).setEnabled(false);
            popupMenuHelper.setResizeIcon(menuItems.findItem(R.id.iPlusContrast), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menuItems.findItem(R.id.iMinusContrast), R.drawable.ic_minus);

            //set Headline color to submenu
            for (int i = 0; i < 3; i++) {
                // The first three top-level items must carry submenus (text size, line spacing,
                // contrast), or requireNonNull throws. Indices 0, 1 and 2 are reused in the
                // listener to recolor the matching submenu header.
                Objects.requireNonNull(menuItems.getItem(i).getSubMenu()).clearHeader();
                popupMenuHelper.changeSubmenuItemHeadlineColor(menuItems, i, 0);
            }

            //onClickListener
            menu.setOnMenuItemClickListener(item -> {
                utils.vibrate();
                if (item.getItemId() == R.id.iPlusTextSize) {
                    // text_scale moves one step per click, but only while the displayed size stays
                    // below 44. The minus branch stops at 8. The label is then recomputed from the
                    // new scale.
                    if (((int) (size.textScaleLit(textSizeContent) * size.fontScale)) < 44) {
                        storageManager.save(StorageManager.Keys.text_scale, storageManager.loadInt(StorageManager.Keys.text_scale) + 1);
                        setTextSize();
                        menuItems.findItem(R.id.iTitleTextSize).setTitle(getString(R.string.fontSize) + ": " + ((int) (size.textScaleLit(textSizeContent) * size.fontScale)));
                        popupMenuHelper.changeSubmenuItemHeadlineColor(menuItems, 0, 0);
                    }
                } else if (item.getItemId() == R.id.iMinusTextSize) {
                    if (((int) (size.textScaleLit(textSizeContent) * size.fontScale)) > 8) {
                        storageManager.save(StorageManager.Keys.text_scale, storageManager.loadInt(StorageManager.Keys.text_scale) - 1);
                        setTextSize();
                        menuItems.findItem(R.id.iTitleTextSize).setTitle(getString(R.string.fontSize) + ": " + ((int) (size.textScaleLit(textSizeContent) * size.fontScale)));
                        popupMenuHelper.changeSubmenuItemHeadlineColor(menuItems, 0, 0);
                    }
                } else if (item.getItemId() == R.id.iPlusLineSpacing) {
                    // Line spacing moves in 0.1 steps between 1.0 and 2.0. The 1.99 and 1.01
                    // thresholds leave room for float error: 1.9 steps to 2.0 and then stops.
                    if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) < 1.99) {
                        // The new value is stored as a one-decimal string in the default locale
                        // and parsed back through converter.stringToFloat.
                        storageManager.save(StorageManager.Keys.lineSpacing, String.format(Locale.getDefault(), "%.1f", converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) + 0.1f));
                        setTextSize();
                        menuItems.findItem(R.id.iTitleLineSpacing).setTitle(getString(R.string.lineSpacing) + ": " + (storageManager.load(StorageManager.Keys.lineSpacing)));
                        popupMenuHelper.changeSubmenuItemHeadlineColor(menuItems, 1, 0);
                    }
                } else if (item.getItemId() == R.id.iMinusLineSpacing) {
                    if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) > 1.01) {
                        storageManager.save(StorageManager.Keys.lineSpacing, String.format(Locale.getDefault(), "%.1f", converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) - 0.1f));
                        setTextSize();
                        menuItems.findItem(R.id.iTitleLineSpacing).setTitle(getString(R.string.lineSpacing) + ": " + (storageManager.load(StorageManager.Keys.lineSpacing)));
                        popupMenuHelper.changeSubmenuItemHeadlineColor(menuItems, 1, 0);
                    }
                } else if (item.getItemId() == R.id.iPlusContrast) {
                    // Contrast moves in 0.05 steps between 0.2 and 1.0. For example, 0.95 passes
                    // the 0.99 check and becomes 1.00, while 0.25 drops to 0.20 and then stops.
                    if (converter.stringToFloat(storageManager.load(StorageManager.Keys.textContrast)) < 0.99) {
                        storageManager.save(StorageManager.Keys.textContrast, String.format(Locale.getDefault(), "%.2f", converter.stringToFloat(storageManager.load(StorageManager.Keys.textContrast)) + 0.05f));
                        setTextSize();
                        menuItems.findItem(R.id.iTitleContrast).setTitle(getString(R.string.textContrast) + ": " + (storageManager.load(StorageManager.Keys.textContrast)));
                        popupMenuHelper.changeSubmenuItemHeadlineColor(menuItems, 2, 0);
                    }
                } else if (item.getItemId() == R.id.iMinusContrast) {
                    if (converter.stringToFloat(storageManager.load(StorageManager.Keys.textContrast)) > 0.21) {
                        storageManager.save(StorageManager.Keys.textContrast, String.format(Locale.getDefault(), "%.2f", converter.stringToFloat(storageManager.load(StorageManager.Keys.textContrast)) - 0.05f));
                        setTextSize();
                        menuItems.findItem(R.id.iTitleContrast).setTitle(getString(R.string.textContrast) + ": " + (storageManager.load(StorageManager.Keys.textContrast)));
                        popupMenuHelper.changeSubmenuItemHeadlineColor(menuItems, 2, 0);
                    }
                }
                // For the six plus and minus items, an empty collapsible action view with
                // listeners that return false stops the menu from closing after the click. This
                // lets the user make several steps in a row.
                if (item.getItemId() == R.id.iPlusTextSize || item.getItemId() == R.id.iPlusLineSpacing ||
                        item.getItemId() == R.id.iPlusContrast || item.getItemId() == R.id.iMinusTextSize ||
                        item.getItemId() == R.id.iMinusLineSpacing || item.getItemId() == R.id.iMinusContrast) {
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
                }
                // Returning false leaves the click unconsumed, so default menu handling still
                // runs.
                return false;
            });
            //onDismissListener on popup menu
            menu.setOnDismissListener(menu1 -> popupOpen = false);
            //show menu when is created
            popupOpen = true;
            menu.show();
        }
    }

    /**
     * Every reading setting is re-applied from storage, and the whole method runs after each
     * change in the settings popup.
     */
    private void setTextSize() {
        float contrast = converter.stringToFloat(storageManager.load(StorageManager.Keys.textContrast));
        //setting th size of the text
        for (int i = 0; i < tVTitle.length; i++) {
            size.setTextSizeLit(tVTitle[i], textSizeTitle);
            // The first title gets 10 of top padding, and later titles get 30 to separate them
            // from the text above.
            size.setPadding(tVTitle[i], 10, i == 0 ? 10 : 30, 10, 10);
            // Contrast scales a gray level, so 0.8 gives rgb(204, 204, 204).
            tVTitle[i].setTextColor(Color.rgb((int) (255 * contrast), (int) (255 * contrast), (int) (255 * contrast)));
        }
        for (TextView textView : tV) {
            size.setTextSizeLit(textView, textSizeContent);
            size.setPadding(textView, 10, 0, 10, 0);
            // Stored line spacing is used as a multiplier with no extra added spacing.
            textView.setLineSpacing(0, converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)));
            textView.setTextColor(Color.rgb((int) (255 * contrast), (int) (255 * contrast), (int) (255 * contrast)));
        }
    }

    private void setTextStyleAndLanguage() {
        //set language from defined parameter
        new ChangeLocale(this).change();

        //sets the parameter for the font style
        if (storageManager.loadInt(StorageManager.Keys.b7) == 1) {
            // b7 equal to 1 selects the normal style. Any other value, including unset, selects
            // italic.
            setTheme(R.style.NormalText);
        } else {
            setTheme(R.style.ItalicText);
        }
    }

    private void setSavedParameters() {
        //read save parameter b1 and set fullscreen
        if (storageManager.loadInt(StorageManager.Keys.b1) == 1) {
            // b1 equal to 1 keeps the status bar visible. Any other value switches the window to
            // fullscreen.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        //read saved parameter and change background
        new ChooseBackground(this).backgroundRead(scrollView);
    }
}

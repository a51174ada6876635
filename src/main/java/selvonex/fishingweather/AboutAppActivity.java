/*
 * Shows the about screen. It applies the stored locale and text style before inflating the layout,
 * then scales and wires the views, sets up the toolbar and back handling, and fills in the version
 * and the installed APK size. Tapping the site or privacy row opens the matching web page through
 * an ACTION_VIEW intent. Toggling the black background or going back runs handlers that vibrate
 * first. Values read from StorageManager decide the theme, full-screen mode and background, and
 * setSavedParameters is reapplied whenever the background setting changes.
 */
package selvonex.fishingweather;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.Utils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("ALL")
public class AboutAppActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView ivAppIcon, ivSite, ivPrivacy;
    TextView tvAppName, tvAppVersion, tvAppSize, tvSite, tvPrivacy, tvAddress;
    LinearLayout llSite, llPrivacy;
    private ScrollView scrollView;
    private Size size;
    private StorageManager storageManager;
    private Utils utils;

    // -------------------------------------------------------------Инициализация------------------------------------------------------------------------------------------------
    /**
     * Метод onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initializeClasses must run first, since setTextStyleAndLanguage reads storageManager and
        // the views are later sized through size.
        initializeClasses();
        // Theme and locale are set before setContentView so the inflated views pick them up;
        // setTheme after inflation does not restyle views that already exist.
        setTextStyleAndLanguage();
        setContentView(R.layout.about_app_activity);

        // Инициализируем объекты
        scrollView = findViewById(R.id.scrollView);
        ivAppIcon = findViewById(R.id.ivAppIcon);
        tvAppName = findViewById(R.id.tvAppName);
        tvAppVersion = findViewById(R.id.tvAppVersion);
        tvAppSize = findViewById(R.id.tvAppSize);
        tvSite = findViewById(R.id.tvSite);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        ivSite = findViewById(R.id.ivSite);
        ivPrivacy = findViewById(R.id.ivPrivacy);
        llSite = findViewById(R.id.llSite);
        llPrivacy = findViewById(R.id.llPrivacy);
        tvAddress = findViewById(R.id.tvAddress);

        // Задаём размеры и настраиваем элементы
        size.setHeightAndTextSize(tvAppName, 40, 24);

        size.setSizeAndTextSize(tvAppVersion, 40, 90, 15);
        size.setSizeAndTextSize(tvAppSize, 40, 90, 15);

        size.setSize(ivAppIcon, 80, 80);

        size.setHeightAndTextSize(tvSite, 35, 15);
        size.setSize(ivSite, 22, 22);
        size.setSize(llSite, 35, 250);
        llSite.setOnClickListener(this);

        size.setHeightAndTextSize(tvPrivacy, 35, 15);
        size.setSize(ivPrivacy, 22, 22);
        size.setSize(llPrivacy, 35, 250);
        llPrivacy.setOnClickListener(this);

        new TextRemake(this).deleteFantomSpace(tvAddress);
        size.setTextSize(tvAddress, 15);

        //Настроить тулбар
        new CustomToolbar(this).icons1(getSupportActionBar(), scrollView,
                R.drawable.ic_back, R.drawable.ic_black_background, getString(R.string.activityAboutUs));

        // Задаём размер скролла
        scrollView.setScrollBarSize(size.scale(3));

        // scrollView must already be found here, since setSavedParameters paints its background;
        // the same method runs again from onClickImage1.
        setSavedParameters();

        // Задаём версию приложения.
        tvAppVersion.setText(new TextRemake(this).sizeColorMainMenu(
                getString(R.string.version), "9.2"));

        // Назначаем событие при нажатии назад.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                utils.vibrate();
                finish();
                // overridePendingTransition only takes effect when called right after finish or
                // startActivity, so it must stay after finish.
                overridePendingTransition(R.anim.animation1, R.anim.animation2);
            }
        });

        try {
            // The APK path comes from this package's own ApplicationInfo; any exception here is
            // caught below and leaves tvAppSize unchanged.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            File file = new File(applicationInfo.publicSourceDir);
            // File.length gives the APK size in bytes, or 0 if the file cannot be read; this
            // double named size hides the Size field inside the try block.
            double size = file.length();

            // Bytes are divided by 1000000, not 1048576, so 12,345,678 bytes passes 12.345678 and
            // 1 to doubleDecimalPlaces before " MB" is appended.
            tvAppSize.setText(new TextRemake(this).sizeColorMainMenu(
                    getString(R.string.size) + " ", new Converter().doubleDecimalPlaces(size / 1000000, 1) + " MB"));
        } catch (Exception e) {
            // Any failure is only logged, so the screen still opens without a size.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
        }
    }

    /**
     * Метод initializeClasses. Инициализирует классы.
     */
    public void initializeClasses() {
        storageManager = new StorageManager(this);
        size = new Size(this);
        utils = new Utils(this);
    }

    /**
     * Метод onClick.
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        Uri uri;

        // Matching by view id lets both rows share this listener; a click from any other view
        // opens nothing but still vibrates.
        if (v.getId() == R.id.llSite) {
            uri = Uri.parse("https://app-site.example");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (v.getId() == R.id.llPrivacy) {
            uri = Uri.parse("https://app-site.example/privacy_policy.html");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }

        utils.vibrate();
    }

    /**
     * Метод onClickImage1. Переключает чёрный фон.
     */
    public void onClickImage1(View view) {
        utils.vibrate();

        // Flips the stored value between 0 and 1: 0 becomes 1, while 1 or any other value becomes
        // 0.
        storageManager.save(StorageManager.Keys.black_background,
                storageManager.loadInt(StorageManager.Keys.black_background) == 0 ? 1 : 0
        );

        // Меняем цвета элементов.
        setSavedParameters();
    }

    /**
     * Метод onClickBack. Возврат назад.
     */
    public void onClickBack(View view) {
        utils.vibrate();

        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    // -----------------------------------------------------------Прочее-----------------------------------------------------------------------------------------------------------------
    /**
     * Метод setTextStyleAndLanguage. Устанавливаем стиль текста и язык.
     */
    private void setTextStyleAndLanguage() {
        new ChangeLocale(this).change();

        // Only a stored b7 of exactly 1 selects NormalText; any other value gives ItalicText.
        if (storageManager.loadInt(StorageManager.Keys.b7) == 1) {
            setTheme(R.style.NormalText);
        } else {
            setTheme(R.style.ItalicText);
        }
    }

    /**
     * Метод setSavedParameters. Стилизация элементов.
     */
    private void setSavedParameters() {
        // Показать строку состояния приложения.
        if (storageManager.loadInt(StorageManager.Keys.b1) == 1) {
            // Only b1 equal to 1 clears FLAG_FULLSCREEN and any other value sets it; because this
            // reruns on each background toggle, the window flag is reapplied from storage every
            // time.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Фон.
        new ChooseBackground(this).backgroundRead(scrollView);
    }
}

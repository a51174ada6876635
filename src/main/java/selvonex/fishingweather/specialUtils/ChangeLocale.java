/*
 * Reads a stored language choice and applies it both as the JVM default locale and as the locale
 * of the context's resources. A stored value of 0, or no stored value, means follow the device or
 * default language. A positive value picks a code from the language array by 1-based index.
 * change, changeLanguageAtStart and getLocale resolve the locale the same way. changePrevious
 * reapplies a given locale, changeLiterature switches to English for listed languages, and
 * changeLanguageAtStart also toggles a stored flag so the activity restarts to show the new
 * language.
 */
package selvonex.fishingweather.specialUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class ChangeLocale {

    private final Context context;

    public ChangeLocale(Context context) {
        this.context=context;
    }

    public Locale change(){
        var storageManager=new StorageManager(context);
        int changeLanguage=0;
        // A missing key leaves 0, so the system language is used; a stored 4, for example,
        // resolves to language[3], "en".
        if (storageManager.contains(StorageManager.Keys.change_language))changeLanguage=storageManager.loadInt(StorageManager.Keys.change_language);
        Locale locale;
        // The fallback reads the system resources' locale rather than Locale.getDefault, so an
        // earlier setDefault call does not change it.
        if (changeLanguage>0)locale=new Locale(language[changeLanguage-1]);
        else locale = new Locale(Resources.getSystem().getConfiguration().locale.getLanguage());
        Locale.setDefault(locale);
        var config = new Configuration();
        config.locale = locale;
        // Updating the context's resources makes strings loaded afterwards come from the chosen
        // locale.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return locale;
    }

    /**
     * Reapplies a locale held by the caller, such as one returned earlier by change, to both the
     * JVM default and the resources.
     */
    public void changePrevious(Locale locale){
        Locale.setDefault(locale);
        var config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Any exception while loading or applying the setting falls back to the current default
     * language.
     */
    public Locale changeLanguageAtStart(Activity activity){
        try {
            var storageManager=new StorageManager(context);
            Locale locale;
            int changeLanguage=0;
            if (storageManager.contains(StorageManager.Keys.change_language))changeLanguage=storageManager.loadInt(StorageManager.Keys.change_language);
            if (changeLanguage>0)locale=new Locale(language[changeLanguage-1]);
            else locale = new Locale(Locale.getDefault().getLanguage());
            // With a stored 0 nothing is applied and only the default language is returned.
            if (changeLanguage !=0){
                int recreate=0;
                if (storageManager.contains(StorageManager.Keys.change_language_recreate))recreate=storageManager.loadInt(StorageManager.Keys.change_language_recreate);
                Locale.setDefault(locale);
                var config = new Configuration();
                config.locale = locale;
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                // the stored flag alternates, so the activity is recreated only on every other call
                if (recreate==0) recreate=1;
                else recreate=0;
                // The flag is saved before recreate so the recreated activity reads it back: a
                // stored 0 becomes 1 and triggers recreate, and the next call reads 1, stores 0
                // and does not recreate again.
                storageManager.save(StorageManager.Keys.change_language_recreate,recreate);
                if (recreate==1) activity.recreate();
                else if(changeLanguage<0) storageManager.save(StorageManager.Keys.change_language,"0");
            }
            return locale;
        }catch (Exception e){
            return new Locale(Locale.getDefault().getLanguage());
        }
    }

    /**
     * Checks the resolved language against each entry; the first match switches to English and
     * stops, and no match leaves the locale untouched.
     */
    public void changeLiterature(String[] lit) {

        for (String l:lit){
            if (getLocale().getLanguage().equals(l)) {
                var locale = new Locale("en");
                Locale.setDefault(locale);
                var config = new Configuration();
                config.locale = locale;
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                return;
            }
        }
    }

    /**
     * Resolves the locale without applying it; unlike change, the fallback uses Locale.getDefault,
     * which reflects any earlier setDefault.
     */
    public Locale getLocale(){
        var storageManager=new StorageManager(context);
        Locale locale;
        int changeLanguage=0;
        if (storageManager.contains(StorageManager.Keys.change_language))changeLanguage=storageManager.loadInt(StorageManager.Keys.change_language);
        if (changeLanguage>0)locale=new Locale(language[changeLanguage-1]);
        else locale = new Locale(Locale.getDefault().getLanguage());
        return locale;
    }

    // stored language setting: 0 means system language, otherwise a 1-based index into this array
    private final String[] language={"be","bg","de","en","fi","lt","lv","pl","ro","ru","sv","uk","fr","ja","es","it","ko","cs","da","nl","hr","el","tr"};
}

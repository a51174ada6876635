/*
 * Shows and hides the soft keyboard through InputMethodManager and runs a vibration whose length
 * comes from a stored setting. Every method gets its system services from the Context given to the
 * constructor.
 */
package selvonex.fishingweather.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.specialUtils.StorageManager.Keys;

public class Utils {

    private final Context context;
    private final StorageManager storageManager;

    public Utils(Context context) {
        this.context = context;
        storageManager = new StorageManager(context);
    }


    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the current state, so calling it while the keyboard is up
            // hides it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, a new unattached View stands in so that getWindowToken has an
        // object to call on.
        if (view == null) {
            view = new View(context);
        } else {
            // Clearing focus first stops the focused field from keeping the input connection once
            // the keyboard is hidden.
            view.clearFocus();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Same steps as the Activity version, for a caller that already holds the view.
     */
    public void hideKeyboard(View view) {
        if (view == null) {
            view = new View(context);
        } else {
            view.clearFocus();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    public void vibrate() {

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Stored as milliseconds. Zero turns vibration off.
        int vib = storageManager.loadInt(Keys.vibrationTimeMS);

        if (vib != 0) {
            if (v != null) {
                v.vibrate(vib);
            }
        }
    }


}

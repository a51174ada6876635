/*
 * Debug logging helpers; with DEBUG false, every print method returns immediately.
 */
package selvonex.fishingweather.utils;

import android.util.Log;

public class DevLog {

    private static final boolean DEBUG = false;

    public static void print(Exception e, String value){
        if (!DEBUG) return;
        Log.d("DEVDEBUG", "ID_" + Thread.currentThread().getId() + ": " + value + " // " + e);
    }

    public static void print(String value) {
        if (!DEBUG) return;
        Log.d("DEVDEBUG", "ID " + Thread.currentThread().getId() + ": " + value);

    }

    public static void printStart(String value) {
        if (!DEBUG) return;
        Log.d("DEVDEBUG", "//// Start " + value);
    }

    /**
     * Logs even with DEBUG off.
     */
    public static void test(String value) {
        Log.d("DEVDEBUG", value);
    }

}

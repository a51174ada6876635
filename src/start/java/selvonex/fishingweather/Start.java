package selvonex.fishingweather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (not a test): the activity named by -Dactivity (MainActivity by
 * default) with the extras of -Dextras=key=value,key:int=1,key:double=1.5,key:boolean=true goes
 * through its lifecycle with the stand-in web services, on a device that grants the location permission
 * and has a GPS fix at -Dlocation=lat,lon (55.7887,49.1221; empty for none), runs -Dwait milliseconds (3000) for its first
 * load, and its screen is written to target/start/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        standin.StandInServer.start();
        String name = System.getProperty("activity", "MainActivity");
        // A name without a dot is taken as a class in the app's package.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name.contains(".") ? name : "selvonex.fishingweather." + name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (String extra : System.getProperty("extras", "").split(",")) {
            // Entries without "=" are skipped, including the single empty entry of an unset
            // property.
            if (!extra.contains("=")) continue;
            // Both splits use limit 2, so values may contain "=". Example: "count:int=3" gives key
            // "count" with kind "int".
            String[] keyValue = extra.split("=", 2), keyType = keyValue[0].split(":", 2);
            String kind = keyType.length > 1 ? keyType[1] : "";
            switch (kind) {
                case "int": intent.putExtra(keyType[0], Integer.parseInt(keyValue[1])); break;
                case "double": intent.putExtra(keyType[0], Double.parseDouble(keyValue[1])); break;
                case "boolean": intent.putExtra(keyType[0], Boolean.parseBoolean(keyValue[1])); break;
                default: intent.putExtra(keyType[0], keyValue[1]);
            }
        }
        // the device: location permission granted and a GPS fix at -Dlocation=lat,lon
        String[] location = System.getProperty("location", "55.7887,49.1221").split(",");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted before setup so the activity sees it during its lifecycle. The fix
        // needs the activity's LocationManager, so it comes after setup.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (location.length == 2) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(location[0]));
            fix.setLongitude(Double.parseDouble(location[1]));
            shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        }

        long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
        // The main looper is idled in steps with real sleeps, so results posted from other threads
        // are handled within the wait.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View decor = activity.getWindow().getDecorView();
        // The size follows the @Config qualifiers: 360x760 dp at xhdpi (2x) gives 720x1520 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start/" + type.getSimpleName() + ".png");
        // mkdirs creates target/start on the first run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + type.getSimpleName() + ": " + file.getAbsolutePath());
    }
}

/*
 * Sets a view's background from the setting stored under key b5, either one of eleven built-in
 * drawables or an image file. Short values select a drawable by index, and longer values name a
 * directory whose profile.jpg is decoded into a bitmap. background always applies that choice.
 * backgroundRead first checks the black_background setting and uses plain black when it is
 * nonzero. If the image file cannot be opened, both methods use the first built-in drawable.
 */
package selvonex.fishingweather.specialUtils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import selvonex.fishingweather.R;
import selvonex.fishingweather.utils.Converter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ChooseBackground {

    private final Context context;

    public ChooseBackground(Context context) {
        this.context=context;
    }

    public void background(View view) {
        var storageManager = new StorageManager(context);
        var converter = new Converter();
        String backgr = storageManager.load(StorageManager.Keys.b5);
        // A stored index picks from this array, so "3" selects background4; only 0 to 10 are valid
        // positions.
        int[] checkerBg={R.drawable.background,R.drawable.background2,R.drawable.background3,R.drawable.background4,R.drawable.background5,R.drawable.background6,R.drawable.background7,R.drawable.background8,R.drawable.background9,R.drawable.background10,R.drawable.background11};
        // short values are indices of built-in backgrounds, longer ones a directory holding a custom image
        if (backgr.length()<4) view.setBackgroundResource(checkerBg[converter.stringToInteger(backgr)]);
        else try {
            // The image is expected as profile.jpg inside the stored directory.
            var f=new File(backgr, "profile.jpg");
            // Only FileNotFoundException is caught, raised when the file cannot be opened;
            // decoding happens after that.
            var b = BitmapFactory.decodeStream(new FileInputStream(f));
            view.setBackground(new BitmapDrawable(context.getResources(), b));
        } catch (FileNotFoundException e) {
            view.setBackgroundResource(R.drawable.background);
        }
    }

    public void backgroundRead(View view) {
        var storageManager = new StorageManager(context);
        var converter = new Converter();
        String backgr = storageManager.load(StorageManager.Keys.b5);
        int[] checkerBg={R.drawable.background,R.drawable.background2,R.drawable.background3,R.drawable.background4,R.drawable.background5,R.drawable.background6,R.drawable.background7,R.drawable.background8,R.drawable.background9,R.drawable.background10,R.drawable.background11};
        // A stored 0 keeps the normal background choice; any other value gives a black background.
        if (storageManager.loadInt(StorageManager.Keys.black_background)==0) {
            if (backgr.length() < 4)
                view.setBackgroundResource(checkerBg[converter.stringToInteger(backgr)]);
            else try {
                var f = new File(backgr, "profile.jpg");
                var b = BitmapFactory.decodeStream(new FileInputStream(f));
                view.setBackground(new BitmapDrawable(context.getResources(), b));
            } catch (FileNotFoundException e) {
                view.setBackgroundResource(R.drawable.background);
            }
        }else view.setBackgroundResource(R.color.black);
    }
}

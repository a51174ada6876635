package selvonex.fishingweather.utils;

import android.content.Context;
import android.widget.ImageView;

public class IconRemake {

    /**
     * The Size helper applies every dimension and padding below.
     */
    private final Size size;

    public final int baseIconHeight;

    public IconRemake(Context context){
        size = new Size(context);
        // Base height used by the slider and main frame icons, which offset it by +14 and -6.
        baseIconHeight = 36;
    }

    public void iconResizeList(ImageView image){
        size.setSize(image, 42, 42);
        size.setPaddingSymmetric(image, 10);
    }


    public void iconResizeSlider(ImageView image){
        // Height 36+14 = 50, matching the fish slider icon.
        size.setSize(image, baseIconHeight+14, 42);
        size.setPadding(image, 10, 13, 10, 12);
    }

    public void iconResizeSliderFish(ImageView image){
        size.setSize(image, baseIconHeight+14, 65);
        size.setPaddingSymmetric(image, 10);
    }

    public void iconResizeMainFrame(ImageView image){
        size.setSize(image, baseIconHeight-6, 36);
        size.setPadding(image, 7,8,7,0);
    }

}

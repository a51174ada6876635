package selvonex.fishingweather.customViewPager;

import android.content.Context;
import android.util.AttributeSet;

/** Page titles shown inside the app's ViewPager: AndroidX's PagerTitleStrip. */
public class PagerTitleStrip extends androidx.viewpager.widget.PagerTitleStrip {
    public PagerTitleStrip(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so the strip can be declared in XML.
     */
    public PagerTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

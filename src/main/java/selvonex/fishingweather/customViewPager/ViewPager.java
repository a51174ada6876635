package selvonex.fishingweather.customViewPager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pager: AndroidX's ViewPager under the package the screens import. Its nested
 * OnPageChangeListener is AndroidX's, inherited.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument constructor. Without it the pager could not be
     * declared in XML.
     */
    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

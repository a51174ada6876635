package selvonex.fishingweather.customViewPager;

import androidx.fragment.app.FragmentManager;

/** Pages of fragments for the app's ViewPager: AndroidX's FragmentPagerAdapter. */
public abstract class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    /**
     * The single-argument constructor is deprecated in AndroidX, so its warning is suppressed
     * here.
     */
    @SuppressWarnings("deprecation")
    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}

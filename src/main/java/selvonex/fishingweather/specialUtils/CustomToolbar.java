/*
 * Builds and restyles the activity's custom action bar. Each builder inflates a layout and hands
 * it to toolbarSettings, which installs it as the ActionBar's custom view, sizes the Toolbar that
 * now holds it, sets the margin on the root layout and paints the window background black. The
 * builder then sets its icons through changeIconParameters, whose gravity code picks a width and
 * padding, and sizes its text. The toolbar field keeps the last built Toolbar and is reused as the
 * inflate parent on the next build. hideShow and changeTitle find the same Toolbar again as the
 * parent of the ActionBar's current custom view.
 */
package selvonex.fishingweather.specialUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import selvonex.fishingweather.R;
import selvonex.fishingweather.utils.Size;

public class CustomToolbar {

    //   PRIVATE
    private final Context context;
    private final Size size;
    /**
     * Null until the first build, then replaced by every builder; it only lends layout params to
     * the next inflate because attachToRoot is false.
     */
    private Toolbar toolbar;

    public CustomToolbar(Context context) {
        this.context = context;
        size = new Size(context);
    }
    
    //              >>>>>>>>>>   PUBLIC   <<<<<<<<<<

    /**
     *
     * @param actionBar         - the ActionBar that receives the custom toolbar view
     * @param rootLayout        - main (root) layout that gets the insets margin
     * @return Toolbar with menu, choose fish, search and refresh icons and five small circles
     *         <hr>
     */
    public Toolbar mainToolbar(ActionBar actionBar, View rootLayout) {
        // On the first build toolbar is still null, so the view is inflated with no parent params.
        View customView = LayoutInflater.from(context).inflate(R.layout.main_actionbar, toolbar, false);
        // Icons must be looked up on the returned Toolbar after this call, because the custom view
        // is only attached once setCustomView has run.
        toolbar = toolbarSettings(customView, actionBar, rootLayout);

        ImageView menu = toolbar.findViewById(R.id.actionbar_menu);
        changeIconParameters(menu, R.drawable.ic_super_menu, 0);

        ImageView dropdown = toolbar.findViewById(R.id.actionbar_choose_fish);
        changeIconParameters(dropdown, R.drawable.ic_choose_fish, 2);

        ImageView search = toolbar.findViewById(R.id.actionbar_search_city);
        changeIconParameters(search, R.drawable.ic_search_city, 1);

        ImageView refresh = toolbar.findViewById(R.id.actionbar_refresh);
        changeIconParameters(refresh, R.drawable.ic_refresh, 1);

        AutoCompleteTextView autoCompleteTextView = toolbar.findViewById(R.id.editTextCity);
        size.setHeightAndTextSize(autoCompleteTextView, 50, 18);
        size.setMarginRight(autoCompleteTextView, 2);

        TextView city = toolbar.findViewById(R.id.textViewCity);
        size.setHeightAndTextSize(city, 28, 18);

        TextView region = toolbar.findViewById(R.id.textViewRegion);
        size.setHeightAndTextSize(region, 22, 12);

        // The five circles are all sized the same, 5 by 5 in Size units.
        size.setSize(toolbar.findViewById(R.id.actionbar_circle1), 5, 5);
        size.setSize(toolbar.findViewById(R.id.actionbar_circle2), 5, 5);
        size.setSize(toolbar.findViewById(R.id.actionbar_circle3), 5, 5);
        size.setSize(toolbar.findViewById(R.id.actionbar_circle4), 5, 5);
        size.setSize(toolbar.findViewById(R.id.actionbar_circle5), 5, 5);
        
        return toolbar;
    }

    /**
     *
     * @param actionBar         - the ActionBar that receives the custom toolbar view
     * @param rootLayout        - main (root) layout that gets the insets margin
     * @return Toolbar with back, settings, GPS and track list icons and a title
     *         <hr>
     */
    public Toolbar mapToolbar(ActionBar actionBar, View rootLayout) {
        // Same flow as mainToolbar but with the map layout; its title is a plain TextView with
        // left padding only.
        View customView = LayoutInflater.from(context).inflate(R.layout.map_actionbar, toolbar, false);
        toolbar = toolbarSettings(customView, actionBar, rootLayout);

        ImageView back = toolbar.findViewById(R.id.imageViewBack);
        changeIconParameters(back, R.drawable.ic_back, 0);

        ImageView settings = toolbar.findViewById(R.id.imageView1);
        changeIconParameters(settings, R.drawable.ic_settings_white, 2);

        ImageView centerPosition = toolbar.findViewById(R.id.imageView2);
        changeIconParameters(centerPosition, R.drawable.ic_gps, 1);

        ImageView trackList = toolbar.findViewById(R.id.imageView3);
        changeIconParameters(trackList, R.drawable.ic_track_list, 1);

        TextView textView = toolbar.findViewById(R.id.textView);
        size.setTextSize(textView, 20);
        size.setPadding(textView, 5, 0, 0, 0);
        
        return toolbar;
    }

    /**
     * A true flag hides the whole Toolbar (GONE, so it takes no space) and false shows it; a null
     * ActionBar does nothing.
     */
    public void hideShow(ActionBar actionBar, boolean hideShow) {
        if (actionBar != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setVisibility(hideShow ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Any exception is swallowed, for example when no custom view is set or the current layout has
     * no R.id.textView, so the title is then just left unchanged.
     */
    public void changeTitle(ActionBar actionBar, String title) {
        if (actionBar != null) {
            try {
                Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
                TextView titleTV = parent.findViewById(R.id.textView);
                titleTV.setText(title);
            } catch (Exception ignore) {}
        }
    }

    /**
     * Builds the common layout with a back icon and one action icon; unlike the other builders it
     * returns nothing, and the Toolbar is only kept in the field.
     */
    public void icons1(ActionBar actionBar, View rootLayout, int icon0, int icon1, String title) {
        View customView = LayoutInflater.from(context).inflate(R.layout.common_actionbar, toolbar, false);
        toolbar = toolbarSettings(customView, actionBar, rootLayout);

        ImageView back = toolbar.findViewById(R.id.imageViewBack);
        changeIconParameters(back, icon0, 0);

        ImageView imageView1 = toolbar.findViewById(R.id.imageView1);
        changeIconParameters(imageView1, icon1, 2);

        ImageView imageView2 = toolbar.findViewById(R.id.imageView2);
        // Width 0 on the layout params collapses the unused icons while keeping them in the
        // layout, so the shared common_actionbar serves one, two or three icons.
        imageView2.getLayoutParams().width = 0;
        ImageView imageView3 = toolbar.findViewById(R.id.imageView3);
        imageView3.getLayoutParams().width = 0;

        TextView textView = toolbar.findViewById(R.id.textView);
        size.setTextSize(textView, 18);
        textView.setText(title);
    }

    /**
     * Same as icons1 but with two action icons; only imageView3 is collapsed.
     */
    public void icons2(ActionBar actionBar, View rootLayout, int icon0, int icon1, int icon2, String title) {
        View customView = LayoutInflater.from(context).inflate(R.layout.common_actionbar, toolbar, false);
        toolbar = toolbarSettings(customView, actionBar, rootLayout);

        ImageView back = toolbar.findViewById(R.id.imageViewBack);
        changeIconParameters(back, icon0, 0);

        ImageView imageView1 = toolbar.findViewById(R.id.imageView1);
        changeIconParameters(imageView1, icon1, 2);

        ImageView imageView2 = toolbar.findViewById(R.id.imageView2);
        changeIconParameters(imageView2, icon2, 1);

        ImageView imageView3 = toolbar.findViewById(R.id.imageView3);
        imageView3.getLayoutParams().width = 0;

        TextView textView = toolbar.findViewById(R.id.textView);
        size.setTextSize(textView, 18);
        textView.setText(title);
    }

    /**
     * All three action icons are shown, so nothing is collapsed.
     */
    public void icons3(ActionBar actionBar, View rootLayout, int icon0, int icon1, int icon2, int icon3, String title) {
        View customView = LayoutInflater.from(context).inflate(R.layout.common_actionbar, toolbar, false);
        toolbar = toolbarSettings(customView, actionBar, rootLayout);

        ImageView back = toolbar.findViewById(R.id.imageViewBack);
        changeIconParameters(back, icon0, 0);

        ImageView imageView1 = toolbar.findViewById(R.id.imageView1);
        changeIconParameters(imageView1, icon1, 2);

        ImageView imageView2 = toolbar.findViewById(R.id.imageView2);
        changeIconParameters(imageView2, icon2, 1);

        ImageView imageView3 = toolbar.findViewById(R.id.imageView3);
        changeIconParameters(imageView3, icon3, 1);

        TextView textView = toolbar.findViewById(R.id.textView);
        size.setTextSize(textView, 18);
        textView.setText(title);
    }

    //              >>>>>>>>>>   PRIVATE   <<<<<<<<<<

    private Toolbar toolbarSettings(View customView, ActionBar actionBar, View rootLayout) {
        // With a null ActionBar nothing is installed, and the custom view then has no Toolbar
        // parent for the cast below.
        if (actionBar != null) {
            actionBar.setCustomView(customView);
            actionBar.setElevation(0);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // ActionBar.setCustomView places the view inside the Toolbar, so its parent is the Toolbar
        // being configured.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setPadding(0,5,0,0);
        // Zero content insets let the custom view start at the left edge, and the layout is then
        // stretched to the full screen width.
        parent.setContentInsetsAbsolute(0,0);
        size.setPaddingSymmetric(parent,0);
        size.setHeight(parent,50);

        View relativeLayout = parent.findViewById(R.id.relativeLayout_actionbar);
        relativeLayout.getLayoutParams().width = size.getScreenWidth();

        // The root layout gets its inset margin on every build, whichever toolbar variant is used.
        size.setInsetsMargin(rootLayout);

        ((Activity) context).getWindow().setBackgroundDrawable(new ColorDrawable(context.getColor(R.color.black)));

        // The Toolbar is returned rather than the custom view, so callers search it for the icon
        // ids.
        return parent;
    }

    /**
     * Gravity 0 gives width 45 and padding 5/10 (leading icon), 1 gives width 45 and padding 8/7,
     * and 2 gives width 43 and padding 8/5; any other code only sets the image.
     */
    private void changeIconParameters(ImageView imageView, int icon, int gravity) {
        imageView.setImageResource(icon);
        if (gravity == 0) {
            size.setWidth(imageView, 45);
            size.setPadding(imageView, 5, 0, 10, 0);
        } else if (gravity == 1) {
            size.setWidth(imageView, 45);
            size.setPadding(imageView, 8, 0, 7, 0);
        } else if (gravity == 2) {
            size.setWidth(imageView, 43);
            size.setPadding(imageView, 8, 0, 5, 0);
        }
    }
}

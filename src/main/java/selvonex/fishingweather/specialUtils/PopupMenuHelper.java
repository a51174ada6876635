/*
 * Adjusts how PopupMenu menus look: it forces icons to show through reflection, restyles menu and
 * submenu titles with a gray color, a 16 sp size and a chosen weight, and replaces item icons with
 * bitmaps scaled by screen density. Each method works on a menu or item passed in by the caller
 * and reads colors, resources and density from the Context given at construction. The methods
 * share no other state, so they can be called in any order before the popup is shown.
 */
package selvonex.fishingweather.specialUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.PopupMenu;

import selvonex.fishingweather.R;
import selvonex.fishingweather.utils.Size;

import java.util.Objects;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PopupMenuHelper {
    private final Context context;

    public PopupMenuHelper(Context context) {
        this.context = context;
    }

    /**
     * Looks for a private field named mPopup on the popup's exact runtime class, since
     * getDeclaredFields skips superclasses. On the first match it calls that object's public
     * setForceShowIcon(true) through reflection and returns. Any failure, such as a missing field
     * or method, is swallowed, and the menu keeps its default icon behavior.
     */
    public void enableIcons(PopupMenu popup) {
        try {
            for (Field field : popup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> clazz = Class.forName(menuPopupHelper.getClass().getName());
                    Method mi = clazz.getMethod("setForceShowIcon", boolean.class);
                    mi.invoke(menuPopupHelper, true);
                    return;
                }
            }
        } catch (Throwable ignored) {
            // icons stay hidden if the popup internals are not accessible
        }
    }

    /**
     * Styles the header shown when the submenu at index item opens, reusing the parent item's
     * title as its text. The color and size spans cover the whole text and the weight is NORMAL.
     * If that item has no submenu, requireNonNull throws NullPointerException.
     */
    public void changeSubmenuHeadlineColor(Menu menu, int item) {
        SubMenu subMenu = menu.getItem(item).getSubMenu();
        SpannableString spanString = new SpannableString(menu.getItem(item).getTitle());
        spanString.setSpan(new ForegroundColorSpan(context.getColor(R.color.gray110)), 0, spanString.length(), 0);
        spanString.setSpan(new AbsoluteSizeSpan((int) new Size(context).spToPx(16)), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Objects.requireNonNull(subMenu).setHeaderTitle(spanString);
    }

    /**
     * Uses the same gray color and the 16 sp size passed through Size.spToPx and truncated to int,
     * but bold. The styling is applied in place to the item's own title.
     */
    public void changeItemHeadlineColor(Menu menu, int item) {
        MenuItem it = menu.getItem(item);
        SpannableString spanString = new SpannableString(it.getTitle());
        spanString.setSpan(new ForegroundColorSpan(context.getColor(R.color.gray110)), 0, spanString.length(), 0);
        spanString.setSpan(new AbsoluteSizeSpan((int) new Size(context).spToPx(16)), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        it.setTitle(spanString);
    }

    /**
     * item picks the parent entry and item1 the entry inside its submenu. A parent without a
     * submenu throws NullPointerException.
     */
    public void changeSubmenuItemHeadlineColor(Menu menu, int item, int item1) {
        MenuItem it = Objects.requireNonNull(menu.getItem(item).getSubMenu()).getItem(item1);
        SpannableString spanString = new SpannableString(it.getTitle());
        spanString.setSpan(new ForegroundColorSpan(context.getColor(R.color.gray110)), 0, spanString.length(), 0);
        spanString.setSpan(new AbsoluteSizeSpan((int) new Size(context).spToPx(16)), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        it.setTitle(spanString);
    }

    /**
     * Decodes the drawable resource and scales it to a square whose side is 50 times pixelDensity,
     * rounded. At a density of 2.625 that gives Math.round(131.25) = 131 pixels per side.
     */
    public void setResizeIcon(MenuItem item, int source) {
        Size size = new Size(context);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), source);
        Bitmap resized = Bitmap.createScaledBitmap(icon, Math.round(size.pixelDensity * 50.0F), Math.round(size.pixelDensity * 50.0F), false);
        item.setIcon(new BitmapDrawable(context.getResources(), resized));
    }

    /**
     * Scales to 50 by 33 units instead of a square. At density 2.625 the bitmap becomes 131 by 87
     * pixels, since 86.625 rounds up.
     */
    public void setResizeIconFish(MenuItem item, int source) {
        Size size = new Size(context);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), source);
        Bitmap resized = Bitmap.createScaledBitmap(icon, Math.round(size.pixelDensity * 50.0F), Math.round(size.pixelDensity * 33.0F), false);
        item.setIcon(new BitmapDrawable(context.getResources(), resized));
    }
}

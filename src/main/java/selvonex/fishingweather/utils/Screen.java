/*
 * Converts sizes designed for a 360 by 640 reference layout into pixel sizes for the current
 * display, and applies them to views as layout sizes, padding and margins, with text-size and
 * unit-conversion helpers beside them. Each scaling method fills the static screenPoint from the
 * display only while the cached width or height is 0, then copies it into the static width and
 * height fields. As a result, the first call from any instance fixes the size that every later
 * call uses. Height over width is compared with 1.75 to pick the factor: at 1.75 or taller it is
 * width over 360, below that it is height over 640. The context must be an Activity, because the
 * display is reached through its window manager.
 */
package selvonex.fishingweather.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import selvonex.fishingweather.specialUtils.SharedPreferencesData;

public class Screen {

    /**
     * All three fields are static, so every Screen shares them. Width and height start at 0, which
     * marks the size as not yet read. scaleFactor is overwritten by each view method before it is
     * used and carries no meaning between calls.
     */
    private static float scaleFactor, screenWidth, screenHeight;
    private final Context context;
    private static final Point screenPoint = new Point(); //Display size shared by all instances

    /**
     * Every uncached size lookup casts this context to Activity, so an application or service
     * context throws ClassCastException on the first such call.
     */
    public Screen(Context context) {
        this.context = context;
    }

    //Scales a value designed for a 360x640 layout to the current screen
    public int scale(int value) {
        // The display is queried only while a cached dimension is 0. After that, screenPoint keeps
        // its first reading, so a later rotation or window resize does not change what these
        // methods compute.
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        // The copy runs on every call, even when no query ran, so the float fields always match
        // screenPoint and the divisions below are done in float.
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        // The reference layout is 640/360 ≈ 1.78 tall. Below 1.75 the height limits the layout, so
        // scaling follows the height. Otherwise it follows the width. For example, 1080x1920 gives
        // a ratio of 1.78, so it scales by width: 1080/360 = 3 and scale(10) = 30. A 1080x1800
        // screen gives a ratio of 1.67, so it scales by height: 1800/640 = 2.8125 and scale(10) =
        // 28.
        if (screenHeight / screenWidth < 1.75) {
            return Math.round(screenHeight * value / 640);
        } else {
            return Math.round(screenWidth * value / 360);
        }
    }


    /**
     * Sets the view's layout height and width, in that argument order, to the design values times
     * the same factor scale(int) uses. The view must already have layout params, since they are
     * edited in place. For 720x1280 (ratio 1.78, factor 2), scale(view, 48, 100) gives a height of
     * 96 and a width of 200.
     */
    public void scale(View view, int height, int width) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (screenHeight / screenWidth < 1.75) {
            scaleFactor = screenHeight / 640;
        } else {
            scaleFactor = screenWidth / 360;
        }

        // Each dimension is rounded on its own, so rounding error does not carry from height to
        // width.
        view.getLayoutParams().height = Math.round(scaleFactor * height);
        view.getLayoutParams().width = Math.round(scaleFactor * width);
    }

    /**
     * Returns a text size meant to be read as sp. The reference-layout pixel size is divided by
     * density and fontScale, which cancels the factors that sp units apply, so the text takes the
     * same share of the screen whatever the user's font setting. For 720x1280, density 2 and
     * fontScale 1.3, txt(10) = 720*10/(360*2*1.3) ≈ 7.69.
     */
    public float txt(int s) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (screenHeight / screenWidth < 1.75) {
            return (screenHeight * s) / (640 * context.getResources().getDisplayMetrics().density * context.getResources().getConfiguration().fontScale);
        } else {
            return (screenWidth * s) / (360 * context.getResources().getDisplayMetrics().density * context.getResources().getConfiguration().fontScale);
        }
    }

    /**
     * Same computation as txt, but it takes a float, so fractional design sizes such as 13.5 are
     * kept.
     */
    public float txtFloat(float s) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (screenHeight / screenWidth < 1.75) {
            return (screenHeight * s) / (640 * context.getResources().getDisplayMetrics().density * context.getResources().getConfiguration().fontScale);
        } else {
            return (screenWidth * s) / (360 * context.getResources().getDisplayMetrics().density * context.getResources().getConfiguration().fontScale);
        }
    }

    //Same as txt, plus the user's saved text scale
    public float txtForLit(int s) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (screenHeight / screenWidth < 1.75) {
            // The saved value is also divided by fontScale, so it too cancels the system font
            // setting: with text_scale 2 and fontScale 1.25 the addition is 1.6. A new
            // SharedPreferencesData is created on each call, and the int result is divided in
            // float because fontScale is a float.
            return (screenHeight * s) / (640 * context.getResources().getDisplayMetrics().density * context.getResources().getConfiguration().fontScale) + new SharedPreferencesData(context).loadInt("text_scale") / context.getResources().getConfiguration().fontScale;
        } else {
            return (screenWidth * s) / (360 * context.getResources().getDisplayMetrics().density * context.getResources().getConfiguration().fontScale) + new SharedPreferencesData(context).loadInt("text_scale") / context.getResources().getConfiguration().fontScale;
        }
    }

    /**
     * Replaces all four paddings at once, in setPadding's left, top, right, bottom order, each
     * rounded separately. At factor 2.8125 (1080x1800), padding(v, 8, 4, 8, 4) gives 23, 11, 23,
     * 11, since 22.5 rounds up and 11.25 rounds down.
     */
    public void padding(View view, int l, int t, int r, int b) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (screenHeight / screenWidth < 1.75) {
            scaleFactor = screenHeight / 640;
        } else {
            scaleFactor = screenWidth / 360;
        }
        view.setPadding(Math.round(scaleFactor * l), Math.round(scaleFactor * t), Math.round(scaleFactor * r), Math.round(scaleFactor * b));
    }

    public void paddingSymmetric(View view, int a) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        int value;
        if (screenHeight / screenWidth < 1.75) {
            // Rounding once gives the same pixel count on every side. The factor is kept in a
            // local here, so the shared scaleFactor is left as it was.
            value = Math.round((screenHeight / 640) * a);
        } else {
            value = Math.round((screenWidth / 360) * a);
        }
        view.setPadding(value, value, value, value);
    }

    /**
     * Sets only the left padding and resets top, right and bottom to 0, so any padding those sides
     * had is lost. paddingRight, paddingTop and paddingBottom do the same for their own side.
     */
    public void paddingLeft(View view, int l) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (screenHeight / screenWidth < 1.75) {
            scaleFactor = screenHeight / 640;
        } else {
            scaleFactor = screenWidth / 360;
        }
        view.setPadding(Math.round(scaleFactor * l), 0, 0, 0);
    }

    public void paddingRight(View view, int r) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (screenHeight / screenWidth < 1.75) {
            scaleFactor = screenHeight / 640;
        } else {
            scaleFactor = screenWidth / 360;
        }
        view.setPadding(0, 0, Math.round(scaleFactor * r), 0);
    }

    public void paddingTop(View view, int t) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (screenHeight / screenWidth < 1.75) {
            scaleFactor = screenHeight / 640;
        } else {
            scaleFactor = screenWidth / 360;
        }
        view.setPadding(0, Math.round(scaleFactor * t), 0, 0);
    }

    public void paddingBottom(View view, int b) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (screenHeight / screenWidth < 1.75) {
            scaleFactor = screenHeight / 640;
        } else {
            scaleFactor = screenWidth / 360;
        }
        view.setPadding(0, 0, 0, Math.round(scaleFactor * b));
    }

    /**
     * Writes the four margins straight into the existing layout params. These must be
     * ViewGroup.MarginLayoutParams or a subclass, or the cast throws ClassCastException; a view
     * with no params yet throws NullPointerException at the first assignment.
     */
    public void margin(View view, int l, int t, int r, int b) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (screenHeight / screenWidth < 1.75) {
            scaleFactor = screenHeight / 640;
        } else {
            scaleFactor = screenWidth / 360;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.leftMargin = Math.round(scaleFactor * l);
        marginLayoutParams.topMargin = Math.round(scaleFactor * t);
        marginLayoutParams.rightMargin = Math.round(scaleFactor * r);
        marginLayoutParams.bottomMargin = Math.round(scaleFactor * b);
    }

    /**
     * Uses the same single rounding as paddingSymmetric, applied to all four margins, with the
     * same cast requirement as margin.
     */
    public void marginSymmetric(View view, int a) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        int value;
        if (screenHeight / screenWidth < 1.75) {
            value = Math.round((screenHeight / 640) * a);
        } else {
            value = Math.round((screenWidth / 360) * a);
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.leftMargin = value;
        marginLayoutParams.topMargin = value;
        marginLayoutParams.rightMargin = value;
        marginLayoutParams.bottomMargin = value;
    }

    /**
     * Changes only the left margin and leaves the other three as they were, unlike paddingLeft,
     * which zeroes the other sides. marginRight, marginTop and marginBottom follow the same
     * pattern for their side.
     */
    public void marginLeft(View view, int l) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (screenHeight / screenWidth < 1.75) {
            scaleFactor = screenHeight / 640;
        } else {
            scaleFactor = screenWidth / 360;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.leftMargin = Math.round(scaleFactor * l);
    }

    public void marginRight(View view, int r) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (screenHeight / screenWidth < 1.75) {
            scaleFactor = screenHeight / 640;
        } else {
            scaleFactor = screenWidth / 360;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.rightMargin = Math.round(scaleFactor * r);
    }

    public void marginTop(View view, int t) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (screenHeight / screenWidth < 1.75) {
            scaleFactor = screenHeight / 640;
        } else {
            scaleFactor = screenWidth / 360;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.topMargin = Math.round(scaleFactor * t);
    }

    public void marginBottom(View view, int b) {
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        if (screenHeight / screenWidth < 1.75) {
            scaleFactor = screenHeight / 640;
        } else {
            scaleFactor = screenWidth / 360;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.bottomMargin = Math.round(scaleFactor * b);
    }

    /**
     * Only width is checked here. Because the query fills both coordinates, a later
     * getScreenHeight finds its value already stored. Rounding returns the int pixel count
     * unchanged, since the value came from an int.
     */
    public int getScreenWidth() {
        if (screenWidth == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        return Math.round(screenWidth);
    }

    public int getScreenHeight() {
        if (screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getSize(screenPoint);
        }
        screenHeight = screenPoint.y;
        return Math.round(screenHeight);
    }

    public float getScreenDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public float getScreenFontScale() {
        return context.getResources().getConfiguration().fontScale;
    }

    /**
     * For density 2.75, 16 dp gives 44.0 px. The result is not rounded.
     */
    public float dpToPx(int dp) { //convert dp to pixels
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The division is done in float because density is a float, so 100 px at density 3 gives about
     * 33.33 rather than 33.
     */
    public float pxToDp(int px) { //convert pixels to dp
        return px / context.getResources().getDisplayMetrics().density;
    }

    public float spToPx(int sp) {
        // applyDimension with COMPLEX_UNIT_SP applies the display's text scaling. The int cast
        // then drops the fraction before the value is widened back to float, so 46.2 becomes 46.0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    //Return screen ratio class, from 0 (narrowest) to 3 (tallest)
    public int getAspectRatio() {
        // This method reads the full display size through getRealSize, but only when nothing is
        // cached. If another method ran first, the getSize reading already in screenPoint is used
        // instead.
        if (screenWidth == 0 || screenHeight == 0) {
            ((Activity) context)
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getRealSize(screenPoint);
        }
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;

        // Classes are tried from tallest down, and each threshold is exclusive: 1080x2520 (2.33)
        // gives 3, 1080x2400 (2.22) gives 2, 1080x2160 (exactly 2.0) gives 1 and 1080x1920 (1.78)
        // gives 0.
        if (screenHeight / screenWidth > 2.304) {
            return 3; //21:9
        } else if (screenHeight / screenWidth > 2.08) {
            return 2; //20:9
        } else if (screenHeight / screenWidth > 1.86) {
            return 1; //18:9
        } else {
            return 0; //16:9
        }
    }
}

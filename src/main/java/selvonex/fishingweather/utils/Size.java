/*
 * Converts sizes given in fixed design units into pixels for the current screen, using one
 * multiplier fixed in the constructor from the window size and aspect ratio. The layout, padding
 * and margin setters multiply their arguments by that multiplier and round. The text methods also
 * divide by density and font scale, because TextView.setTextSize reads its argument as sp. The two
 * inset methods register listeners that copy system bar insets into a view's margins or padding.
 */
package selvonex.fishingweather.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowMetrics;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import selvonex.fishingweather.specialUtils.StorageManager;

public class Size {
    /**
     * Window width and height in pixels, and the factor that turns design units into pixels; all
     * three are fixed once the constructor returns.
     */
    private final float x, y, multiplier;
    public final float fontScale, pixelDensity, aspectRatio;
    private final Context appContext;

    /**
     * The context must be an Activity, because both branches cast it to read the window size; any
     * other context throws ClassCastException.
     */
    public Size(Context context) {
        appContext = context.getApplicationContext();
        // From API 30 the current window bounds are read; older versions take the display's real
        // size through the display API that API 30 deprecated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = ((Activity) context).getWindowManager().getCurrentWindowMetrics();
            Rect size = metrics.getBounds();
            y = size.height();
            x = size.width();
        } else {
            Point size = new Point();
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(size);
            y = size.y;
            x = size.x;
        }
        fontScale = appContext.getResources().getConfiguration().fontScale;
        pixelDensity = appContext.getResources().getDisplayMetrics().density;
        // Height over width, so portrait screens give values above 1.
        aspectRatio = y / x;
        // Worked values: 1080x1800 gives 1.667, which is below 1.75, so the multiplier is 1800/640
        // = 2.8125; 1080x1920 gives 1.778, so it is 1080/360 = 3. Landscape ratios are below 1 and
        // always take the height branch.
        if (aspectRatio < 1.75) multiplier = y / 640F; // зависит от высоты экрана
        else multiplier = x / 360F; // зависит от ширины экрана
    }

    public int getScreenWidth() {
        return Math.round(x);
    }

    public int getScreenHeight() {
        return Math.round(y);
    }

    /**
     * Rounds to the nearest pixel; with a multiplier of 2.8125, scale(10) is 28.125 and returns
     * 28.
     */
    public int scale(int value) {
        return Math.round(value * multiplier);
    }

    /**
     * Writes straight into the existing LayoutParams, so the view must already have them
     * (non-null). No layout is requested, so the change shows on the next layout pass.
     */
    public void setSize(View view, int height, int width) {
        view.getLayoutParams().height = scale(height);
        view.getLayoutParams().width = scale(width);
    }

    public void setHeight(View view, int height) {
        view.getLayoutParams().height = scale(height);
    }

    public void setWidth(View view, int width) {
        view.getLayoutParams().width = scale(width);
    }

    /**
     * The division undoes the sp-to-pixel conversion that setTextSize applies, so the text ends up
     * about value × multiplier pixels whatever the system font scale. For example, multiplier 3,
     * density 3 and font scale 1.3 give 10 × 3 / 3.9 ≈ 7.69 sp, which renders as 30 px.
     */
    public float textScale(int value) {
        return value * multiplier / (pixelDensity * fontScale);
    }

    public float textScale(float value) {
        return value * multiplier / (pixelDensity * fontScale);
    }

    public void setTextSize(TextView textView, int value) {
        textView.setTextSize(textScale(value));
    }

    public void setTextSize(TextView textView, float value) {
        textView.setTextSize(textScale(value));
    }

    public void setTextSize(EditText editText, int value) {
        editText.setTextSize(textScale(value));
    }

    /**
     * Adds the stored text_scale setting, divided by fontScale, to the scaled size; a stored 2
     * with font scale 1 adds 2 sp. A new StorageManager is created on every call.
     */
    public float textScaleLit(int value) {
        return textScale(value) + (float) new StorageManager(appContext).loadInt(StorageManager.Keys.text_scale) / fontScale;
    }

    public void setTextSizeLit(TextView textView, int value) {
        textView.setTextSize(textScaleLit(value));
    }

    public void setSizeAndTextSize(TextView textView, int height, int width, int fontsize) {
        textView.getLayoutParams().height = scale(height);
        textView.getLayoutParams().width = scale(width);
        textView.setTextSize(textScale(fontsize));
    }

    public void setHeightAndTextSize(TextView textView, int height, int fontsize) {
        textView.getLayoutParams().height = scale(height);
        textView.setTextSize(textScale(fontsize));
    }

    public void setWidthAndTextSize(TextView textView, int width, int fontsize) {
        textView.getLayoutParams().width = scale(width);
        textView.setTextSize(textScale(fontsize));
    }

    public void setHeightAndTextSize(EditText editText, int height, int fontsize) {
        editText.getLayoutParams().height = scale(height);
        editText.setTextSize(textScale(fontsize));
    }

    /**
     * Replaces all four paddings; each side is rounded separately after scaling.
     */
    public void setPadding(View view, int l, int t, int r, int b) {
        view.setPadding(Math.round(l * multiplier),
                Math.round(t * multiplier),
                Math.round(r * multiplier),
                Math.round(b * multiplier));
    }

    public void setPaddingSymmetric(View view, int lrtb) {
        final int paddingScaled = Math.round(lrtb * multiplier);
        view.setPadding(paddingScaled, paddingScaled, paddingScaled, paddingScaled);
    }

    /**
     * The other three sides are set to 0, so any padding they had before is lost.
     */
    public void setPaddingRight(View view, int r) {
        view.setPadding(0, 0, Math.round(r * multiplier), 0);
    }

    public void setPaddingBottom(View view, int b) {
        view.setPadding(0, 0, 0, Math.round(b * multiplier));
    }

    /**
     * The view's LayoutParams must be MarginLayoutParams, or a subclass, or the cast throws. As
     * with setSize, no layout is requested.
     */
    public void setMargin(View view, int l, int t, int r, int b) {
        var params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = Math.round(l * multiplier);
        params.topMargin = Math.round(t * multiplier);
        params.rightMargin = Math.round(r * multiplier);
        params.bottomMargin = Math.round(b * multiplier);
    }

    public void setMarginSymmetric(View view, int lrtb) {
        final int lrtbScaled = Math.round(lrtb * multiplier);
        var params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = lrtbScaled;
        params.topMargin = lrtbScaled;
        params.rightMargin = lrtbScaled;
        params.bottomMargin = lrtbScaled;
    }

    public void setMarginLeft(View view, int l) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin = Math.round(l * multiplier);
    }

    public void setMarginRight(View view, int r) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin = Math.round(r * multiplier);
    }

    public void setMarginTop(View view, int t) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = Math.round(t * multiplier);
    }

    public void setMarginBottom(View view, int b) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = Math.round(b * multiplier);
    }

    /**
     * The float overloads accept fractional design units: 2.5 × 2.8125 = 7.03, which rounds to 7.
     */
    public void setMarginTop(View view, float t) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = Math.round(t * multiplier);
    }

    public void setMarginBottom(View view, float b) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = Math.round(b * multiplier);
    }

    /**
     * Uses the raw display density without the layout multiplier and returns an unrounded float.
     */
    public float dpToPx(int dpValue) {
        return dpValue * pixelDensity;
    }

    public float pxToDp(int pxValue) {
        return pxValue / pixelDensity;
    }

    /**
     * applyDimension includes the user's font scale; the int cast truncates the fraction before
     * the value is returned as a float.
     */
    public float spToPx(int spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, appContext.getResources().getDisplayMetrics());
    }

    /**
     * Top and bottom margins take the system bar insets, while left and right margins are set from
     * the view's own start and end padding, not from the insets. The listener replaces any earlier
     * one on the view.
     */
    public void setInsetsMargin(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = systemBars.top;
            mlp.leftMargin = v.getPaddingStart();
            mlp.bottomMargin = systemBars.bottom;
            mlp.rightMargin = v.getPaddingEnd();

            v.setLayoutParams(mlp);
            // CONSUMED means the insets are not passed on to this view's children.
            return WindowInsetsCompat.CONSUMED;
        });
        // Asks for a new inset dispatch so the listener runs now, without waiting for a later
        // change.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Start and end padding stay as they are, while top and bottom padding are replaced by the bar
     * insets. Each dispatch overwrites them, so repeated dispatches do not add up.
     */
    public void setInsetsPadding(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPaddingRelative(v.getPaddingStart(), systemBars.top, v.getPaddingEnd(), systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        ViewCompat.requestApplyInsets(view);
    }
}

package selvonex.fishingweather.specialUtils;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selvonex.fishingweather.R;
import selvonex.fishingweather.utils.Size;

/**
 * Builds toast views from a shared layout and shows them through a Handler, so the calling
 * thread's message queue decides when they appear.
 */
public class CustomToast {

    //   PRIVATE
    private final Context context;
    /**
     * The no-argument Handler binds to the Looper of the thread that runs the constructor, so
     * build this object on a thread with a Looper, such as the UI thread.
     */
    private final Handler handler = new Handler();
    private final Size size;

    public CustomToast(Context context) {
        this.context = context;
        size = new Size(context);
    }

    //              >>>>>>>>>>   PUBLIC   <<<<<<<<<<

    /**
     *
     * @param text              - what we want to see inside (!) Text View in custom toast view
     *                            <br>
     *                            <hr>
     */
    public void toast(String text) {
        // Passing a null root means the layout's own root LayoutParams are dropped; sizing comes
        // from the padding and max width below.
        View view = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
        LinearLayout linearLayout = view.findViewById(R.id.toastLinearLayout);
        size.setPadding(linearLayout,20,10,20,10);
        TextView textView = view.findViewById(R.id.toastText);
        textView.setTextSize(size.textScale(14));
        textView.setText(text);
        // Caps the text width at three quarters of the screen width, for example 810 px on a 1080
        // px screen; integer division truncates.
        textView.setMaxWidth(size.getScreenWidth()*3/4);

        // The Toast is created in the posted task and show is posted again, so it appears only
        // after tasks already queued on this Handler have run.
        handler.post(() -> {
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            handler.post(toast::show);
        });
    }

    /**
     *
     * @param text              - what we want to see inside (!) Text View in custom toast view
     * @param time              - variable visible time in milliseconds
     *                            <br>
     *                            <hr>
     */
    public void toastVariableDuration(String text, int time) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
        LinearLayout linearLayout = view.findViewById(R.id.toastLinearLayout);
        size.setPadding(linearLayout,20,10,20,10);
        TextView textView = view.findViewById(R.id.toastText);
        size.setTextSize(textView, 14);
        textView.setText(text);
        textView.setMaxWidth(size.getScreenWidth()*3/4);

        handler.post(() -> {
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            handler.post(toast::show);
            // Cancels after time milliseconds. Because the duration is LENGTH_LONG, a larger time
            // cannot keep the toast on screen longer than that.
            handler.postDelayed(toast::cancel, time);
        });
    }

    /**
     *
     * @param x                 - X offset for toast
     * @param y                 - Y offset for toast
     * @param text              - what we want to see inside (!) Text View in a custom toast view
     *                            <br>
     *                            <hr>
     */
    public void toastWithXYOffset(String text, int x, int y) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
        LinearLayout linearLayout = view.findViewById(R.id.toastLinearLayout);
        size.setPadding(linearLayout,20,10,20,10);
        TextView textView = view.findViewById(R.id.toastText);
        size.setTextSize(textView, 14);
        textView.setText(text);
        textView.setMaxWidth(size.getScreenWidth()*3/4);

        handler.post(() -> {
            Toast toast = new Toast(context);
            // The offsets are added to the toast's default gravity offsets, so x and y are
            // relative to where the toast would normally appear.
            toast.setGravity(toast.getGravity(), toast.getXOffset() + x, toast.getYOffset() + y);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            handler.post(toast::show);
        });
    }
}

/*
 * Shows a yes/no dialog asking the user to rate the app and, on yes, opens the app's page in the
 * first store found on the device. The click handler checks Google Play services first through
 * GoogleApiAvailability, then two app market packages through PackageManager. Each click vibrates
 * and then dismisses the dialog. If the store activity cannot be started, an error toast is shown
 * instead of the failure propagating.
 */
package selvonex.fishingweather.specialUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import selvonex.fishingweather.R;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.Utils;

public class VoteDialog {
    private final Context context;

    public VoteDialog(Context context) {
        this.context = context;
    }

    public void dialogVote() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.common_dialog_yes_no);
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        RelativeLayout relativeLayout = dialog.findViewById(R.id.relativeLayout);
        TextView textView = dialog.findViewById(R.id.tV);
        TextView bYes = dialog.findViewById(R.id.bYes);
        TextView bNo = dialog.findViewById(R.id.bNo);

        // The numbers are passed to the Size setters: 360 for the layout width, 18 for the
        // question text, and height 35, width 180 and text size 14 shared by both buttons.
        Size size = new Size(context);
        size.setWidth(relativeLayout, 360);
        size.setTextSize(textView, 18);
        size.setSizeAndTextSize(bYes, 35, 180, 14);
        size.setSizeAndTextSize(bNo, 35, 180, 14);

        textView.setText(R.string.voteFragmentQuestion);
        bYes.setText(R.string.voteFragmentYes);
        bNo.setText(R.string.voteFragmentNo);

        // One listener serves both buttons and tells them apart by view id.
        View.OnClickListener onClickListener = view -> {
            new Utils(context).vibrate();
            int id = view.getId();
            if (id == R.id.bYes) {
                try {
                    // Stores are tried in a fixed order and only the first available one is
                    // opened. If none is found, nothing opens and the dialog is simply dismissed.
                    if (isGooglePlayServicesAvailable(view.getContext())) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=APP_PACKAGE_ID")));
                    } else if (isHuaweiServicesAvailable(view.getContext())) {
                        // The explicit intent targets the market package and passes the app id as
                        // an extra. If it cannot be started, the same app page is opened as a web
                        // URL instead.
                        try {
                            Intent intent = new Intent("com.huawei.appmarket.appmarket.intent.action.AppDetail.withid");
                            intent.setPackage("com.huawei.appmarket");
                            intent.putExtra("appId", "HUAWEI_APP_ID");
                            context.startActivity(intent);
                        } catch (Exception e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://appgallery.huawei.com/#/app/HUAWEI_APP_ID")));
                        }
                    } else if (isRustoreServicesAvailable(view.getContext())) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.rustore.ru/catalog/app/APP_PACKAGE_ID")));
                    }
                } catch (Exception e) {
                    // Reached when any branch, including the web fallback, throws, for example
                    // when no activity can handle the intent.
                    new CustomToast(context).toast(context.getString(R.string.error));
                }
                dialog.dismiss();
            } else if (id == R.id.bNo) {
                dialog.dismiss();
            }
        };
        bYes.setOnClickListener(onClickListener);
        bNo.setOnClickListener(onClickListener);

        dialog.show();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Every other status code, such as services
     * that need an update, counts as unavailable.
     */
    private static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability checker = GoogleApiAvailability.getInstance();
        int statusCode = checker.isGooglePlayServicesAvailable(context);
        return (statusCode == ConnectionResult.SUCCESS);
    }

    /**
     * A package counts as present if PackageManager returns its info. Only NameNotFoundException
     * means absent; any other exception goes to the click handler's catch.
     */
    private static boolean isHuaweiServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.huawei.appmarket", PackageManager.GET_SERVICES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same installed-package test as the check above, applied to the second market package.
     */
    private static boolean isRustoreServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("ru.vk.store", PackageManager.GET_SERVICES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

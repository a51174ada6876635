/*
 * Shows a help dialog listing titled entries. showHelp passes a flat array to ViewDialog, which
 * splits it into alternating title and info strings and feeds them to the CustomList adapter of
 * the dialog's ListView. The OK button vibrates and closes the dialog; the dialog can also be
 * cancelled.
 */
package selvonex.fishingweather.specialUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import selvonex.fishingweather.R;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.Utils;

public class HelpDialog {

    //    PRIVATE
    private final Context context;

    public HelpDialog(Context context) { this.context = context; }

    //              >>>>>>>>>>   PUBLIC   <<<<<<<<<<

    public void showHelp(String[] str) {
        // A new ViewDialog and Dialog are created on each call, so nothing is kept between help
        // screens.
        ViewDialog viewDialog = new ViewDialog();
        viewDialog.showDialog(context, str);
    }


    /**
     * Custom Help Dialog
     */
    class ViewDialog { //   Custom Dialog as class
        void showDialog(Context context, String[] str) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.common_dialog_listview_ok);
            Size size = new Size(context);
            Window window = dialog.getWindow();
            // A transparent window background lets only the layout's own background show around
            // the content.
            if (window != null) { dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT)); }

            ListView listView = dialog.findViewById(R.id.listView);
            // The input must alternate title, info and have even length; an odd length makes
            // str[i+1] go out of bounds. For example, {"A","a","B","b"} gives title {"A","B"} and
            // info {"a","b"}, while an empty array gives an empty list.
            String[] title = new String[str.length/2];
            String[] info = new String[str.length/2];
            for (int i = 0; i < str.length ; i += 2) {
                title[i/2] = str[i];
                info[i/2] = str[i+1];
            }
            CustomList customList = new CustomList(context, title, info);
            listView.setAdapter(customList);

            RelativeLayout relativeLayout = dialog.findViewById(R.id.relativeLayout);
            TextView ok = dialog.findViewById(R.id.b_ok);
            TextView noContent = dialog.findViewById(R.id.textView_no_content);
            noContent.setText(context.getString(R.string.nope));

            // Sizes are given in Size units: 580 by 340 for the dialog body and 25 by 120 with
            // text size 14 for the OK button.
            size.setSize(relativeLayout, 580, 340);
            size.setSizeAndTextSize(ok, 25, 120, 14);
            
            View.OnClickListener okListener = v -> {
                Utils utils = new Utils(context);
                utils.vibrate();
                dialog.dismiss();
            };
            // R.id.b_ok is the same view as ok above; the listener is set by id again.
            dialog.findViewById(R.id.b_ok).setOnClickListener(okListener);

            dialog.show();
        }
    }

    //              >>>>>>>>>>   CUSTOM CLASS   <<<<<<<<<<
    private static class CustomList extends ArrayAdapter<String> {

        //    PRIVATE
        private final Context context;
        private final String[] title;
        private final String[] info;
        
        /**
         * The title array goes to the super constructor, so the row count equals the number of
         * titles, and info is read at the same position.
         */
        private CustomList(Context context, String[] title, String[] info) {
            super(context, R.layout.map_item_track_info, title);
            this.context = context;
            this.title = title;
            this.info = info;
        }

        @SuppressLint("InflateParams")
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;

            // Uses the view holder pattern: a new row caches its children in its tag, and a
            // recycled row reads them back instead of searching again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.common_item_help_info, null);

                viewHolder.textViewTitle = convertView.findViewById(R.id.textViewTitle);
                viewHolder.textView = convertView.findViewById(R.id.textView);
                viewHolder.frameLayout = convertView.findViewById(R.id.frameLayout);
                viewHolder.relativeLayout = convertView.findViewById(R.id.relativeLayout);
                viewHolder.view = convertView.findViewById(R.id.view);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Padding and text sizes are applied again on every call, including for recycled rows.
            Size size = new Size(context);
            size.setPadding(viewHolder.frameLayout,10,10,10,0);
            size.setPadding(viewHolder.relativeLayout,10,0,10,10);

            size.setHeight(viewHolder.view, 10);

            size.setSizeAndTextSize(viewHolder.textViewTitle,25, 170,15);
            size.setTextSize(viewHolder.textView,15);

            viewHolder.textViewTitle.setText(title[position]);
            viewHolder.textView.setText(info[position]);

            return convertView;
        }

        /**
         * Holds the child views of one row so that getView can skip findViewById on reuse.
         */
        private static class ViewHolder {
            private TextView textView;
            private TextView textViewTitle;
            private FrameLayout frameLayout;
            private RelativeLayout relativeLayout;
            private View view;
        }
    }
}

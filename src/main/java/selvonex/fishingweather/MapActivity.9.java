package selvonex.fishingweather;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class MapActivity extends AppCompatActivity
        implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener,GoogleMap.OnCameraMoveListener{

    private StorageManager storageManager;
    private Converter converter ;
    private Size size;
    private Utils utils;
    private ListView listViewMarks;
    private String[] numberOfMarks;
    private Dialog dialogDeleteCommonMark;
    private Dialog dialogDeleteUnicMark;
    private Dialog dialogDeleteMarkFromList;
    private Dialog dialogMarksList;
    private Dialog dialogCreateMark;
    private Dialog dialogUnicMarkInfo;
    private Marks.CustomListMark adapter_mark;
    private int yCoordFromMarksList = 0;
    private int positionOnTopFromMarksList = 0;
    private Marker marker_dialog_transfer;
    private int createOrEditUnicMark = 0;
    private int positionForDeleteMark;
    private final String[] edit_par = new String[10];
    private final boolean[] markersAttach = new boolean[5000];
    private String markersAttachText = "";
    private String markersInfoAttachText = "";
    private ArrayList<Marker> markersArrayList = new ArrayList<>();
    private ArrayList<Polyline> markersLineArrayList = new ArrayList<>();
    private ArrayList<Marker> markersUniArrayList = new ArrayList<>();

    private DrawMarksAndTraks drawMarksAndTraks;


    private class Marks {
        final Activity activity;

        private Marks(Activity activity) {
            this.activity = activity;
        }

        void dialogDeleteCommonMark(){

            dialogDeleteCommonMark = new Dialog(activity);
            dialogDeleteCommonMark.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogDeleteCommonMark.setCancelable(true);
            dialogDeleteCommonMark.setContentView(R.layout.common_dialog_yes_no);
            if (dialogDeleteCommonMark.getWindow() != null) {
                dialogDeleteCommonMark.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            final RelativeLayout relativeLayout = dialogDeleteCommonMark.findViewById(R.id.relativeLayout);
            final TextView textQuestion = dialogDeleteCommonMark.findViewById(R.id.tV);
            final TextView bYes = dialogDeleteCommonMark.findViewById(R.id.bYes);
            final TextView bNo = dialogDeleteCommonMark.findViewById(R.id.bNo);

            size.setWidth(relativeLayout, 280);
            size.setTextSize(textQuestion, 16);
            size.setSizeAndTextSize(bYes, 35, 140, 14);
            size.setSizeAndTextSize(bNo, 35, 140, 14);
            textQuestion.setText(R.string.mapMarkDeleteQuestion);

            View.OnClickListener listener = view -> {
                utils.vibrate();
                switch (view.getId()) {
                    case R.id.bYes:


                        // The marker list is split on commas, so each coordinate occupies its own
                        // slot; indexOf matches the longitude's plain String.valueOf form, not the
                        // 7-decimal form used when removing it below, so n is -1 when the two
                        // forms differ.
                        String[] numbers = storageManager.load(StorageManager.Keys.markers).split(",");
                        int n = Arrays.asList(numbers).indexOf(String.valueOf(marker_dialog_transfer.getPosition().longitude));//найти номер в строке с номерами необходимого маршрута


                        StringBuilder text_1_ = new StringBuilder(storageManager.load(StorageManager.Keys.markers_stop));
                        String[] stopsMarkers = text_1_.toString().split(",");
                        // Slot 0 is forced to "0" so the first route segment is treated as
                        // starting at index 0, whatever text precedes the first comma.
                        stopsMarkers[0] = "0";
                        boolean end = false;

                        if(stopsMarkers.length>1) {

                            // Stop values are cumulative indices into the marker list, and each
                            // marker takes two slots (latitude, longitude), so removing one marker
                            // shifts every later stop down by 2.
                            for (int v = 1; v < stopsMarkers.length; v++) {

                                // Once the segment holding the marker has been handled, every
                                // following stop is shifted by 2. The replace is done on the whole
                                // string and matches the first ",value" occurrence, so equal or
                                // prefix-sharing values can hit a different stop.
                                if (end) {
                                    int num = converter.stringToInteger(stopsMarkers[v]) - 2;
                                    text_1_ = new StringBuilder(text_1_.toString().replace("," + stopsMarkers[v], "," + num));
                                }


                                // A stop v belongs to the segment that contains index n when n
                                // lies between the previous stop and this one, inclusive on both
                                // sides.
                                if (converter.stringToInteger(stopsMarkers[v - 1]) <= n && n <= converter.stringToInteger(stopsMarkers[v])) {


                                    // A stop below 4 means its route is short enough that removing
                                    // two slots leaves no segment, so the stop is dropped rather
                                    // than decremented. For example, stop 2 with n at 1 is removed
                                    // outright.
                                    if (converter.stringToInteger(stopsMarkers[v]) < 4) {
                                        text_1_ = new StringBuilder(text_1_.toString().replace("," + stopsMarkers[v], ""));

                                    } else {

                                        int num_st = converter.stringToInteger(stopsMarkers[v]) - 2;
                                        text_1_ = new StringBuilder(text_1_.toString().replace("," + stopsMarkers[v], "," + num_st));
                                        // The local array is updated too, so the equality check
                                        // below compares the decremented value.
                                        stopsMarkers[v] = String.valueOf(converter.stringToInteger(stopsMarkers[v]) - 2);
                                    }


                                    // If the segment is now empty (its stop equals the previous
                                    // one), the duplicate ",x,x" is collapsed to a single ",x".
                                    // For example, ",4,4" becomes ",4".
                                    if (converter.stringToInteger(stopsMarkers[v]) == converter.stringToInteger(stopsMarkers[v - 1])) {

                                        String from = "," + stopsMarkers[v] + "," + stopsMarkers[v];
                                        String to = "," + stopsMarkers[v];
                                        text_1_ = new StringBuilder(text_1_.toString().replace(from, to));
                                    }

                                    end = true;
                                } else if (converter.stringToInteger(stopsMarkers[stopsMarkers.length - 1]) <= n && v == stopsMarkers.length - 1) {
                                    end = true;
                                }


                            }
                        }

                        storageManager.save(StorageManager.Keys.markers_stop, text_1_.toString());


                        StringBuilder text = new StringBuilder(storageManager.load(StorageManager.Keys.markers));
                        // The pair is matched as ",lat,lon" with 7 decimals, so the stored text
                        // must use the same formatting for the removal to find it.
                        String name = "," + converter.doubleDecimalPlaces(marker_dialog_transfer.getPosition().latitude, 7) + "," + converter.doubleDecimalPlaces(marker_dialog_transfer.getPosition().longitude, 7);
                        text = new StringBuilder(text.toString().replace(name, ""));
                        storageManager.save(StorageManager.Keys.markers, text.toString());


                        // All common markers and route lines are removed from the map and the
                        // lists are replaced before redrawing from storage, so the map matches the
                        // saved strings.
                        for (int v = 0; v<markersArrayList.size(); v++) {
                            if (markersArrayList.get(v) != null)
                                markersArrayList.get(v).remove();
                        }
                        markersArrayList = new ArrayList<>();

                        for (int v = 0; v<markersLineArrayList.size(); v++) {
                            if (markersLineArrayList.get(v) != null)
                                markersLineArrayList.get(v).remove();
                        }
                        markersLineArrayList = new ArrayList<>();

                        drawMarksAndTraks.drawMarks();
                        dialogDeleteCommonMark.dismiss();
                        break;
                    case R.id.bNo:
                        dialogDeleteCommonMark.dismiss();
                        break;
                }
            };
            dialogDeleteCommonMark.findViewById(R.id.bYes).setOnClickListener(listener);
            dialogDeleteCommonMark.findViewById(R.id.bNo).setOnClickListener(listener);


            dialogDeleteCommonMark.show();
        }

        void dialogDeleteUnicMark(){

            dialogDeleteUnicMark = new Dialog(activity);
            dialogDeleteUnicMark.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogDeleteUnicMark.setCancelable(true);
            dialogDeleteUnicMark.setContentView(R.layout.common_dialog_yes_no);
            if (dialogDeleteUnicMark.getWindow() != null) {
                dialogDeleteUnicMark.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            final RelativeLayout relativeLayout = dialogDeleteUnicMark.findViewById(R.id.relativeLayout);
            final TextView textQuestion = dialogDeleteUnicMark.findViewById(R.id.tV);
            final TextView bYes = dialogDeleteUnicMark.findViewById(R.id.bYes);
            final TextView bNo = dialogDeleteUnicMark.findViewById(R.id.bNo);

            size.setWidth(relativeLayout, 280);
            size.setTextSize(textQuestion, 16);
            size.setSizeAndTextSize(bYes, 35, 140, 14);
            size.setSizeAndTextSize(bNo, 35, 140, 14);
            textQuestion.setText(R.string.mapMarkDeleteQuestion);

            View.OnClickListener listener = view -> {
                utils.vibrate();
                switch (view.getId()) {
                    case R.id.bYes:

                        String[] numberOfMarks_mark = storageManager.load(StorageManager.Keys.markers_uni).split(",");
                        // Unique marks are stored as triples of fields after a leading slot, so
                        // mark i has its fields at 3i+1, 3i+2 and 3i+3. The third field may carry
                        // "%%id", which links the mark to its info record.
                        String text1 = numberOfMarks_mark[markersUniArrayList.indexOf(marker_dialog_transfer)*3+3];
                        String[] line = text1.split("%%");
                        String[] text_info_mark = storageManager.load(StorageManager.Keys.markers_uni_info).split("%,%");

                        if(line.length>1 && text_info_mark.length>1) {

                            int pos_found = -1;
                            // Info records are six "%,%"-separated fields starting at index 1, the
                            // first being the id. So the scan steps by 6 and compares ids as
                            // integers.
                            for (int v = 1; v < text_info_mark.length; v = v + 6) {

                                if (converter.stringToInteger(text_info_mark[v]) == converter.stringToInteger(line[1])) {
                                    pos_found = v;
                                    break;
                                }

                            }

                            if (pos_found != -1) {

                                String s2 = "";
                                int pos = pos_found;
                                // The search string rebuilds all six fields with their "%,%"
                                // separators. Pattern.quote makes replaceFirst treat them
                                // literally, and only the first matching record is removed.
                                for (int v = 0; v < 5; v++) {
                                    s2 = s2 + "%,%" + text_info_mark[pos];
                                    pos++;
                                }
                                s2 = s2 + "%,%" + text_info_mark[pos];

                                String s = storageManager.load(StorageManager.Keys.markers_uni_info);
                                s = s.replaceFirst(Pattern.quote(s2), "");

                                storageManager.save(StorageManager.Keys.markers_uni_info, s);

                            }


                        }

                        StringBuilder text = new StringBuilder(storageManager.load(StorageManager.Keys.markers_uni));
                        // The mark is removed by matching ",f1,f2,f3" in the stored text, so a
                        // different mark with identical fields would also be removed.
                        String name = ","+numberOfMarks_mark[markersUniArrayList.indexOf(marker_dialog_transfer)*3+1]+","+numberOfMarks_mark[markersUniArrayList.indexOf(marker_dialog_transfer)*3+2]+","+text1;
                        text = new StringBuilder(text.toString().replace(name, ""));
                        storageManager.save(StorageManager.Keys.markers_uni, text.toString());


                        // The map marker is removed before the list entry, since indexOf stops
                        // finding it once it leaves the list.
                        markersUniArrayList.get(markersUniArrayList.indexOf(marker_dialog_transfer)).remove();
                        markersUniArrayList.remove(marker_dialog_transfer);

                        markersAttachText = "";
                        markersInfoAttachText = "";
                        // The attach state is cleared because its indices refer to positions in
                        // markersUniArrayList, which have just shifted.
                        Arrays.fill(markersAttach, Boolean.FALSE);

                        dialogUnicMarkInfo.dismiss();
                        dialogDeleteUnicMark.dismiss();

                        break;
                    case R.id.bNo:

                        dialogDeleteUnicMark.dismiss();
                        break;
                }
            };
            dialogDeleteUnicMark.findViewById(R.id.bYes).setOnClickListener(listener);
            dialogDeleteUnicMark.findViewById(R.id.bNo).setOnClickListener(listener);


            dialogDeleteUnicMark.show();
        }

        void dialogDeleteMarkFromList(){

            dialogDeleteMarkFromList = new Dialog(activity);
            dialogDeleteMarkFromList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogDeleteMarkFromList.setCancelable(true);
            dialogDeleteMarkFromList.setContentView(R.layout.common_dialog_yes_no_edit);
            if (dialogDeleteMarkFromList.getWindow() != null) {
                dialogDeleteMarkFromList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            final Size size = new Size(activity);
            final RelativeLayout relativeLayout = dialogDeleteMarkFromList.findViewById(R.id.relativeLayout);
            final TextView textQuestion = dialogDeleteMarkFromList.findViewById(R.id.tV);
            final TextView bYes = dialogDeleteMarkFromList.findViewById(R.id.bYes);
            final TextView bEdit = dialogDeleteMarkFromList.findViewById(R.id.b_edit);
            final TextView bNo = dialogDeleteMarkFromList.findViewById(R.id.bNo);

            size.setWidth(relativeLayout, 340);
            size.setTextSize(textQuestion, 16);
            size.setSizeAndTextSize(bYes, 35, 100, 14);
            size.setSizeAndTextSize(bNo, 35, 100, 14);
            size.setSizeAndTextSize(bEdit, 35, 140, 14);
            textQuestion.setText(R.string.mapMarkDeleteQuestion);

            View.OnClickListener listener = view -> {
                utils.vibrate();
                switch (view.getId()) {
                    case R.id.bYes:

                        StringBuilder sb = new StringBuilder();

                        // The stored list is rebuilt from numberOfMarks, skipping the chosen
                        // entry, and each kept entry gets a leading comma, so an empty list saves
                        // as "". This relies on the row positions matching the order of
                        // markersUniArrayList.
                        for(int v=0; v<numberOfMarks.length;v++){

                            if(v!=positionForDeleteMark){

                                sb.append(",");
                                sb.append(numberOfMarks[v]);

                            }else{

                                // The removed entry's "%%id" suffix, when present, is used to
                                // remove its six-field info record in the same way as
                                // dialogDeleteUnicMark.
                                String[] line = numberOfMarks[v].split("%%");
                                String[] text_info_mark = storageManager.load(StorageManager.Keys.markers_uni_info).split("%,%");

                                if(line.length>1 && text_info_mark.length>1) {

                                    int pos_found = -1;
                                    for (int p = 1; p < text_info_mark.length; p = p + 6) {

                                        if (converter.stringToInteger(text_info_mark[p]) == converter.stringToInteger(line[1])) {
                                            pos_found = p;
                                            break;
                                        }

                                    }

                                    if (pos_found != -1) {

                                        String s2 = "";
                                        int pos = pos_found;
                                        for (int w = 0; w < 5; w++) {
                                            s2 = s2 + "%,%" + text_info_mark[pos];
                                            pos++;
                                        }
                                        s2 = s2 + "%,%" + text_info_mark[pos];

                                        String s = storageManager.load(StorageManager.Keys.markers_uni_info);
                                        s = s.replaceFirst(Pattern.quote(s2), "");

                                        storageManager.save(StorageManager.Keys.markers_uni_info, s);

                                    }


                                }
                            }

                        }

                        storageManager.save(StorageManager.Keys.markers_uni, sb.toString());

                        markersUniArrayList.get(positionForDeleteMark).remove();
                        markersUniArrayList.remove(positionForDeleteMark);

                        // The list data is reloaded from storage before the adapter is reset, so
                        // the row positions stay in step with the saved text.
                        getMarkListData();

                        markersAttachText = "";
                        markersInfoAttachText = "";
                        Arrays.fill(markersAttach, Boolean.FALSE);

                        listViewMarks.setAdapter(adapter_mark);
                        // Scrolling goes back to the saved position, so the list does not jump to
                        // the top after a delete.
                        listViewMarks.setSelectionFromTop(positionOnTopFromMarksList, yCoordFromMarksList);

                        if(numberOfMarks.length==0) {
                            final TextView textView_no_content = dialogMarksList.findViewById(R.id.textView_no_content);
                            size.setTextSize(textView_no_content, 15);
                            textView_no_content.setText(getString(R.string.mapNoMark));
                        }

                        dialogDeleteMarkFromList.dismiss();
                        break;
                    case R.id.b_edit:

                        String[] coordinates = numberOfMarks[positionForDeleteMark].split(",");
                        String[] line = numberOfMarks[positionForDeleteMark].split("%%");

                        // edit_par layout: slot 0 says whether an info record exists ("1"/"0"),
                        // slots 1-3 hold the mark's three comma fields, and slots 4-9 hold the six
                        // info fields or empty strings.
                        if(line.length>1) {
                            edit_par[0] = "1";
                            String[] text_info_mark = storageManager.load(StorageManager.Keys.markers_uni_info).split("%,%");

                            for (int v = 1; v < text_info_mark.length; v = v + 6) {

                                if (converter.stringToInteger(text_info_mark[v]) == converter.stringToInteger(line[1])) {

                                    System.arraycopy(text_info_mark, v, edit_par, 4, 6);
                                    break;
                                }

                            }
                        }else{
                            edit_par[0] = "0";
                            for(int v=4;v<10;v++){
                                edit_par[v] = "";
                            }
                        }

                        edit_par[1] = coordinates[0];
                        edit_par[2] = coordinates[1];
                        edit_par[3] = coordinates[2];

                        // 2 selects edit mode in dialogCreateMark, which reads edit_par.
                        createOrEditUnicMark = 2;
                        dialogCreateMark();

                        dialogDeleteMarkFromList.dismiss();
                        break;
                    case R.id.bNo:

                        dialogDeleteMarkFromList.dismiss();
                        break;
                }
                };

            dialogDeleteMarkFromList.findViewById(R.id.bYes).setOnClickListener(listener);
            dialogDeleteMarkFromList.findViewById(R.id.b_edit).setOnClickListener(listener);
            dialogDeleteMarkFromList.findViewById(R.id.bNo).setOnClickListener(listener);

            dialogDeleteMarkFromList.show();
        }



    }







}

package selvonex.fishingweather;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener {

    private StorageManager storageManager;
    private Size size;
    private CustomToast customToast;
    private Converter converter;
    private Utils utils;
    private Marks marks;
    private Marks.CustomListMark adapter_mark;
    private DrawMarksAndTraks drawMarksAndTraks;
    private Dialog dialogCreateMark;
    private int mapIconNumber;
    private String[] numberOfMarks; // отметки в виде "широта,долгота,иконка"
    private EditText editText_name, editText_comment;
    private Marker marker_dialog_transfer;
    private boolean openCoordinates;
    private LatLng userTapCoordinates;
    private double userLatitude, userLongitude;
    private int positionForDeleteMark;
    private int createOrEditUnicMark = 0;
    private final String edit_par[] = new String[10]; // 1-широта, 2-долгота, 3-идентификатор иконки с уникальным номером, 5-имя, 6-коммент

    private ArrayList<Marker> markersUniArrayList = new ArrayList<>();

    private class Marks{

        final Activity activity;

        Marks(Activity activity) {
            this.activity = activity;
        }

        /**
         * Rebuilds numberOfMarks as "lat,lon,icon" strings from storage and creates a new list
         * adapter over them.
         */
        void getMarkListData() { // чтобы отсортировать данные в удобный для чтяения массив
            // An empty value or a single space both mean there are no marks.
            if (storageManager.load(StorageManager.Keys.markers_uni).isEmpty() || storageManager.load(StorageManager.Keys.markers_uni).equals(" ")) {
                numberOfMarks = new String[0];
            } else {
                // The stored list starts with a separator, because every new mark is appended as
                // "," plus its fields, so the first character is dropped before splitting. For
                // example ",55.1,37.2,3%%0" gives one entry "55.1,37.2,3%%0".
                String[] list = storageManager.load(StorageManager.Keys.markers_uni).substring(1).split(",");
                numberOfMarks = new String[list.length / 3];
                for (int i = 0; i < list.length; i += 3) {
                    numberOfMarks[(i / 3)] = list[i] + "," + list[i + 1] + "," + list[i + 2];
                }
            }
            adapter_mark = marks.new CustomListMark(activity, numberOfMarks);
        }


        /**
         * Builds and shows the create/edit dialog. createOrEditUnicMark is 0 for a new mark; any
         * other value means editing using edit_par.
         */
        void dialogCreateMark() {
            dialogCreateMark = new Dialog(activity);
            dialogCreateMark.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCreateMark.setCancelable(true);
            dialogCreateMark.setContentView(R.layout.map_dialog_create_icon);

            if (dialogCreateMark.getWindow() != null) {
                dialogCreateMark.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogCreateMark.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            RelativeLayout linearLayout = dialogCreateMark.findViewById(R.id.linearLayout);
            TextView textView = dialogCreateMark.findViewById(R.id.tV); //заголовок
            TextView textView_ok = dialogCreateMark.findViewById(R.id.b_ok);
            TextView textView_clear = dialogCreateMark.findViewById(R.id.b_clear);
            editText_name = dialogCreateMark.findViewById(R.id.editText_name); //имя
            editText_comment = dialogCreateMark.findViewById(R.id.editText_comment); // комментарий
            TextView buttonCoordinatesOpen = dialogCreateMark.findViewById(R.id.buttonCoordinatesOpen);
            EditText editTextLatitude = dialogCreateMark.findViewById(R.id.editTextLatitude);
            EditText editTextLongitude = dialogCreateMark.findViewById(R.id.editTextLongitude);
            ImageView i1 = dialogCreateMark.findViewById(R.id.i1);
            ImageView i2 = dialogCreateMark.findViewById(R.id.i2);
            ImageView i3 = dialogCreateMark.findViewById(R.id.i3);
            ImageView i4 = dialogCreateMark.findViewById(R.id.i4);
            ImageView i5 = dialogCreateMark.findViewById(R.id.i5);
            ImageView i6 = dialogCreateMark.findViewById(R.id.i6);
            ImageView i7 = dialogCreateMark.findViewById(R.id.i7);
            ImageView i8 = dialogCreateMark.findViewById(R.id.i8);
            ImageView i9 = dialogCreateMark.findViewById(R.id.i9);
            ImageView i10 = dialogCreateMark.findViewById(R.id.i10);
            ImageView i11 = dialogCreateMark.findViewById(R.id.i11);
            ImageView i12 = dialogCreateMark.findViewById(R.id.i12);
            TextView t1 = dialogCreateMark.findViewById(R.id.t1); // i1
            TextView t2 = dialogCreateMark.findViewById(R.id.t2); // i2
            TextView t3 = dialogCreateMark.findViewById(R.id.t3); // i3
            TextView t4 = dialogCreateMark.findViewById(R.id.t4); // i4
            TextView t5 = dialogCreateMark.findViewById(R.id.t5); // i5
            TextView t6 = dialogCreateMark.findViewById(R.id.t6); // i6
            TextView t7 = dialogCreateMark.findViewById(R.id.t7); // i7
            TextView t8 = dialogCreateMark.findViewById(R.id.t8); // i8
            TextView t9 = dialogCreateMark.findViewById(R.id.t9); // i9
            TextView t10 = dialogCreateMark.findViewById(R.id.t10); //i10
            TextView t11 = dialogCreateMark.findViewById(R.id.t11); //i11
            TextView t12 = dialogCreateMark.findViewById(R.id.t12); //i12

            ImageView[] im = {i1, i2, i3, i4, i5, i6, i7, i8, i9, i10, i11, i12};
            TextView[] ti = {t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12};

            size.setWidth(linearLayout, 340);
            size.setHeightAndTextSize(textView, 35, 16);
            size.setWidthAndTextSize(editText_name, 320, 15);
            size.setMargin(editText_name, 0, 10, 0, 10);
            size.setPadding(editText_name, 15, 8, 15, 8);
            size.setWidthAndTextSize(editText_comment, 320, 15);
            size.setMarginBottom(editText_comment, 10);
            size.setPadding(editText_comment, 15, 8, 15, 8);
            editText_comment.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText_comment.setOnTouchListener((v, event) -> {
                if (editText_comment.hasFocus()) {
                    // While the comment field has focus, the parent stops intercepting touches, so
                    // dragging scrolls the text instead of the dialog.
                    v.getParent().requestDisallowInterceptTouchEvent(true); // запрет родительской прокрутки родительском элементе
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                        v.getParent().requestDisallowInterceptTouchEvent(false); // разрешение родительской прокрутки
                        return true;
                    }
                }
                return false;
            });
            size.setSizeAndTextSize(buttonCoordinatesOpen, 25, 240, 12);
            size.setMarginBottom(buttonCoordinatesOpen, 10);
            size.setSizeAndTextSize(editTextLatitude, 0, 155, 15);
            size.setPadding(editTextLatitude, 15, 8, 15, 8);
            size.setSizeAndTextSize(editTextLongitude, 0, 155, 15);
            size.setPadding(editTextLongitude, 15, 8, 15, 8);
            size.setSizeAndTextSize(textView_ok, 35, 170, 14);
            size.setSizeAndTextSize(textView_clear, 35, 170, 14);
            // Maps a dialog position to an icon number. For example, position 3 shows icon 10, so
            // a click index must be translated through this array.
            int[] order = {1, 2, 3, 10, 4, 5, 6, 11, 7, 8, 9, 12}; // номер иконки для каждой позиции в диалоге

            for (int o = 0; o < 12; o++) {
                size.setHeight(im[o], 50);
                size.setPaddingSymmetric(im[o], 3);
                size.setMargin(im[o], 10, 5, 10, 0);
                size.setPadding(ti[o], 2, 0, 2, 10);
                size.setTextSize(ti[o], 13);
            }

            // The coordinate fields start collapsed every time the dialog is built.
            openCoordinates = false;
            if (createOrEditUnicMark != 0) { // РЕДАКТИРОВАНИЕ
                textView.setText(getString(R.string.mapEditMark));
                editText_name.setText(edit_par[5]);
                editText_comment.setText(edit_par[6]);
                // While editing, icon 12 cannot be chosen. Choosing it saves a common mark instead
                // of a unique one.
                im[11].setEnabled(false);
                im[11].setAlpha(0.5f);
                ti[11].setEnabled(false);
                ti[11].setAlpha(0.5f);
                // edit_par[3] holds "icon%%number", and only the icon part is used to preselect
                // the icon.
                mapIconNumber = converter.stringToInteger((edit_par[3].split("%%"))[0]);
            } else { // СОЗДАНИЕ
                mapIconNumber = storageManager.loadInt(StorageManager.Keys.mapSelectedIcon);
            }
            for (int j = 0; j < 12; j++) {
                if (order[j] == mapIconNumber) {
                    im[j].setBackgroundResource(R.drawable.a_grey_stroke);
                }
            }
            // Icon 12 marks carry no name or comment, so both fields are locked.
            if (mapIconNumber == 12) {
                editText_name.setEnabled(false);
                editText_comment.setEnabled(false);
            } else {
                editText_name.setEnabled(true);
                editText_comment.setEnabled(true);
            }

            View.OnClickListener listener = v -> {
                utils.vibrate();
                double latitude, longitude;

                if (v.getId() == R.id.b_ok) {
                    // Unparseable text becomes 1000.0, which falls outside the range check and is
                    // rejected unless both fields are empty.
                    latitude = converter.stringToDoubleReturnVariableError(editTextLatitude.getText().toString(), 1000.0);
                    longitude = converter.stringToDoubleReturnVariableError(editTextLongitude.getText().toString(), 1000.0);
                    // Both fields empty is valid and means "use the tap point". If only one field
                    // is filled, the check below fails because the other is 1000.0.
                    if (editTextLatitude.getText().toString().isEmpty() && editTextLongitude.getText().toString().isEmpty()){
                        userLatitude = 1000.0;
                        userLongitude = 1000.0;
                    } else if (!(-84 <= latitude && latitude <= 84) || !(-180 <= longitude && longitude <= 180)) {
                        customToast.toast(getString(R.string.mapNeedCorrectLatLon));
                        return;
                    } else {
                        userLatitude = converter.stringToDouble(editTextLatitude.getText().toString());
                        userLongitude = converter.stringToDouble(editTextLongitude.getText().toString());
                    }
                    // Icon 12 goes to the common-mark store, and all other icons go to the
                    // unique-mark store.
                    if (mapIconNumber != 12) {
                        createAndEditUnicMark();
                    } else {
                        saveCommonMark();
                    }
                    dialogCreateMark.dismiss();

                } else if (v.getId() == R.id.b_clear) {
                    editText_name.setText("");
                    editText_comment.setText("");
                    editTextLatitude.setText("");
                    editTextLongitude.setText("");
                    editText_name.setEnabled(true);
                    editText_comment.setEnabled(true);
                    mapIconNumber = 1;
                    // Clear also resets the remembered icon selection to 1 for later dialogs.
                    storageManager.save(StorageManager.Keys.mapSelectedIcon, mapIconNumber);
                    for (ImageView value : im) {
                        value.setBackgroundResource(0);
                    }
                    im[0].setBackgroundResource(R.drawable.a_grey_stroke);
                } else if (v.getId() == R.id.buttonCoordinatesOpen) {
                    if (openCoordinates) {
                        size.setHeight(editTextLatitude, 0);
                        size.setHeight(editTextLongitude, 0);
                        size.setMarginSymmetric(editTextLatitude, 0);
                        size.setMarginSymmetric(editTextLongitude, 0);
                    } else {
                        // When editing, the stored coordinates are filled in only if the fields
                        // are empty, so typed values are kept.
                        if (createOrEditUnicMark != 0) {
                            if (editTextLatitude.getText().toString().isEmpty()) {
                                editTextLatitude.setText(edit_par[1]);
                            }
                            if (editTextLongitude.getText().toString().isEmpty()) {
                                editTextLongitude.setText(edit_par[2]);
                            }
                        }
                        // Expanding restores WRAP_CONTENT height, which undoes the zero height set
                        // when the fields were collapsed.
                        ViewGroup.LayoutParams param1 = editTextLatitude.getLayoutParams();
                        ViewGroup.LayoutParams param2 = editTextLongitude.getLayoutParams();
                        param1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        param2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        editTextLatitude.setLayoutParams(param1);
                        editTextLongitude.setLayoutParams(param2);
                        size.setMargin(editTextLatitude, 10, 0, 0, 10);
                        size.setMargin(editTextLongitude, 0, 0, 10, 10);
                    }
                    openCoordinates = !openCoordinates;

                    if (mapIconNumber != 1) {
                        im[0].setBackgroundResource(R.drawable.a_grey_stroke);
                        im[0].setBackgroundResource(0);
                    } else {
                        im[1].setBackgroundResource(R.drawable.a_grey_stroke);
                        im[1].setBackgroundResource(0);
                    }

                }

                // Runs on every click. It only acts when the clicked view is one of the icons or
                // their captions, and the choice is saved immediately.
                for (int i = 0; i < im.length; i++) {
                    if (v == im[i] || v == ti[i]) {
                        for (ImageView iv : im) {
                            iv.setBackgroundResource(0);
                        }
                        mapIconNumber = order[i];
                        im[i].setBackgroundResource(R.drawable.a_grey_stroke);
                        storageManager.save(StorageManager.Keys.mapSelectedIcon, mapIconNumber);
                        if (mapIconNumber == 12) {
                            editText_name.setEnabled(false);
                            editText_comment.setEnabled(false);
                        } else {
                            editText_name.setEnabled(true);
                            editText_comment.setEnabled(true);
                        }
                    }
                }
            };
            for (int i = 0; i < 12; i++) {
                im[i].setOnClickListener(listener);
                ti[i].setOnClickListener(listener);
            }
            buttonCoordinatesOpen.setOnClickListener(listener);
            textView_ok.setOnClickListener(listener);
            textView_clear.setOnClickListener(listener);

            dialogCreateMark.show();
        }

        /**
         * Creates a new unique mark, or saves an edit, depending on createOrEditUnicMark. It uses
         * the coordinates set by the dialog's OK handler.
         */
        void createAndEditUnicMark() { //создание универсальной отметки
            String und_mark_str = storageManager.load(StorageManager.Keys.markers_uni);
            String data_und_mark_str = storageManager.load(StorageManager.Keys.markers_uni_info);
            // This split keeps the empty element before the leading comma, so mark k has latitude
            // at 3k+1, longitude at 3k+2 and icon field at 3k+3. The offsets below and the loop
            // starting at 3 depend on this.
            String[] und_mark_mas = und_mark_str.split(",");
            String save_und_mark_data;
            String save_und_mark;
            int identific = 0;

            if (createOrEditUnicMark == 0) { // 0-создание отметки, иначе редактирование существующей

                // первый свободный уникальный номер отметки
                identificator:
                for (int j = 0; j < (und_mark_mas.length / 3) + 10; j++) {
                    for (int i = 3; i < und_mark_mas.length; i += 3) {
                        String[] ident = und_mark_mas[i].split("%%");
                        // The icon field has the form "icon%%number". Fields without a "%%" part
                        // are ignored in the search.
                        if (ident.length > 1 && converter.stringToInteger(ident[1]) == j) {
                            continue identificator;
                        }
                    }
                    identific = j;
                    break;
                }
                // The info record is appended with "%,%" separators in this order: unique number,
                // name, comment, creation time, then two "_" placeholders.
                save_und_mark_data = data_und_mark_str + "%,%" + identific + "%,%" + editText_name.getText().toString() + "%,%" + editText_comment.getText().toString() + "%,%" + new SimpleDateFormat("dd.MM.yy' - 'HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime()) + "%,%" + "_" + "%,%" + "_";
                double saveGetLat, saveGetLon;
                // 1000.0 in both fields means no coordinates were typed (set by the OK handler),
                // so the tapped map point is used instead.
                if (userLatitude == 1000.0 && userLongitude == 1000.0) {
                    saveGetLat = userTapCoordinates.latitude;
                    saveGetLon = userTapCoordinates.longitude;
                } else {
                    saveGetLat = userLatitude;
                    saveGetLon = userLongitude;
                }
                // Coordinates are stored with 7 decimal places. The record goes at the end, so the
                // leading comma keeps the triple layout.
                save_und_mark = und_mark_str + "," + converter.doubleDecimalPlaces(saveGetLat, 7) + "," + converter.doubleDecimalPlaces(saveGetLon, 7) + "," + mapIconNumber + "%%" + identific;
                storageManager.save(StorageManager.Keys.markers_uni_info, save_und_mark_data);
                storageManager.save(StorageManager.Keys.markers_uni, save_und_mark);
                drawMarksAndTraks.drawUniMark(String.valueOf(converter.doubleDecimalPlaces(saveGetLat, 7)), String.valueOf(converter.doubleDecimalPlaces(saveGetLon, 7)), mapIconNumber + "%%" + identific);

            } else if (createOrEditUnicMark == 1) {
                // Edit from the map. The marker's position in markersUniArrayList is taken as its
                // triple index in the stored string, so the list order must match the stored
                // order.
                saveEditUnicMark(markersUniArrayList.indexOf(marker_dialog_transfer) * 3 + 3, und_mark_mas[markersUniArrayList.indexOf(marker_dialog_transfer) * 3 + 1],
                        und_mark_mas[markersUniArrayList.indexOf(marker_dialog_transfer) * 3 + 2], markersUniArrayList.indexOf(marker_dialog_transfer), createOrEditUnicMark);
            } else if (createOrEditUnicMark == 2) {
                // Edit from the list. positionForDeleteMark is used as the triple index in the
                // same way.
                saveEditUnicMark(positionForDeleteMark * 3 + 3, und_mark_mas[positionForDeleteMark * 3 + 1], und_mark_mas[positionForDeleteMark * 3 + 2], positionForDeleteMark, createOrEditUnicMark);
            }
            dialogCreateMark.dismiss();

        }
    }
}

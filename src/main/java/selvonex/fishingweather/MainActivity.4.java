package selvonex.fishingweather;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.AddOwnForecastDialog;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.MoonForecast;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.specialUtils.Waves;
import selvonex.fishingweather.specialUtils.WeatherConverter;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.DevLog;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Units;
import selvonex.fishingweather.utils.Utils;

public class MainActivity extends AppCompatActivity{

    private ImageView[] imageViewCurrentWeather;
    private TextView[] textViewCurrentWeather;

    private final String[][] weatherData;
    private final int[] geomagneticStorm;
    private final int[] moonDays;
    private final String[] dateWeather;
    private final String[] date;

    private int sunRiseMinutes, sunSetMinutes, weatherIconCurrent, windDirectionCurrent;
    private boolean listViewExpandStatusLiterature, listViewExpandStatusHelpAndContact, isNewWindowOpenActive, isSearchViewsActive;
    private String lat, lng, errorsOnCurrent;
    private String[] errorsOnForecast, fishArrayWithCustom, ownFishingForecastSplit;
    private String[][] sortingFish;
    private int fishNumber, newPosition;
    private Dialog dialogDeleteCustomForecast;

    private ListView listViewSlidingMenuLeft;
    private DrawerLayout drawerLayout;
    private SlidingMenuAdapter adapterSlidingMenuLeft;
    private SlidingMenuAdapter1 adapterSlidingMenuRight;

    private CustomToast customToast;
    private Converter converter;
    private Utils utils;
    private StorageManager storageManager;
    private Size size;
    private TextRemake textRemake;
    private Units units;
    private TimeHelper timeHelper;

    private FishParameters fishParameters;
    private FishMethods fishMethods;

    private void MenuClickItem(int position) {
        // Menu clicks are ignored while search views are active. Each handled click flags that a
        // new window is open.
        if (!isSearchViewsActive) {
            utils.vibrate();
            isNewWindowOpenActive = true;
            switch (position) {
                case 0:
                    // "0" in errorsOnForecast[0] means no forecast was loaded. The screens that
                    // need forecast data stop here with a toast.
                    if (errorsOnForecast[0].equals("0")) {
                        customToast.toast(getString(R.string.mainNoWeatherData));
                    } else {
                        StringBuilder weatherDataInfo = new StringBuilder();
                        // Builds one ':'-separated string for SummaryNibbleActivity. It holds
                        // seven blocks of 40 forecast rows (1..40), in the column order 3, 2, 4,
                        // 5, storm, 0, 1. After that come four dates, five moon days, sunrise and
                        // sunset. The reader parses by position, so the order and counts must not
                        // change.
                        for (int i = 1; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][3]).append(":");
                        }
                        for (int i = 1; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][2]).append(":");
                        }
                        for (int i = 1; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][4]).append(":");
                        }
                        for (int i = 1; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][5]).append(":");
                        }
                        for (int i = 1; i < 41; i++) {
                            weatherDataInfo.append(geomagneticStorm[i]).append(":");
                        }
                        for (int i = 1; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][0]).append(":");
                        }
                        for (int i = 1; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][1]).append(":");
                        }
                        weatherDataInfo.append(date[1]).append(":");
                        weatherDataInfo.append(date[2]).append(":");
                        weatherDataInfo.append(date[3]).append(":");
                        weatherDataInfo.append(date[4]).append(":");
                        for (int i = 0; i < 5; i++) {
                            weatherDataInfo.append(moonDays[i]).append(":");
                        }
                        weatherDataInfo.append(sunRiseMinutes).append(":").append(sunSetMinutes).append(":");
                        Intent intent8 = new Intent(this, SummaryNibbleActivity.class);
                        intent8.putExtra("weatherDataInfo", weatherDataInfo.toString());
                        startActivity(intent8);
                        overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    }
                    break;
                case 1:
                    if (errorsOnForecast[0].equals("0")) {
                        customToast.toast(getString(R.string.mainNoWeatherData));
                    } else {
                        StringBuilder weatherDataInfo = new StringBuilder();
                        // The graphs start at row 9, giving 32 rows per block. The time column
                        // goes through minutesOfDayToHour24 instead of raw minutes.
                        for (int i = 9; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][3]).append(":");
                        }
                        for (int i = 9; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][1]).append(":");
                        }
                        for (int i = 9; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][4]).append(":");
                        }
                        for (int i = 9; i < 41; i++) {
                            weatherDataInfo.append(weatherData[i][5]).append(":");
                        }
                        for (int i = 9; i < 41; i++) {
                            weatherDataInfo.append(geomagneticStorm[i]).append(":");
                        }
                        for (int i = 9; i < 41; i++) {
                            weatherDataInfo.append(timeHelper.minutesOfDayToHour24(weatherData[i][0])).append(":");
                        }
                        for (int i = 9; i < 41; i++) {
                            // Each wave entry packs three height/value pairs joined by '&' inside
                            // one ':' field. The height comes from column 4 of the same row.
                            Waves waves = new Waves();
                            String[][] waveData = waves.calculate(converter.stringToDouble(weatherData[i][4]), 2);
                            weatherDataInfo.append(units.wavesHeight(waveData[0][0], 2, false)).append("&").append(waveData[1][0]).append("&")
                                    .append(units.wavesHeight(waveData[0][1], 2, false)).append("&").append(waveData[1][1]).append("&")
                                    .append(units.wavesHeight(waveData[0][2], 2, false)).append("&").append(waveData[1][2]).append(":");
                        }
                        // The four dates come last with no trailing ':'. This differs from the
                        // summary string, which ends with a separator.
                        weatherDataInfo.append(dateWeather[1]).append(":").append(dateWeather[2]).append(":").append(dateWeather[3])
                                .append(":").append(dateWeather[4]);
                        Intent intent4 = new Intent(this, GraphsActivity.class);
                        intent4.putExtra("weatherDataInfo", weatherDataInfo.toString());
                        startActivity(intent4);
                        overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    }
                    break;
                case 2:
                    // The map opens only when Google Play services report SUCCESS. Otherwise a
                    // toast explains why it cannot open.
                    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                        Intent intent3 = new Intent(this, MapActivity.class);
                        intent3.putExtra("lat", lat);
                        intent3.putExtra("lon", lng);
                        startActivity(intent3);
                        overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    } else {
                        customToast.toast(getString(R.string.gmsForMapNotFound));
                    }
                    break;
                case 3:
                    // There are twelve fields joined by "%:%:%" for CalendarActivity. Fields 5, 10
                    // and 11 carry no "*: " prefix, and the last field gets no trailing delimiter.
                    // Field 4 ends with " - " so that the wind direction in field 5 reads as its
                    // continuation.
                    String[] calendarData = new String[12];
                    WeatherConverter weatherConverter = new WeatherConverter(this);
                    calendarData[0] = "*: " + timeHelper.unixToTime24(timeHelper.getUnix());
                    calendarData[1] = "*: " + weatherConverter.iconNumberToConditionNumberString(weatherIconCurrent);
                    calendarData[2] = "*: " + weatherData[0][1] + " ℃";
                    // Shows pressure as now -> row 2, a trend over the first forecast rows. Both
                    // values are rounded to 2 decimals.
                    calendarData[3] = "*: " + converter.stringDecimalPlaces(weatherData[0][3], 2) + " -> "
                            + converter.stringDecimalPlaces(weatherData[2][3], 2) + " " + getString(R.string.mmHg);
                    calendarData[4] = "*: " + weatherData[0][4] + " " + getString(R.string.metersFull).charAt(0) + "/"
                            + getString(R.string.second) + " - ";
                    calendarData[5] = weatherConverter.windDirectionToDirectionNumberString(windDirectionCurrent);
                    calendarData[6] = "*: " + weatherData[0][6] + "%";
                    calendarData[7] = "*: " + weatherData[0][7] + "%";
                    calendarData[8] = "*: " + geomagneticStorm[0];
                    calendarData[9] = "*: " + moonDays[0];
                    calendarData[10] = timeHelper.minutesOfDayToTime24(sunRiseMinutes);
                    calendarData[11] = timeHelper.minutesOfDayToTime24(sunSetMinutes);
                    StringBuilder calendarWeatherData = new StringBuilder();
                    for (int i = 0; i < 11; i++) {
                        calendarWeatherData.append(calendarData[i]).append("%:%:%");
                    }
                    calendarWeatherData.append(calendarData[11]);
                    Intent intent20 = new Intent(this, CalendarActivity.class);
                    intent20.putExtra("intentWeahterData", calendarWeatherData.toString());
                    intent20.putExtra("lat", lat);
                    intent20.putExtra("lon", lng);
                    startActivity(intent20);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 4:
                    Intent intent5 = new Intent(this, RssActivity.class);
                    startActivity(intent5);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 5:
                    // Entries 5 and 16 toggle expandable groups in the left menu instead of
                    // opening a screen. The adapter is attached on first use and refreshed after
                    // that.
                    listViewExpandStatusLiterature = !listViewExpandStatusLiterature;
                    if (listViewSlidingMenuLeft.getAdapter() == null) {
                        listViewSlidingMenuLeft.setAdapter(adapterSlidingMenuLeft);
                    } else {
                        adapterSlidingMenuLeft.notifyDataSetChanged();
                    }
                    break;
                case 6:
                    Intent intent11 = new Intent(this, LiteratureActivity.class);
                    intent11.putExtra("LiteratureSelection", 0);
                    startActivity(intent11);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 7:
                    Intent intent10 = new Intent(this, LiteratureActivity.class);
                    intent10.putExtra("LiteratureSelection", 1);
                    startActivity(intent10);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 8:
                    Intent intent9 = new Intent(this, LiteratureActivity.class);
                    intent9.putExtra("LiteratureSelection", 2);
                    startActivity(intent9);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 9:
                    Intent intent2 = new Intent(this, LiteratureActivity.class);
                    intent2.putExtra("LiteratureSelection", 3);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 10:
                    Intent intent7 = new Intent(this, LiteratureActivity.class);
                    intent7.putExtra("LiteratureSelection", 4);
                    startActivity(intent7);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 11:
                    Intent intent6 = new Intent(this, LiteratureActivity.class);
                    intent6.putExtra("LiteratureSelection", 5);
                    startActivity(intent6);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 12:
                    Intent intent13 = new Intent(this, LiteratureActivity.class);
                    intent13.putExtra("LiteratureSelection", 6);
                    startActivity(intent13);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 13:
                    Intent intent12 = new Intent(this, LiteratureActivity.class);
                    intent12.putExtra("LiteratureSelection", 7);
                    startActivity(intent12);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 14:
                    Intent intent1 = new Intent(this, LiteratureActivity.class);
                    intent1.putExtra("LiteratureSelection", 8);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 15:
                    Intent intent14 = new Intent(this, SettingsActivity.class);
                    try {
                        // Falls back to 0 if the current pressure cannot be parsed. Note that the
                        // fallback puts an int extra, while the normal case puts a double.
                        intent14.putExtra("pressure", converter.stringToDouble(weatherData[0][3]));
                    } catch (Exception e) {
                        intent14.putExtra("pressure", 0);
                    }
                    startActivity(intent14);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 16:
                    listViewExpandStatusHelpAndContact = !listViewExpandStatusHelpAndContact;
                    if (listViewSlidingMenuLeft.getAdapter() == null) {
                        listViewSlidingMenuLeft.setAdapter(adapterSlidingMenuLeft);
                    } else {
                        adapterSlidingMenuLeft.notifyDataSetChanged();
                    }
                    break;
                case 17:
                    Intent intent19 = new Intent(this, GuideActivity.class);
                    startActivity(intent19);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 18:
                    Intent intent18 = new Intent(this, AboutAppActivity.class);
                    startActivity(intent18);
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    break;
                case 19:
                    try {
                        // First tries to send the feedback email through the Gmail package. If
                        // that start throws, it retries with no package set, so any mail app can
                        // handle it. A toast is shown only when no activity at all can receive the
                        // send.
                        Intent intent16 = new Intent(Intent.ACTION_SEND);
                        intent16.setType("message/rfc822");
                        intent16.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                        intent16.putExtra(Intent.EXTRA_SUBJECT, "Прогноз клева");
                        intent16.putExtra(Intent.EXTRA_TEXT, "");
                        intent16.setPackage("com.google.android.gm");
                        startActivity(Intent.createChooser(intent16, getString(R.string.messageSent)));
                        overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    } catch (Exception e) {
                        Intent intent17 = new Intent(Intent.ACTION_SEND);
                        intent17.setType("message/rfc822");
                        intent17.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                        intent17.putExtra(Intent.EXTRA_SUBJECT, "Прогноз клева");
                        intent17.putExtra(Intent.EXTRA_TEXT, "");
                        try {
                            startActivity(Intent.createChooser(intent17, getString(R.string.messageSent)));
                            overridePendingTransition(R.anim.animation1, R.anim.animation2);
                        } catch(ActivityNotFoundException e1) {
                            customToast.toast(getString(R.string.messageNotWork));
                        }
                    }
                    break;
            }
        }
    }


    private void MenuClickFish(int position) {
        utils.vibrate();
        // Position 0 is the entry for adding your own forecast. It is blocked during search, and
        // the open-window flag clears when the dialog is dismissed.
        if (position == 0) {
            if (!isSearchViewsActive) {
                isNewWindowOpenActive = true;
                drawerLayout.closeDrawer(GravityCompat.END);
                new AddOwnForecastDialog().showDialog(this).setOnDismissListener(dialog -> isNewWindowOpenActive = false);
            }
        } else {
            // Choosing a fish needs both the current and the forecast weather. If either one is
            // flagged "0", the drawer closes with a toast.
            if (errorsOnForecast[0].equals("0") || errorsOnCurrent.equals("0")) {
                customToast.toast(getString(R.string.mainNoWeatherData));
                drawerLayout.closeDrawer(GravityCompat.END);
            } else {
                boolean isFishFound = false;
                // The loop index is offset by the count of custom forecasts plus one, which
                // matches how fishArrayWithCustom is laid out: the "add" entry at 0, then the
                // custom forecasts, then the regular fish. Subtracting the same offset turns it
                // back into a 0-based row of sortingFish, whose column 1 holds the fish index.
                for (int i = ownFishingForecastSplit.length + 1; i < fishParameters.length() + ownFishingForecastSplit.length + 1; i++) {
                    newPosition = converter.stringToInteger(sortingFish[i - ownFishingForecastSplit.length - 1][1]);
                    if (fishArrayWithCustom[position].equals(fishParameters.name(newPosition))) {
                        fishNumber = fishParameters.getFishNumber(newPosition);
                        textViewCurrentWeather[9].setText(textRemake.sizeColorMainMenu(getString(R.string.fishType), fishParameters.name(newPosition)));
                        isFishFound = true;
                        break;
                    }
                }
                // not a regular fish: treat the selection as a custom forecast
                if (!isFishFound) {
                    // A custom forecast is stored as a negative fishNumber, the negated menu
                    // position. A regular fish keeps the positive value from getFishNumber, and
                    // deleteCustomForecastConfirm relies on this sign to tell the two apart.
                    fishNumber = -position;
                    String[] ownFishForecasts = storageManager.load(StorageManager.Keys.ownFishForecast).split("%%%");
                    // Saved custom forecasts are joined with "%%%", and each one starts with its
                    // name before ":%:". Menu position p maps to entry p-1. If the entry is
                    // missing or empty, the selection falls back to fishNumber 10, which is
                    // displayed as fishParameters.name(0).
                    if (ownFishForecasts.length >= position && !ownFishForecasts[position - 1].isEmpty()) {
                        textViewCurrentWeather[9].setText(textRemake.sizeColorMainMenu(getString(R.string.fishType), ownFishForecasts[position - 1].split(":%:")[0]));
                    } else {
                        fishNumber = 10;
                        textViewCurrentWeather[9].setText(textRemake.sizeColorMainMenu(getString(R.string.fishType), fishParameters.name(fishNumber / 10 - 1)));
                    }
                }
                fishMethods.saveFish();
                adapterSlidingMenuRight.notifyDataSetChanged();
                drawerLayout.closeDrawer(GravityCompat.END);
            }
        }
    }

    private void deleteCustomForecastConfirm(int position) {
        dialogDeleteCustomForecast = new Dialog(this);
        dialogDeleteCustomForecast.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeleteCustomForecast.setCancelable(true);
        dialogDeleteCustomForecast.setContentView(R.layout.common_dialog_yes_no);
        // getWindow can be null before the dialog is attached, hence the guard. The transparent
        // background lets the layout draw its own shape.
        if (dialogDeleteCustomForecast.getWindow() != null) {
            dialogDeleteCustomForecast.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        RelativeLayout relativeLayout = dialogDeleteCustomForecast.findViewById(R.id.relativeLayout);
        TextView tV = dialogDeleteCustomForecast.findViewById(R.id.tV);
        TextView bYes = dialogDeleteCustomForecast.findViewById(R.id.bYes);
        TextView bNo = dialogDeleteCustomForecast.findViewById(R.id.bNo);

        size.setWidth(relativeLayout, 280);
        size.setTextSize(tV, 16);
        size.setSizeAndTextSize(bYes, 35, 140, 14);
        size.setSizeAndTextSize(bNo, 35, 140, 14);

        tV.setText(R.string.mainDeleteCustomForecastConfirm);

        View.OnClickListener onClickListener = v -> {
            utils.vibrate();
            int id = v.getId();
            if (id == R.id.bYes) {
                // Rebuilds the stored list without entry position-1, re-joined with "%%%". The
                // trailing separator is cut only when more than one delimiter's worth of text
                // remains. So removing the only forecast stores the bare "%%%" rather than an
                // empty string.
                String[] ownFishingForecast = storageManager.load(StorageManager.Keys.ownFishForecast).split("%%%");
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < ownFishingForecast.length; i++) {
                    if (i != position - 1) {
                        stringBuilder.append(ownFishingForecast[i]).append("%%%");
                    }
                }
                if (stringBuilder.length() > 6) {
                    stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 3));
                }
                storageManager.save(StorageManager.Keys.ownFishForecast, stringBuilder.toString());

                // If the active selection was a custom forecast (negative fishNumber), it may have
                // just been deleted, so the selection resets to the first fish in sortingFish.
                // Then visibility is updated and the choice is saved.
                if (fishNumber < 0) {
                    int newPosition1 = converter.stringToInteger(sortingFish[0][1]);
                    fishNumber = fishParameters.getFishNumber(newPosition1);
                    textViewCurrentWeather[9].setText(textRemake.sizeColorMainMenu(getString(R.string.fishType), fishParameters.name(newPosition1)));
                }
                fishMethods.checkFishVisible();
                fishMethods.saveFish();
                dialogDeleteCustomForecast.dismiss();
            } else if (id == R.id.bNo) {
                dialogDeleteCustomForecast.dismiss();
            }
        };
        dialogDeleteCustomForecast.findViewById(R.id.bYes).setOnClickListener(onClickListener);
        dialogDeleteCustomForecast.findViewById(R.id.bNo).setOnClickListener(onClickListener);

        dialogDeleteCustomForecast.show();
    }

    private void solveMoonData() {
        // Looks up today's entry in this month's moon table by the day number in column 1, then
        // takes the lunar day from column 2, the phase text from columns 3 and 4, and a drawable
        // id from column 5. If no row matches today, moonDays[0] and the view keep their earlier
        // values.
        MoonForecast moonForecast = new MoonForecast(this);
        //расчет фазы и дня лунного цикла на сегодня
        String[][] moonForecastSplit = moonForecast.getMoonForCalendar(converter.stringToDouble(lat), converter.stringToDouble(lng),
                timeHelper.getMonth(), timeHelper.getYear());
        for (String[] strings : moonForecastSplit) {
            if (converter.stringToInteger(strings[1]) == timeHelper.getDay()) {
                moonDays[0] = converter.stringToInteger(strings[2]);
                textViewCurrentWeather[4].setText(textRemake.sizeColorMainMenu(getString(R.string.moon) + " (" +
                        moonDays[0] + ")", strings[3] + " - " + strings[4]));
                imageViewCurrentWeather[4].setImageResource(converter.stringToInteger(strings[5]));
                break;
            }
        }
        //дни лунного цикла на следующие дни
        for (int i = 1; i < 5; i++) {
            // Lunar days run 1..29 here, so the next four days wrap past 29. For example, day 28
            // gives 29, 1, 2, 3 for i = 1..4. Only one subtraction is done, so this assumes
            // moonDays[0] is at most 29.
            moonDays[i] = moonDays[0] + i;
            if (moonDays[i] > 29) {
                moonDays[i] = moonDays[i] - 29;
            }
        }
        DevLog.print("Лунная актив-сть: (✓) рассчитана");
    }
}

/*
 * Formats epoch times, clock strings, calendars and dates for display, choosing a 24-hour or
 * 12-hour clock from the stored "unit_time" setting and one of four date orders from "unit_date".
 * Both settings are read through SharedPreferencesData inside each call, so a changed preference
 * applies at once without rebuilding this object. The UNIX_ methods pass their Long straight to
 * new Date, so it is milliseconds since the epoch, and they format in the formatter's default time
 * zone. Most methods catch parse or format failures and return the input, or its string form,
 * rather than throwing. SimpleDateFormat instances are created per call and never shared.
 */
package selvonex.fishingweather.utils;

import android.content.Context;

import selvonex.fishingweather.specialUtils.SharedPreferencesData;

import java.util.TimeZone;
import java.util.Objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeConverter {
    /**
     * Settings store queried on every formatting call rather than cached.
     */
    private final SharedPreferencesData sharedPreferencesData;
    /**
     * Shared Converter used by getTimeZoneHourAndMinutes; the other methods create their own.
     */
    private final Converter converter;

    public TimeConverter(Context context){
        sharedPreferencesData = new SharedPreferencesData(context);
        converter = new Converter();
    }

    /**
     * A null argument fails on unboxing inside the try, so the catch returns "null" instead of
     * throwing.
     */
    public String UNIX_to_HHmm(Long UNIX){
        try {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(UNIX));
        } catch (Exception e){
            return String.valueOf(UNIX);
        }
    }

    /**
     * Day of month as a number, e.g. the 5th formats as "05" before conversion; on failure the raw
     * epoch digits go to stringToInteger instead.
     */
    public int UNIX_to_dd(Long UNIX){
        try {
            return new Converter().stringToInteger(new SimpleDateFormat("dd", Locale.getDefault()).format(new Date(UNIX)));
        } catch (Exception e){
            return new Converter().stringToInteger(String.valueOf(UNIX));
        }
    }

    public int UNIX_to_HH(Long UNIX){
        try {
            return new Converter().stringToInteger(new SimpleDateFormat("HH", Locale.getDefault()).format(new Date(UNIX)));
        } catch (Exception e){
            return new Converter().stringToInteger(String.valueOf(UNIX));
        }
    }

    public int UNIX_to_mm(Long UNIX){
        try {
            return new Converter().stringToInteger(new SimpleDateFormat("mm", Locale.getDefault()).format(new Date(UNIX)));
        } catch (Exception e){
            return new Converter().stringToInteger(String.valueOf(UNIX));
        }
    }

    /**
     * unit_date 0 gives dd.MM.yy, 1 MM.dd.yy, 2 yy.dd.MM, and any other stored value falls through
     * to yy.MM.dd.
     */
    public String UNIX_to_ddMMyy(Long UNIX){
        try {
            if (sharedPreferencesData.loadInt("unit_date") == 0)
                return new SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(new Date(UNIX));
            else if (sharedPreferencesData.loadInt("unit_date") == 1)
                return new SimpleDateFormat("MM.dd.yy", Locale.getDefault()).format(new Date(UNIX));
            else if (sharedPreferencesData.loadInt("unit_date") == 2)
                return new SimpleDateFormat("yy.dd.MM", Locale.getDefault()).format(new Date(UNIX));
            else
                return new SimpleDateFormat("yy.MM.dd", Locale.getDefault()).format(new Date(UNIX));
        } catch (Exception e){
            return String.valueOf(UNIX);
        }
    }

    /**
     * Locale.ENGLISH fixes the marker to AM/PM, which is then lowercased: 13:05 with unit_time 1
     * gives "01:05 pm", otherwise "13:05".
     */
    public String UNIX_to_hhmma(Long UNIX){
        try {
            if (sharedPreferencesData.loadInt("unit_time") == 1)    //США
                return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date(UNIX)).toLowerCase();
            else
                return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(UNIX));
        } catch (Exception e){
            return String.valueOf(UNIX);
        }
    }

    /**
     * Parsing and re-formatting pads fields, so "9:5" becomes "09:05" in 24-hour mode or "09:05
     * am" in 12-hour mode; unparsable text comes back unchanged.
     */
    public String HHmm_to_hhmma(String date_HHmm_str) {
        SimpleDateFormat dateFormat_24 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        SimpleDateFormat dateFormat_12 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        String outputString = date_HHmm_str;
        try {
            Date date = dateFormat_24.parse(date_HHmm_str);
            if (sharedPreferencesData.loadInt("unit_time") == 1)    //США
                return dateFormat_12.format(date).toLowerCase();
            outputString = dateFormat_24.format(date);
        } catch (Exception ignored){}

        return outputString;
    }

    /**
     * Expects 12-hour input with a marker, e.g. "01:05 PM" becomes "13:05" unless unit_time is 1,
     * in which case it stays 12-hour and is lowercased; input without a marker fails to parse and
     * is returned as given.
     */
    public String hhmma_to_HHmm(String date_HHmmA_str) {
        SimpleDateFormat dateFormat_12 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        SimpleDateFormat dateFormat_24 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        String outputString = date_HHmmA_str;
        try {
            Date date = dateFormat_12.parse(date_HHmmA_str);
            if (sharedPreferencesData.loadInt("unit_time") == 1)    //США
                return dateFormat_12.format(date).toLowerCase();
            outputString = dateFormat_24.format(date);
        } catch (Exception ignored){}

        return outputString;
    }

    /**
     * The pattern has no space before the marker, and removing "M" leaves only its first letter:
     * 13:05 becomes "01:05PM", then "01:05P", then "01:05p".
     */
    public String HHmm_to_hhmma_short(String date_HHmm_str) {
        SimpleDateFormat dateFormat_24 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        SimpleDateFormat dateFormat_12 = new SimpleDateFormat("hh:mma", Locale.ENGLISH);

        String outputString = date_HHmm_str;
        try {
            Date date = dateFormat_24.parse(date_HHmm_str);
            if (sharedPreferencesData.loadInt("unit_time") == 1)    //США
                return dateFormat_12.format(date).replace("M", "").toLowerCase();
            outputString = dateFormat_24.format(date);
        } catch (Exception ignored){}

        return outputString;
    }

    /**
     * Same switch as HHmm_to_hhmma but with seconds, e.g. "13:05:09" gives "01:05:09 pm" when
     * unit_time is 1.
     */
    public String HHmmss_to_hhmmssa(String date_HHmm_str) {
        SimpleDateFormat dateFormat_24 = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat dateFormat_12 = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);

        String outputString = date_HHmm_str;
        try {
            Date date = dateFormat_24.parse(date_HHmm_str);
            if (sharedPreferencesData.loadInt("unit_time") == 1)    //США
                return dateFormat_12.format(date).toLowerCase();
            outputString = dateFormat_24.format(date);
        } catch (Exception ignored){}

        return outputString;
    }

    /**
     * Only pads and normalizes a 24-hour time, e.g. "7:30" to "07:30", ignoring unit_time; a null
     * parse result raises inside the try and the input is returned.
     */
    public String HHmm_AddNull_DontSwitch(String date_HHmm_String){
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        String outputString = date_HHmm_String;
        try {
            outputString = dateFormat.format(Objects.requireNonNull(dateFormat.parse(date_HHmm_String)));
        } catch (Exception ignored){}
        return outputString;
    }

    /**
     * Hour 13 becomes "01" in 12-hour mode and "13" otherwise; hour 0 becomes "12" in 12-hour
     * mode, because the hh pattern has no zero hour.
     */
    public String HH_to_hh(int text_HH){
        SimpleDateFormat dateFormat_24 = new SimpleDateFormat("HH", Locale.ENGLISH);
        SimpleDateFormat dateFormat_12 = new SimpleDateFormat("hh", Locale.ENGLISH);

        String textHH_str = String.valueOf(text_HH);

        String outputString = textHH_str;
        try {
            Date date = dateFormat_24.parse(textHH_str);
            if (sharedPreferencesData.loadInt("unit_time") == 1)    //США
                return dateFormat_12.format(date);
            outputString = dateFormat_24.format(date);
        } catch (Exception ignored){}

        return outputString;
    }

    /**
     * Wraps only to the opposite end instead of taking a modulo: 23 + 1 gives 0 and 0 - 1 gives
     * 23, but 22 + 5 also gives 0.
     */
    public String HHchange(String HH, int increase_decrease) {   //Change HH, without am/pm, with "0" or without it
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH", Locale.ENGLISH);
        int Hint = new Converter().stringToInteger(HH);

        Hint += increase_decrease;
        if (Hint < 0) {
            Hint = 23;
        } else if (Hint > 23) Hint = 0;

        String outputString;
        try {
            // The parse and format round trip pads to two digits, so 7 becomes "07".
            outputString = dateFormat.format(Objects.requireNonNull(dateFormat.parse(String.valueOf(Hint))));
        } catch (ParseException ignored) {
            outputString = HH;
        }

        return outputString;
    }

    /**
     * Same single-step wrap over 0..59: 59 + 1 gives "00" and 0 - 1 gives "59".
     */
    public String mmchange(String mm, int increase_decrease) {   //Change mm, with "0"
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm", Locale.ENGLISH);
        int mint = new Converter().stringToInteger(mm);

        mint += increase_decrease;
        if (mint < 0) {
            mint = 59;
        } else if (mint > 59) mint = 0;

        String outputString;
        try {
            outputString = dateFormat.format(Objects.requireNonNull(dateFormat.parse(String.valueOf(mint))));
        } catch (ParseException ignored) {
            outputString = mm;
        }

        return outputString;
    }

    /**
     * Input must be dd.MM.yy; it is re-ordered by unit_date with the same four cases as
     * UNIX_to_ddMMyy, and unparsable input is returned unchanged.
     */
    public String ddMMyy_to_ddMMyy(String date_dd_MM_yy_GMT_str) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy", Locale.ENGLISH);
        String outputString;
        try {
            Date date = dateFormat.parse(date_dd_MM_yy_GMT_str);
            if (sharedPreferencesData.loadInt("unit_date") == 0)
                outputString = new SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(date);
            else if (sharedPreferencesData.loadInt("unit_date") == 1)
                outputString =  new SimpleDateFormat("MM.dd.yy", Locale.getDefault()).format(date);
            else if (sharedPreferencesData.loadInt("unit_date") == 2)
                outputString =  new SimpleDateFormat("yy.dd.MM", Locale.getDefault()).format(date);
            else
                outputString = new SimpleDateFormat("yy.MM.dd", Locale.getDefault()).format(date);
        } catch (Exception e){
            outputString = date_dd_MM_yy_GMT_str;
        }
        return outputString;
    }

    /**
     * Without a year, settings 0 and 2 put the day first and every other value puts the month
     * first.
     */
    public String calendar_to_ddMM(Calendar calendar){
        String ddMM_str;
        if (sharedPreferencesData.loadInt("unit_date") == 0 || sharedPreferencesData.loadInt("unit_date") == 2)
            ddMM_str = new SimpleDateFormat("dd.MM", Locale.getDefault()).format(calendar.getTime());
        else
            ddMM_str = new SimpleDateFormat("MM.dd", Locale.getDefault()).format(calendar.getTime());

        return ddMM_str;
    }

    /**
     * Same four date orders as UNIX_to_ddMMyy, taken from the Calendar's instant.
     */
    public String calendar_to_ddMMyy(Calendar calendar){
        String ddMMyy_str;
        if (sharedPreferencesData.loadInt("unit_date") == 0)
            ddMMyy_str = new SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(calendar.getTime());
        else if (sharedPreferencesData.loadInt("unit_date") == 1)
            ddMMyy_str =  new SimpleDateFormat("MM.dd.yy", Locale.getDefault()).format(calendar.getTime());
        else if (sharedPreferencesData.loadInt("unit_date") == 2)
            ddMMyy_str =  new SimpleDateFormat("yy.dd.MM", Locale.getDefault()).format(calendar.getTime());
        else
            ddMMyy_str = new SimpleDateFormat("yy.MM.dd", Locale.getDefault()).format(calendar.getTime());

        return ddMMyy_str;
    }

    /**
     * Short weekday name in the default locale, uppercased with dots removed and cut to three
     * characters, so "Mon" gives "MON".
     */
    public String calendar_to_dayOfWeek(Calendar calendar){
        String shortDayOfWeek = new SimpleDateFormat("E", Locale.getDefault()).format(calendar.getTime()).toUpperCase().replace(".", "");
        if (shortDayOfWeek.length() > 3){
            shortDayOfWeek = shortDayOfWeek.substring(0, 3);
        }

        return shortDayOfWeek;
    }

    /**
     * The formatter uses its own default time zone, not the Calendar's, so only the instant is
     * taken from the Calendar.
     */
    public String calendar_to_HHmm(Calendar calendar){
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Returns {hours, minutes} parsed from the "Z" offset text; e.g. "+0530" gives [5, 30] and
     * "-0500" gives the signed "-05" hours with 0 minutes.
     */
    public int[] getTimeZoneHourAndMinutes(){
        int[] intArray = new int[2];
        String timeZone;

        // The GMT calendar only supplies the current instant; the offset text comes from the
        // formatter's default time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.getDefault());

        Date currentLocalTime = cal.getTime();
        timeZone = sdf.format(currentLocalTime);

        if (timeZone.startsWith("+")){
            intArray[0] = converter.stringToInteger(timeZone.substring(1,3));
            intArray[1] = converter.stringToInteger(timeZone.substring(3,5));
        } else {
            // Looks at the tens digit of the minutes: for "-0530" it is 3, so the hours become the
            // "-05" value minus one and the minutes stay 30.
            if (converter.stringToInteger(timeZone.substring(3,4)) != 0){
                intArray[0] = converter.stringToInteger(timeZone.substring(0,3)) - 1;
                intArray[1] = converter.stringToInteger(timeZone.substring(3,5));
            } else {
                intArray[0] = converter.stringToInteger(timeZone.substring(0,3));
                intArray[1] = converter.stringToInteger(timeZone.substring(3,5));
            }
        }

        return intArray;
    }
}

package selvonex.fishingweather.utils;

import android.content.Context;

import selvonex.fishingweather.R;
import selvonex.fishingweather.specialUtils.StorageManager;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Turns minutes-of-day, epoch milliseconds and 24-hour strings into display text that follows the
 * stored unit_date and unit_time settings. Every unit_date value other than 0, 1 or 2, and every
 * unit_time value other than 1, falls through to the last branch.
 */
public class TimeHelper {
    private final Context context;
    private final StorageManager storageManager;
    private final Converter converter;

    /**
     * Konstruktor Klasse TimeHelper
     *
     * @param c Context Activity in der sich die Methoden befinden
     */
    public TimeHelper(Context c) {
        context = c;
        storageManager = new StorageManager(c);
        converter = new Converter();
    }

    /**
     * Ermittelt ob die aktuelle Uhrzeit innerhalb der Tageszeit liegt
     *
     * @param dayStartMinutes Beginn des Tages in minuten seid Tagesbeginn
     * @return boolean ob über Tageslicht ist
     */
    public boolean isDay(int dayStartMinutes, int dayEndMinutes, int nowMinutes) {
        // The check works only if the window from dayStartMinutes to dayEndMinutes does not cross
        // midnight. When the start lies after the end, the three values are shifted so the start
        // becomes 0.
        int timeDarkness = 0; //Zeit zum zwischen Mitternacht ist dunkel
        if (dayStartMinutes > dayEndMinutes) {
            timeDarkness = dayStartMinutes;//Sonnenaufgang ist 0 uhr
            //Realer Offset + Sonnenaufgang als 00:00 Uhr
            nowMinutes = ((nowMinutes - dayStartMinutes + 1440) % 1440);
            //Realer Sonnenaufgang + Sonnenuntergang als 00:00Uhr
            dayEndMinutes = dayEndMinutes - dayStartMinutes + 1440;
            //Realer Offset
            dayStartMinutes = 0;
        }
        // After the shift nowMinutes and dayEndMinutes are both counted from the start, so they
        // compare directly.
        return dayStartMinutes <= nowMinutes && nowMinutes <= dayEndMinutes;
    }

    /**
     * Gibt die aktuelle Sekunden
     *
     * @return int aktuelle Sekunden
     */
    public int getSecond() {
        return LocalTime.now().getSecond();
    }

    /**
     * Gibt die aktuelle Minuten
     *
     * @return int aktuelle Minuten
     */
    public int getMinute() {
        return LocalTime.now().getMinute();
    }

    /**
     * Gibt die aktuelle Stunde im 24Stunden format
     *
     * @return int aktuelle Stunde
     */
    public int getHour() {
        return LocalTime.now().getHour();
    }

    /**
     * Gibt eine Uhrzeit in minuten seid Tagesbeginn
     *
     * @return int aktuelle Uhrzeit in minuten seid Tagesbeginn
     */
    public int getMinutesOfDay() {
        // LocalTime.now() is read once for the hour and again for the minute. 14:05 gives 14 * 60
        // + 5 = 845.
        return LocalTime.now().getHour() * 60 + LocalTime.now().getMinute();
    }

    /**
     * Gibt den aktuellen Tag des Monat
     *
     * @return int aktuelle Tag im Monat
     */
    public int getDay() {
        return LocalDate.now().getDayOfMonth();
    }

    /**
     * Gibt den aktuellen Monat des Jahres
     *
     * @return int aktueller Monat des Jahres
     */
    public int getMonth() {
        // Returns a zero-based month, as java.util.Calendar numbers them, so January is 0 and
        // December is 11.
        return LocalDate.now().getMonthValue() - 1;
    }

    /**
     * Gibt das aktuelle Jahr
     *
     * @return int aktueller Jahr
     */
    public int getYear() {
        return LocalDate.now().getYear();
    }

    /**
     * Gibt eine Uhrzeit in unix
     *
     * @return long eine Uhrzeit in unix
     */
    public long getUnix() {
        // The value is in milliseconds but cut to whole seconds. Every result ends in 000.
        return Instant.now().getEpochSecond() * 1000L;
    }

    /**
     * erstellt ein Datum in Format Wochentag und Datum
     *
     * @return String Wochentag Datum
     */
    public String getWeekdayDate() {
        LocalDate currentDate = LocalDate.now();
        // 0 = day.month.year, 1 = month.day.year, 2 = year.day.month, anything else =
        // year.month.day.
        int unitDate = storageManager.loadInt(StorageManager.Keys.unit_date);
        String formatDate;
        if (unitDate == 0) formatDate = "dd.MM.yy";
        else if (unitDate == 1)
            formatDate = "MM.dd.yy";
        else if (unitDate == 2)
            formatDate = "yy.dd.MM";
        else formatDate = "yy.MM.dd";
        Locale locale = Locale.getDefault();
        DateTimeFormatter formatDayOfWeek = DateTimeFormatter.ofPattern("E - ", locale);
        DateTimeFormatter formatMonth = DateTimeFormatter.ofPattern(formatDate, locale);
        // Dots are removed only from the weekday part, so a locale that abbreviates weekdays with
        // a dot loses it. The date part keeps its dot separators.
        return currentDate.format(formatDayOfWeek).replace(".", "").toUpperCase() + currentDate.format(formatMonth);
    }

    public long getUnixFromUnix(long unix, int day) {
        long unixTime;
        try {
            // Days are added in local date-time and then turned back into an instant. A shift
            // across a DST change keeps the wall-clock time instead of adding exactly 24 hours per
            // day.
            LocalDateTime localUnix = Instant.ofEpochMilli(unix).atZone(ZoneId.systemDefault()).toLocalDateTime();
            unixTime = localUnix.plusDays(day).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception e) {
            // On any failure the input is returned unchanged, so the caller cannot tell an error
            // from day == 0.
            unixTime = unix;
        }
        return unixTime;
    }

    public int getDayFromUnix(long unix, int day) {
        try {
            // The result is zero-based: the 1st of the month gives 0. On failure -1 is returned.
            return Instant.ofEpochMilli(unix)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate()
                    .plusDays(day)
                    .getDayOfMonth() - 1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * erstellt ein Datum in Format Wochentag und Datum
     *
     * @return String Wochentag Datum
     */
    public String getWeekdayAndDayMonthFromUnix(long dateUnix, int day) {
        String weekdayDate = "";
        try {
            // Spezialfall: day == 0
            if (day == 0) {
                weekdayDate = context.getString(R.string.hour24);
            } else {
                Locale locale = Locale.getDefault();
                LocalDate currentDate = Instant.ofEpochMilli(dateUnix)
                        .atZone(ZoneId.systemDefault())
                        .toLocalDate()
                        .plusDays(day);
                String dayOfWeek = currentDate
                        .format(DateTimeFormatter.ofPattern("E", locale))
                        .toUpperCase()
                        .replace(".", "");
                int unitDate = storageManager.loadInt(StorageManager.Keys.unit_date);
                String formatDate;
                // The short form has no year, so unit_date 2 gives the same dd.MM as 0, and 3
                // gives the same MM.dd as 1.
                if (unitDate == 0) formatDate = "dd.MM";
                else if (unitDate == 1) formatDate = "MM.dd";
                else if (unitDate == 2) formatDate = "dd.MM";
                else formatDate = "MM.dd";
                String dayMonth = currentDate.format(DateTimeFormatter.ofPattern(formatDate, locale));
                weekdayDate = dayOfWeek + " - " + dayMonth;
            }
        } catch (Exception e) {
            // erstellt nichts
        }
        // An empty string means the date could not be built.
        return weekdayDate;
    }

    public String getDayMonthFromUnix(long dateUnix, int day) {
        String weekdayDate = "";
        try {
            Locale locale = Locale.getDefault();
            LocalDate currentDate = Instant.ofEpochMilli(dateUnix)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate()
                    .plusDays(day);
            int unitDate = storageManager.loadInt(StorageManager.Keys.unit_date);
            String formatDate;
            // Same mapping as the weekday variant: 0 and 2 give day first, 1 and other values give
            // month first.
            if (unitDate == 0) formatDate = "dd.MM";
            else if (unitDate == 1) formatDate = "MM.dd";
            else if (unitDate == 2) formatDate = "dd.MM";
            else formatDate = "MM.dd";
            weekdayDate = currentDate.format(DateTimeFormatter.ofPattern(formatDate, locale));
        } catch (Exception ignored) {
            // erstellt nichts
        }
        return weekdayDate;
    }

    /**
     * Wandel eine Uhrzeit in minuten seid tages beginn um im zu Uhrzeit
     *
     * @param timeMinutes Uhrzeit in minuten seit tagesbeginn
     * @return String mit uhrzeit im 24 Stunden
     */
    public String minutesOfDayToTime24(int timeMinutes) {
        // There is no wrap at 24 hours. 1500 gives "25:00", and negative input gives negative
        // parts.
        int hours = timeMinutes / 60;
        int minutes = timeMinutes % 60;
        return String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);
    }

    /**
     * Wandelt eine Uhrzeit in minuten seid tages beginn um in eine 24 Stundenformat
     *
     * @param minutesOfDay String
     * @return int Stunden
     */
    public int minutesOfDayToHour24(String minutesOfDay) {
        int timeMinutes = converter.stringToInteger(minutesOfDay);
        int hour;
        // Integer division drops the minutes: 599 gives 9.
        hour = timeMinutes / 60;
        return hour;
    }

    /**
     * Wandelt eine Uhrzeit in minuten seid tages beginn um in eine 24 Stundenformat
     *
     * @param minutesOfDay int
     * @return int Stunden
     */
    public int minutesOfDayToHour24(int minutesOfDay) {
        int timeMinutes = minutesOfDay;
        int hour;
        hour = timeMinutes / 60;
        return hour;
    }

    /**
     * Wandel eine Uhrzeit in minuten seid tages beginn um im 12 oder 24 stunden format
     *
     * @param timeMinutes Uhrzeit in minuten seit tagesbeginn
     * @return String mit uhrzeit im 12 oder 24 Stunden format
     */
    public String minutesOfDayToHour12_24(int timeMinutes) {
        int hours;
        // Without % 24 a value of 1440 or more stays at 24 or above in 24-hour mode.
        hours = timeMinutes / 60;
        //Wenn 12 Stunden format gibt wenn richtig umgerechnet
        if (storageManager.loadInt(StorageManager.Keys.unit_time) == 1) {
            // In 12-hour mode the hour 0 and the hour 12 both show as 12. 780 minutes (13:00)
            // shows as "01".
            hours %= 12;
            if (hours == 0) {
                hours = 12;
            }
        }
        return String.format(Locale.ENGLISH, "%02d", hours);
    }

    /**
     * Wandel eine Uhrzeit in minuten seid tages beginn um im 12 oder 24 stunden format
     *
     * @param timeMinutes Uhrzeit in minuten seit tagesbeginn
     * @return String mit uhrzeit im 12 oder 24 Stunden format
     */
    public String minutesOfDayToTimeShortFormat(int timeMinutes) {
        int hours;
        int minutes;
        hours = timeMinutes / 60;
        minutes = timeMinutes % 60;
        //Wenn 12 Stunden Format gibt wenn echte uhrzeit
        if (storageManager.loadInt(StorageManager.Keys.unit_time) == 1) {
            String timeIndicator;
            // The suffix is chosen from the 24-hour value before the modulo. 0:30 gives "12:30a"
            // and 12:30 gives "12:30p".
            if (hours < 12) timeIndicator = "a";
            else timeIndicator = "p";
            hours %= 12;
            if (hours == 0) {
                hours = 12;
            }
            return String.format(Locale.ENGLISH, "%02d:%02d%s", hours, minutes, timeIndicator);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);
    }

    /**
     * Wandel eine Uhrzeit in minuten seid tages beginn um im 12 oder 24 stunden format
     *
     * @param minutesOfDay String Uhrzeit in minuten seit tagesbeginn
     * @return String mit uhrzeit im 12 oder 24 Stunden format
     */
    public String minutesOfDayToTimeFullFormat(String minutesOfDay) {
        int timeMinutes = converter.stringToInteger(minutesOfDay);
        int hours;
        int minutes;
        hours = timeMinutes / 60;
        minutes = timeMinutes % 60;
        //Wenn 12 Stunden Format gibt wenn echte uhrzeit
        if (storageManager.loadInt(StorageManager.Keys.unit_time) == 1) {
            String timeIndicator;
            // Same conversion as the short format, but with " am"/" pm" and a leading space.
            if (hours < 12) timeIndicator = " am";
            else timeIndicator = " pm";
            hours %= 12;
            if (hours == 0) {
                hours = 12;
            }
            return String.format(Locale.ENGLISH, "%02d:%02d%s", hours, minutes, timeIndicator);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);
    }

    /**
     * Wandel eine Uhrzeit im 24 Stunden in 12 oder 24 stunden Kurzformat
     *
     * @param string String Uhrzeit 24stunden
     * @return String Uhrzeit 12 oder 24 stunden Kurzformat
     */
    public String time24ToTimeShortFormat(String string) {
        try {
            // Expects "H:M". Extra fields after the minutes are ignored. A missing colon or
            // non-numeric parts fall into the catch, which returns the input unchanged. A null
            // input also ends there.
            String[] timeSlice = string.split(":");
            int hours;
            int minutes;
            hours = Integer.parseInt(timeSlice[0]);
            minutes = Integer.parseInt(timeSlice[1]);
            if (storageManager.loadInt(StorageManager.Keys.unit_time) == 1) {
                String amOrPm;
                if (hours < 12) {
                    amOrPm = "a";
                } else {
                    amOrPm = "p";
                }
                hours %= 12;
                if (hours == 0) hours = 12;
                return String.format(Locale.ENGLISH, "%02d:%02d%s", hours, minutes, amOrPm);
            } else {
                return String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);
            }
        } catch (Exception e) {
            // The fallback is the raw input, so a caller may get a string that was never
            // formatted.
            return string;
        }
    }

    /**
     * Wandel eine Uhrzeit im 24 Stunden in 12 oder 24 stunden Long Format
     *
     * @param string String Uhrzeit 24stunden
     * @return String Uhrzeit 12 oder 24 stunden long Format
     */
    public String time24ToTimeFullFormat(String string) {
        try {
            String[] timeSlice = string.split(":");
            int hours;
            int minutes;
            hours = Integer.parseInt(timeSlice[0]);
            minutes = Integer.parseInt(timeSlice[1]);
            if (storageManager.loadInt(StorageManager.Keys.unit_time) == 1) {
                String amOrPm;
                if (hours < 12) amOrPm = " am";
                else amOrPm = " pm";
                hours %= 12;
                if (hours == 0) hours = 12;
                return String.format(Locale.ENGLISH, "%02d:%02d%s", hours, minutes, amOrPm);
            } else {
                return String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);
            }
        } catch (Exception e) {
            return string;
        }
    }

    /**
     * Wandel eine Uhrzeit im 24 Stunden in 12 oder 24 stunden Long Format
     *
     * @param time  String Stunde 24stunden
     * @param time2 String Minuten
     * @return String Uhrzeit 12 oder 24 stunden long Format
     */
    public String time24ToTimeFullFormat(String time, String time2) {
        try {
            int hours;
            int minutes;
            hours = Integer.parseInt(time);
            minutes = Integer.parseInt(time2);
            if (storageManager.loadInt(StorageManager.Keys.unit_time) == 1) {
                String amOrPm;
                if (hours < 12) {
                    amOrPm = " am";
                } else amOrPm = " pm";
                hours %= 12;
                if (hours == 0) hours = 12;
                return String.format(Locale.ENGLISH, "%02d:%02d%s", hours, minutes, amOrPm);
            } else {
                return String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);
            }
        } catch (Exception e) {
            // On a parse failure the two inputs are joined with a colon, unformatted.
            return time + ":" + time2;
        }
    }

    /**
     * Wandel eine Uhrzeit im 24 Stunden in 12 oder 24 stunden LongSec Format
     *
     * @param string String Uhrzeit 24stunden
     * @return String Uhrzeit 12 oder 24 stunden long Format
     */
    public String time24SecToTimeFullFormatSec(String string) {
        try {
            // Needs exactly the three fields H:M:S. A string with only hours and minutes throws on
            // timeSlice[2] and comes back unchanged.
            String[] timeSlice = string.split(":");
            int hours;
            int minutes;
            int seconds;
            hours = Integer.parseInt(timeSlice[0]);
            minutes = Integer.parseInt(timeSlice[1]);
            seconds = Integer.parseInt(timeSlice[2]);
            if (storageManager.loadInt(StorageManager.Keys.unit_time) == 1) {
                String amOrPm;
                if (hours < 12) amOrPm = " am";
                else amOrPm = " pm";
                hours %= 12;
                if (hours == 0) hours = 12;
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d%s", hours, minutes, seconds, amOrPm);
            } else {
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
            }
        } catch (Exception e) {
            return string;
        }
    }

    /**
     * Wandel eine Uhrzeit im 12 Stunden Format um in minuten seit tagesbeginn
     *
     * @param timeMinutes Uhrzeit im 12 Stunden Format
     * @return int Uhrzeit in minuten seit tagesbeginn
     */
    public int time12ToMinutesOfDay(String timeMinutes) {
        try {
            //Formatieren
            SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date date1 = df.parse(timeMinutes);
            Calendar r = Calendar.getInstance();
            r.setTime(date1);
            int h = r.get(Calendar.HOUR_OF_DAY) * 60;
            int m = r.get(Calendar.MINUTE);
            return h + m;
        } catch (Exception e) {
            // 0 is also the result for a valid "12:00 AM", so callers cannot tell a parse error
            // from midnight.
            return 0;
        }
    }

    /**
     * Wandel eine Stunde im 24 Stunden in 12 oder 24 stunden Kurzformat
     *
     * @param h int Stunde 24stunden
     * @return String Stunde 12 oder 24 stunden Kurzformat
     */
    public String hour24ToHour12_24(int h) {
        // Wraps first so 24 shows as 00 (or 12 in 12-hour mode). A negative h stays negative after
        // %.
        h %= 24;
        if (storageManager.loadInt(StorageManager.Keys.unit_time) == 1) {
            h %= 12;
            if (h == 0) {
                h = 12;
            }
            return String.format(Locale.ENGLISH, "%02d", h);
        } else {
            return String.format(Locale.ENGLISH, "%02d", h);
        }
    }

    /**
     * Wandel ein Datum dd.MM.yy im benutzer Format um
     *
     * @param value String Datum dd.MM.yy
     * @return Date im gewählten Format
     */
    public String dateToDate(String value) {
        try {
            if (value == null || value.trim().isEmpty()) return "";
            Locale locale = Locale.getDefault();
            // Input is always parsed as dd.MM.yy with an English locale, whatever the stored
            // setting is. Only the output follows unit_date.
            DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("dd.MM.yy", Locale.ENGLISH);
            LocalDate date = LocalDate.parse(value.trim(), inputFormatter);
            int unitDate = storageManager.loadInt(StorageManager.Keys.unit_date);
            String formatDate;
            if (unitDate == 0) formatDate = "dd.MM.yy";
            else if (unitDate == 1) formatDate = "MM.dd.yy";
            else if (unitDate == 2) formatDate = "yy.dd.MM";
            else formatDate = "yy.MM.dd";
            return date.format(DateTimeFormatter.ofPattern(formatDate, locale));
        } catch (Exception e) {
            // An unparseable value is returned as it was given. An empty or blank value becomes
            // "".
            return value;
        }
    }

    /**
     * convertiert Unix time zu minutencode
     *
     * @param unixTime Zeit in unix
     * @return int minutencode
     */
    public int unixToMinutesOfDay(Long unixTime) {
        // Uses the default time zone of the device. Passing a null Long throws during unboxing.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixTime);
        int h = calendar.get(Calendar.HOUR_OF_DAY) * 60;
        int m = calendar.get(Calendar.MINUTE);
        return h + m;
    }

    /**
     * Wandel eine Uhrzeit in unix um im zu Uhrzeit
     *
     * @param unixTime Uhrzeit in unix
     * @return int mit Stunde um
     */
    public int unixToHour24(long unixTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixTime);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Wandel eine Uhrzeit in unix um zum Tag des Monats
     *
     * @param unixTime Uhrzeit in unix
     * @return int Tag im Monat
     */
    public int unixToDay(long unixTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixTime);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Wandel eine Uhrzeit in unix um im zu Uhrzeit
     *
     * @param unixTime Uhrzeit in unix
     * @return String mit uhrzeit im 24 Stunden
     */
    public String unixToTime24(long unixTime) {
        int hours;
        int minutes;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixTime);
        hours = calendar.get(Calendar.HOUR_OF_DAY);
        minutes = calendar.get(Calendar.MINUTE);
        return String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);
    }

    /**
     * Wandel eine Zeit in Unix um in Local time
     *
     * @param unixTime im unix format
     * @return String zeit im LocalTime format
     */
    public String unixToDateTime(long unixTime) {
        try {
            Locale locale = Locale.getDefault();
            int unitDate = storageManager.loadInt(StorageManager.Keys.unit_date);
            String formatDate;
            // Unlike the other date methods, settings 0 and 1 show a four-digit year here, while 2
            // and 3 show two digits.
            if (unitDate == 0) formatDate = "dd.MM.yyyy";
            else if (unitDate == 1) formatDate = "MM.dd.yyyy";
            else if (unitDate == 2) formatDate = "yy.dd.MM";
            else formatDate = "yy.MM.dd";
            int unitTime;
            unitTime = storageManager.loadInt(StorageManager.Keys.unit_time);
            String formatTime;

            // "a" gives the AM/PM marker for the locale, which is lowercased below only in 12-hour
            // mode.
            if (unitTime == 1) formatTime = "hh:mm a";
            else formatTime = "HH:mm";

            DateTimeFormatter dt = DateTimeFormatter.ofPattern(formatDate + " - " + formatTime, locale);
            String dateTime = Instant.ofEpochMilli(unixTime)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDateTime()
                    .format(dt);

            if (unitTime == 1) {
                dateTime = dateTime.toLowerCase(locale);
            }
            return dateTime;
        } catch (Exception ignored) {
            // On failure the raw millisecond number is shown as text.
            return String.valueOf(unixTime);
        }
    }

    public String dateToWeekdayAndDayMonth(String dateStr) {
        // Without a dot the input cannot be dd.MM.yyyy, so it is returned untouched, including
        // null.
        if (dateStr == null || !dateStr.contains(".")) return dateStr;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
            Date date = sdf.parse(dateStr);
            if (date == null) return dateStr;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String dayOfWeek = new SimpleDateFormat("E", Locale.getDefault())
                    .format(calendar.getTime())
                    .toUpperCase()
                    .replace(".", "");
            // The day and month are taken from the original text, not from the parsed date, so
            // leading zeros stay exactly as given. For example "5.3.2024" shows as "5.3".
            String[] parts = dateStr.split("\\.");
            if (parts.length < 2) return dayOfWeek;
            int unitDate = storageManager.loadInt(StorageManager.Keys.unit_date);
            String dayMonth;
            // 0 and 2 put the day first, like the short formats above.
            if (unitDate == 0 || unitDate == 2) {
                // Tag.Monat
                dayMonth = parts[0] + "." + parts[1];
            } else {
                // Monat.Tag
                dayMonth = parts[1] + "." + parts[0];
            }
            return dayOfWeek + " - " + dayMonth;
        } catch (Exception e) {
            return dateStr;
        }
    }

    /**
     * Ermittelt Stunden und Minuten der Zeitzone
     *
     * @return int[] Stunden und Minuten der Zeitzone
     */
    public int[] getTimeZoneHourAndMinutes() {
        int[] timeZoneHoursAndMinutes = new int[2];
        // "Z" formats the offset as sign, two hour digits and two minute digits, for example
        // "+0530". The substrings below depend on that fixed width.
        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.getDefault());
        // The calendar is set to GMT, but sdf still formats with the default zone of the device,
        // so the result is the local offset.
        Calendar gmtCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        String timeZone = sdf.format(gmtCal.getTime());
        if (timeZone.startsWith("+")) {
            // "+0530" gives [5, 30].
            timeZoneHoursAndMinutes[0] = converter.stringToInteger(timeZone.substring(1, 3));
            timeZoneHoursAndMinutes[1] = converter.stringToInteger(timeZone.substring(3, 5));
        } else {
            // For a negative offset with a non-zero tens digit in the minutes, the hour is lowered
            // by one. "-0330" gives [-4, 30] and "-0500" gives [-5, 0]. The minute part is always
            // positive.
            if (converter.stringToInteger(timeZone.substring(3, 4)) != 0) {
                timeZoneHoursAndMinutes[0] = converter.stringToInteger(timeZone.substring(0, 3)) - 1;
                timeZoneHoursAndMinutes[1] = converter.stringToInteger(timeZone.substring(3, 5));
            } else {
                timeZoneHoursAndMinutes[0] = converter.stringToInteger(timeZone.substring(0, 3));
                timeZoneHoursAndMinutes[1] = converter.stringToInteger(timeZone.substring(3, 5));
            }

        }
        return timeZoneHoursAndMinutes;
    }
}

package selvonex.fishingweather.specialUtils;

import android.content.Context;

import selvonex.fishingweather.R;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.TimeHelper;

import java.util.Objects;

import java.util.Calendar;
import java.util.Date;

import org.shredzone.commons.suncalc.MoonPhase;
import org.shredzone.commons.suncalc.MoonTimes;

/**
 * Builds a 42-cell month calendar with moon day, rise and set times, and a phase icon for each
 * day.
 */
public class MoonForecast {
    
    //    PRIVATE
    private final Context context;
    
    public MoonForecast(Context context) {
        this.context = context;
    }
    
    //              >>>>>>>>>>   PUBLIC   <<<<<<<<<<

    /**
     * @param LAT       - latitude
     * @param LON       - longitude
     * @param MONTH     - chosen month in calendar (from 0 to 11)
     * @param YEAR      - chosen year in calendar
     * @return table with required information for calendar(String[][]) -
     * moon rise, moon set and moon image for every day
     * <hr>
     */
    public String[][] getMoonForCalendar(double LAT, double LON, int MONTH, int YEAR) {

        //  Table [42][7] - 6 weeks starting from Monday:
        //  - [i][0] - day number shown in the cell (previous, chosen or next month)
        //  - [i][1] - day of the chosen month, "99" for cells outside of it
        //  - [i][2] - moon day
        //  - [i][3] - moon rise
        //  - [i][4] - moon set
        //  - [i][5] - moon image resource
        //  - [0][6] - index of the first day of the chosen month
        //  - [1][6] - number of days in the chosen month
        
        String[][] matrix = new String[42][7];
    
        //  Declaration and defining chosen date(month and year)
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are reset, and the time of day stays as it was from
        // getInstance.
        calendar.set(YEAR, MONTH,1);
    
        //  We need to know which day in a week is the first day in chosen month
        int days1stDay = calendar.get(Calendar.DAY_OF_WEEK );
    
        //  daysBetweenCurrentDayAndPreviousMonday - days between first day in chosen month and first day(monday) in calendar
        //  lastDay - last day in chosen month
        int daysBetweenCurrentDayAndPreviousMonday = 0;
        // Leading cells come from DAY_OF_WEEK, where Sunday is 1 and Monday is 2. Monday is absent
        // from the switch, so the default of 0 applies. For example, a month starting on a
        // Wednesday (4) gets 2 cells from the previous month.
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    
        //  Searching days between current day and first(monday) day (calendar view)
        switch (days1stDay) {
            case 1:
                daysBetweenCurrentDayAndPreviousMonday = 6;
                break;
            case 3:
                daysBetweenCurrentDayAndPreviousMonday = 1;
                break;
            case 4:
                daysBetweenCurrentDayAndPreviousMonday = 2;
                break;
            case 5:
                daysBetweenCurrentDayAndPreviousMonday = 3;
                break;
            case 6:
                daysBetweenCurrentDayAndPreviousMonday = 4;
                break;
            case 7:
                daysBetweenCurrentDayAndPreviousMonday = 5;
                break;
        }
    
        //  moonCalculate method - LAT and LON are used for moonrise and moonset calculation
        moonCalculate(matrix, daysBetweenCurrentDayAndPreviousMonday, LAT, LON, MONTH,YEAR);
        
        //  Default day number
        for (int i = 0; i < 42;i++) { matrix[i][1] = "99"; }
        
        //  daysToPrint - index after the last day of the chosen month
        int daysToPrint = daysBetweenCurrentDayAndPreviousMonday + lastDay;
    
        //  Days of the chosen month (1..lastDay), replace 99 values in table
        int dayNumber = 1;
        // Forty-two cells (6 weeks) always hold the chosen month: at most 6 leading cells plus 31
        // days gives 37.
        for (int i = daysBetweenCurrentDayAndPreviousMonday; i < daysToPrint; i++) {
            matrix[i][1] = String.valueOf(dayNumber);
            dayNumber++;
        }
    
        //  Previous month, start from its last day and decrement
        //  (days from previous month to match current day-of-the-week)
        calendar = Calendar.getInstance();
        calendar.set(YEAR,MONTH, 1);
        // Steps back one month to find how many days the previous month has. January correctly
        // rolls back to December of the previous year.
        calendar.add(Calendar.MONTH, -1);
        int previousMonthDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = daysBetweenCurrentDayAndPreviousMonday; i > 0; i--) {
            matrix[i - 1][0] = String.valueOf(previousMonthDay);
            previousMonthDay--;
        }
    
        //  Next month (1,2,...) at the end of matrix[][]
        int nextMonthDay = 1;
        for (int i = daysToPrint; i < 42; i++) {
            matrix[i][0] = String.valueOf(nextMonthDay);
            nextMonthDay++;
        }
    
        //  Days of the chosen month in the first column
        for (int i = 0; i < 42; i++) {
            // Overwrites the "99" placeholders in column 0 for the chosen month's cells, so column
            // 0 always holds a real day number.
            if (daysBetweenCurrentDayAndPreviousMonday <= i && i < daysToPrint) {
                matrix[i][0] = matrix[i][1];
            }
        }
    
        // Column 6 is used only in rows 0 and 1, as metadata for the calendar view.
        matrix[0][6] = String.valueOf(daysBetweenCurrentDayAndPreviousMonday);
        matrix[1][6] = String.valueOf(lastDay);
        
        return matrix;
    }

    //              >>>>>>>>>>   PRIVATE   <<<<<<<<<<
    /**
     *
     * @param matrix                            - 42 rows table for the calendar
     * @param index                             - index of the first day of the chosen month in the table
     * @param lat                               - latitude
     * @param lon                               - longitude
     */
    private void moonCalculate(String[][] matrix, int index, double lat, double lon, int MONTH, int YEAR) {
        Converter converter = new Converter();
        TimeHelper timeHelper = new TimeHelper(context);
        
        String date;

        Calendar calendar = Calendar.getInstance();
        // One second past midnight on the 1st, so the phase search starts inside the chosen month.
        calendar.set(YEAR,MONTH, 1, 0, 0, 1);

        //  Calculate full moon date
        Date fullMoonDate = MoonPhase.compute().on(calendar).phase(180).execute().getTime();
        date = fullMoonDate.toString();
        String[] splitDate = date.split(" ");
    
        //  Day of month of the full moon
        int fullMoonDay = converter.stringToInteger(splitDate[2]);
        int startDay = 15;
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        //  A full moon in the next month is counted past the end of the chosen month
        Calendar fullMoonCalendar = Calendar.getInstance();
        fullMoonCalendar.setTime(fullMoonDate);
        if (fullMoonCalendar.get(Calendar.MONTH) != MONTH) {
            fullMoonDay += daysInMonth;
        }
        //  Moon day, moon rise and moon set for every day of the chosen month
        String[][] forChosenElementsInMonthAndDay = new String[daysInMonth][3];

        //  Moon days before the full moon, from 15 down to 1, then 29..
        int k = startDay;
        // The full-moon day gets moon day 15, and earlier days count down, wrapping from 1 to 29.
        // For a full moon on the 10th, the 1st gets 6.
        int n = fullMoonDay;
        for (; n > 0; n--) {
            if (n <= daysInMonth) {
                forChosenElementsInMonthAndDay[n-1][0] = String.valueOf(k);
            }
            if (k<2) {
                k = 29;
            } else {
                k--;
            }
        }
        
        k = startDay + 1;
        //  Moon days from the full moon on: 16..29, then 1..
        for (n = fullMoonDay;n<daysInMonth;n++) {
            forChosenElementsInMonthAndDay[n][0] = String.valueOf(k);
            
            if (k>28) {
                k = 1;
            } else {
                k++;
            }
        }
        
        for (int o = 0; o < daysInMonth; o++) {
        
            //  Calculate moon rise and moon set time for every single day in month
            calendar.set(YEAR,MONTH, o+1,0,0,1);
    
            MoonTimes data = MoonTimes.compute().at(lat,lon).on(calendar).fullCycle().execute();
            
            //  Rise and set time as String array
            String[] riseSplit = Objects.requireNonNull(data.getRise()).toString().split(" ");
            String[] setSplit = Objects.requireNonNull(data.getSet()).toString().split(" ");
    
            String riseTime12 = riseSplit[3];
            String setTime12 = setSplit[3];
            String[] riseTime12Split = riseTime12.split(":");
            String[] setTime12Split = setTime12.split(":");
            // Keeps only HH:mm from "HH:mm:ss".
            riseTime12 = riseTime12Split[0] + ":" + riseTime12Split[1];
            setTime12 = setTime12Split[0] + ":" + setTime12Split[1];
            
            //  Set time in short format
            forChosenElementsInMonthAndDay[o][2] = timeHelper.time24ToTimeShortFormat(setTime12);
            //  If the rise falls on another day, mark this day with " - " and
            //  put the rise time to the next day
            if (converter.stringToInteger(riseSplit[2]) == o + 1) {
                forChosenElementsInMonthAndDay[o][1] = timeHelper.time24ToTimeShortFormat(riseTime12);
            } else {
                if (forChosenElementsInMonthAndDay[o][1] == null) {
                    forChosenElementsInMonthAndDay[o][1] = " - ";
                }
                // The last day of the month has no next row in the month, so its carried rise time
                // is dropped.
                if (o + 1 < daysInMonth) {
                    forChosenElementsInMonthAndDay[o + 1][1] = timeHelper.time24ToTimeShortFormat(riseTime12);
                }
            }
        }
        
        //  Copy month values into the calendar table, "99" for cells outside the month
        n = 0;

        // The month's rows start at index, and every other cell gets "99" as a placeholder.
        for (int i = 0; i < 42; i++) {
            if (index <= i && i < daysInMonth + index) {
                matrix[i][2] = forChosenElementsInMonthAndDay[n][0];
                matrix[i][3] = forChosenElementsInMonthAndDay[n][1];
                matrix[i][4] = forChosenElementsInMonthAndDay[n][2];
                n++;
            } else {
                matrix[i][2] = "99";
                matrix[i][3] = "99";
                matrix[i][4] = "99";
            }
        }
    
        //  Moon image for every day
        int currentDay;
        
        for (int i = 0; i < 42; i++) {
            int pixel;
            if (index <= i && i < daysInMonth + index) {
                //  Moon day of the current line
                currentDay = converter.stringToInteger(matrix[i][2]);
                // Moon days map to eight icons: 1 is icon0, 2–5 icon1, 6–10 icon2, 11–14 icon3, 15
                // (full) icon4, 16–19 icon5, 20–24 icon6, and 25 and above icon7.
                if (currentDay == 1) {
                    pixel = R.drawable.ic_moon_icon0;
                } else if (currentDay <=5) {
                    pixel = R.drawable.ic_moon_icon1;
                } else if (currentDay<=10) {
                    pixel = R.drawable.ic_moon_icon2;
                } else if (currentDay<=14) {
                    pixel = R.drawable.ic_moon_icon3;
                } else if (currentDay == 15) {
                    pixel = R.drawable.ic_moon_icon4;
                } else if (currentDay<=19) {
                    pixel = R.drawable.ic_moon_icon5;
                } else if (currentDay<=24) {
                    pixel = R.drawable.ic_moon_icon6;
                } else { //<=29
                    pixel = R.drawable.ic_moon_icon7;
                }
                // The drawable resource id is stored as a decimal string in the table.
                matrix[i][5] = String.valueOf(pixel);
                
            } else {
                matrix[i][5] = "99";
            }
        }
    }
}

/*
 * Turns stored metric values (Celsius, mmHg, m/s, km, kg, g, meters) into formatted strings in the
 * unit the user picked, and turns displayed values back. Each method reads its unit index from
 * StorageManager on every call, picks a factor, formats with the default Locale and, when asked,
 * appends a label from allValuesArray. That index is both the factor choice and the label column,
 * so the two must stay in step. Changing a preference takes effect on the next call without making
 * a new Units.
 */
package selvonex.fishingweather.utils;

import android.content.Context;

import selvonex.fishingweather.R;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.specialUtils.StorageManager.Keys;

import java.util.Locale;

public class Units {

    private final Context context;
    private final Converter converter;
    private final StorageManager storageManager;

    public Units(Context context) {
        this.context = context;
        converter = new Converter();
        storageManager = new StorageManager(context);

    }

    /**
     * With unit_temp 1 the value becomes cel*1.8+32: "20" with accuracy 1 gives "68.0". Any other
     * index leaves Celsius as is.
     */
    public String temperature(String cel, int accuracy, boolean unit) {

        double fahr = 1;
        double nul = 0;
        int temp = storageManager.loadInt(Keys.unit_temp);
        if (temp == 1) {
            fahr = 1.8;
            nul = 32;
        }
        String res = String.format(Locale.getDefault(), "%." + accuracy + "f", converter.stringToDouble(cel) * fahr + nul);

        // Rounding small negatives gives a signed zero: -0.3 at accuracy 0 formats as "-0". Only
        // these three exact strings lose the sign.
        if (res.equals("-0") || res.equals("-0.0") || res.equals("-0.00")) {
            res = res.replace("-", "");
        }

        // The label column is the same unit_temp index, so it must be 0 or 1.
        return unit ? res + " " + allValuesArray()[2][temp] : res;
    }

    /**
     * Reverses temperature without a label: with Fahrenheit, "68" becomes (68-32)/1.8 = "20".
     */
    public String temperatureInverse(String celsium, int accuracy) {

        int temp = storageManager.loadInt(Keys.unit_temp);
        double fahr = 1;
        double nul = 0;
        String res;
        if (temp == 1) {
            fahr = 1.8;
            nul = 32;
        }
        res = String.format(Locale.getDefault(), "%." + accuracy + "f", (converter.stringToDouble(celsium) - nul) / fahr);

        return res;

    }

    /**
     * Factor 1.33322 serves indices 1 and 2, 0.03937 index 3, and 1 anything else. Example: 760 at
     * accuracy 0 with index 1 gives "1013".
     */
    public String pressure(String mmhg, int accuracy, boolean unit) {

        int pres = storageManager.loadInt(Keys.unit_pres);
        double hPa = 1;
        if (pres == 1 || pres == 2) hPa = 1.33322;
        else if (pres == 3) hPa = 0.03937;

        if (unit) {
            // Index 3 gets one extra decimal, because its results are small numbers: 760*0.03937
            // at accuracy 1 gives "29.92".
            if (pres == 3) {
                return String.format(Locale.getDefault(), "%." + (accuracy + 1) + "f", converter.stringToDouble(mmhg) * hPa) + " " + allValuesArray()[0][pres];
            } else
                return String.format(Locale.getDefault(), "%." + accuracy + "f", converter.stringToDouble(mmhg) * hPa) + " " + allValuesArray()[0][pres];
        } else {
            if (pres == 3)
                return String.format(Locale.getDefault(), "%." + (accuracy + 1) + "f", converter.stringToDouble(mmhg) * hPa);
            else
                return String.format(Locale.getDefault(), "%." + accuracy + "f", converter.stringToDouble(mmhg) * hPa);
        }

    }

    /**
     * Divides by the same factor pressure multiplies by. Unlike pressure, index 3 gets no extra
     * decimal.
     */
    public String pressureInverse(String gpa, int accuracy) {

        int pres = storageManager.loadInt(Keys.unit_pres);
        double hPa = 1;
        if (pres == 1 || pres == 2) hPa = 1.33322;
        else if (pres == 3) hPa = 0.03937;

        return String.format(Locale.getDefault(), "%." + accuracy + "f", (converter.stringToDouble(gpa) / hPa));

    }

    public String windSpeed(String value, int accuracy, boolean unit) {

        int wind = storageManager.loadInt(Keys.unit_wind);


        double kmH;

        // Indices 1, 2 and 3 multiply m/s by 3.6, 2.23694 and 1.94553. Example: "5" at accuracy 0
        // with index 1 gives "18".
        switch (wind) {
            case 1:
                kmH = 3.60000;
                break;
            case 2:
                kmH = 2.23694;
                break;
            case 3:
                kmH = 1.94553;
                break;
            default:
                kmH = 1;
        }

        if (unit) {
            // The label column is the wind index, so labels exist only for 0 to 3.
            return String.format(Locale.getDefault(), "%." + accuracy + "f", converter.stringToDouble(value) * kmH) + " " + allValuesArray()[1][wind];
        } else
            return String.format(Locale.getDefault(), "%." + accuracy + "f", converter.stringToDouble(value) * kmH);

    }

    /**
     * Divides by the windSpeed factor: "18" km/h gives "5".
     */
    public String windSpeedInverse(String metersH, int accuracy) {

        int wind = storageManager.loadInt(Keys.unit_wind);


        double kmH;

        switch (wind) {
            case 1:
                kmH = 3.60000;
                break;
            case 2:
                kmH = 2.23694;
                break;
            case 3:
                kmH = 1.94553;
                break;
            default:
                kmH = 1;
        }

        return String.format(Locale.getDefault(), "%." + accuracy + "f", converter.stringToDouble(metersH) / kmH);

    }

    public String distance(String dist, int accuracy, boolean unit) {

        int way = storageManager.loadInt(Keys.unit_way);
        double km;
        // Index 1 multiplies by 0.62137 and index 2 by 0.53996. The label row 3 has only three
        // entries.
        switch (way) {
            case 1:
                km = 0.62137;
                break;
            case 2:
                km = 0.53996;
                break;
            default:
                km = 1;
        }

        if (unit) {
            return String.format(Locale.getDefault(), "%." + accuracy + "f", converter.stringToDouble(dist) * km) + " " + allValuesArray()[3][way];
        } else
            return String.format(Locale.getDefault(), "%." + accuracy + "f", converter.stringToDouble(dist) * km);

    }

    /**
     * Same factors as windSpeed but read from unit_speed, label row 4, and the label is always
     * added.
     */
    public String speed(String value, int accuracy) {

        int speed = storageManager.loadInt(Keys.unit_speed);
        double mS;
        switch (speed) {
            case 1:
                mS = 3.60000;
                break;
            case 2:
                mS = 2.23694;
                break;
            case 3:
                mS = 1.94553;
                break;
            default:
                mS = 1;
        }

        return String.format(Locale.getDefault(), "%." + accuracy + "f", converter.stringToDouble(value) * mS) + " " + allValuesArray()[4][speed];

    }

    /**
     * Index 1 multiplies by 2.20462, so "2" gives "4.41" at accuracy 2. The label comes from row
     * 6.
     */
    public String weightKG(String value, int accuracy) {

        int weight = storageManager.loadInt(Keys.unit_weight);
        double km = 1;
        if (weight == 1) km = 2.20462;


        return String.format(Locale.getDefault(), "%." + accuracy + "f", converter.stringToDouble(value) * km) + " " + allValuesArray()[6][weight];

    }

    /**
     * Index 1 multiplies by 0.035274, so "100" gives "3.5" at accuracy 1. The label comes from row
     * 7.
     */
    public String weightG(String value, int accuracy) {

        int weight = storageManager.loadInt(Keys.unit_weight);
        double km = 1;
        if (weight == 1) km = 0.035274;


        return String.format(Locale.getDefault(), "%." + accuracy + "f", converter.stringToDouble(value) * km) + " " + allValuesArray()[7][weight];

    }

    /**
     * The input is parsed as kg. Below one large unit it switches to the small one: 0.5 kg gives
     * "500" plus the row 7 label. With index 1, 0.3 kg is 0.661 lb, so it shows 0.661*16 = "11"
     * plus the row 7 label. An index other than 0 or 1 gives "0" with no label.
     */
    public String fishWeight(String weight) {

        int weightType = storageManager.loadInt(Keys.unit_weight);

        switch (weightType) {
            case 0:
                double rez = converter.stringToDouble(weight);
                if (rez >= 1)
                    return String.format(Locale.getDefault(), "%.1f", rez) + " " + allValuesArray()[6][weightType];
                else
                    return String.format(Locale.getDefault(), "%.0f", rez * 1000) + " " + allValuesArray()[7][weightType];
            case 1:
                double rezL = converter.stringToDouble(weight) * 2.20462;
                if (rezL >= 1)
                    return String.format(Locale.getDefault(), "%.1f", rezL) + " " + allValuesArray()[6][weightType];
                else
                    return String.format(Locale.getDefault(), "%.0f", rezL * 16) + " " + allValuesArray()[7][weightType];
            default:
                return "0";
        }

    }

    /**
     * Index 1 multiplies meters by 3.28084 (2 becomes 6.56). Any other index leaves meters.
     */
    public String wavesHeight(String height, int accuracy, boolean unit) {
        int heightType = storageManager.loadInt(Keys.unit_height);
        double h;
        if (heightType == 1) h = 3.28084;
        else h = 1;

        if (unit) {
            return String.format(Locale.getDefault(), "%." + accuracy + "f", converter.stringToDouble(height) * h) + " " + allValuesArray()[8][heightType];
        } else
            return String.format(Locale.getDefault(), "%." + accuracy + "f", converter.stringToDouble(height) * h);


    }

    /**
     * arg is taken as km and compared in meters against limits equal to 1, 100 and 1000 of the
     * chosen distance unit. Below the first limit it shows meters, with no decimals, through
     * wavesHeight, which follows unit_height. Then it uses 2, 1 or 0 decimals.
     */
    public String getFormatDistance(double arg) {

        String distance;
        // Left at zero for an index outside 0 to 2. Every value that isn't negative then reaches
        // the last branch.
        int[] intIntervals = new int[]{0, 0, 0};
        int way = storageManager.loadInt(Keys.unit_way);

        if (way == 0) {
            intIntervals[0] = 1000;
            intIntervals[1] = 100000;
            intIntervals[2] = 1000000;
        } else if (way == 1) {
            intIntervals[0] = 1610;
            intIntervals[1] = 160935;
            intIntervals[2] = 1609348;
        } else if (way == 2) {
            intIntervals[0] = 1852;
            intIntervals[1] = 185199;
            intIntervals[2] = 1851990;
        }


        double datD = arg * 1000;

        // Example with index 0: arg 0.35 is 350 m, so it shows "350" with the row 8 label. Arg 12
        // is 12000 m, under 100000, so it shows "12.00 km".
        if (datD < intIntervals[0]) {
            distance = wavesHeight(String.valueOf(datD), 0, true);
        } else if (datD < intIntervals[1]) {
            distance = distance(String.valueOf(arg), 2, true);
        } else if (datD < intIntervals[2]) {
            distance = distance(String.valueOf(arg), 1, true);
        } else distance = distance(String.valueOf(arg), 0, true);


        return distance;
    }

    public String getFormatDistanceForSearch(double arg) {

        String distance;
        int way = storageManager.loadInt(Keys.unit_way);
        // Indexed directly by way: 10 km, about 10 miles and about 10 nautical miles in meters.
        // The index must be 0 to 2.
        int[] intIntervals = new int[]{10000, 16094, 18520};


        double datD = arg * 1000;

        if (datD < intIntervals[way]) {
            // The label goes on its own line, not after a space.
            distance = distance(String.valueOf(arg), 1, false) + "\n" + allValuesArray()[3][way];
        } else
            distance = distance(String.valueOf(arg), 0, false) + "\n" + allValuesArray()[3][way];

        return distance;
    }

    /**
     * Maps a displayed pressure back toward mmHg: 1013 with index 1 gives 759.8. Index 3
     * multiplies by 0.1 before dividing by 0.03937.
     */
    public double getFormatPressure(double pres) {
        int pressure = storageManager.loadInt(Keys.unit_pres);
        switch (pressure) {
            case 1:
            case 2:
                return pres / 1.33322;
            case 3:
                return (pres * 0.1) / 0.03937;
            default:
                return pres;
        }
    }

    /**
     * Rows, in order: 0 pressure, 1 wind, 2 temperature, 3 distance, 4 speed, 5 time, 6 large
     * weight, 7 small weight, 8 wave height, 9 date pattern. Each column is the stored unit index.
     * The array is rebuilt from resources on every call, so labels follow the current resources.
     */
    public String[][] allValuesArray() {

        String[] press = new String[]{context.getString(R.string.mmHg), context.getString(R.string.hectoPascal), context.getString(R.string.milliBar), context.getString(R.string.inHg)};
        // The m/s label uses only the first letter of the metersFull resource.
        String[] wind = new String[]{context.getString(R.string.metersFull).charAt(0) + "/" + context.getString(R.string.second), context.getString(R.string.kilometer) + "/" + context.getString(R.string.hour), context.getString(R.string.mile) + "/" + context.getString(R.string.hour), context.getString(R.string.knot)};
        String[] dist = new String[]{context.getString(R.string.kilometer), context.getString(R.string.mile), context.getString(R.string.nauticalMile)};
        String[] speed = new String[]{context.getString(R.string.metersFull).charAt(0) + "/" + context.getString(R.string.second), context.getString(R.string.kilometer) + "/" + context.getString(R.string.hour), context.getString(R.string.mile) + "/" + context.getString(R.string.hour), context.getString(R.string.knot)};
        String[] weight = new String[]{context.getString(R.string.kilogram), context.getString(R.string.pound)};
        String[] weightL = new String[]{context.getString(R.string.gram), context.getString(R.string.ounce)};
        String[] waveHeight = new String[]{context.getString(R.string.metersFull).substring(0, 1), context.getString(R.string.feet)};
        String[] temp = new String[]{"\u2103", "\u2109"};
        String[] time = new String[]{"24:00", "12:00 PM"};
        String[] date = new String[]{"dd.MM.yyyy", "MM.dd.yyyy", "yyyy.dd.MM", "yyyy.MM.dd"};


        return new String[][]{press, wind, temp, dist, speed, time, weight, weightL, waveHeight, date};


    }


}

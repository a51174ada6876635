/*
 * Computes two rows of three wave values from a water depth and returns them as strings. Each
 * value is formatted to the requested number of decimal places in the default locale.
 */
package selvonex.fishingweather.specialUtils;

import java.util.Locale;

public class Waves {
    private static final double gravity = 9.80665;
    private static final double[] waterParameters = {10, 10, 300, 300, 1500, 1500};

    public Waves() {
    }

    public String[][] calculate(double depth, int significantDigits) {
        String[][] waves = new String[2][3];
        Double[][] wavesDouble = new Double[2][3];

        // A depth of exactly 0 would make v zero, and the divisions by v squared would then give
        // NaN. It is therefore replaced with 0.1.
        if (depth == 0) {
            depth = 0.1;
        }

        double[] hminComparison = new double[3];
        double[] hminS = {Math.pow(depth, 2) * 0.27 / gravity,
                Math.pow(depth, 2) * 0.27 / gravity,
                Math.pow(depth, 2.02) * 0.27 / gravity};
        double hav = 0.035 * depth + 1.1;
        double v = Math.pow(hav * Math.pow(depth, 2), 0.5);

        // Column i reads waterParameters[2 * i + 1], which is 10, 300 and 1500. Row 0 takes the
        // smaller of two estimates: at depth 10, v = sqrt(1.45 * 100) ≈ 12.04, giving about 0.502
        // against 2.753, so the result is 0.502.
        for (int i = 0; i < 3; i++) {
            wavesDouble[1][i] = (0.751 * v * (Math.pow((waterParameters[2 * i + 1]) * gravity /
                    Math.pow(v, 2), 0.33333333)) / gravity);
            hminComparison[i] = (0.0413 * Math.pow(v, 2) * (Math.pow((waterParameters[2 * i + 1]) *
                    gravity / Math.pow(v, 2), 0.5)) / gravity);

            wavesDouble[0][i] = Math.min(hminComparison[i], hminS[i]);
        }
        for (int i = 0; i < 3; i++) {
            // The default locale may print a comma as the decimal separator, for example "0,50"
            // with two digits.
            waves[0][i] = String.format(Locale.getDefault(), "%." + significantDigits + "f", wavesDouble[0][i]);
            waves[1][i] = String.format(Locale.getDefault(), "%." + significantDigits + "f", wavesDouble[1][i]);
        }

        return waves;
    }
}

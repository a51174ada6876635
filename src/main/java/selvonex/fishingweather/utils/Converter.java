/*
 * Converts loosely formatted number strings to numbers, never throwing: a strict parse is tried
 * first, then a cleaned-up retry, then a fallback value. The cleanup keeps digits, signs and
 * separators, turns commas into dots and uses only the first two dot-separated parts. Helpers also
 * round or format values to a given number of decimal places.
 */
package selvonex.fishingweather.utils;

import java.util.Locale;

public class Converter {

    /**
     * Returns 0 on failure, including null or a string with no digits left after cleanup.
     */
    public double stringToDouble(String string){
        double result = 0;
        try {
            result = Double.parseDouble(string);
        } catch (Exception e1) {
            try {
                // Example: "1,234.5 km" becomes "1,234.5", then "1.234.5"; splitting gives "1",
                // "234", "5", and the result is 1.234.
                string = string.replaceAll("[^0-9,.-]", "");
                string = string.replace(",", ".");
                // Only a leading minus survives: "-7" stays negative, while "5-3" becomes "53". An
                // empty string after stripping throws here and falls to the 0 fallback.
                if (string.charAt(0) == '-') {
                    string = string.replace("-", "");
                    string = "-" + string;
                } else {
                    string = string.replace("-", "");
                }
                String[] words;
                // Parts after the second are dropped. ".5" splits into "" and "5", which rejoin as
                // ".5" = 0.5.
                words = string.split("\\.");
                if (words.length > 1) {
                    result = Double.parseDouble(words[0] + "." + words[1]);
                } else {
                    result = Double.parseDouble(words[0]);
                }
            } catch (Exception e2) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Same cleanup as stringToDouble, but a failed parse returns the caller's variableError, so a
     * genuine 0 can be told apart from bad input.
     */
    public double stringToDoubleReturnVariableError(String string, double variableError){
        double result;
        try {
            result = Double.parseDouble(string);
        } catch (Exception e1) {
            try {
                string = string.replaceAll("[^0-9,.-]", "");
                string = string.replace(",", ".");
                if (string.charAt(0) == '-') {
                    string = string.replace("-", "");
                    string = "-" + string;
                } else {
                    string = string.replace("-", "");
                }
                String[] words;
                words = string.split("\\.");
                if (words.length > 1) {
                    result = Double.parseDouble(words[0] + "." + words[1]);
                } else {
                    result = Double.parseDouble(words[0]);
                }
            } catch (Exception e2) {
                result = variableError;
            }
        }
        return result;
    }

    /**
     * Float version of the same cleanup; failure gives 0.
     */
    public float stringToFloat(String string){
        float result;
        try {
            result = Float.parseFloat(string);
        } catch (Exception e1) {
            try {
                string = string.replaceAll("[^0-9,.-]", "");
                string = string.replace(",", ".");
                if (string.charAt(0) == '-') {
                    string = string.replace("-", "");
                    string = "-" + string;
                } else {
                    string = string.replace("-", "");
                }
                String[] words;
                words = string.split("\\.");
                if (words.length > 1) {
                    result = Float.parseFloat(words[0] + "." + words[1]);
                } else {
                    result = Float.parseFloat(words[0]);
                }
            } catch (Exception e2) {
                result = 0;
            }
        }
        return result;
    }

    public long stringToLong(String string){
        long result;
        try {
            result = Long.parseLong(string);
        } catch (Exception e1) {
            try {
                // Falls back to the lenient double parse and truncates toward zero: "3.9" gives 3
                // and "-2.7" gives -2.
                result = (long) stringToDouble(string);
            } catch (Exception e2) {
                result = 0;
            }
        }
        return result;
    }

    @SuppressWarnings("UnusedReturnValue")
    public int stringToInteger(String string){
        int result;
        try {
            result = Integer.parseInt(string);
        } catch (Exception e1) {
            try {
                result = (int) stringToDouble(string);
            } catch (Exception e2) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Rounds by formatting with the device locale and parsing back. For example, 3.14159 with 2
     * places becomes "3.14" (or "3,14", which the comma handling in stringToDouble reads as 3.14),
     * giving 3.14. If both attempts throw, the value is returned unchanged.
     */
    public double doubleDecimalPlaces(double value, int places){
        double result;
        try {
            StringBuilder stringBuilder = new StringBuilder().append("%.").append(places).append("f");
            result = stringToDouble(String.format(Locale.getDefault(), stringBuilder.toString(), value));
        } catch (Exception e1) {
            try {
                StringBuilder stringBuilder = new StringBuilder().append("%.").append(places).append("f");
                result = stringToDouble(String.format(Locale.getDefault(), stringBuilder.toString(), stringToDouble(String.valueOf(value))));
            } catch (Exception e2) {
                result = value;
            }
        }
        return result;
    }

    public String stringDecimalPlaces(String value, int places){
        String result;
        try {
            StringBuilder stringBuilder = new StringBuilder().append("%.").append(places).append("f");
            // Formats in the device locale, then turns commas into dots so the text always uses a
            // dot separator. "2,5" with 1 place gives "2.5".
            result = String.format(Locale.getDefault(), stringBuilder.toString(), stringToDouble(value)).replace(",", ".");
        } catch (Exception e) {
            // On failure, returns the input unformatted with commas turned into dots.
            result = value.replace(",", ".");
        }
        return result;
    }

    public String stringDecimalPlaces(double value, int places){
        String result;
        try {
            StringBuilder stringBuilder = new StringBuilder().append("%.").append(places).append("f");
            // Locale.US fixes a dot separator without any replacement step.
            result = String.format(Locale.US, stringBuilder.toString(), value);
        } catch (Exception e) {
            result = Double.toString(value);
        }
        return result;
    }

}

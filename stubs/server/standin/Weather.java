// Stand-in for the weather services (api.met.no, api.weatherapi.com, OpenWeatherMap), for runs and tests: each answer is computed from the position and the time.
package standin;

import static java.lang.Math.*;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

final class Weather {
    private static final String[] METNO = {"clearsky", "fair", "partlycloudy", "cloudy", "rain", "snow"},
            WAPI = {"Sunny", "Partly cloudy", "Cloudy", "Overcast", "Moderate rain", "Moderate snow"},
            OWM_MAIN = {"Clear", "Clouds", "Clouds", "Clouds", "Rain", "Snow"},
            OWM_RU = {"ясно", "небольшая облачность", "облачно с прояснениями", "пасмурно", "умеренный дождь", "снег"},
            OWM_EN = {"clear sky", "few clouds", "broken clouds", "overcast clouds", "moderate rain", "snow"};
    private static final int[] WAPI_CODE = {1000, 1003, 1006, 1009, 1189, 1219}, OWM_ID = {800, 801, 803, 804, 501, 601};

    final double lat, lon;
    final StandInServer.Place place;
    final ZoneOffset zone;

    Weather(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        place = StandInServer.nearest(lat, lon);
        // The offset is longitude over 15, rounded to whole hours: 37.6° gives round(2.51) =
        // +03:00. This ignores real zone borders and daylight saving, which the real services
        // follow.
        zone = ZoneOffset.ofHours((int) round(lon / 15));
    }

    // Weather at epoch second t: smooth functions of time, temperature from latitude, season and local hour
    private double diurnal(long t) { return cos(2 * PI * (floorMod(t, 86400) / 3600.0 + lon / 15 - 15) / 24); }
    /**
     * The services report observed and forecast values, but every figure here is a smooth function
     * of position and time, so the same place and second always give the same weather.
     */
    double temp(long t) { return 27 - 0.4 * abs(lat) + 0.25 * lat * cos(2 * PI * (t / 86400.0 - 197) / 365.2422) + 4 * diurnal(t); }
    double pressure(long t) { return 1013 + 9 * sin(2 * PI * t / (4.3 * 86400) + lon / 30) + 3 * sin(2 * PI * t / (1.7 * 86400)); }
    double wind(long t) { return 4 + 3 * sin(2 * PI * t / (2.3 * 86400) + lat / 20); }
    int windDir(long t) { return floorMod((int) (200 + 160 * sin(2 * PI * t / (3.1 * 86400))), 360); }
    int clouds(long t) { return (int) max(0, min(100, 50 + 60 * sin(2 * PI * t / (2.7 * 86400) + (lat + lon) / 10))); }
    int humidity(long t) { return (int) min(100, 55 + 0.35 * clouds(t) - 8 * diurnal(t)); }
    int sky(long t) { int c = clouds(t); return c < 15 ? 0 : c < 40 ? 1 : c < 70 ? 2 : c < 90 ? 3 : temp(t) < 0 ? 5 : 4; }

    /** Equation of time (minutes) and declination (radians) for a day of the year: NOAA's general solar position formula. */
    private static double[] solar(int dayOfYear) {
        double g = 2 * PI / 365 * (dayOfYear - 1);
        return new double[]{229.18 * (0.000075 + 0.001868 * cos(g) - 0.032077 * sin(g) - 0.014615 * cos(2 * g) - 0.040849 * sin(2 * g)),
                0.006918 - 0.399912 * cos(g) + 0.070257 * sin(g) - 0.006758 * cos(2 * g) + 0.000907 * sin(2 * g) - 0.002697 * cos(3 * g) + 0.00148 * sin(3 * g)};
    }

    /** Sunrise and sunset on a date, epoch seconds (in polar day or night both meet at solar noon or lie 12 h apart). */
    long[] sun(LocalDate d) {
        double[] s = solar(d.getDayOfYear());
        double phi = toRadians(lat), cosH = cos(toRadians(90.833)) / (cos(phi) * cos(s[1])) - tan(phi) * tan(s[1]);
        double ha = toDegrees(acos(max(-1, min(1, cosH)))), noon = 720 - 4 * lon - s[0];
        long day = d.toEpochDay() * 86400;
        return new long[]{day + round((noon - 4 * ha) * 60), day + round((noon + 4 * ha) * 60)};
    }

    boolean isDay(long t) {
        double[] s = solar(LocalDate.ofEpochDay(floorDiv(t, 86400)).getDayOfYear());
        double phi = toRadians(lat), ha = toRadians((floorMod(t, 86400) / 60.0 + s[0] + 4 * lon) / 4 - 180);
        return sin(phi) * sin(s[1]) + cos(phi) * cos(s[1]) * cos(ha) > cos(toRadians(90.833));
    }

    static String f(double v) { return String.format(Locale.ROOT, "%.1f", v); }
    static String fmt(String pattern, long t, ZoneOffset z) { return DateTimeFormatter.ofPattern(pattern, Locale.US).format(Instant.ofEpochSecond(t).atOffset(z)); }

    private String metnoSymbol(long t) {
        int k = sky(t);
        return METNO[k] + (k < 3 ? isDay(t) ? "_day" : "_night" : "");
    }

    /** api.met.no locationforecast 2.0 compact: hourly for 60 h, then every 6 h, 10 days. */
    String metno(long now) {
        long start = now / 3600 * 3600;
        StringBuilder b = new StringBuilder("{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[" + lon + "," + lat
                + ",0]},\"properties\":{\"meta\":{\"updated_at\":\"" + fmt("yyyy-MM-dd'T'HH:mm:ss'Z'", start, ZoneOffset.UTC)
                + "\",\"units\":{\"air_pressure_at_sea_level\":\"hPa\",\"air_temperature\":\"celsius\",\"cloud_area_fraction\":\"%\","
                + "\"relative_humidity\":\"%\",\"wind_from_direction\":\"degrees\",\"wind_speed\":\"m/s\"}},\"timeseries\":[");
        for (long t = start, step; t < start + 10 * 86400; t += step) {
            step = t - start < 60 * 3600 || t % 21600 != 0 ? 3600 : 21600;
            if (t > start) b.append(',');
            b.append("{\"time\":\"").append(fmt("yyyy-MM-dd'T'HH:mm:ss'Z'", t, ZoneOffset.UTC)).append("\",\"data\":{\"instant\":{\"details\":{")
                    .append("\"air_pressure_at_sea_level\":").append(f(pressure(t))).append(",\"air_temperature\":").append(f(temp(t)))
                    .append(",\"cloud_area_fraction\":").append(clouds(t)).append(",\"relative_humidity\":").append(humidity(t))
                    .append(",\"wind_from_direction\":").append(windDir(t)).append(",\"wind_speed\":").append(f(wind(t))).append("}},");
            if (step == 3600) b.append("\"next_1_hours\":{\"summary\":{\"symbol_code\":\"").append(metnoSymbol(t)).append("\"}},");
            b.append("\"next_6_hours\":{\"summary\":{\"symbol_code\":\"").append(metnoSymbol(t + 10800)).append("\"}}}}");
        }
        return b.append("]}}").toString();
    }

    /** api.met.no sunrise 3.0 sun, times in UTC. */
    String metnoSun(LocalDate d) {
        long[] s = sun(d);
        String p = "yyyy-MM-dd'T'HH:mmxxx";
        return "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[" + lon + "," + lat + "]},\"when\":{\"interval\":[\""
                + d + "T00:00:00Z\",\"" + d.plusDays(1) + "T00:00:00Z\"]},\"properties\":{\"body\":\"Sun\",\"sunrise\":{\"time\":\""
                + fmt(p, s[0], ZoneOffset.UTC) + "\"},\"sunset\":{\"time\":\"" + fmt(p, s[1], ZoneOffset.UTC) + "\"},\"solarnoon\":{\"time\":\""
                + fmt(p, (s[0] + s[1]) / 2, ZoneOffset.UTC) + "\"}}}";
    }

    private String wapiValues(long t) {
        int k = sky(t);
        return "\"temp_c\":" + f(temp(t)) + ",\"is_day\":" + (isDay(t) ? 1 : 0) + ",\"condition\":{\"text\":\"" + (k == 0 && !isDay(t) ? "Clear" : WAPI[k])
                + "\",\"code\":" + WAPI_CODE[k] + "},\"wind_mph\":" + f(wind(t) * 2.23694) + ",\"wind_kph\":" + f(wind(t) * 3.6)
                + ",\"wind_degree\":" + windDir(t) + ",\"pressure_mb\":" + f(pressure(t)) + ",\"humidity\":" + humidity(t) + ",\"cloud\":" + clouds(t);
    }

    /** api.weatherapi.com v1 forecast.json: current and hourly days in the place's local time (offset from longitude). */
    String weatherApi(long now, int days) {
        long cur = now / 900 * 900;
        StringBuilder b = new StringBuilder("{\"location\":{\"name\":\"" + place.en() + "\",\"region\":\"" + place.region() + "\",\"country\":\""
                + new Locale("", place.cc()).getDisplayCountry(Locale.US) + "\",\"lat\":" + lat + ",\"lon\":" + lon + ",\"tz_id\":\"Etc/GMT"
                + (zone.getTotalSeconds() > 0 ? "-" : "+") + abs(zone.getTotalSeconds() / 3600) + "\",\"localtime_epoch\":" + now + ",\"localtime\":\""
                + fmt("yyyy-MM-dd HH:mm", now, zone) + "\"},\"current\":{\"last_updated_epoch\":" + cur + ",\"last_updated\":\""
                + fmt("yyyy-MM-dd HH:mm", cur, zone) + "\"," + wapiValues(cur) + "},\"forecast\":{\"forecastday\":[");
        LocalDate d0 = Instant.ofEpochSecond(now).atOffset(zone).toLocalDate();
        // The days parameter is not capped, unlike WeatherAPI, which limits how many forecast days
        // it returns.
        for (int i = 0; i < days; i++) {
            LocalDate d = d0.plusDays(i);
            long start = d.atStartOfDay().toEpochSecond(zone);
            long[] s = sun(d);
            b.append(i > 0 ? "," : "").append("{\"date\":\"").append(d).append("\",\"date_epoch\":").append(d.toEpochDay() * 86400)
                    .append(",\"astro\":{\"sunrise\":\"").append(fmt("hh:mm a", s[0], zone)).append("\",\"sunset\":\"").append(fmt("hh:mm a", s[1], zone))
                    .append("\"},\"hour\":[");
            for (int h = 0; h < 24; h++) {
                long t = start + h * 3600L;
                b.append(h > 0 ? "," : "").append("{\"time_epoch\":").append(t).append(",\"time\":\"").append(fmt("yyyy-MM-dd HH:mm", t, zone))
                        .append("\",").append(wapiValues(t)).append('}');
            }
            b.append("]}");
        }
        return b.append("]}}").toString();
    }

    private String owmValues(long t, boolean ru) {
        int k = sky(t);
        // Values are always metric, whereas OpenWeatherMap gives Kelvin unless units=metric is
        // asked for. Descriptions are Russian for lang=ru and English for every other language.
        return "\"main\":{\"temp\":" + f(temp(t)) + ",\"pressure\":" + round(pressure(t)) + ",\"humidity\":" + humidity(t) + "},\"weather\":[{\"id\":"
                + OWM_ID[k] + ",\"main\":\"" + OWM_MAIN[k] + "\",\"description\":\"" + (ru ? OWM_RU : OWM_EN)[k] + "\",\"icon\":\""
                + new String[]{"01", "02", "04", "04", "10", "13"}[k] + (isDay(t) ? "d" : "n") + "\"}],\"clouds\":{\"all\":" + clouds(t)
                + "},\"wind\":{\"speed\":" + f(wind(t)) + ",\"deg\":" + windDir(t) + "}";
    }

    private String owmSun(long now) {
        long[] s = sun(Instant.ofEpochSecond(now).atOffset(zone).toLocalDate());
        return "\"country\":\"" + place.cc() + "\",\"sunrise\":" + s[0] + ",\"sunset\":" + s[1];
    }

    private String owmName() { return "\"timezone\":" + zone.getTotalSeconds() + ",\"name\":\"" + place.en() + "\""; }

    /** OpenWeatherMap data 2.5 weather (metric). */
    String owmWeather(long now, boolean ru) {
        return "{\"coord\":{\"lon\":" + lon + ",\"lat\":" + lat + "}," + owmValues(now, ru) + ",\"base\":\"stations\",\"visibility\":10000,\"dt\":"
                + now + ",\"sys\":{" + owmSun(now) + "}," + owmName() + ",\"cod\":200}";
    }

    /** OpenWeatherMap data 2.5 forecast (metric): 40 steps of 3 h from the next 3-hour mark. */
    String owmForecast(long now, boolean ru) {
        StringBuilder b = new StringBuilder("{\"cod\":\"200\",\"message\":0,\"cnt\":40,\"list\":[");
        for (int i = 0; i < 40; i++) {
            // Any cnt parameter is ignored and 40 steps are always sent. The first step is the
            // next 3-hour mark after now: at 10:20 UTC it is 12:00.
            long t = (now / 10800 + 1 + i) * 10800;
            b.append(i > 0 ? "," : "").append("{\"dt\":").append(t).append(',').append(owmValues(t, ru)).append(",\"sys\":{\"pod\":\"")
                    .append(isDay(t) ? 'd' : 'n').append("\"},\"dt_txt\":\"").append(fmt("yyyy-MM-dd HH:mm:ss", t, ZoneOffset.UTC)).append("\"}");
        }
        return b.append("],\"city\":{\"coord\":{\"lat\":").append(lat).append(",\"lon\":").append(lon).append("},").append(owmName()).append(',').append(owmSun(now)).append("}}").toString();
    }
}

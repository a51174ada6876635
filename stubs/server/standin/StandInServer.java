// Stand-in for the web services the app calls (weather, geocoding, NOAA Kp, update notice, settings backup, RSS feeds), for runs and tests:
// one server on 127.0.0.1 (http on 80, https on 443 with target/standin/keystore.p12); the JVM reaches it through -Djdk.net.hosts.file=stubs/hosts.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    static final String DIR = "stubs/", KEYSTORE = "target/standin/keystore.p12", SEP = "!@!-@-!@!";
    private static final char[] PASS = "changeit".toCharArray();

    record Place(String en, String ru, String region, String regionRu, String cc, double lat, double lon) {}

    static List<Place> places;
    private static final Map<String, String> backups = new ConcurrentHashMap<>();
    /** Once per JVM: the flag is a system property, as Robolectric may load this class in more than one class loader. */
    public static synchronized void start() {
        if (Boolean.getBoolean("standin.started")) return;
        try {
            places = lines("places.csv").stream().map(l -> l.split(";"))
                    .map(p -> new Place(p[0], p[1], p[2], p[3], p[4], Double.parseDouble(p[5]), Double.parseDouble(p[6]))).collect(Collectors.toList());
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                ks.load(in, PASS);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASS);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpServer[] servers = {HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https};
            for (HttpServer s : servers) {
                s.createContext("/", StandInServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
            }
            // started from a daemon thread, so that their dispatcher threads do not keep the JVM alive
            Thread t = daemon(() -> Arrays.stream(servers).forEach(HttpServer::start));
            t.start();
            t.join();
            System.setProperty("standin.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in server");
        t.setDaemon(true);
        return t;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    /** A data file under stubs/ without its comment lines. */
    static List<String> lines(String name) throws IOException {
        return Files.readAllLines(Path.of(DIR, name)).stream().filter(l -> !l.startsWith("#") && !l.isBlank()).collect(Collectors.toList());
    }

    private static void handle(HttpExchange x) throws IOException {
        String host = x.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", ""), path = x.getRequestURI().getPath();
        Map<String, String> q = form(x.getRequestURI().getRawQuery());
        q.putAll(form(new String(x.getRequestBody().readAllBytes(), UTF_8)));
        boolean image = path.endsWith(".png");
        String body = image ? null : answer(host, path, q);
        byte[] out = image ? png(path) : (body == null ? "Not found" : body).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", image ? "image/png" : body == null ? "text/plain; charset=utf-8"
                : body.startsWith("<") ? "application/rss+xml; charset=utf-8"
                : body.startsWith("{") || body.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        x.sendResponseHeaders(image || body != null ? 200 : 404, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        return m;
    }

    static String answer(String host, String path, Map<String, String> q) throws IOException {
        long now = Instant.now().getEpochSecond(); // not System.currentTimeMillis, which Robolectric fakes
        boolean ru = "ru".equals(q.get("lang"));
        switch (path) {
            case "/weatherapi/locationforecast/2.0/compact":
                return at(q).metno(now);
            case "/weatherapi/sunrise/3.0/sun":
                return at(q).metnoSun(q.containsKey("date") ? LocalDate.parse(q.get("date")) : LocalDate.now(ZoneOffset.UTC));
            case "/v1/forecast.json":
                Weather w = at(q);
                return w == null ? null : w.weatherApi(now, Integer.parseInt(q.getOrDefault("days", "1")));
            case "/data/2.5/weather":
                w = at(q);
                return w == null ? null : w.owmWeather(now, ru);
            case "/data/2.5/forecast":
                w = at(q);
                return w == null ? null : w.owmForecast(now, ru);
            case "/maps/api/geocode/json": // over quota while -Dstandin.googleOverQuota=true (set by tests)
                return Boolean.getBoolean("standin.googleOverQuota") ? "{\"results\":[],\"status\":\"OVER_QUERY_LIMIT\"}" : google(q.get("address"), q.getOrDefault("language", "en"));
            case "/geo/1.0/direct":
                // OpenWeatherMap's direct geocoding can return several matches up to its limit
                // parameter. Here the limit is ignored, only the text before the first comma is
                // compared, whole and ignoring case, with the English or Russian name, and at most
                // one place is returned.
                return owmGeo(byName(q.get("q")));
            case "/geo/1.0/reverse":
                // Reverse geocoding always gives the single nearest table place, however far away
                // it is, and ignores the limit parameter, unlike OpenWeatherMap's reverse lookup.
                return owmGeo(nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))));
            case "/text/3-day-geomag-forecast.txt":
                return noaa(true);
            case "/text/3-day-forecast.txt":
                return noaa(false);
            case "/update_notification.txt":
                return String.join("\n", lines("update_notification.txt"));
            case "/save_user_data.php":
                if (q.get("email") == null || q.get("data") == null) return "0";
                backups.put(q.get("email"), q.get("email") + SEP + q.getOrDefault("time", String.valueOf(now * 1000)) + SEP + q.get("data"));
                return "11";
            case "/load_user_data.php":
                return q.get("email") == null ? "0" : backups.getOrDefault(q.get("email"), "1");
        }
        return Files.exists(Path.of(DIR, "feeds", host + ".txt")) ? rss(host, now) : null;
    }

    // ---- places: name match, nearest place for coordinates

    /** "lat,lng" as numbers, or null. */
    static double[] coords(String s) {
        if (s == null || !s.matches("\\s*-?[\\d.]+\\s*,\\s*-?[\\d.]+\\s*")) return null;
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    static Place byName(String s) {
        String n = s == null ? "" : s.split(",")[0].trim();
        return places.stream().filter(p -> p.en().equalsIgnoreCase(n) || p.ru().equalsIgnoreCase(n)).findFirst().orElse(null);
    }

    static Place nearest(double lat, double lon) {
        return places.stream().min(Comparator.comparingDouble(p -> Math.pow(p.lat() - lat, 2)
                + Math.pow((p.lon() - lon) * Math.cos(Math.toRadians(lat)), 2))).orElseThrow();
    }

    /** Weather at lat/lon, or at q ("lat,lng" or a place name); null for an unknown name. */
    static Weather at(Map<String, String> q) {
        double[] c = q.containsKey("lat") ? new double[]{Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))} : coords(q.get("q"));
        Place p = c == null ? byName(q.get("q")) : null;
        return c != null ? new Weather(c[0], c[1]) : p == null ? null : new Weather(p.lat(), p.lon());
    }

    private static String component(String name, String shortName, String type) {
        return "{\"long_name\":\"" + name + "\",\"short_name\":\"" + shortName + "\",\"types\":[\"" + type + "\",\"political\"]}";
    }

    /** Google geocoding: a place by name, or the place at "lat,lng" (the nearest one in the table). */
    static String google(String address, String language) {
        double[] c = coords(address);
        Place p = c != null ? nearest(c[0], c[1]) : byName(address);
        if (p == null) return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        // For coordinates the location echoes the query point, not the place. The viewport is a
        // fixed box of ±0.05° latitude, widened in longitude by 1/cos(lat), so at 60° it spans
        // ±0.1° of longitude.
        double lat = c != null ? c[0] : p.lat(), lng = c != null ? c[1] : p.lon(), dLng = 0.05 / Math.cos(Math.toRadians(lat));
        boolean ru = language.startsWith("ru");
        String name = ru ? p.ru() : p.en(), region = ru ? p.regionRu() : p.region();
        String country = new Locale("", p.cc()).getDisplayCountry(Locale.forLanguageTag(language.replace('_', '-')));
        return "{\"results\":[{\"address_components\":[" + component(name, name, "locality") + "," + component(region, region, "administrative_area_level_1")
                + "," + component(country, p.cc(), "country") + "],\"formatted_address\":\"" + name + ", " + region + ", " + country
                + "\",\"geometry\":{\"location\":{\"lat\":" + lat + ",\"lng\":" + lng + "},\"location_type\":\"APPROXIMATE\",\"viewport\":{\"northeast\":{\"lat\":"
                + (lat + 0.05) + ",\"lng\":" + (lng + dLng) + "},\"southwest\":{\"lat\":" + (lat - 0.05) + ",\"lng\":" + (lng - dLng)
                + "}}},\"place_id\":\"standin-" + p.cc() + "-" + p.en().replace(' ', '-') + "\",\"types\":[\"locality\",\"political\"]}],\"status\":\"OK\"}";
    }

    /** OpenWeatherMap geocoding answer: a list with the place, or empty. */
    static String owmGeo(Place p) {
        return p == null ? "[]" : "[{\"name\":\"" + p.en() + "\",\"local_names\":{\"en\":\"" + p.en() + "\",\"ru\":\"" + p.ru() + "\"},\"lat\":" + p.lat()
                + ",\"lon\":" + p.lon() + ",\"country\":\"" + p.cc() + "\",\"state\":\"" + p.region() + "\"}]";
    }

    // ---- NOAA SWPC Kp forecast for today and the next two days (UTC), values from the dates

    public static String noaa(boolean geomag) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        LocalDate d = now.toLocalDate();
        DateTimeFormatter md = DateTimeFormatter.ofPattern("MMM dd", Locale.US), dm = DateTimeFormatter.ofPattern("dd MMM", Locale.US);
        double[][] kp = new double[8][3];
        double max = 0;
        for (int s = 0; s < 8; s++)
            for (int k = 0; k < 3; k++)
                max = Math.max(max, kp[s][k] = Math.round(3 * (2.6 + 1.4 * Math.sin((d.toEpochDay() + k) * 1.3 + s * 0.8))) / 3.0);
        String span = md.format(d) + "-" + md.format(d.plusDays(2)) + " " + d.getYear();
        StringBuilder b = new StringBuilder(":Product: " + (geomag ? "Geomagnetic Forecast" : "3-Day Forecast") + "\n:Issued: "
                + DateTimeFormatter.ofPattern("yyyy MMM dd HHmm", Locale.US).format(now) + " UTC\n"
                + "# Prepared by the U.S. Dept. of Commerce, NOAA, Space Weather Prediction Center\n#\n");
        if (geomag) b.append("NOAA Kp index forecast ").append(dm.format(d)).append(" - ").append(dm.format(d.plusDays(2))).append("\n             ");
        else b.append("A. NOAA Geomagnetic Activity Observation and Forecast\n\nThe greatest expected 3 hr Kp for ").append(span)
                .append(String.format(Locale.US, " is %.2f (below NOAA\nScale levels).\n\nNOAA Kp index breakdown ", max)).append(span).append("\n\n             ");
        for (int k = 0; k < 3; k++) b.append(md.format(d.plusDays(k))).append(geomag ? "    " : "       ");
        for (int s = 0; s < 8; s++) {
            b.append(String.format("\n%02d-%02dUT", 3 * s, 3 * s + 3)).append(geomag ? "  " : "       ");
            for (int k = 0; k < 3; k++) b.append(String.format(Locale.US, geomag ? "%10.2f" : "%-13.2f", kp[s][k]));
        }
        return b.append("\n").toString();
    }

    // ---- RSS 2.0 from stubs/feeds/<host>.txt (one item a line: title | description | image path or empty)

    static String rss(String host, long now) throws IOException {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
                + "<channel><title>" + host + "</title><link>https://" + host + "/</link><description>" + host + "</description>\n");
        List<String> items = lines("feeds/" + host + ".txt");
        DateTimeFormatter pub = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        for (int i = 0; i < items.size(); i++) {
            String[] f = items.get(i).split("\\|");
            String link = "https://" + host + "/news/" + (i + 1);
            b.append("<item><title><![CDATA[").append(f[0].trim()).append("]]></title><link>").append(link).append("</link><guid>").append(link)
                    .append("</guid><pubDate>").append(pub.format(Instant.ofEpochSecond(now / 60 * 60 - (i + 1) * 25200L).atOffset(ZoneOffset.UTC)))
                    .append("</pubDate><description><![CDATA[").append(f[1].trim()).append("]]></description><content:encoded><![CDATA[")
                    .append(f[1].trim()).append("]]></content:encoded>");
            if (f.length > 2 && !f[2].isBlank())
                b.append("<enclosure url=\"https://").append(host).append(f[2].trim()).append("\" length=\"0\" type=\"image/png\"/>");
            b.append("</item>\n");
        }
        return b.append("</channel></rss>\n").toString();
    }

    /** A feed's item image: a plain square in a colour taken from its path. */
    static byte[] png(String path) throws IOException {
        BufferedImage im = new BufferedImage(110, 110, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[110 * 110];
        Arrays.fill(px, path.hashCode() & 0x7f7f7f | 0x404040);
        im.setRGB(0, 0, 110, 110, px, 0, 110);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        return o.toByteArray();
    }
}

/*
 * Fetches a URL's body as text by racing parallel requests over the host's resolved addresses:
 * IPv6 attempts start first, IPv4 ones 200 ms later, and the first non-empty successful body wins
 * while the others are interrupted. A two-URL variant races both URLs' addresses in one pool. JSON
 * wrappers parse the text or return null, and the Eco methods send one plain request instead.
 * Every attempt uses a client derived from one shared base client, and each call shares one
 * AtomicBoolean across its attempts so only the winner is logged.
 */
package selvonex.fishingweather.utils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ConnectionFeatures {

    /**
     * Shared base client: it retries failed connections and keeps up to 5 idle connections for 5
     * minutes. tryIp derives per-address clients from it with newBuilder, so they reuse this pool
     * and interceptor.
     */
    private final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectionPool(new ConnectionPool(5,5, TimeUnit.MINUTES))
            .addInterceptor(chain -> {
                // Replaces the User-Agent header on every request, including those sent by the
                // derived clients.
                Request customRequest = chain.request().newBuilder()
                        .header("User-Agent", "weather-client.example dev@weather-client.example")
                        .build();
                return chain.proceed(customRequest);
            }).build();

    public String getHttpString(String url) {
        AtomicBoolean logged = new AtomicBoolean(false);
        try {
            // HttpUrl.get throws on a malformed URL; the catch below turns that into a null
            // result.
            HttpUrl httpUrl = HttpUrl.get(url);
            String host = httpUrl.host();
            List<InetAddress> ips = Dns.SYSTEM.lookup(host);

            List<InetAddress> ipv6 = new ArrayList<>();
            List<InetAddress> ipv4 = new ArrayList<>();
            // Keeps at most 4 addresses of each family, in resolver order, and drops the rest. For
            // example, 6 IPv6 and 2 IPv4 addresses give 4 + 2 = 6 attempts.
            for (InetAddress ip : ips) {
                if (ip instanceof Inet6Address) {
                    if (ipv6.size() < 4) ipv6.add(ip);
                } else {
                    if (ipv4.size() < 4) ipv4.add(ip);
                }
            }

            // The pool is sized to every resolved address, which is at least the number kept, so
            // each submitted attempt gets its own thread and all of them run at once.
            ExecutorService executor = Executors.newFixedThreadPool(ips.size());
            CompletionService<String> cs = new ExecutorCompletionService<>(executor);

            int submitted = 0;

            for (InetAddress ip : ipv6) {
                submitted++;
                cs.submit(() -> tryIp(url, ip, logged));
            }

            // IPv4 attempts start shortly after the IPv6 ones
            if (!ipv4.isEmpty()) Thread.sleep(200);

            for (InetAddress ip : ipv4) {
                submitted++;
                cs.submit(() -> tryIp(url, ip, logged));
            }

            // Results arrive in completion order, not submission order. A null means that attempt
            // failed and the loop waits for the next one; if all are null, the method falls
            // through to null.
            for (int i = 0; i < submitted; i++) {
                Future<String> f = cs.take();
                String result = f.get();
                if (result != null) {
                    // Interrupts the attempts still running, so their threads are released before
                    // the winner is returned.
                    executor.shutdownNow();
                    return result;
                }
            }

            executor.shutdownNow();

        } catch (Exception ex) {
            // Also catches DNS failure and interruption during the sleep or take.
            DevLog.print(ex, "↓ Ошибка. " + url);
        }
        return null;
    }

    public String getHttpString(String url1, String url2) {
        AtomicBoolean logged = new AtomicBoolean(false);
        // HttpUrl.parse returns null instead of throwing, so a malformed URL only disables its own
        // half of the race and is logged.
        HttpUrl httpUrl1 = HttpUrl.parse(url1);
        HttpUrl httpUrl2 = HttpUrl.parse(url2);

        List<InetAddress> ipv6_1 = new ArrayList<>();
        List<InetAddress> ipv4_1 = new ArrayList<>();
        List<InetAddress> ipv6_2 = new ArrayList<>();
        List<InetAddress> ipv4_2 = new ArrayList<>();

        if (httpUrl1 != null) {
            try {
                Dns sysDns = Dns.SYSTEM;
                List<InetAddress> ips = sysDns.lookup(httpUrl1.host());
                for (InetAddress ip : ips) {
                    if (ip instanceof Inet6Address) {
                        // Up to 6 addresses per family per host here, not 4.
                        if (ipv6_1.size() < 6) ipv6_1.add(ip);
                    } else {
                        if (ipv4_1.size() < 6) ipv4_1.add(ip);
                    }
                }
            } catch (Exception ex) {
                // A failed lookup leaves this host's lists empty, but the other URL can still be
                // tried.
                DevLog.print("DNS fail " + url1 + " :: " + ex.getClass().getSimpleName() + " - " + ex.getMessage());
            }
        } else {
            DevLog.print("Bad URL: " + url1);
        }

        // The second host is looked up only when it differs from the first, so one shared host is
        // not resolved twice; its addresses are then copied from the first lists.
        if (httpUrl2 != null &&
                (httpUrl1 == null || !httpUrl2.host().equalsIgnoreCase(httpUrl1.host()))) {
            try {
                Dns sysDns = Dns.SYSTEM;
                List<InetAddress> ips = sysDns.lookup(httpUrl2.host());
                for (InetAddress ip : ips) {
                    if (ip instanceof Inet6Address) {
                        if (ipv6_2.size() < 6) ipv6_2.add(ip);
                    } else {
                        if (ipv4_2.size() < 6) ipv4_2.add(ip);
                    }
                }
            } catch (Exception ex) {
                DevLog.print("DNS fail " + url2 + " :: " + ex.getClass().getSimpleName() + " - " + ex.getMessage());
            }
        } else if (httpUrl2 == null) {
            DevLog.print("Bad URL: " + url2);
        } else {
            ipv6_2.addAll(ipv6_1);
            ipv4_2.addAll(ipv4_1);
        }

        // Holds the IPv6 attempts, url1's before url2's. IPv4 attempts are submitted straight from
        // their lists after the delay.
        List<Target> targets = new ArrayList<>();

        if (httpUrl1 != null) {
            ipv6_1.forEach(ip -> targets.add(new Target(url1, ip)));
        }
        if (httpUrl2 != null) {
            ipv6_2.forEach(ip -> targets.add(new Target(url2, ip)));
        }

        boolean hasIPv4 = (!ipv4_1.isEmpty() && httpUrl1 != null) ||
                (!ipv4_2.isEmpty() && httpUrl2 != null);
        boolean hasIPv6 = (!ipv6_1.isEmpty() && httpUrl1 != null) ||
                (!ipv6_2.isEmpty() && httpUrl2 != null);

        // With no address for either URL, the method returns before any thread pool is created.
        if (!hasIPv4 && !hasIPv6) {
            DevLog.print("No IP to try for: " + url1 + " | " + url2);
            return null;
        }

        // Counts every attempt. Example: both URLs on one host with 2 IPv6 and 1 IPv4 address
        // gives 4 targets + 2 IPv4 = 6 threads. The pool is clamped to 2..8 threads, so a
        // 12-attempt race runs 8 at once and queues the rest.
        int total = targets.size() + (hasIPv4 ?
                (httpUrl1 != null ? ipv4_1.size() : 0) +
                        (httpUrl2 != null ? ipv4_2.size() : 0) : 0);

        ExecutorService executor = Executors.newFixedThreadPool(Math.max(2, Math.min(8, total)));
        CompletionService<String> cs = new ExecutorCompletionService<>(executor);

        int submitted = 0;
        try {
            for (Target t : targets) {
                cs.submit(() -> tryIp(t.url(), t.ip(), logged));
                submitted++;
            }

            // IPv4 attempts start shortly after the IPv6 ones
            if (hasIPv4) Thread.sleep(200);
            if (httpUrl1 != null) {
                for (InetAddress ip : ipv4_1) {
                    cs.submit(() -> tryIp(url1, ip, logged));
                    submitted++;
                }
            }
            if (httpUrl2 != null) {
                for (InetAddress ip : ipv4_2) {
                    cs.submit(() -> tryIp(url2, ip, logged));
                    submitted++;
                }
            }

            for (int i = 0; i < submitted; i++) {
                // The per-result try keeps one failed future from ending the wait for the others.
                try {
                    Future<String> f = cs.take();
                    String result = f.get();
                    if (result != null) {
                        executor.shutdownNow();
                        return result;
                    }
                } catch (Exception ignored) {}
            }

        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can see it; the method then returns null.
            Thread.currentThread().interrupt();
        } finally {
            // Runs on every path, including after an early return, so no pool outlives the call.
            executor.shutdownNow();
        }

        return null;
    }

    /**
     * Pairs a URL with one address so both URLs' IPv6 attempts share a single submission loop.
     */
    private record Target(String url, InetAddress ip) {}

    /**
     * Builds a client whose DNS answers only with the given address, pinning the connection to it
     * while the URL's host name is still used for the request. Connect, read and whole-call limits
     * are 6, 8 and 10 s. Returns the body only for a 2xx response with non-empty text; any other
     * outcome or exception gives null, which the racing loops skip.
     */
    private String tryIp(String url, InetAddress ip, AtomicBoolean logged) {
        try {
            OkHttpClient client = HTTP_CLIENT.newBuilder()
                    .dns(hostname -> Collections.singletonList(ip))
                    .connectTimeout(6, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .callTimeout(10, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    if (!body.isEmpty()) {
                        // compareAndSet lets exactly one thread log, even when several attempts
                        // succeed at the same moment.
                        if (logged.compareAndSet(false, true)) {
                            DevLog.print("↓ " + ip.getHostAddress()
                                    + (ip instanceof Inet6Address ? " (IPv6) " : " (IPv4) ")
                                    + url);
                        }
                        return body;
                    }
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    public JSONObject getHttpJSON(String url) {
        try {
            // Any exception while fetching or parsing, as for a non-JSON body, gives null.
            return new JSONObject(getHttpString(url));
        } catch (Exception ex) {
            return null;
        }
    }

    public JSONObject getHttpJSON(String url1, String url2) {
        try {
            return new JSONObject(getHttpString(url1, url2));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Sends one request through the shared client with normal name resolution and no racing.
     * Unlike tryIp, it returns the body of any successful response, even an empty one.
     */
    public String getHttpStringEco(String url) {
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = HTTP_CLIENT.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    DevLog.print("↓ Одиночный экономный запрос " + url);
                    return response.body().string();
                }
            }
        } catch (Exception ex) {
            DevLog.print(ex, "↓ Ошибка. " + url);
        }
        return null;
    }

    public JSONObject getHttpJSONEco(String url) {
        try {
            return new JSONObject(getHttpStringEco(url));
        } catch (Exception ex) {
            return null;
        }
    }
}

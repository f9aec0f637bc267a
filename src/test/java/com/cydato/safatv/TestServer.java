/*
 * Binds an HttpServer to a free port and installs a JVM-wide handler that sends each https URL
 * there. Tests call reset first and then answer the paths they care about. The server thread looks
 * each request up in answers and logs it in requests, which await, request and started poll while
 * pumping the main looper. Both collections are concurrent because the server thread writes them
 * while the test thread reads.
 */
package com.cydato.safatv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One local server for every host the app names. Inside the test JVM https is routed to it: it
 * answers the addresses a test gave by their path and query, and every other request with the
 * test's feed.
 */
final class TestServer {

    static final String UPDATE = "https://drive.google.com/uc?authuser=0&id=1hPFc3SeWqXBUpNvyuNfVfFaMjABra1m2&export=download";
    static final String LIVE_ADS = "https://api.myjson.com/bins/18ds0m";
    static final String STREAM_ADS = "https://api.myjson.com/bins/1gnpbq";
    static final String GIKO_ADS = "https://drive.google.com/uc?authuser=0&id=1GZjZWr983GWzy_KNtjWCGSwIaujbAb2c&export=download";
    static final String ADS = "[{\"Banner\":\"banner-unit\",\"Interstitial\":\"interstitial-unit\"}]";

    /**
     * Keys are request paths with their query, or feed; values are {status, body, header pairs}.
     * feed cannot clash with a path, since request URIs start with a slash.
     */
    private static final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    /** Each request as "METHOD /path?query Authorization body", after "feed " when the feed answered it. */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final HttpServer server;

    static {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", exchange -> {
            String file = exchange.getRequestURI().toString();
            String body = new String(exchange.getRequestBody().readAllBytes());
            // Without a feed entry, as before the first reset, answer stays null for an unanswered
            // path and the handler throws, so reset must come first.
            Object[] answer = answers.get(file);
            requests.add((answer == null ? "feed " : "") + exchange.getRequestMethod() + " " + file + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
            if (answer == null)
                answer = answers.get("feed");
            byte[] bytes = ((String) answer[1]).getBytes("UTF-8");
            String[] headers = (String[]) answer[2];
            // headers holds a name, then its value, in turn, so its length must be even.
            for (int i = 0; i < headers.length; i += 2)
                exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            // HttpServer treats a length of zero as chunked, so an empty body ends when the stream
            // closes.
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Each Robolectric sandbox loads this class anew and starts another server, so the port
        // goes into a property that the one handler rereads on every connection.
        System.setProperty("test.server.port", "" + server.getAddress().getPort());
        try {
            // The factory can be set once per JVM, and Java throws an Error on a second try;
            // returning null keeps the default handler for http and every other protocol.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // getFile keeps the path and query but drops the host, so all https hosts
                    // share one answer table.
                    return new URL("http", "127.0.0.1", Integer.getInteger("test.server.port"), u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox; it reads the port from the property
        }
    }

    /** Forgets earlier answers and requests and serves the feed. */
    static void reset(String feed) throws IOException {
        answers.clear();
        requests.clear();
        answer("feed", 200, feed);
        // Pictures and the update address get a 404 instead of the feed JSON.
        answer("/pic.png", 404, "");
        answer(UPDATE, 404, "");
    }

    /** A feed of the items. */
    static String feed(JSONObject... items) throws JSONException {
        return new JSONObject().put("feed", new JSONArray(Arrays.asList(items))).toString();
    }

    /** A feed item of type toGet whose url and embed are encoded addresses. */
    static JSONObject item(int id, String toGet, String address) throws JSONException {
        // embed gets #embed before encoding, so a test can tell which field a screen decoded.
        return new JSONObject().put("id", id).put("name", "Channel " + id).put("status", "Status " + id)
                .put("profilePic", url("/pic.png")).put("url", encode(address)).put("embed", encode(address + "#embed"))
                .put("action", "true").put("toGet", toGet).put("menuView", "show")
                .put("code", "Y29kZQ==").put("token", encode(url("/token")));
    }

    /** Answers an address (or its path and query) with the status, body and header names and values. */
    static void answer(String address, int status, String body, String... headers) throws IOException {
        // A full address is stored under getFile, the form the server receives after the https
        // redirect; answering the same key again replaces the earlier answer.
        answers.put(address.contains("://") ? new URL(address).getFile() : address, new Object[] {status, body, headers});
    }

    static String url(String file) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + file;
    }

    /** An address encoded the way the screens read it: Base64 with the "gs9" marker inside. */
    static String encode(String address) {
        // The marker goes after the first four Base64 characters, e.g. ABCDEFGH becomes
        // ABCDgs9EFGH.
        String coded = Base64.encodeToString(address.getBytes(), Base64.NO_WRAP);
        return coded.substring(0, 4) + "gs9" + coded.substring(4);
    }

    /** The request whose text starts with the prefix, once it came. */
    static String request(String prefix) throws Exception {
        await(() -> requests.stream().anyMatch(r -> r.startsWith(prefix)));
        // The earliest matching request wins; a request the feed answered only matches a prefix
        // that starts with feed.
        return requests.stream().filter(r -> r.startsWith(prefix)).findFirst().get();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out; requests: " + requests, System.currentTimeMillis() < end);
            // idle runs the main-looper tasks already due, such as results posted from background
            // threads, and the sleep lets those threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next activity that the screen started, once it did. */
    static Intent started(Activity screen) throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda.
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    static Object field(Object object, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}

/*
 * Stand-in for the analytics SDK's servers (not to be had here): a small HTTP server on this machine
 * that does their work. See the class comment below and README.
 */
package com.common.sdk.server;

import com.common.sdk.base.util.EncryptUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK's servers (analysis, parameter, event and ad hosts), reached as the JVM's
 * http proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). It checks each signature, keeps
 * what it receives, answers the report and channel posts, serves the config (encrypted when
 * configEncrypted) and the priority lists, and acknowledges event uploads once it can decrypt them.
 *
 * Command line: java -cp CLASSES com.common.sdk.server.SdkServer [port]   (default 8089)
 */
public class SdkServer implements HttpHandler {

    /** One request as received; data is the request's JSON (decrypted for event uploads). */
    public static class Received {
        public final String host;
        public final String type;
        public final String data;
        public final boolean signed;

        Received(String host, String type, String data, boolean signed) {
            this.host = host;
            this.type = type;
            this.data = data;
            this.signed = signed;
        }

        @Override
        public String toString() {
            return host + " " + type + (signed ? " signed " : " UNSIGNED ") + data;
        }
    }

    private static final String SIG_SALT = "SIG_SALT_PLACEHOLDER";
    private static final String AD_SIG_SALT = "SIGN_SALT_PLACEHOLDER";

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private volatile String config = "{\"is_show_screen_lock\":false,\"swipe_setting\":{\"is_show_ad\":false}}";
    private volatile boolean configEncrypted = true;
    private volatile String priorities = "{\"DEFAULT\":[\"admob\"],\"HOME_PAGE\":[\"none\"]}";
    private volatile boolean quiet = true;

    private SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts on 127.0.0.1; port 0 takes a free one (see getPort). */
    public static SdkServer start(int port) throws IOException {
        return new SdkServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setConfig(String json, boolean encrypted) {
        config = json;
        configEncrypted = encrypted;
    }

    public void setPriorities(String json) {
        priorities = json;
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    public synchronized void clear() {
        received.clear();
    }

    /** Waits up to timeoutMillis for a request of this type; null when none came. */
    public Received await(String type, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            for (Received r : received()) {
                if (r.type.equals(type)) {
                    return r;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
            String data = form.get("data");
            long now = System.currentTimeMillis() / 1000;
            String reply;
            if (host == null || data == null) {
                exchange.sendResponseHeaders(400, -1);
                return;
            } else if (host.startsWith("event.")) {
                String json;
                try {
                    json = EncryptUtils.decrypt(data);
                } catch (Exception e) {
                    json = null;
                }
                record(host, "event_log", json == null ? data : json, json != null);
                reply = "{\"status\":{\"code\":" + (json == null ? 1 : 0) + ",\"timestamp\":" + now + "}}";
            } else if (host.startsWith("ad.")) {
                boolean signed = sig(AD_SIG_SALT, data).equals(form.get("sig"));
                record(host, "native_ads_priority", data, signed);
                reply = signed ? "{\"timestamp\":" + now + ",\"code\":0,\"data\":\"" + EncryptUtils.encrypt(priorities) + "\"}"
                        : "{\"timestamp\":" + now + ",\"code\":1}";
            } else if (host.startsWith("parameter.")) {
                boolean signed = sig(SIG_SALT, data).equals(form.get("sig"));
                record(host, "get_config", data, signed);
                String served = configEncrypted ? EncryptUtils.encrypt(config) : config;
                reply = "{\"status\":{\"timestamp\":" + now + ",\"country_code\":\"US\",\"code\":" + (signed ? 0 : 1)
                        + ",\"encrypt\":" + (configEncrypted ? 1 : 0) + "},\"data\":" + quote(served) + "}";
            } else {
                boolean signed = sig(SIG_SALT, data).equals(form.get("sig"));
                String type = field(data, "type");
                record(host, type, data, signed);
                if (!signed) {
                    reply = "{\"timestamp\":" + now + ",\"code\":1}";
                } else if ("aid_sig_ch".equals(type)) {
                    Map<String, String> referrer = parseForm(field(data, "referrer"));
                    String ch = referrer.containsKey("utm_source") ? referrer.get("utm_source") : "organic";
                    String subCh = referrer.containsKey("utm_campaign") ? referrer.get("utm_campaign") : "";
                    reply = "{\"timestamp\":" + now + ",\"code\":0,\"msg\":{\"ch\":" + quote(ch) + ",\"sub_ch\":" + quote(subCh) + "}}";
                } else {
                    reply = "{\"timestamp\":" + now + ",\"code\":0}";
                }
            }
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private synchronized void record(String host, String type, String data, boolean signed) {
        Received r = new Received(host, type, data, signed);
        received.add(r);
        if (!quiet) {
            System.out.println(r);
        }
    }

    private static String sig(String salt, String data) {
        return EncryptUtils.MD5Encode(salt + data);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (body == null) {
            return map;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** A string field of a flat JSON object, unescaped; null when absent. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        return m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws Exception {
        SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.quiet = false;
        System.out.println("SDK server stand-in on 127.0.0.1:" + server.getPort()
                + " (run the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort() + ")");
    }
}

/*
 * Stand-in for the platform's own server that the adapter calls at FNConfigUC.serverUrl: a small
 * HTTP server on loopback (the JDK's com.sun.net.httpserver). It signs the pay fields (MD5 over
 * them with its own key), answers role info (creation_time in ms from the first time it saw the
 * role) and keeps the roles posted to it.
 */
package com.lanvelor.fnsdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformServer {
    private final HttpServer server;
    private final String signKey;
    private final Map<String, Long> firstSeen = new ConcurrentHashMap<String, Long>();
    private final List<Map<String, String>> postedRoles = new CopyOnWriteArrayList<Map<String, String>>();

    /** Starts on a free loopback port. */
    public PlatformServer(String signKey) throws IOException {
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/uc/pay/sign", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> fields = readForm(exchange);
                reply(exchange, 200, "{\"sign\":\"" + sign(fields, PlatformServer.this.signKey) + "\"}");
            }
        });
        server.createContext("/uc/role/info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> fields = readForm(exchange);
                String roleId = fields.get("roleId");
                if (roleId == null || roleId.length() == 0) {
                    reply(exchange, 400, "{\"error\":\"roleId is empty\"}");
                    return;
                }
                String key = fields.get("serverId") + "/" + roleId;
                firstSeen.putIfAbsent(key, System.currentTimeMillis());
                reply(exchange, 200, "{\"roleId\":" + JSONObject.quote(roleId)
                        + ",\"creation_time\":" + firstSeen.get(key) + "}");
            }
        });
        server.createContext("/uc/role/submit", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                postedRoles.add(readForm(exchange));
                reply(exchange, 200, "{\"code\":0}");
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public List<Map<String, String>> getPostedRoles() {
        return postedRoles;
    }

    public void stop() {
        server.stop(0);
    }

    /** MD5 (hex) over the fields sorted by name as name=value, followed by the key. */
    public static String sign(Map<String, String> fields, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<String, String>(fields).entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        text.append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            body.write(buffer, 0, read);
        }
        Map<String, String> fields = new TreeMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

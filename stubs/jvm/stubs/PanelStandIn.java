/*
 * Stand-in for the app's panel and for the playlist servers that it knows, which can't be reached
 * from here. One HTTPS server on localhost, with a self-signed certificate made by keytool when it
 * starts. The servers and their users come from stubs/panel-data.json; the playlists that logins add
 * to a device are kept in memory while it runs.
 *
 *   app_info.php?mac_address=&device_key=   the device's playlists
 *   login_auto.php                          POSTed JSON; on a known username and password, adds that
 *                                           server to the device's playlists
 *   <path>/player_api.php?username=&password=&action=get_live_categories|get_live_streams
 *   sport.php, allads.php                   plain pages
 *
 * Host.panel() starts it in the JVM that runs the app.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PanelStandIn {
    public static final String PASSWORD = "standin";

    private final JsonArray servers;
    private final Map<String, JsonArray> playlists = new HashMap<>();
    private final HttpsServer server;
    public final File keyStore;
    public final String url;

    public PanelStandIn(int port, String dataFile) throws Exception {
        servers = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("servers");
        keyStore = File.createTempFile("panel", ".p12");
        keyStore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "panel", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.start();
        url = "https://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"),
                        parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
            if (path.equals("/app_info.php")) {
                JsonObject info = new JsonObject();
                info.add("result", device(query.get("mac_address"), query.get("device_key")));
                send(exchange, 200, "application/json", info.toString());
            } else if (path.equals("/login_auto.php")) {
                login(exchange);
            } else if (path.endsWith("/player_api.php")) {
                playerApi(exchange, path.substring(1, path.length() - "/player_api.php".length()), query);
            } else if (path.equals("/sport.php") || path.equals("/allads.php")) {
                send(exchange, 200, "text/html; charset=utf-8",
                        "<html><body><h1>" + path.substring(1) + "</h1></body></html>");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            try {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
    }

    private synchronized JsonArray device(String mac, String key) {
        return playlists.computeIfAbsent(mac + "|" + key, k -> new JsonArray());
    }

    private void login(HttpExchange exchange) throws Exception {
        JsonObject request;
        try {
            request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (String field : new String[]{"device_key", "mac_address", "username", "password"}) {
                request.get(field).getAsString();
            }
        } catch (Exception e) {
            send(exchange, 400, "application/json", reply(false, "message", "Pedido inválido."));
            return;
        }
        String username = request.get("username").getAsString();
        String password = request.get("password").getAsString();
        for (JsonElement element : servers) {
            JsonObject dns = element.getAsJsonObject();
            if (!knows(dns, username, password)) continue;
            String name = dns.get("dns_name").getAsString();
            JsonArray list = device(request.get("mac_address").getAsString(), request.get("device_key").getAsString());
            synchronized (this) {
                boolean present = false;
                for (JsonElement entry : list) {
                    JsonObject playlist = entry.getAsJsonObject();
                    present |= playlist.get("name").getAsString().equals(name)
                            && playlist.get("username").getAsString().equals(username);
                }
                if (!present) {
                    JsonObject playlist = new JsonObject();
                    playlist.addProperty("id", list.size() + 1);
                    playlist.addProperty("name", name);
                    playlist.addProperty("url", url + dns.get("path").getAsString());
                    playlist.addProperty("username", username);
                    playlist.addProperty("password", password);
                    list.add(playlist);
                }
            }
            send(exchange, 200, "application/json", reply(true, "dns_name", name));
            return;
        }
        send(exchange, 200, "application/json",
                reply(false, "message", "Nenhum DNS do painel aceitou esse usuário e senha."));
    }

    private void playerApi(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        for (JsonElement element : servers) {
            JsonObject dns = element.getAsJsonObject();
            if (!dns.get("path").getAsString().equals(path)
                    || !knows(dns, query.get("username"), query.get("password"))) continue;
            String action = query.get("action");
            if ("get_live_categories".equals(action)) {
                send(exchange, 200, "application/json", dns.get("categories").toString());
            } else if ("get_live_streams".equals(action)) {
                send(exchange, 200, "application/json", dns.get("streams").toString());
            } else {
                send(exchange, 400, "application/json", "[]");
            }
            return;
        }
        send(exchange, 401, "application/json", "{\"user_info\":{\"auth\":0}}");
    }

    private static boolean knows(JsonObject dns, String username, String password) {
        for (JsonElement user : dns.getAsJsonArray("users")) {
            JsonObject known = user.getAsJsonObject();
            if (known.get("username").getAsString().equals(username)
                    && known.get("password").getAsString().equals(password)) return true;
        }
        return false;
    }

    private static String reply(boolean success, String field, String value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty(field, value);
        return reply.toString();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

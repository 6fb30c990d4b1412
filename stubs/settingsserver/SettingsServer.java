// Stand-in for the settings server that the app asks for its ad settings at launch; the real one
// can't be had here. Plain JDK: it listens on 127.0.0.1 at the port given on its command line and
// answers POST /Api/Master/GetSetting with the settings of the AppId in the form field "Json",
// looked up in settings.properties beside it.
package settingsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsServer {
    public static final String PATH = "/Api/Master/GetSetting";
    private static final String[] FIELDS =
            {"Banner1", "Banner2", "Interstitial1", "Interstitial2", "Description", "App_URL", "Pkg_Name"};
    private static final Pattern APP_ID = Pattern.compile("\"AppId\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** Usage: SettingsServer port [settings file]. */
    public static void main(String[] args) throws IOException {
        Path settings = Paths.get(args.length > 1 ? args[1] : "stubs/settingsserver/settings.properties");
        HttpServer server = start(Integer.parseInt(args[0]), settings);
        System.out.println("Settings server on http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port, Path settings) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, "{\"Status\":\"0\",\"Message\":\"Use POST\"}");
                } else {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    send(exchange, 200, reply(formField(body, "Json"), settings));
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static String reply(String json, Path settings) throws IOException {
        if (json == null) {
            return "{\"Status\":\"0\",\"Message\":\"The request has no Json field\"}";
        }
        Matcher matcher = APP_ID.matcher(json);
        String appId = matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(settings, StandardCharsets.UTF_8)) {
            props.load(reader);
        }
        if (appId == null || props.getProperty(appId + "." + FIELDS[0]) == null) {
            return "{\"Status\":\"0\",\"Message\":" + quote("No settings for AppId " + appId) + "}";
        }
        StringBuilder response = new StringBuilder();
        for (String field : FIELDS) {
            response.append(response.length() == 0 ? "{" : ",").append(quote(field)).append(':')
                    .append(quote(props.getProperty(appId + "." + field, "")));
        }
        return "{\"Status\":\"1\",\"Message\":\"Success\",\"Response\":" + response + "}}";
    }

    static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

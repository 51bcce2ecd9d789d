// Stands in for the two servers the app calls, the app server and the province platform, which
// cannot be had here: one HTTP server on 127.0.0.1 that the app reaches through the JVM's proxy
// setting, routing by path. State lives in memory for one run, seeded from stubs/backend/seed.json.
package stubbackend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Each request's body is read in full, then routed while holding the object's lock, so two
 * requests never run their handling at once. Saved or seeded files are served by name, province
 * calls are base64 text both ways, and app-server calls are answered only when the Host header
 * equals one fixed address. A path nothing matches gets 404, and a RuntimeException gets 500. The
 * constructor turns each seeded image entry into a 64 by 64 PNG of one colour.
 */
public class StubBackend {
    /** A parent's account on the app server. */
    public static class User {
        public String id, phone, password, nickname;
        public final List<JsonObject> students = new ArrayList<>();
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, JsonObject> provinceStudents = new LinkedHashMap<>();
    public final Map<String, JsonObject> leaves = new LinkedHashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Replies a test sets for a province method, sent in place of the stub's own answer. */
    public final Map<String, String> provinceReplies = new HashMap<>();
    /** Milliseconds added to the stub's clock, for requests whose time is too far off. */
    public volatile long clockOffset;
    /** Codes the app server answers for a path (such as "client/getSystemToken") instead of serving it. */
    public final Map<String, Integer> refusals = new HashMap<>();

    final Map<String, String> appKeys = new HashMap<>();
    final Map<String, String> tokenApps = new HashMap<>();
    final Map<String, User> jwtUsers = new HashMap<>();
    final Map<String, Long> jwtExpiry = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    public final JsonObject seed;
    private final HttpServer server;
    private int nextId = 10001;

    public StubBackend(int port) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> image : seed.getAsJsonObject("images").entrySet()) {
            BufferedImage png = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color colour = Color.decode(image.getValue().getAsString());
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    png.setRGB(x, y, colour.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(png, "png", out);
            files.put(image.getKey(), out.toByteArray());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stub on a free port and points the JVM's HTTP proxy setting at it. */
    public static StubBackend start() throws IOException {
        StubBackend stub = new StubBackend(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubBackend stub = new StubBackend(Integer.parseInt(System.getProperty("stub.port", "8086")));
        System.out.println("Stub backend listening on 127.0.0.1:" + stub.port()
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + stub.port());
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Keeps the file and returns the URL it is served at, on the host the request named. */
    String saveFile(String host, String name, byte[] data) {
        int dot = name.lastIndexOf('.');
        String file = "upload-" + newId() + (dot < 0 ? "" : name.substring(dot));
        files.put(file, data);
        return fileUrl(host, file);
    }

    static String fileUrl(String host, String file) {
        return "http://" + host + "/files/" + file;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] out = null;
        String type = "application/json;charset=utf-8";
        try {
            synchronized (this) {
                if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                    out = files.get(path.substring(7));
                    type = URLConnection.guessContentTypeFromName(path);
                } else if (path.startsWith("/schoolMonitorInterface/")) {
                    String reply = Province.handle(this, new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8));
                    out = Base64.getEncoder().encode(reply.getBytes(StandardCharsets.UTF_8));
                    type = "text/plain";
                } else if (path.startsWith("/api/v1/") && "203.0.113.10:86".equals(host)) {
                    Map<String, Object> form = parseForm(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    JsonObject reply = AppServer.handle(this, path.substring(8), form, host);
                    if (reply != null) {
                        System.out.println(path + ": " + reply.get("code"));
                        out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        if (out == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        }
        exchange.close();
    }

    /** Form fields as text; a multipart body's file part as a byte[] under "file", its name under "file.name". */
    static Map<String, Object> parseForm(String contentType, byte[] body) {
        Map<String, Object> form = new HashMap<>();
        if (contentType != null && contentType.startsWith("multipart/")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
            Pattern disposition = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
            for (String part : text.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher m = disposition.matcher(split < 0 ? "" : part.substring(0, split));
                if (!m.find()) {
                    continue;
                }
                byte[] data = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                String name = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                if (m.group(3) != null) {
                    form.put(name, data);
                    form.put(name + ".name", m.group(3));
                } else {
                    form.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }
}

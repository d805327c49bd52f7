// Stand-in for the VideoCare web service (https://service.videocare.example/api/...), which can't be had here.
// Its rooms and its current release come from a settings file (service.properties beside this file, or the
// file given as the first argument), read again at each call; it logs each call on stdout. Start: java stubs/service/ServiceStandIn.java

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServiceStandIn {
    private static final Pattern JSON_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|true|false)");

    private final Path settingsFile;
    // audit token -> audits recorded for it
    private final Map<String, Integer> audits = new ConcurrentHashMap<>();

    ServiceStandIn(Path settingsFile) {
        this.settingsFile = settingsFile;
    }

    private static Properties load(Path file) throws Exception {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            settings.load(reader);
        }
        return settings;
    }

    public static void main(String[] args) throws Exception {
        Path settingsFile = Path.of(args.length > 0 ? args[0] : "stubs/service/service.properties");
        Properties settings = load(settingsFile);
        char[] password = settings.getProperty("keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(settings.getProperty("keystore")))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        int port = Integer.parseInt(settings.getProperty("port", "443"));
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new ServiceStandIn(settingsFile)::handle);
        server.start();
        System.out.println("listening on https://127.0.0.1:" + port);
    }

    private synchronized void handle(HttpExchange exchange) {
        int status = 200;
        String answer;
        byte[] bytes = null;
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> request = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            System.out.println(exchange.getRequestMethod() + " " + path + " " + request);
            Properties settings = load(settingsFile);
            Path pkg = Path.of(settings.getProperty("release.package"));
            if (path.equals("/api/CheckVersion")) {
                String download = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/download/" + pkg.getFileName();
                answer = checkVersion(settings, required(request, "version"), download);
            } else if (path.equals("/api/CreateRoomAccess")) {
                answer = createRoomAccess(settings, required(request, "RoomNumber"), required(request, "DisplayName"));
            } else if (path.equals("/api/CreateAuditFromToken")) {
                answer = String.valueOf(audits.computeIfPresent(required(request, "AuditToken"), (token, count) -> count + 1) != null);
            } else if (path.equals("/download/" + pkg.getFileName()) && Files.isRegularFile(pkg)) {
                bytes = Files.readAllBytes(pkg);
                answer = bytes.length + " bytes of " + pkg;
            } else {
                status = 404;
                answer = "Not found: " + path;
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = e.getMessage();
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        System.out.println("  -> " + status + " " + answer);
        try {
            if (bytes == null) {
                bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json" : "text/plain");
            }
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            System.out.println("  answer not sent: " + e);
        } finally {
            exchange.close();
        }
    }

    private static String checkVersion(Properties settings, String callerVersion, String download) {
        String release = settings.getProperty("release.version");
        if (compareVersions(release, callerVersion) <= 0) {
            return json("found", "false");
        }
        return json("found", "true", "versionNumber", release,
                "appUpdateLocation", settings.getProperty("release.location"),
                "description", settings.getProperty("release.description"),
                "localServerPath", download,
                "mandatoryUpdate", Boolean.valueOf(settings.getProperty("release.mandatory")));
    }

    private String createRoomAccess(Properties settings, String roomNumber, String displayName) {
        String room = settings.getProperty("room." + roomNumber);
        if (displayName.isBlank()) {
            return json("success", false, "errorReason", "Please enter your name");
        }
        if (room == null) {
            return json("success", false, "errorReason", "Room " + roomNumber + " does not exist");
        }
        String[] agency = room.split(",");
        String auditToken = UUID.randomUUID().toString();
        audits.put(auditToken, 0);
        return json("success", true, "token", UUID.randomUUID().toString(), "auditToken", auditToken,
                "tokenDomain", settings.getProperty("domain"), "roomNumber", roomNumber,
                "roomNumberReadable", roomNumber.replaceAll("(\\d{3})(?=\\d)", "$1-"),
                "agencyCode", agency[0], "agencyRoom", agency[1],
                "namespacedAgencyRoom", agency[0].toLowerCase() + "-" + agency[1]);
    }

    static int compareVersions(String a, String b) {
        String[] left = a.split("\\."), right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i]) : 0, r = i < right.length ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static String required(Map<String, String> request, String name) {
        if (!request.containsKey(name)) {
            throw new IllegalArgumentException(name + " is required");
        }
        return request.get(name);
    }

    // The flat JSON objects that the app sends: string and boolean values
    private static Map<String, String> parse(String body) {
        Map<String, String> fields = new java.util.LinkedHashMap<>();
        Matcher m = JSON_FIELD.matcher(body);
        while (m.find()) {
            fields.put(m.group(1), m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : m.group(2));
        }
        return fields;
    }

    private static String json(Object... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            String text = value instanceof String ? "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : String.valueOf(value);
            out.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":").append(text);
        }
        return out.append('}').toString();
    }
}

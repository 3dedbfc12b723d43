/*
 * Stand-in for the app's two servers, which can't be had here: the version check
 * (/nfc/action/chkver?version=V, asked by LodingActivity) and the usage log
 * (/nfc/action/smartq?logdata=L, sent by WriteActivity). One small HTTP server plays both on this
 * machine; stubs/hosts points version.example and logging.example at it.
 *
 *   java stubs/VersionLogServer.java <latest version> <log file> [port, default 80]
 *
 * chkver answers "00|..." when V is the latest version or newer, "01|<message>" when it is older.
 * smartq decodes logdata and appends it to the log file as one line.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class VersionLogServer {
    public static void main(String[] args) throws IOException {
        String latest = args[0];
        Path log = Path.of(args[1]);
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/nfc/action/chkver", ex -> {
            String asked = param(ex, "version");
            answer(ex, asked != null && compare(asked, latest) >= 0
                    ? "00|" + asked + " is the latest version."
                    : "01|Version " + latest + " is available. Update now?");
        });
        server.createContext("/nfc/action/smartq", ex -> {
            String line = param(ex, "logdata");
            if (line == null) {
                answer(ex, "01|no logdata");
                return;
            }
            synchronized (VersionLogServer.class) {
                Files.writeString(log, line + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            answer(ex, "00|logged");
        });
        server.start();
        System.out.println("version/log server on 127.0.0.1:" + port + ", latest " + latest);
    }

    /** Compares dotted versions part by part as numbers: 1.0.10 is newer than 1.0.9. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    static String param(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

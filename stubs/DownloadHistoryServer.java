// Stand-in for the download-history server (json_data/m_down_history_earn.php), which can't be
// had here. It records each download that InstallReceiver POSTs and answers JSON computed from
// its history: the stored row and that device's total amount.
// Start: java stubs/DownloadHistoryServer.java PORT   (0: a free port; it prints its address)
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DownloadHistoryServer {

    static final String PATH = "/json_data/m_down_history_earn.php";
    static final List<Map<String, String>> history = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext(PATH, exchange -> {
            Map<String, String> row = new LinkedHashMap<>();
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2)
                    row.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            BigDecimal total = BigDecimal.ZERO;
            synchronized (history) {
                history.add(row);
                for (Map<String, String> done : history)
                    if (Objects.equals(done.get("device_id"), row.get("device_id")))
                        total = total.add(new BigDecimal(done.getOrDefault("app_amount", "0")));
            }
            StringBuilder json = new StringBuilder("{\"success\":1,\"download\":{");
            for (Map.Entry<String, String> field : row.entrySet())
                json.append(quote(field.getKey())).append(':').append(quote(field.getValue())).append(',');
            json.setLength(json.length() - (row.isEmpty() ? 0 : 1));
            json.append("},\"total_amount\":").append(total).append('}');
            System.out.println("recorded " + json);
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("download-history stub on http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}

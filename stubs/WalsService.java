// Stand-in for the WaLS web service, for running the library's example here.
// Run: java stubs/WalsService.java PORT NODES_FILE UPLOAD_FOLDER
// GET /v1/nodes answers the nodes of NODES_FILE (CSV: provider,bssid,latitude,longitude,altitude,
// error,hw_bias,hw_bias_error) whose provider is the provider query, or all without one.
// POST /v1/files?name=N appends the body to the file N in UPLOAD_FOLDER.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.StringJoiner;

public class WalsService {
    public static void main(String[] args) throws IOException {
        Path nodes = Path.of(args[1]);
        Path uploads = Files.createDirectories(Path.of(args[2]));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/v1/nodes", exchange -> {
            String provider = query(exchange, "provider");
            StringJoiner json = new StringJoiner(",", "[", "]");
            for (String line : Files.readAllLines(nodes)) {
                String[] f = line.split(",");
                if (f.length == 8 && (provider == null || provider.equals(f[0]))) {
                    json.add("{\"geometry\":{\"coordinates\":[" + f[2] + "," + f[3] + "," + f[4] + "]},"
                            + "\"properties\":{\"bssid\":\"" + f[1] + "\",\"error\":" + f[5]
                            + ",\"hw_bias\":" + f[6] + ",\"hw_bias_error\":" + f[7] + "}}");
                }
            }
            answer(exchange, json.toString());
        });
        server.createContext("/v1/files", exchange -> {
            Files.write(uploads.resolve(Path.of(query(exchange, "name")).getFileName()),
                    exchange.getRequestBody().readAllBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            answer(exchange, "");
        });
        server.start();
        System.out.println("WaLS stand-in at http://localhost:" + args[0] + "/v1/");
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}

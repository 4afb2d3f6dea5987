/*
 * Stand-in for the game's server, which is not part of this repository. It answers the requests
 * that ServerRequest and HttpTask make: a POST of key=value params (each value Base64), all but
 * param 10002 XOR'd with a key that param 10002 carries. It answers with the file that param 1001
 * names, inside the folder it serves: a 4-byte key, then the file's bytes XOR'd with that key.
 *
 *     java stubs/server/GameServer.java <port> <folder>
 *
 * It listens on the loopback address only.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GameServer {

    private final HttpServer server;
    private final Path folder;
    private final Random random = new Random();

    public GameServer(int port, Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = readParams(exchange);
            Path file = params.get("1001") == null ? null : folder.resolve(params.get("1001")).normalize();
            if (file == null || !file.startsWith(folder) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] content = Files.readAllBytes(file);
            int key = random.nextInt();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            out.writeInt(key);
            for (byte b : content) {
                out.writeByte(b ^ key);
            }
            exchange.sendResponseHeaders(200, body.size());
            exchange.getResponseBody().write(body.toByteArray());
        } catch (IllegalArgumentException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /** The params by their ids, decoded; IllegalArgumentException when the body is malformed. */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> encoded = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                encoded.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String unique = encoded.remove("10002");
        if (unique == null) {
            throw new IllegalArgumentException("no param 10002");
        }
        // param 10002 is the unique id with its bytes reordered, as decimal text; the XOR key is
        // the XOR of the id's four bytes, which the reordering leaves as they are
        int reordered = Integer.parseInt(new String(Base64.getDecoder().decode(unique), StandardCharsets.UTF_8));
        byte key = (byte) (reordered ^ (reordered >> 8) ^ (reordered >> 16) ^ (reordered >> 24));
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> entry : encoded.entrySet()) {
            byte[] value = Base64.getDecoder().decode(entry.getValue());
            for (int i = 0; i < value.length; i++) {
                value[i] ^= key;
            }
            params.put(entry.getKey(), new String(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/server/GameServer.java <port> <folder>");
            System.exit(2);
        }
        GameServer server = new GameServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("game server on http://127.0.0.1:" + server.getPort() + "/ serving " + server.folder);
    }
}

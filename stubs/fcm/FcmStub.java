// Stand-in for Firebase Cloud Messaging's legacy HTTP send (POST /fcm/send), which can't be reached from here.
// It checks what notification.AndroidPusher sends, prints the push it would deliver to each device, and answers with a count.
package fcm;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Any nonempty key after "key=" passes, whereas Firebase rejects unknown server keys; a message
 * addressed by "to" instead of "registration_ids" gets 400 here but Firebase accepts it, and
 * Firebase replies also list per-device results.
 */
public class FcmStub {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/fcm/send", FcmStub::send);
        server.start();
        System.out.println("FCM stand-in listening on http://localhost:" + port + "/fcm/send");
    }

    private static void send(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject message = new Gson().fromJson(body, JsonObject.class);
        if (authorization == null || !authorization.matches("key=.+")) {
            answer(exchange, 401, "{\"error\":\"Unauthorized\"}");
        } else if (message == null || !message.has("registration_ids")) {
            answer(exchange, 400, "{\"error\":\"MissingRegistration\"}");
        } else {
            JsonObject notification = message.getAsJsonObject("notification");
            for (JsonElement id : message.getAsJsonArray("registration_ids")) {
                System.out.println("push to " + id.getAsString() + ": " + notification.get("title").getAsString() + " / " + notification.get("body").getAsString());
            }
            answer(exchange, 200, "{\"success\":" + message.getAsJsonArray("registration_ids").size() + ",\"failure\":0}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}

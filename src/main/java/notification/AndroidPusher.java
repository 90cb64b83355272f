/*
 * Posts a push message as JSON to a Firebase Cloud Messaging HTTP endpoint and reports whether it
 * was accepted. The URL and server key come from environment variables read once when the class
 * loads, so changing them later in the process has no effect.
 */
package notification;

import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class AndroidPusher {
    // Firebase Cloud Messaging's legacy HTTP send; settings FCM_URL and FCM_SERVER_KEY
    private static final String url = System.getenv().getOrDefault("FCM_URL", "https://fcm.googleapis.com/fcm/send");
    private static final String serverKey = System.getenv().getOrDefault("FCM_SERVER_KEY", "");

    public static boolean sendPushToDevices(AndroidPushMessage androidPushMessage) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .header("Content-Type", "application/json")
                    .header("Authorization", "key=" + serverKey)
                    .POST(HttpRequest.BodyPublishers.ofString(new Gson().toJson(androidPushMessage)))
                    .build();
            HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            // Only status 200 counts as sent; any other status, and any exception while building
            // or sending the request, gives false.
            return response.statusCode() == 200;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

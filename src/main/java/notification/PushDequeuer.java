/*
 * Sends a push notification to one user's registered device. It looks the registration up through
 * ServerHandler, wraps it in a one-element list and hands it to AndroidPusher. It returns false
 * when the user has no registration, otherwise whatever AndroidPusher reports.
 */
package notification;

import java.util.ArrayList;

import server.ServerHandler;

public class PushDequeuer {
    private static PushDequeuer singleton = null;

    /**
     * Lazily created on the first call.
     */
    public static PushDequeuer getSingleton() {
        if (singleton == null)
            singleton = new PushDequeuer();
        return singleton;
    }

    public boolean SendPush(int userId, String title, String body) {
        String deviceInfo = getUserDevice(userId);
        // No registration is stored for this user, so no push is attempted.
        if(deviceInfo == null){
            return false;
        }
        ArrayList<String> userDevices = new ArrayList<>();
        userDevices.add(deviceInfo);

        boolean isSuccess = AndroidPusher.sendPushToDevices(new AndroidPushMessage(userDevices,new PushMessage(title, body)));

        return isSuccess;
    }

    private String getUserDevice(int userId) {
        return ServerHandler.getSingleton().getUserDeviceRegistrationById(userId);
    }
}

/*
 * Push request body: the target device registration ids plus the notification payload copied out
 * of a PushMessage, which is not kept itself.
 */
package notification;

import java.util.ArrayList;

public class AndroidPushMessage {
    public ArrayList<String> registration_ids;
    public Object notification;

    public AndroidPushMessage(ArrayList<String> ids, PushMessage pushMessage) {
        this.registration_ids = ids;
        this.notification = pushMessage.notification;
    }
}

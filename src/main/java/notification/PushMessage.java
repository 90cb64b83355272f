/*
 * Builds a push notification payload holding the title, the body and a fixed sound value of
 * "default". The payload sits in an Object field that AndroidPushMessage copies as is.
 */
package notification;

public class PushMessage {
    public Object notification;

    public PushMessage(String title, String body) {
        this.notification = new Notification(title,body);
    }

    public class Notification {
        public String title;
        public String body;
        public String sound;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
            this.sound = "default";
        }
    }
}

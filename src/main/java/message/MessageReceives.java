/*
 * Batch of messages queued while the user was offline, sent once when that user logs in with
 * MessageInit.
 */
package message;

import java.util.ArrayList;

public class MessageReceives extends MessageHeader {
    public ArrayList<MessageReceive> messageReceives;

    public MessageReceives() {
    }

    public MessageReceives(ArrayList<MessageReceive> messageReceives) {
        this.messageReceives = messageReceives;
    }
}

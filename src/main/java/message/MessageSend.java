/*
 * Request to send text to toUserId; the sender is taken from the connection, not from this
 * message.
 */
package message;

public class MessageSend{
    public int toUserId;
    public String message;

    public MessageSend() {
    }

    public MessageSend(int toUserId, String message) {
        this.toUserId = toUserId;
        this.message = message;
    }
}

/*
 * Reply carrying only a status code, serialized with type "Message" plus messageType.
 */
package message;

public class Message extends MessageHeader{
    public MessageType messageType;

    public Message() {
    }

    public Message(MessageType messageType) {
        this.messageType = messageType;
    }
}

/*
 * One chat message as delivered: the sender's User record and the text, sent to the recipient as
 * JSON typed "MessageReceive".
 */
package message;

import data.User;

public class MessageReceive extends MessageHeader{
    public User fromUser;
    public String message;

    public MessageReceive() {
    }

    public MessageReceive(User fromUser, String message) {
        this.fromUser = fromUser;
        this.message = message;
    }
}

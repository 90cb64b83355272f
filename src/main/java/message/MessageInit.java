/*
 * Login request naming an existing user; the client's JSON must carry "type":"MessageInit" for
 * dispatch.
 */
package message;

public class MessageInit {
    public String username;

    public MessageInit() {
    }

    public MessageInit(String username) {
        this.username = username;
    }
}

/*
 * Carries the username, name and surname a client sends to register; tests turn it into JSON with
 * Gson, tagged "MessageRegister".
 */
package message;

public class MessageRegister {
    public String username;
    public String name;
    public String surname;

    public MessageRegister() {
    }

    public MessageRegister(String username, String name, String surname) {
        this.username = username;
        this.name = name;
        this.surname = surname;
    }
}

/*
 * Base for typed messages; type defaults to the concrete class's simple name, which ClientHandler
 * dispatches on.
 */
package message;

public class MessageHeader {
    public String type;

    public MessageHeader() {
        type = this.getClass().getSimpleName();
    }
}

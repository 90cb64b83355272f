/*
 * Empty request whose type name alone makes the server reply with all users.
 */
package message;

public class MessageGetUsers extends MessageHeader {
}

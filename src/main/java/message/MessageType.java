/*
 * Status codes sent back inside Message after a registration attempt.
 */
package message;

public enum MessageType {
    user_exists,
    register_success
}

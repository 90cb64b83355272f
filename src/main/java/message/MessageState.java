/*
 * Outcome of ServerHandler.SendMessage: Sent, WillBeSent when queued for later delivery, or Fail.
 */
package message;

public enum MessageState {
    Sent,
    WillBeSent,
    Received,
    Fail
}

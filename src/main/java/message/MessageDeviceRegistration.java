/*
 * Client request that stores registrationId as the push target for the connection's current user
 * id.
 */
package message;

public class MessageDeviceRegistration extends MessageHeader {
    public String registrationId;

    public MessageDeviceRegistration() {
    }

    public MessageDeviceRegistration(String registrationId) {
        this.registrationId = registrationId;
    }
}

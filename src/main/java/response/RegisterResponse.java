/*
 * Holds one boolean result, set through the second constructor.
 */
package response;

public class RegisterResponse {
    public boolean result;

    public RegisterResponse() {
    }

    public RegisterResponse(boolean result) {
        this.result = result;
    }
}

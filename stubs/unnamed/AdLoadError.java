/*
 * Stand-in for the ad network's load error: a code and a message.
 */
package unnamed;

public class AdLoadError {

    public final int code;
    public final String message;

    public AdLoadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdLoadError " + code + ": " + message;
    }
}

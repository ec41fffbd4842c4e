package app.dorritix;

/**
 * Checked exception for the dorritix package, with an optional message.
 */
public class RwsException extends Exception {

    public RwsException() {
        super();
    }

    public RwsException(String message) {
        super(message);
    }
}

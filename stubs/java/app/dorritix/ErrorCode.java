package app.dorritix;

/**
 * Stand-in for the app store's licence-check client: why the store could not answer.
 */
public enum ErrorCode {
    STORE_NOT_AVAILABLE
}

package app.dorritix;

/**
 * Stand-in for the app store's licence-check client: receives the store's answer, with the
 * request's nonce.
 */
public interface PendingRequest {
    void allow(int r);

    void dontAllow(int r);

    void error(ErrorCode e, int r);
}

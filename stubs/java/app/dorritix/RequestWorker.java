package app.dorritix;

import android.content.Context;

/**
 * Stand-in for the app store's licence-check client. There is no store here, and this copy was
 * not bought: every request is answered dontAllow, on a background thread, with the request's
 * nonce. Only a test's own call may set another answer.
 */
public class RequestWorker {
    /** The answer the store gives: false is unpaid. */
    public static volatile boolean paid = false;
    /** When set, the store answers this error instead. */
    public static volatile ErrorCode failure = null;

    final Context context;
    final RequestContext request;
    final String publicKey;

    public RequestWorker(Context context, RequestContext request, String publicKey) {
        this.context = context;
        this.request = request;
        this.publicKey = publicKey;
    }

    public void start(final PendingRequest callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (failure != null)
                    callback.error(failure, request.nonce);
                else if (paid)
                    callback.allow(request.nonce);
                else
                    callback.dontAllow(request.nonce);
            }
        }).start();
    }
}

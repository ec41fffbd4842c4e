package app.dorritix;

import android.content.Context;

/**
 * Stand-in for the app store's licence-check client: one request, with the nonce that its answer
 * carries back.
 */
public class RequestContext {
    final Context context;
    final ClientIdentity identity;
    final int nonce;

    public RequestContext(Context context, ClientIdentity identity, int nonce) {
        this.context = context;
        this.identity = identity;
        this.nonce = nonce;
    }
}

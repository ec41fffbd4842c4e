/*
 * Receives the bind callbacks for the rsu service and stores the callback object and bound flag in
 * the owning activity. It then calls the owner's matching hook.
 */
package de.eldavik.vpn.ncpmon;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.eldavik.vpn.rsu.RsuBinder;

class RwsrsuServiceConnection implements ServiceConnection {
    final BaseConnActivity owner;

    RwsrsuServiceConnection(BaseConnActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        if (binder == null) {
            owner.onRwsrsuServiceInitFailed();
        } else {
            // The cast to RsuBinder works only for a binder in the same process.
            owner.rwsrsuService = ((RsuBinder) binder).getCallback();
            if (owner.rwsrsuService == null) {
                owner.rwsrsuBound = false;
                owner.onRwsrsuServiceInitFailed();
            } else {
                owner.rwsrsuBound = true;
                owner.onRwsrsuServiceConnected();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // The owner's hook runs before the fields are cleared.
        owner.onRwsrsuServiceDisconnected();
        owner.rwsrsuService = null;
        owner.rwsrsuBound = false;
    }
}

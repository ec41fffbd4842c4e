/*
 * Receives the bind callbacks for the monitor service and stores the service object and bound flag
 * in the owning activity. It then calls the owner's success, failure or disconnect hook.
 */
package de.eldavik.vpn.ncpmon;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.eldavik.vpn.LocalBinder;

class MonServiceConnection implements ServiceConnection {
    final BaseConnActivity owner;

    MonServiceConnection(BaseConnActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // A null binder only triggers the failure hook; the owner's fields are left untouched.
        if (binder == null) {
            owner.onMonServiceInitFailed();
        } else {
            // The cast to LocalBinder works only for a binder in the same process.
            owner.monService = ((LocalBinder) binder).getService();
            if (owner.monService == null) {
                owner.monBound = false;
                owner.onMonServiceInitFailed();
            } else {
                owner.monBound = true;
                owner.onMonServiceConnected();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // The hook runs before the fields are cleared, so an override still sees the old service
        // reference.
        owner.onMonServiceDisconnected();
        owner.monService = null;
        owner.monBound = false;
        owner.monReady = false;
    }
}

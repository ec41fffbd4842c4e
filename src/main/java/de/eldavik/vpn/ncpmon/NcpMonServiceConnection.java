/*
 * Handles binding callbacks for a ConnPreferenceActivity. On connect it takes the service from the
 * LocalBinder, stores it in the owner's fields and calls the owner's connected or init-failed
 * hook. On disconnect it calls the owner's hook first and then clears service, bound and
 * connected.
 */
package de.eldavik.vpn.ncpmon;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.eldavik.vpn.LocalBinder;

class NcpMonServiceConnection implements ServiceConnection
{
    final ConnPreferenceActivity owner;

    NcpMonServiceConnection (ConnPreferenceActivity owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onServiceConnected (ComponentName name, IBinder service)
    {
        if (service == null)
        {
            owner.onNcpMonServiceInitFailed();
        }

        owner.service = ((LocalBinder) service).getService();
        if (owner.service == null)
        {
            owner.bound = false;
            owner.onNcpMonServiceInitFailed();
        }
        else
        {
            owner.bound = true;
            owner.onNcpMonServiceConnected();
        }
    }


    @Override
    public void onServiceDisconnected (ComponentName name)
    {
        owner.onNcpMonServiceDisconnected();

        // The hook runs before these fields are cleared, so an override still sees the old
        // service.
        owner.service = null;
        owner.bound = false;
        owner.connected = false;
    }
}

/*
 * Starts and binds the local monitor service for a preference screen, and keeps the binding state
 * in public fields that NcpMonServiceConnection writes from its callbacks. A caller runs
 * bindNcpMonService, then learns the outcome through the three onNcpMonService hooks, which here
 * only log.
 */
package de.eldavik.vpn.ncpmon;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.preference.PreferenceActivity;
import android.util.Log;

import de.eldavik.vpn.ClientMonService;

public class ConnPreferenceActivity extends PreferenceActivity
{

    /**
     * Set from the binder on connect and reset to null on disconnect by the connection object.
     */
    public ClientMonService service;
    public boolean bound;
    public boolean connected;
    private ServiceConnection serviceConnection;

    // **********************************************************************************************
    // Service binding handling
    // **********************************************************************************************

    protected boolean bindNcpMonService()
    {
        boolean bindResult = false;

        // Make sure the service is started.  It will continue running
        // until someone calls stopService().
        Intent serviceIntent = new Intent("de.eldavik.vpn.monclient");
        // Limiting the intent to this package means the action resolves only to a service in this
        // app.
        serviceIntent.setPackage(getPackageName());
        ComponentName componentName = startService(serviceIntent);
        // A null component means no matching service was started, so the fields are reset and
        // false is returned without binding.
        if (componentName == null)
        {
            service = null;
            serviceConnection = null;
            bound = false;
            connected = false;
        }
        else
        {
            serviceConnection = new NcpMonServiceConnection(this);
            bindResult = bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        }

        return bindResult;
    }

    /**
     * Unbinds only while a service object, a binding and a connection all exist, and always
     * returns true.
     */
    protected boolean unbindNcpMonService()
    {
        // Detach our existing connection.
        if ((service != null) && bound && (serviceConnection != null))
        {
            unbindService(serviceConnection);
        }
        return true;
    }

    protected void onNcpMonServiceConnected()
    {
        Log.v("ConnPreferenceActivity", "onNcpMonServiceConnected");
        // To be overridden in child classes
    }

    protected void onNcpMonServiceDisconnected()
    {
        Log.v("ConnPreferenceActivity", "onNcpMonServiceDisconnected");
        // To be overridden in child classes
    }

    protected void onNcpMonServiceInitFailed()
    {
        Log.v("ConnPreferenceActivity", "onNcpMonServiceInitFailed");
        // To be overridden in child classes
    }
}

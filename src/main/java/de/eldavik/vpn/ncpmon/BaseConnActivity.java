/*
 * Starts and binds two services of this app, a monitor service and an rsu service, and lets
 * subclasses react through overridable hook methods. Each start method fires an intent whose
 * action names the service, limits it to this app's package, and binds only if the start found a
 * service. The connection objects fill the public service and flag fields later, when the system
 * calls back, so nothing is usable right after the start call returns. The request methods forward
 * to the monitor service only while monService is set and both monBound and monReady are true;
 * otherwise they answer false or null.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import de.eldavik.vpn.ClientMonService;
import de.eldavik.vpn.ncpmonlibXAuthData;
import de.eldavik.vpn.rsu.RsuService;

import java.util.List;

public abstract class BaseConnActivity extends Activity {
    /**
     * Created on each successful start and cleared on unbind; the unbind guard needs it to be
     * non-null.
     */
    private ServiceConnection monConnection;
    /**
     * Filled and cleared by RwsrsuServiceConnection; it stays null until the bind callback has
     * run.
     */
    public RsuService rwsrsuService;
    public boolean rwsrsuBound;
    private ServiceConnection rwsrsuConnection;
    /**
     * monService and monBound are written by MonServiceConnection; a disconnect clears them and
     * monReady together.
     */
    public ClientMonService monService = null;
    public boolean monBound = false;
    public boolean monReady = false;
    
    /**
     * Returns the bindService result, or false without binding when startService finds no matching
     * component, which also resets the three rsu fields.
     */
    protected boolean startRwsrsuService() {
        boolean result = false;
        Intent intent;
        ComponentName comp;
        
        intent = new Intent("de.eldavik.vpn.rsu.rwsrsu");
        intent.setPackage(getPackageName());
        comp = this.startService(intent);
        if (comp == null) {
            rwsrsuConnection = null;
            rwsrsuService = null;
            rwsrsuBound = false;
        } else {
            rwsrsuConnection = new RwsrsuServiceConnection(this);
            // True only means the bind request was accepted; the service reference arrives later
            // in RwsrsuServiceConnection.onServiceConnected.
            result = bindService(intent, rwsrsuConnection, BIND_AUTO_CREATE);
        }
        return result;
    }
    
    /**
     * Unbinds only when the service, the flag and the connection are all set, and returns true in
     * every case, even when unbindService throws.
     */
    protected boolean stopRwsrsuBinding() {
        if (rwsrsuService != null && rwsrsuBound && rwsrsuConnection != null) {
            try {
                unbindService(rwsrsuConnection);
                rwsrsuBound = false;
                rwsrsuConnection = null;
            } catch (Exception e) {
                Log.e("ConnActivity", "----------------------------- unbind rwsrsu service exception");
                e.printStackTrace();
                Log.e("ConnActivity", "----------------------------- unbind rwsrsu service exception");
            }
        }
        return true;
    }
    
    /**
     * Builds the same intent as the start method, so it names the same service; under Android's
     * rules a service that still has bound clients keeps running until they unbind.
     */
    protected boolean stopRwsrsuService() {
        Intent intent;
        
        Log.v("ConnActivity", "stop Rwsrsu Service");
        intent = new Intent("de.eldavik.vpn.rsu.rwsrsu");
        intent.setPackage(getPackageName());
        this.stopService(intent);
        return true;
    }
    
    /**
     * Hooks called by RwsrsuServiceConnection; here they only log, and subclasses override them to
     * react.
     */
    protected void onRwsrsuServiceConnected() {
        Log.v("ConnActivity", "onRwsrsuServiceConnected");
    }
    
    protected void onRwsrsuServiceDisconnected() {
        Log.v("ConnActivity", "onRwsrsuServiceDisconnected");
    }
    
    protected void onRwsrsuServiceInitFailed() {
        Log.v("ConnActivity", "onRwsrsuServiceInitFailed");
    }
    
    /**
     * Works the same way as startRwsrsuService: start, then bind only if a component was found.
     */
    protected boolean startMonService() {
        boolean result = false;
        Intent intent;
        ComponentName comp;
        
        intent = new Intent("de.eldavik.vpn.monclient");
        intent.setPackage(getPackageName());
        comp = this.startService(intent);
        if (comp == null) {
            monConnection = null;
            monService = null;
            monBound = false;
            monReady = false;
        } else {
            monConnection = new MonServiceConnection(this);
            result = bindService(intent, monConnection, BIND_AUTO_CREATE);
        }
        return result;
    }
    
    /**
     * Unbinds only when all three of monService, monBound and monConnection are set; it always
     * returns true.
     */
    protected boolean stopMonBinding() {
        if (monService != null && monBound && monConnection != null) {
            try {
                unbindService(monConnection);
                monBound = false;
                monConnection = null;
            } catch (Exception e) {
                Log.e("ConnActivity", "----------------------------- unbind mon service exception");
                e.printStackTrace();
                Log.e("ConnActivity", "----------------------------- unbind mon service exception");
            }
        }
        return true;
    }
    
    protected boolean stopMonService() {
        Intent intent;
        
        Log.v("ConnActivity", "stop Mon Service");
        intent = new Intent("de.eldavik.vpn.monclient");
        intent.setPackage(getPackageName());
        this.stopService(intent);
        return true;
    }
    
    protected void onMonServiceConnected() {
        Log.v("ConnActivity", "onNcpMonServiceConnected");
    }
    
    protected void onMonServiceDisconnected() {
        Log.v("ConnActivity", "onNcpMonServiceDisconnected");
    }
    
    protected void onMonServiceInitFailed() {
        Log.v("ConnActivity", "onNcpMonServiceInitFailed");
    }

    /**
     * A null result means the service is not usable yet, not that the list is empty.
     */
    public List getProfileList() {
        if (monService != null && monBound == true && monReady == true) {
            return monService.getProfileList();
        } else {
            return null;
        }
    }

    public String getActiveUserName() {
        if (monService != null && monBound == true && monReady == true) {
            return monService.getActiveUserName();
        } else {
            return null;
        }
    }

    /**
     * A null profile is refused before the service is called.
     */
    public boolean selectProfile(String profile) {
        if (monService == null || monBound == false || monReady == false) {
            return false;
        }
        if (profile == null) {
            return false;
        }
        return monService.selectProfile(profile);
    }
    
    public boolean requestConnect() {
        if (monService == null || monBound == false || monReady == false) {
            return false;
        }
        return monService.requestConnect();
    }
    
    public boolean requestDisconnect() {
        if (monService == null || monBound == false || monReady == false) {
            return false;
        }
        return monService.requestDisconnect();
    }
    
    /**
     * Returns true whenever the call is forwarded; the service call's own outcome is not passed
     * back.
     */
    public boolean pinDialogClosed(int requestCode, String value) {
        if (monService == null || monBound == false || monReady == false) {
            return false;
        } else {
            monService.pinDialogClosed(requestCode, value);
            return true;
        }
    }
    
    public boolean sendXauthData(ncpmonlibXAuthData authData) {
        if (monService == null || monBound == false || monReady == false) {
            return false;
        }
        return monService.submitXAuth(authData);
    }
}

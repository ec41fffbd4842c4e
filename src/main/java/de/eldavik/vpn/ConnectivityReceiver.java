/*
 * Watches connectivity broadcasts and keeps the VPN session following the device's underlying
 * network. Each event compares the active NetworkInfo and the first non-loopback, non-tun IPv4
 * address with the values stored by the previous event; the first event only stores them. When a
 * previously connected network changes while connectionState is non-zero, it disconnects and
 * leaves the reconnect to DelayedReconnectTask, which runs on the same Handler and clears the
 * shared disconnectInProgress and reconnectInProgress flags. When no usable network is present,
 * networkWatcherTask is scheduled instead.
 */
package de.eldavik.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;

public class ConnectivityReceiver
extends
BroadcastReceiver {
    
    ClientMonService monService;
    /**
     * Reset to 0 each time the network watcher is started.
     */
    int watchCount;
    /**
     * Network info and address from the previous event; every later event is compared against
     * them.
     */
    NetworkInfo lastNetworkInfo = null;
    ConnectivityManager connectivityManager;
    private NameIpPair lastAddress = null;
    private boolean firstEvent = true;
    /**
     * The no-argument Handler is bound to the Looper of the thread that builds this receiver, so
     * both tasks run on that thread.
     */
    Handler handler = new Handler();
    private Runnable delayedReconnectTask = null;
    boolean disconnectInProgress = false;
    boolean reconnectInProgress = false;
    /**
     * Counts NullPointerExceptions in a row inside findLocalAddress, which limits its recursive
     * retry.
     */
    private int nullPointerRetries = 0; 

    public ConnectivityReceiver(ClientMonService monService) {
        
        this.monService = monService;
        
        connectivityManager =
                (ConnectivityManager)this.monService.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        // Each task is created only once, so removeCallbacks and postDelayed always refer to the
        // same instance and no copy of it stays queued.
        delayedReconnectTask = new DelayedReconnectTask(this);
        networkWatcherTask = new NetworkWatcher(this);
        
    }
    
    /**
     * Returns what registerReceiver returns for this filter: the current sticky connectivity
     * broadcast, or null.
     */
    public Intent register() {
        
        return monService.registerReceiver
                (this,
                 new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        
    }
    
    public void unregister() {
        
        monService.unregisterReceiver(this);
        
    }
    
    final void log(String message) {
        Log.d("NCP ConnectivityReceiver",message);
    }
    
    private Runnable networkWatcherTask = null;
    
    @Override
    public void onReceive(Context context,
                          Intent intent) {
        
        // A new event replaces any watcher run that is still pending, so at most one watcher run
        // is queued.
        handler.removeCallbacks(networkWatcherTask);
        
        boolean noConnectivity;
        
        if(intent==null){
            // from NetworkWatcher
            monService.logMessage("ConnectivityReceiver: triggered my our own network watcher");
            // A null intent has no extras, so the call is treated as a check with connectivity
            // present.
            noConnectivity=false;
        } else {
            noConnectivity =
                    intent.getBooleanExtra
                    (ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                     false);
        }
        
        NetworkInfo activeNetwork =
                connectivityManager.getActiveNetworkInfo();
        NameIpPair activeAddress = findLocalAddress();
        int connectionState = monService.getConnectionState();
        int userConnectState = monService.getConnectRequest();
        
        log("----------"+ new Date().toString());
        log("got an intent: noConnectivity="+noConnectivity);
        log("lastactiveNetwork="+lastNetworkInfo);
        log("    activeNetwork="+activeNetwork);
        log("lastactiveIp="+lastAddress);
        log("    activeIp="+activeAddress);
        log("connectionState="+connectionState);
        log("userConnectState="+userConnectState);
        

        // State 0 means any disconnect started earlier has finished, so its flag is cleared before
        // the checks below.
        if(connectionState == 0 ) {
            disconnectInProgress = false;
        }
        log("disconnectInProgress="+disconnectInProgress+" reconnectInProgress="+reconnectInProgress);
        
        if(firstEvent){
            
            //initialize members on 1st event;
            //will use only 2nd event for anything
            
            lastNetworkInfo = activeNetwork;
            lastAddress = activeAddress;
            firstEvent = false;
            
        } else {
            
            boolean changed;
            
            // check for new address
            if(sameNetwork(activeNetwork,
                           lastNetworkInfo)) {
                
                // On the same network, only a change of interface name or IP address counts as a
                // change.
                changed = ! sameAddress(activeAddress,
                                        lastAddress);
                
            } else {
                
                // network itself changed
                changed = true;
            }
            
            // connection state
            boolean connected = ! noConnectivity
                    && activeNetwork != null
                    && activeNetwork.getState() == NetworkInfo.State.CONNECTED
                    && activeAddress != null;
            
            // losing the connection counts as a change
            if (! connected) {
                // Even with no change seen, losing connectivity counts as one.
                changed = true;
            }
            
            // network changed, and with valid old network/IP combo
            changed = changed
                    && lastNetworkInfo != null
                    && lastNetworkInfo.getState() == NetworkInfo.State.CONNECTED
                    && lastAddress != null;
            
            // reconnect handling needed (disconnect triggered or connection requested by user)
            boolean triggered = false;
            
            // Example: Wi-Fi with an address, then mobile data while connectionState is 2;
            // sameNetwork is false, so changed stays true and the session is torn down. The task
            // posted below will connect again once the state is back to 0.
            if(changed && connectionState != 0) {
                
                monService.logMessage
                ("ConnectivityReceiver: network change: "
                        +(lastNetworkInfo != null?
                                lastNetworkInfo.getTypeName() : "unknown")
                        +" --> "
                        + (activeNetwork != null?
                                activeNetwork.getTypeName() : "unknown"));
                monService.logMessage
                ("ConnectivityReceiver: triggering disconnect");
                
                log("DISCONNECT");
                monService.disconnect();
                triggered = true;
                disconnectInProgress = true;
                
                // reconnect will be done in delayedReconnectTask after connecionState 0
                handler.postDelayed(delayedReconnectTask, 200);
            }
            
            // A pending user connect request (userConnectState 1) also triggers reconnect
            // handling, as long as LicenseChecker.isNotBlocked() returns true.
            if( (userConnectState == 1) && LicenseChecker.getInstance().isNotBlocked()) {
                triggered = true;
            }
            if (triggered) {
                
                if(connected){
                    
                    // The change message is logged here only if it was not already logged above
                    // and no delayed reconnect is pending, so repeated events do not repeat it.
                    if (! changed && !reconnectInProgress) {
                        monService.logMessage
                        ("ConnectivityReceiver: network change: "
                                +(lastNetworkInfo != null?
                                        lastNetworkInfo.getTypeName() : "unknown")
                                +" --> "
                                + (activeNetwork != null?
                                        activeNetwork.getTypeName() : "unknown"));
                    }
                    
                    if(connectionState == 0 ){
                        monService.logMessage
                        ("ConnectivityReceiver: triggering immediate reconnect");
                        log("RECONNECT immediate");
                        monService.connect();
                    } else if(disconnectInProgress){
                        if (! reconnectInProgress) {
                            monService.logMessage
                            ("ConnectivityReceiver: storing delayed reconnect");
                        }
                        log("RECONNECT delayed");
                        reconnectInProgress = true;
                        handler.postDelayed(delayedReconnectTask, 200);
                    } else {
                        log("RECONNECT ignoring");
                    }
                    
                } else {
                    
                    // Since connected was false, this branch is reached only when the broadcast
                    // reported no connectivity although the active network still looks connected
                    // with an address; no watcher is started then.
                    if(activeNetwork!=null&&
                       activeNetwork.getState()
                       == NetworkInfo.State.CONNECTED
                       && activeAddress!=null) {
                        
                        // do nothing
                        
                    } else {
                        
                        monService.logMessage
                        ("ConnectivityReceiver: starting network watcher");
                        
                        log("starting network watcher");
                        watchCount = 0;
                        // The watcher's first run is half a second later; any event that arrives
                        // first cancels it at the top of onReceive.
                        handler.postDelayed(networkWatcherTask, 500);
                    }
                }
            }
            // Stored only after the first event; the next event compares against these values.
            lastNetworkInfo = activeNetwork;
            lastAddress = activeAddress;
            log("--------------------");
        }
    }
    
    /**
     * Compares network type, state and availability, not the address. Two nulls count as equal and
     * a single null as different.
     */
    static boolean sameNetwork(NetworkInfo net1,
                               NetworkInfo net2) {
        
        if (net1 == null && net2 == null) {
            return true;
        }
        
        if (net1 == null || net2 == null) {
            return false;
        }
        
        if (net1.getType() != net2.getType()) {
            return false;
        }
        
        if (net1.getState() != net2.getState()) {
            return false;
        }
        
        if (net1.isAvailable() != net2.isAvailable()) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Two nulls count as equal; otherwise the result is NameIpPair.equals.
     */
    private static boolean sameAddress(NameIpPair ip1,
                                       NameIpPair ip2) {
        
        if (ip1 == null && ip2 == null) {
            return true;
        }
        
        if (ip1 == null || ip2 == null) {
            return false;
        }
        
        return ip1.equals(ip2);
    }
    
    /**
     * Returns the first address found in enumeration order, or null if there is none or a
     * SocketException is thrown.
     */
    private NameIpPair findLocalAddress() {
        
        try {
            
            Enumeration<NetworkInterface> interfaces =
                    NetworkInterface.getNetworkInterfaces();
            
            while (interfaces.hasMoreElements()) {
                
                NetworkInterface iface = interfaces.nextElement();
                
                if(iface.isLoopback()) {
                    continue;
                }
                
                // ignore tun interfaces
                
                if(iface.getName().startsWith("tun")) {
                    continue;
                }
                
                Enumeration<InetAddress> addresses =
                        iface.getInetAddresses();
                
                while (addresses.hasMoreElements()) {
                    
                    InetAddress address = addresses.nextElement();
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    
                    // IPv6 addresses are skipped, so an interface that has only IPv6 addresses is
                    // never picked.
                    if (! (address instanceof Inet4Address)) {
                        continue;
                    }
                    
                    // seems to be a real IP4 address
                    
                    NameIpPair result = new NameIpPair();
                    result.name = iface.getName();
                    result.ip = address.getHostAddress();
                    // Success ends a run of failures, so the retry counter starts again from 0.
                    nullPointerRetries = 0;
                    return result;
                }
            }
            
        } catch (SocketException exception) {
            nullPointerRetries = 0;
            return null;
        } catch (NullPointerException exception) {
            Log.e("NCP ConnectivityReceiver", "Caught a NullPointerException! This is a system error, should be fixed in Android 4.1!");
            // The first NullPointerException gives one recursive retry (1 < 2); a second one in a
            // row returns null (2 < 2 is false). The counter stays at 2 until a later call ends
            // without the exception, so an exception in that later call returns null without a
            // retry.
            nullPointerRetries++;
            if(nullPointerRetries < 2){
                return findLocalAddress();
            } else {
                return null;
            }
        }
        
        // Every interface was checked and none had an IPv4 address.
        nullPointerRetries = 0;
        return null;
    }
    
}

/*
 * Handles two broadcast actions for the monitor service. The widget action goes straight to
 * requestConnect. The connect-profile action first checks that the PROFILE_NAME extra is
 * non-empty, that monLib exists and that the name appears in getProfileList. If the name equals
 * the active user name, connectionState picks the step: 0 connects, 1 to 3 disconnect. Otherwise
 * the service is told to disconnect and select the named profile, and a
 * ReconnectAfterDisconnectTask on a new thread waits for state 0 before asking for the connection.
 */
package de.eldavik.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class ConnectionIntentReceiver extends BroadcastReceiver {

	/**
	 * Service that every action is forwarded to; its connectionState and monLib fields are read
	 * directly.
	 */
	final ClientMonService monService;
	
	public ConnectionIntentReceiver(ClientMonService monService) {
		this.monService = monService;
	}
	
	@Override 
	public void onReceive(Context context, Intent intent) {

		if(intent!=null) {

			if(intent.getAction().equals("de.eldavik.vpn.monservice.custom.intent.action.USERCONNECT_WIDGET")) {
				monService.requestConnect();
			}

			if(intent.getAction().equals("de.eldavik.vpn.monservice.intent.action.CONNECTPROFILE")) {

				String profileName = intent.getStringExtra("PROFILE_NAME");
				if(profileName==null) {
					Log.e("NcpMonService","Got connect intent without profile name");
					return;
				}
				if(profileName.equals("")) {
					Log.e("NcpMonService","Got connect intent with empty profile name");
					return;
				}

				// The PIN is optional: without it only an info line is logged and pinDialogClosed
				// is skipped, so the connect goes ahead with no PIN supplied here.
				String pin = intent.getStringExtra("PIN");
				if(pin==null) {
					Log.i("NcpMonService","Got connect intent without pin");
				}

				if(monService.monLib==null) {
					Log.e("NcpMonService","Got connect intent - monlib does not exist");
					return;
				}

				List<String> profileList = monService.getProfileList();
				if(profileList==null) {
					Log.e("NcpMonService","Got connect intent - get profile list failed");
					return;
				}

				boolean profileExists = false;
				// The loop does not stop at the first match, so duplicate names in the list do no
				// harm; the only effect is that profileExists becomes true.
				for(String profileNameX : profileList) {
					if(profileNameX.equals(profileName)) {
						profileExists = true;
					}
				}
				if(!profileExists) {
					Log.e("NcpMonService","Got connect intent - profile does not exist");
					return;
				}

				if(profileName.equals(monService.getActiveUserName())) {
					if(monService.connectionState==0) {
						Log.i("NcpMonService","Connect Intent State 0 -> Connect");
						monService.selectProfile(profileName);
						// With a PIN, it is handed over first and the receiver pauses one second
						// before requestConnect.
						if(pin!=null) {
							monService.pinDialogClosed(1, pin);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						monService.requestConnect();
					} else if(monService.connectionState==1) {
						Log.i("NcpMonService","Connect Intent State 1 -> Disconnect");
						monService.requestDisconnect();
					} else if(monService.connectionState==2) {
						Log.i("NcpMonService","Connect Intent State 2 -> Disconnect");
						monService.requestDisconnect();
					} else if(monService.connectionState==3) {
						Log.i("NcpMonService","Connect Intent State 3 -> Disconnect");
						monService.requestDisconnect();
					}
				} else {
					Log.i("NcpMonService","Connect Intent Profile not selected -> Connect");
					monService.requestDisconnect();
					monService.selectProfile(profileName);
					if(pin!=null) {
						monService.pinDialogClosed(1, pin);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The connect is left to a separate thread because the disconnect requested
					// above may not have reached state 0 yet; that task polls for it.
					new Thread(new ReconnectAfterDisconnectTask(this)).start();
				}
			}
		}
	}
}

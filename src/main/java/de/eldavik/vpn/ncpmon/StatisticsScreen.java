/*
 * Shows connection statistics from the bound monitor service: online time, timeout, sent and
 * received byte totals, VPN IP address, and the security and encryption modes. updateStatistics
 * redraws the values; it runs when the service connects and is reachable from a
 * StatisticsRefresher task posted on the handler and from a StatReceiver registered for the
 * STATDATA broadcast. The refresher is scheduled in onStart and removed in onStop, while the
 * receiver and the binding follow onResume and onPause, so the screen only listens while in the
 * foreground.
 */
package de.eldavik.vpn.ncpmon;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import de.eldavik.vpn.R;
import de.eldavik.vpn.ncpmonlibStatisticData;

public class StatisticsScreen extends BaseConnActivity {

	private TextView timeOnlineView = null;
	private TextView timeoutView = null;
	private TextView totalTxView = null;
	private TextView totalRxView = null;
	private TextView vpnIpView = null;
	private TextView securityModeView = null;
	private TextView encryptionView = null;

	Handler handler = null;
	private Runnable refreshTask = null;

    private StatReceiver statReceiver = null;

	int refreshCount = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);

        statReceiver = new StatReceiver(this);
		
		handler = new Handler();
		refreshTask = new StatisticsRefresher(this);

		timeOnlineView = (TextView) findViewById(R.id.statValTimeOnline);
		timeoutView = (TextView) findViewById(R.id.statValTimeout);
		totalTxView = (TextView) findViewById(R.id.statValTotalTx);
		totalRxView = (TextView) findViewById(R.id.statValTotalRx);
		vpnIpView = (TextView) findViewById(R.id.statValVpnIp);
		securityModeView = (TextView) findViewById(R.id.statValSecurityMode);
		encryptionView = (TextView) findViewById(R.id.statValEncryption);
	}

	// If this Activity is only partially hidden background task is called
	// If invisible (e.g. back key pressed) background task is stopped
	@Override
	protected void onStart() {
		super.onStart();
		// Removing before posting keeps at most one pending refresh if onStart runs again before
		// onStop.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 200);
	}
	
	@Override
	protected void onStop() {
		handler.removeCallbacks(refreshTask);
		super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (!startMonService()) {
		    Log.v("NcpStatisticActivity", "----------> Bind Service failed");
		}
        
        IntentFilter i = new IntentFilter("de.eldavik.vpn.monservice.custom.intent.action.STATDATA");
        // Registration here is paired with unregisterReceiver in onPause; both must stay in those
        // callbacks, since unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(statReceiver, i);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(statReceiver);
		stopMonBinding();
		super.onPause();
	}

	@Override
	protected void onMonServiceConnected() {
		if (monService.isReady()) {
		    monReady = true;
		}
		// Called whether or not the service is ready, so the first values appear as soon as
		// binding completes instead of waiting for the next refresh.
		updateStatistics();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void updateStatistics() {
		// Nothing is drawn until the service is both set and bound; meanwhile the views keep
		// whatever they last showed.
		if (monService != null && monBound == true) {
			ncpmonlibStatisticData statData = monService.getStatisticData();
			timeOnlineView.setText(statData.conStatsConTime + " sec.");
			timeoutView.setText(statData.conStatsConTimeout + " sec.");
			String text = "";
			// Totals are scaled in three bands: below 10000 they show as bytes; if the total
			// divided by 1024 is below 10000 they show as KB; otherwise they are divided by 1024
			// twice and show as MB. For 5,000,000 bytes the quotient is about 4883, so about
			// 4882.8 KB is shown; for 20,000,000 it is about 19531, so about 19.07 MB.
			if(statData.conStatsTotTxBytes < 10000)
			{
				text = String.format(getString(R.string.statTxtByte), statData.conStatsTotTxBytes);
			}
			else if(statData.conStatsTotTxBytes / 1024 < 10000)
			{
				float kbytetx = statData.conStatsTotTxBytes / (float)1024;
				text = String.format(getString(R.string.statTxtKByte), kbytetx);
			}
			else // MByte
			{
				float mbytetx = statData.conStatsTotTxBytes / (float)1024;
				mbytetx = mbytetx / (float)1024;
				text = String.format(getString(R.string.statTxtMByte), mbytetx);
			}
			totalTxView.setText(text);
			// Received bytes use the same three bands as sent bytes.
			if(statData.conStatsTotRxBytes < 10000)
			{
				text = String.format(getString(R.string.statTxtByte), statData.conStatsTotRxBytes);
			}
			else if(statData.conStatsTotRxBytes / 1024 < 10000)
			{
				float kbyterx = statData.conStatsTotRxBytes / (float)1024;
				text = String.format(getString(R.string.statTxtKByte), kbyterx);
			}
			else // MByte
			{
				float mbyterx = statData.conStatsTotRxBytes / (float)1024;
				mbyterx = mbyterx / (float)1024;
				text = String.format(getString(R.string.statTxtMByte), mbyterx);
			}
			totalRxView.setText(text);
			vpnIpView.setText(statData.conStatsIpAddress);
			// Codes 0 to 4 map to fixed strings; any other code shows the unknown text.
			switch (statData.conStatsSecMode) {
			case 0:
				securityModeView.setText(R.string.statSecurityModeNone);
				break;
			case 1:
				securityModeView.setText(R.string.statSecurityModeStatic);
				break;
			case 2:
				securityModeView.setText(R.string.statSecurityModeSSL);
				break;
			case 3:
				securityModeView.setText(R.string.statSecurityModeSSLPKI);
				break;
			case 4:
				securityModeView.setText(R.string.statSecurityModeIpsec);
				break;
			default:
				securityModeView.setText(R.string.statSecurityModeUnknown);
			}
			// Code 1 has no case and, like any unlisted code, shows the unknown text.
			switch (statData.conStatsEncryptMode) {
				case 0:
					encryptionView.setText(R.string.statEncryptionNone);
					break;
				case 2:
					encryptionView.setText(R.string.statEncryptionDES);
					break;
				case 3:
					encryptionView.setText(R.string.statEncryption3DES);
					break;
				case 4:
					encryptionView.setText(R.string.statEncryptionBlowfish);
					break;
				case 5:
					encryptionView.setText(R.string.statEncryptionBlowfish448);
					break;
				case 6:
					encryptionView.setText(R.string.statEncryptionAES128);
					break;
				case 7:
					encryptionView.setText(R.string.statEncryptionAES192);
					break;
				case 8:
					encryptionView.setText(R.string.statEncryptionAES256);
					break;
				default:
					encryptionView.setText(R.string.statEncryptionUnknown);
			}
		}
	}
}

/*
 * Runs as the app's VpnService and owns the native side: onCreate prepares the files directory and
 * bundled files, starts the licence check, builds the adapter wrapper rwsga and then the engine
 * ncpmonlib around it, and starts the timer and receivers. Requests from screens, the widget, the
 * network watcher and the management-server service all end in the engine's Connect or Disconnect,
 * and connectRequest records which of the two was last asked for through requestConnect or
 * requestDisconnect. The engine's callbacks come back through the adapter, message and prompt
 * methods and leave as broadcasts with custom action strings. The widget alone gets its state
 * through an explicit intent. shutdown reverses onCreate, and onDestroy calls it.
 */
package de.eldavik.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;
import app.dorritix.PendingRequest;
import app.dorritix.RequestWorker;
import de.eldavik.vpn.ncpmon.MainScreen;
import de.eldavik.vpn.ncpmon.NcpUtils;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * The monitor service: owns the native engine (ncpmonlib) and the virtual adapter (rwsga), ticks
 * the engine, turns its callbacks into broadcasts for the screens and the widget, and runs the
 * app-store licence check.
 */
public class ClientMonService extends VpnService {
	static byte[] keyBytes = { 23, -87, 112, 5, -64, 91, 38, -12, 77, 101, -33, 14, 60, -120, 9, 42, -71, 88, 3, -7 };

	/**
	 * Public so that screens bound through LocalBinder can reach the engine directly, as
	 * BaseMainScreen does with GetLicInfo, GetParamLocks and forceStateUpdate.
	 */
	public ncpmonlib monLib;
	/**
	 * Created before monLib and handed to its constructor. shutdown closes it only after the
	 * engine's native object is gone.
	 */
	private rwsga mifService;

	// 42 until the engine reports its first state.
	volatile int connectionState = 42;
	/**
	 * Set by selectProfile or by a widget start. It names the VPN session in startVirtualAdapter
	 * and goes out with every widget state broadcast. It stays empty until one of those runs.
	 */
	String activeProfile = "";
	/**
	 * Written through setUiActive by the main screen. It is true while that screen is bound and in
	 * the foreground.
	 */
	volatile boolean uiActive = false;
	Context appContext;
	long lastActionTime;
	int pendingCount;
	Handler handler;
	/**
	 * True only when both initJni and createObject succeeded. shutdown clears it before it tears
	 * the engine down, so isReady reports false from then on.
	 */
	volatile boolean monLibReady = false;
	PendingRequest pendingRequest;
	RequestWorker requestWorker;

	/**
	 * Holds the last request made through requestConnect (1) or requestDisconnect (0). The plain
	 * connect and disconnect never change it.
	 */
	private int connectRequest = 0;
	private MonTimerTask timerTask;
	private ConnectivityReceiver connectivityReceiver;
	private ConnectionIntentReceiver connectionIntentReceiver;
	/**
	 * The descriptor returned by Builder.establish, or null when no tunnel is up.
	 * stopVirtualAdapter closes it and sets it back to null.
	 */
	private ParcelFileDescriptor tunInterface;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		// Runs before the directory list and the copy targets below, which are all read from
		// NcpUtils fields.
		NcpUtils.setBaseDir(getFilesDir().getAbsolutePath());
		// mkdirs also creates missing parents and returns false without throwing when a directory
		// already exists, so a restart does no harm here.
		for (String dir : new String[] { NcpUtils.logsDir, NcpUtils.certsDir, NcpUtils.cacertsDir, NcpUtils.rsuDataDir, NcpUtils.tmpDir })
			new File(dir).mkdirs();
		// The licence page that the About screen shows from its file, and the converter that the
		// import wizard runs.
		copyRaw(R.raw.license, NcpUtils.licenseFile);
		File converter = new File(NcpUtils.basePath, "ext2ini");
		copyRaw(R.raw.ext2ini, converter.getPath());
		// Files.copy writes a plain file, so the execute permission is added again after every
		// copy.
		converter.setExecutable(true);
		LicenseChecker.getInstance().refreshLicense();
		LicenseChecker.getInstance().verifyPackage(this);

		// Bound to the main looper, so the posted timer task and the disconnect for message 5
		// always run on the main thread, whichever thread sent them.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 5: the licence check refused this copy, so no tunnel may stay up.
				if (msg.what == 5)
					requestDisconnect();
			}
		};

		// The adapter is fully set up first: working directory, init, database and read thread.
		// Only then is the engine constructed with it.
		mifService = new rwsga(this);
		mifService.setWorkingDir(NcpUtils.basePath);
		mifService.init();
		mifService.createNcpDb(true, true, false, 0);
		mifService.createReadThread(0);
		monLib = new ncpmonlib(this, mifService);
		// createObject runs only if initJni succeeded, because of the short-circuit. A failure in
		// either leaves monLibReady false, and the timer and receivers below are still started.
		monLibReady = monLib.initJni() && monLib.createObject(0, 0, false);

		timerTask = new MonTimerTask(this);
		// The timer task is posted once here. shutdown takes it off the handler with
		// removeCallbacks.
		handler.post(timerTask);
		connectivityReceiver = new ConnectivityReceiver(this);
		connectivityReceiver.register();
		connectionIntentReceiver = new ConnectionIntentReceiver(this);
		IntentFilter filter = new IntentFilter("de.eldavik.vpn.monservice.custom.intent.action.USERCONNECT_WIDGET");
		filter.addAction("de.eldavik.vpn.monservice.intent.action.CONNECTPROFILE");
		// Unlike the screens' receivers this one is exported, so senders outside the app can
		// deliver these two actions. Below API 33 the two-argument call takes no such flag.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(connectionIntentReceiver, filter, RECEIVER_EXPORTED);
		else
			registerReceiver(connectionIntentReceiver, filter);
		// ServiceInitializer runs on its own thread, so onCreate returns without waiting for it.
		new Thread(new ServiceInitializer(this)).start();
	}

	/**
	 * Replaces the target on every start. An IOException is only logged with the target path, and
	 * onCreate carries on.
	 */
	private void copyRaw(int id, String path) {
		try (InputStream in = getResources().openRawResource(id)) {
			Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Log.e("NcpMonService", path, e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only a widget start that carries a profile name leads to a connect. Any other intent
		// keeps the service running and does nothing more, including the null intent of a sticky
		// restart.
		if (intent != null && intent.getBooleanExtra("de.eldavik.vpn.monservice.custom.intent.extra.STARTFROMWIDGET", false)
				&& intent.getStringExtra("PROFILE_NAME") != null) {
			activeProfile = intent.getStringExtra("PROFILE_NAME");
			new Thread(new ConnectProfileTask(this)).start();
		}
		// START_STICKY asks the system to recreate the service after it is killed; the restart
		// delivers a null intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The system binds with SERVICE_INTERFACE and must get VpnService's own binder. Every
		// other bind gets the LocalBinder that the screens use.
		if (VpnService.SERVICE_INTERFACE.equals(intent.getAction()))
			return super.onBind(intent);
		return new LocalBinder(this);
	}

	@Override
	public void onDestroy() {
		shutdown();
		super.onDestroy();
	}

	/**
	 * Stops the engine, the adapter, the timer and the receivers; a second call does nothing.
	 */
	public void shutdown() {
		// connectivityReceiver also marks the service as torn down. It is nulled right after it is
		// unregistered, before the rest of the teardown runs.
		if (connectivityReceiver == null)
			return;
		// The timer comes off the handler and monLibReady is cleared before the native object is
		// deleted, so no later posted tick reaches a deleted engine.
		handler.removeCallbacks(timerTask);
		monLibReady = false;
		connectivityReceiver.unregister();
		connectivityReceiver = null;
		unregisterReceiver(connectionIntentReceiver);
		// Without its native object the engine's calls do nothing from here on.
		monLib.deleteObject();
		monLib.exitJni();
		// The adapter's read thread is closed before the adapter itself.
		mifService.closeReadThread();
		mifService.close();
		stopVirtualAdapter();
		// When shutdown was not reached from onDestroy, stopSelf leads on to onDestroy. Its
		// shutdown call then finds connectivityReceiver null.
		stopSelf();
	}

	void timerTick() {
		monLib.Timer();
	}

	public boolean isReady() {
		return monLibReady;
	}

	public void setUiActive(boolean active) {
		uiActive = active;
	}

	void startMainActivity() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName(appContext, MainScreen.class));
		startActivity(intent);
	}

	void awaitPendingRequest() {
		requestWorker.start(pendingRequest);
	}

	public void logMessage(String message) {
		Log.v("NcpMonService", message);
		// monLib stays null until onCreate builds it, so earlier messages reach logcat only.
		if (monLib != null)
			monLib.Log(0, message);
	}

	// Connection requests of the user and of the network watcher

	/**
	 * Without the system's VPN consent the screen is raised to ask for it (DoConnectTask), and its
	 * answer calls here again.
	 */
	public boolean requestConnect() {
		connectRequest = 1;
		// prepare returns an intent while this app lacks consent. In that case the connect is left
		// to DoConnectTask and true is returned at once, without the engine's answer.
		if (VpnService.prepare(this) != null) {
			new Thread(new DoConnectTask(this)).start();
			return true;
		}
		// Consent is already held, so the engine's own result is returned.
		return monLib.Connect();
	}

	public boolean requestDisconnect() {
		connectRequest = 0;
		return monLib.Disconnect();
	}

	int getConnectRequest() {
		return connectRequest;
	}

	void connect() {
		monLib.Connect();
	}

	void disconnect() {
		monLib.Disconnect();
	}

	int getConnectionState() {
		return connectionState;
	}

	void setConnectionState(int state) {
		connectionState = state;
		Intent intent = new Intent("de.eldavik.vpn.monservice.intent.action.CONNSTATE");
		// setClass makes this broadcast explicit to NcpWidgetProvider. Its action string also
		// lacks the "custom" part that the screens' CONNSTATE filter uses.
		intent.setClass(this, NcpWidgetProvider.class);
		intent.putExtra("CONNSTATE_VALUE", state);
		intent.putExtra("CONNSTATE_ACT_PROFILE", activeProfile);
		sendBroadcast(intent);
	}

	// Profiles

	public List getProfileList() {
		return monLib.GetProfileList();
	}

	public String getActiveUserName() {
		String name = monLib.GetActiveUserName();
		// A null name from the engine reaches callers as an empty string.
		return name == null ? "" : name;
	}

	public boolean selectProfile(String profileName) {
		// activeProfile changes even when the engine's SelectProfile returns false.
		activeProfile = profileName;
		return monLib.SelectProfile(profileName);
	}

	// PIN and XAuth

	void requestPin() {
		// The query runs on a new thread, so this returns at once.
		new Thread(new PinQueryTask(this)).start();
	}

	void requestXauth() {
		new Thread(new XauthQueryTask(this)).start();
	}

	public void pinDialogClosed(int button, String pin) {
		monLib.PinDlgClosed(button, pin);
	}

	public ncpmonlibXAuthData getXAuthData() {
		// Returns the engine's current object itself. Nothing here copies it.
		return monLib.xAuthData;
	}

	public boolean submitXAuth(ncpmonlibXAuthData data) {
		return monLib.XAuthDialogClosed(data);
	}

	public ncpmonlibGuiFlags getGuiFlags() {
		return monLib.gFlags;
	}

	public ncpmonlibStatisticData getStatisticData() {
		return monLib.statData;
	}

	public void updateLicenseInfo() {
		monLib.UpdateLicInfo();
	}

	// Message boxes and notification

	int showMessage(String text, String title, int height, int width) {
		// Free texts go out with message id 0.
		return sendMessageBox(0, text, title);
	}

	/**
	 * The engine numbers its messages in the order of their texts, from libMsgNone on.
	 */
	int showMessageCode(int stringId, int height, int width, int isButtonShown) {
		// For example, code 3 shows the string with id libMsgNone + 3 under the app name as title.
		return sendMessageBox(stringId, getString(StringIds.libMsgNone + stringId), getString(StringIds.app_name));
	}

	private int sendMessageBox(int id, String text, String title) {
		Intent intent = new Intent("de.eldavik.vpn.monservice.custom.intent.action.SHOWMSGBOX");
		intent.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.MSGBOXMSGID", id);
		intent.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.MSGBOXMSGTEXT", text);
		intent.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.MSGBOXINFOTEXT", title);
		sendBroadcast(intent);
		// Always reports 1, because the box is shown by whichever screen receives the broadcast
		// and no answer comes back here.
		return 1;
	}

	void showStatusNotification(MonLibState state, String profile) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// When the user has chosen to hide the icon, the existing notification 1 is cancelled and
		// nothing new is posted.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(StringIds.generalSettingsHideNotificationIcon), false)) {
			nm.cancel(1);
			return;
		}
		int icon;
		// Any state not listed gets the disconnected icon.
		switch (state) {
			case MONLIB_CONNECTED: icon = DrawableIds.icon_connected; break;
			case MONLIB_CONNECT_PENDING: icon = DrawableIds.icon_pending; break;
			case MONLIB_EXPIRED: icon = DrawableIds.icon_expired; break;
			case MONLIB_LOGICAL_TUNNEL: icon = DrawableIds.icon_logical; break;
			default: icon = DrawableIds.icon_disconnected;
		}
		// Creating a channel that already exists is allowed and keeps it, so this can run on every
		// update.
		nm.createNotificationChannel(new NotificationChannel("status", getString(StringIds.app_name), NotificationManager.IMPORTANCE_LOW));
		// Ongoing, so the user cannot swipe it away. The fixed id 1 makes each update replace the
		// last one.
		Notification n = new Notification.Builder(this, "status").setSmallIcon(icon).setOngoing(true)
				.setContentTitle(getString(StringIds.app_name)).setContentText(profile).build();
		nm.notify(1, n);
	}

	// Virtual adapter, called by rwsga for the native side

	/**
	 * locAdrArray holds the tunnel address and its mask, remAdrArray pairs of network and mask to
	 * route; the tunnel's descriptor goes back in hTemp[0], -1 when none could be made.
	 */
	void startVirtualAdapter(String tunPath, int hType, int[] hTemp, String str, int[] locAdrArray, int[] remAdrArray, boolean freedroidextv) {
		// Set to -1 before anything else, so a thrown exception and a null from establish both
		// leave -1 for the native side.
		hTemp[0] = -1;
		try {
			// Only the first address and mask of locAdrArray are used. The int address becomes
			// text, and the mask becomes the prefix length that addAddress takes.
			Builder builder = new Builder().setSession(activeProfile)
					.addAddress(InetAddress.getByName(NcpUtils.intToIpAddress(locAdrArray[0])), NcpUtils.maskToPrefix(locAdrArray[1]));
			// i + 1 < length stops at the last full pair, so an odd trailing entry is ignored. For
			// example, a length of 5 routes pairs 0–1 and 2–3.
			for (int i = 0; i + 1 < remAdrArray.length; i += 2)
				builder.addRoute(InetAddress.getByName(NcpUtils.intToIpAddress(remAdrArray[i])), NcpUtils.maskToPrefix(remAdrArray[i + 1]));
			// establish returns null while the app lacks VPN consent.
			tunInterface = builder.establish();
			// getFd does not detach the descriptor. It stays owned by tunInterface until
			// stopVirtualAdapter closes it.
			if (tunInterface != null)
				hTemp[0] = tunInterface.getFd();
		} catch (Exception e) {
			logMessage("Virtual adapter failed: " + e);
		}
	}

	void stopVirtualAdapter() {
		if (tunInterface != null) {
			try {
				// A failed close is logged, and the reference is still cleared, so the next start
				// begins with no tunnel.
				tunInterface.close();
			} catch (Exception e) {
				Log.e("NcpMonService", "close tun", e);
			}
			tunInterface = null;
		}
	}

	/**
	 * The system took the VPN away: the adapter loses its tunnel and its settings, which the
	 * engine reports on its next tick.
	 */
	@Override
	public void onRevoke() {
		mifService.delMib(1, 1, new byte[0], 0);
		stopVirtualAdapter();
	}

	boolean protectSocket(int fd) {
		// VpnService.protect keeps this socket's traffic outside the tunnel, so the engine's own
		// connection does not route through it.
		return protect(fd);
	}

	// Trace

	public String getTraceLog() {
		StringBuffer text = new StringBuffer();
		// getTrace fills the buffer. A result of 0 or less gives null, not an empty string.
		return mifService.getTrace(text) > 0 ? text.toString() : null;
	}

	public void setDebugLevels(int driver, int ppp, int capi) {
		mifService.setTrace(driver, ppp, capi);
	}

	// Calls of the management-server service (rsu.RsuService)

	public void forwardLog(String message) {
		logMessage(message);
	}

	public void userDisconnectCallback() {
		requestDisconnect();
	}

	public void renewCertCallback() {
		monLib.CheckRenewCert();
	}

	public void reloadProfilesCallback() {
		monLib.ReloadPhonebook();
	}

	public void broadcastUpdateState(int state) {
		sendBroadcast(new Intent("de.eldavik.vpn.monservice.custom.intent.action.UPDATESTATE")
				.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.RSUUPDATESTATE", state));
	}

	public void broadcastReloadProfiles() {
		sendBroadcast(new Intent("de.eldavik.vpn.monservice.custom.intent.action.RELOADPROFILELIST"));
	}

	/**
	 * The management-server client's licence errors 20 to 22 are the engine's codes 3020 to 3022.
	 */
	public void rwsErrorCallback(int code) {
		logMessage("Management server error " + code);
		// Every code has 3000 added; for example, 5 becomes 3005.
		sendBroadcast(new Intent("de.eldavik.vpn.monservice.custom.intent.action.UPDATEERRORTXT")
				.putExtra("de.eldavik.vpn.monservice.custom.intent.action.UPDATEERRORTXTERRNUM", 3000 + code));
	}

	public void rwsMessageBoxInfoOk(int type, String title, int time, String text) {
		sendRwsMessageBox("MSGBOXINFOOK", title, text);
	}

	public void rwsMessageBoxInfoOkError(int type, String title, int time, String text) {
		sendRwsMessageBox("MSGBOXINFOOKERROR", title, text);
	}

	public void rwsMessageBoxQuestionYesNo(int type, String title, int time, String text) {
		sendRwsMessageBox("MSGBOXQUESTIONYESNO", title, text);
	}

	private void sendRwsMessageBox(String action, String title, String text) {
		// The short name is appended to the shared prefix. This yields the three MSGBOX actions
		// that the main screen registers.
		sendBroadcast(new Intent("de.eldavik.vpn.monservice.custom.intent.action." + action)
				.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.CAPTIONTEXT", title)
				.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.TEXTTEXT", text));
	}

	public void rwsPromptText(String title, StringBuffer userId, int time) {
		// The screens learn only the prompt type: 1 here, 2 for the pair prompt.
		sendPasswordPrompt(1);
	}

	public void rwsPromptTextPair(String title, StringBuffer userId, StringBuffer password, int time) {
		sendPasswordPrompt(2);
	}

	private void sendPasswordPrompt(int type) {
		sendBroadcast(new Intent("de.eldavik.vpn.monservice.custom.intent.action.RSUPASSWORD")
				.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.RSUPASSWORDTYPE", type));
	}

	/**
	 * Copies the engine's state records into buf; returns their length, 0 when there are none.
	 */
	public int sendBuffer(byte[] buf, int size) {
		byte[] records = monLib.GetReadNcpDbBuf();
		if (records == null)
			return 0;
		// Copies no more than the records, size and buf all allow. For example, 300 bytes of
		// records with size 256 and a 512-byte buf copy 256 bytes.
		int len = Math.min(records.length, Math.min(size, buf.length));
		System.arraycopy(records, 0, buf, 0, len);
		return len;
	}
}

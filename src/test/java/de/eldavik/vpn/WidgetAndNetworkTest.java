/*
 * Drives the running monitor service from a home screen widget, another app's connect broadcast
 * and simulated connectivity changes, then checks connectionState, the log and the widget icon.
 * Each test starts paid with VPN permission granted and a two-profile phonebook. Starts the
 * service queues are fed to the running service by hand, and waits use App.until, because the
 * engine works on its own threads.
 */
package de.eldavik.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.dorritix.RequestWorker;
import de.eldavik.vpn.ncpmon.NcpWidgetConfigure;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndNetworkTest {
    Application app = RuntimeEnvironment.getApplication();
    ClientMonService service;

    @Before
    public void start() throws Exception {
        // Paid so the licence check allows and connecting is not refused.
        RequestWorker.paid = true;
        // A null prepare result means VpnService.prepare reports the permission as already
        // granted, so no consent screen is needed.
        ShadowVpnService.setPrepareResult(null);
        App.phonebook("[profile]\nprofileName=Office\ngateway=192.0.2.1\n[profile]\nprofileName=Home\ngateway=192.0.2.2\n");
        service = App.start().get().monService;
    }

    @After
    public void unpaid() {
        RequestWorker.paid = false;
    }

    /** The system hands a start of the service to the running one, as Android does. */
    void deliverStarts() {
        Intent started;
        // Robolectric only records started-service intents; this drains the queue and passes each
        // one to the live instance.
        while ((started = shadowOf(app).getNextStartedService()) != null)
            service.onStartCommand(started, 0, 1);
    }

    int widgetImage(ShadowAppWidgetManager widgets, int id) {
        View v = widgets.getViewFor(id);
        // The drawable's source resource id is compared with the DrawableIds constants to tell
        // which state icon the widget shows.
        return shadowOf(((ImageView) v.findViewById(ViewIds.imgBtn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void configuredWidgetConnectsItsProfileAndShowsTheState() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(NcpWidgetProvider.class, LayoutIds.widgetlayout);
        // The widget id extra tells the configure screen which widget it sets up.
        NcpWidgetConfigure configure = Robolectric.buildActivity(NcpWidgetConfigure.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        // One second lets the configure screen load the profile list before it is read.
        App.idle(1);
        android.preference.Preference home = ((android.preference.PreferenceGroup) configure.getPreferenceScreen().getPreference(0)).getPreference(0);
        assertEquals("Home", home.getTitle().toString());
        // The click listener is called directly; it should finish the screen with RESULT_OK and
        // put the profile name on the widget.
        home.getOnPreferenceClickListener().onPreferenceClick(home);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals("Home", ((TextView) widgets.getViewFor(id).findViewById(ViewIds.txtProfileName)).getText().toString());

        // another profile is connected: the click switches over to the widget's
        service.selectProfile("Office");
        service.requestConnect();
        // 2 is the connected state, reached here through Office.
        assertTrue(App.until(() -> service.connectionState == 2));
        widgets.getViewFor(id).findViewById(ViewIds.imgBtn).performClick();
        App.idle(1);
        // Delivers whatever start intents the widget click produced, since the service only acts
        // on them once they reach onStartCommand.
        deliverStarts();
        // The connection must come back with Home as the active profile, not remain on Office.
        assertTrue(App.until(() -> service.connectionState == 2 && service.getActiveUserName().equals("Home")));
        assertEquals(DrawableIds.icon_connected, widgetImage(widgets, id));

        // the same profile clicked while connected disconnects it
        widgets.getViewFor(id).findViewById(ViewIds.imgBtn).performClick();
        App.idle(1);
        deliverStarts();
        assertTrue(App.until(() -> service.connectionState == 0));
        assertEquals(DrawableIds.icon_disconnected, widgetImage(widgets, id));
    }

    @Test
    public void anotherAppsConnectRequestWithAPinConnectsACertificateProfile() throws Exception {
        // The phonebook is rewritten with a single profile, then reloaded so the running service
        // sees it.
        App.phonebook("[profile]\nprofileName=Office\ngateway=192.0.2.1\ncertConfigId=1\n");
        service.reloadProfilesCallback();
        // The receiver must be registered as exported, or broadcasts from other apps would not
        // reach it.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof ConnectionIntentReceiver && (w.flags & Context.RECEIVER_EXPORTED) != 0));
        app.sendBroadcast(new Intent("de.eldavik.vpn.monservice.intent.action.CONNECTPROFILE")
                .putExtra("PROFILE_NAME", "Office").putExtra("PIN", "1234"));
        assertTrue(App.until(() -> service.connectionState == 2));
        // iPin reads 1 after a connect that arrived with a PIN.
        assertEquals(1, service.getGuiFlags().iPin);
    }

    /**
     * Makes the given network active, and connected only for CONNECTED, then sends
     * CONNECTIVITY_ACTION with the no-connectivity flag set for any other state. It idles one
     * second so the receivers run before the caller checks anything.
     */
    void network(int type, NetworkInfo.DetailedState state) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, true, state == NetworkInfo.DetailedState.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, state != NetworkInfo.DetailedState.CONNECTED));
        App.idle(1);
    }

    @Test
    public void changedNetworkReconnectsAWantedConnection() {
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.CONNECTED);
        service.requestConnect();
        assertTrue(App.until(() -> service.connectionState == 2));
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.CONNECTED);
        // Checked without waiting: the disconnect is logged while network idles.
        assertTrue(App.log().contains("ConnectivityReceiver: triggering disconnect"));
        assertTrue(App.until(() -> App.log().contains("executing delayed reconnect") && service.connectionState == 2));
    }

    @Test
    public void lostNetworkWaitsAndNothingHappensWithoutAWantedConnection() {
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.CONNECTED);
        // Switching networks with no connection wanted leaves the state at 0 and triggers nothing.
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.CONNECTED);
        assertEquals(0, service.connectionState);
        assertTrue(!App.log().contains("ConnectivityReceiver: triggering"));

        service.requestConnect();
        assertTrue(App.until(() -> service.connectionState == 2));
        // Losing the network starts the watcher and drops the tunnel; Wi-Fi coming back then
        // reconnects it, since the connection is still wanted.
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.DISCONNECTED);
        assertTrue(App.until(() -> App.log().contains("starting network watcher")));
        assertTrue(App.until(() -> service.connectionState == 0));
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.CONNECTED);
        assertTrue(App.until(() -> service.connectionState == 2));
    }
}

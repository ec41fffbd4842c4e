/*
 * Checks that starting the app binds a ready monitor service with the phonebook's profiles, and
 * that the licence check refuses or allows by the static RequestWorker.paid flag.
 */
package de.eldavik.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.dorritix.RequestWorker;
import de.eldavik.vpn.ncpmon.MainScreen;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientMonServiceTest {
    /**
     * paid is static and outlives a test, so it is reset to keep later tests starting unpaid.
     */
    @After
    public void unpaid() {
        RequestWorker.paid = false;
    }

    private static boolean broadcast(String action) {
        // Looks through every broadcast the application sent during this test, not just the
        // latest.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(i.getAction()))
                return true;
        return false;
    }

    @Test
    public void startBindsServiceThatRunsEngineAndRefusesUnpaidCopy() throws Exception {
        App.phonebook("[profile]\nprofileName=Office\ngateway=192.0.2.1\n[profile]\nprofileName=Home\ngateway=192.0.2.2\n");
        MainScreen screen = App.start().get();
        ClientMonService service = screen.monService;
        assertTrue(service.isReady());
        // 0 is the state these tests wait for after a disconnect; 2 is the one for connected.
        assertEquals(0, service.connectionState);
        // Compared as sets, so the order of the profile list does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Office", "Home")), new HashSet<>(service.getProfileList()));
        assertTrue(App.until(() -> broadcast("de.eldavik.vpn.monservice.custom.intent.action.LICCHECKDONTALLOW")));
    }

    @Test
    public void paidCopyIsNotRefused() {
        RequestWorker.paid = true;
        App.start();
        assertTrue(App.until(() -> App.log().contains("License check result: allow")));
        // It is checked only after the allow line is logged, so the check has run before the
        // absence of a refusal is asserted.
        assertTrue(!broadcast("de.eldavik.vpn.monservice.custom.intent.action.LICCHECKDONTALLOW"));
    }
}

/*
 * Prepares the license request for the service. It installs a LicenseCallback as the pending
 * request and draws a random pendingCount. It builds a client identity from the service key bytes,
 * package name and Android ID, then creates a RequestWorker from that identity, the count and a
 * fixed public key before calling awaitPendingRequest.
 */
package de.eldavik.vpn;

import android.provider.Settings;

import java.security.SecureRandom;

import app.dorritix.ClientIdentity;
import app.dorritix.RequestContext;
import app.dorritix.RequestWorker;

class ServiceInitializer implements Runnable {

	final ClientMonService service;

	ServiceInitializer(ClientMonService s) {
		service = s;
	}

	@Override
	public void run() {
		service.pendingRequest = new LicenseCallback(service);

		String androidId = Settings.Secure.getString(service.getContentResolver(), Settings.Secure.ANDROID_ID);
		SecureRandom randomizer = new SecureRandom();
		// LicenseCallback.allow rejects any result whose request number differs from this value,
		// so it must be set before the RequestContext is built.
		service.pendingCount = randomizer.nextInt();

		ClientIdentity ci = new ClientIdentity(ClientMonService.keyBytes, service.getPackageName(), androidId);
		String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzQPGeSD/KMjFz39IzgK"
				+ "/itVZPryW4+ysAntbxWFmLLPfvUIbTDw1y+RU8NU+dz8oVgWJQ+IG4fny6t8FWP2vxFAxKSp684cQ8IQXq"
				+ "wYe6ixHf0qdL2xfmLZG4eG5XDsupjoGxVLErLKjdcKhg6N+Vzx5g3yLpn14anq6gjxHaOIUK3iZbrHpX0"
				+ "0DCjOQeCOq23kXU5UcgeKEnm+invnW+jwpne1NhISBTu/+NHEY4xydRqHS/B1XDUguKB0QnnQikRT5N79J"
				+ "+Jrzd/0t9o6zmO8jk37eYRLTfx29ftzChW7n+IsWOCftFQ874/W1ndUgNn9R3F51jD36cQt0O6xf7QIDAQAB";

		service.requestWorker = new RequestWorker(service.appContext, new RequestContext(
				service.appContext, ci, service.pendingCount), publicKey);
		service.awaitPendingRequest();
	}

}

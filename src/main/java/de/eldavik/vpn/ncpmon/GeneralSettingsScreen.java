/*
 * Shows the general settings screen by placing a GeneralSettingsFragment into the activity's
 * content area.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the general settings page.
 */
public class GeneralSettingsScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored activity already has its fragment back, so adding one here again would stack
		// a second copy.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralSettingsFragment()).commit();
	}
}

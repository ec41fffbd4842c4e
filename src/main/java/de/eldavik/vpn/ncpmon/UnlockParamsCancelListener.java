/*
 * Cancel handler for the unlock parameters screen: it sets the owner's activity result and closes
 * it, so the caller gets the result.
 */
package de.eldavik.vpn.ncpmon;

import android.content.Intent;
import android.view.View;

/**
 * Listener for clicks on the cancel button and forwards the result
 */
class UnlockParamsCancelListener implements View.OnClickListener {

	final UnlockParamsScreen owner;

	UnlockParamsCancelListener(UnlockParamsScreen o) {
		owner = o;
	}

	@Override
	public void onClick(View v) {
		Intent result = new Intent();
		// Reports resultUnused with an empty intent, not a cancel code, then closes the screen.
		owner.setResult(UnlockParamsScreen.resultUnused, result);
		// finish comes after setResult, so the result set above is the one delivered.
		owner.finish();
	}
}

/*
 * Handles the third close button of the trial dialog: if randomDelay is 3 it finishes the dialog
 * with RESULT_OK, otherwise it calls openStore.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Activity;
import android.view.View;

/**
 * Listens for button click on the third button
 * 
 * 
 */
class TrialButtonThreeListener implements View.OnClickListener {
	final TrialDlg owner;

	TrialButtonThreeListener(TrialDlg o) {
		this.owner = o;
	}

	@Override
	public void onClick(View v) {
		if (this.owner.randomDelay == 3) {
			this.owner.setResult(Activity.RESULT_OK);
			this.owner.finish();
		} else {
			this.owner.openStore();
		}
	}
}

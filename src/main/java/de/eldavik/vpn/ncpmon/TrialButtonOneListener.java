/*
 * Handles the first close button of the trial dialog: if randomDelay is 1 it finishes the dialog
 * with RESULT_OK, otherwise it calls openStore.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Activity;
import android.view.View;

/**
 * Listens for button click on the first button
 * 
 * 
 */
class TrialButtonOneListener implements View.OnClickListener {
	final TrialDlg owner;

	TrialButtonOneListener(TrialDlg o) {
		this.owner = o;
	}

	@Override
	public void onClick(View v) {
		if (this.owner.randomDelay == 1) {
			this.owner.setResult(Activity.RESULT_OK);
			this.owner.finish();
		} else {
			this.owner.openStore();
		}
	}
}

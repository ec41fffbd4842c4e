/*
 * Drives the trial dialog's countdown one step per second on the owner's handler. Each run
 * decrements countdown. While it is still above zero, all three buttons show the formatted
 * remaining count and the runnable posts itself again. At zero it enables the buttons, gives the
 * plain close label to the button matching randomDelay and gives the store label to the other two.
 */
package de.eldavik.vpn.ncpmon;

import de.eldavik.vpn.StringIds;

/**
 * Manages the countdown visualization
 * 
 */
class TrialCountdownRunnable implements Runnable {

	final TrialDlg owner;

	TrialCountdownRunnable(TrialDlg o) {
		this.owner = o;
	}

	@Override
	public void run() {
		// The decrement comes before the check, so a countdown of 3 shows 2, then 1, and enables
		// the buttons on the third run.
		this.owner.countdown--;

		// see if we're there
		if (this.owner.countdown == 0) {
			this.owner.closeButton1.setEnabled(true);
			this.owner.closeButton2.setEnabled(true);
			this.owner.closeButton3.setEnabled(true);
			// If randomDelay is not 1, 2 or 3, the buttons are enabled but keep their last
			// countdown text.
			if (this.owner.randomDelay == 1) {
				this.owner.closeButton1.setText(this.owner.getString(StringIds.trialDlgClose));
				this.owner.closeButton2.setText(this.owner.getString(StringIds.trialDlgCloseGooglePlay));
				this.owner.closeButton3.setText(this.owner.getString(StringIds.trialDlgCloseGooglePlay));
			} else if (this.owner.randomDelay == 2) {
				this.owner.closeButton1.setText(this.owner.getString(StringIds.trialDlgCloseGooglePlay));
				this.owner.closeButton2.setText(this.owner.getString(StringIds.trialDlgClose));
				this.owner.closeButton3.setText(this.owner.getString(StringIds.trialDlgCloseGooglePlay));
			} else if (this.owner.randomDelay == 3) {
				this.owner.closeButton1.setText(this.owner.getString(StringIds.trialDlgCloseGooglePlay));
				this.owner.closeButton2.setText(this.owner.getString(StringIds.trialDlgCloseGooglePlay));
				this.owner.closeButton3.setText(this.owner.getString(StringIds.trialDlgClose));
			}
		} else {
			this.owner.closeButton1.setText(String.format(this.owner.getString(StringIds.trialDlgCloseFormat), this.owner.countdown));
			this.owner.closeButton2.setText(String.format(this.owner.getString(StringIds.trialDlgCloseFormat), this.owner.countdown));
			this.owner.closeButton3.setText(String.format(this.owner.getString(StringIds.trialDlgCloseFormat), this.owner.countdown));
			this.owner.handler.postDelayed(this, 1000);
		}
	}
}

/*
 * Runs the converter's integrate step on a background thread and hands its log lines and final
 * result to the progress fragment's handler as messages.
 */
package de.eldavik.vpn.ncpmon;

import android.os.Message;

import de.eldavik.vpn.ResultListener;

/**
 * Worker class for the import. Runs in a different thread
 * 
 * 
 */
public class ImportWizardWorker implements ResultListener, Runnable {

	final ImportProgressFragment owner;

	ImportWizardWorker(ImportProgressFragment o) {
		owner = o;
	}

	@Override
	public void run() {
		owner.wizard.converter.setLogger(this);
		final int res = owner.wizard.converter.integrate(owner.selectedProfiles);
		final Message resMsg = Message.obtain();
		// Message kind 4 carries the result as a string; the fragment parses it back and enables
		// the finish button.
		resMsg.what = 4;
		resMsg.obj = String.valueOf(res);
		owner.handler.sendMessage(resMsg);
	}

	@Override
	public int handleCode(int code, String message) {
		final Message msg = Message.obtain();
		// Code 1 maps to kind 1, code 100 to kind 2, 1000 and above to kind 3, and code 0 and all
		// other codes to plain kind 0.
		if (code == 0) {
			msg.what = 0;
		} else if (code == 1) {
			msg.what = 1;
		} else if (code == 100) {
			msg.what = 2;
		} else if (code >= 1000) {
			msg.what = 3;
		} else {
			msg.what = 0;
		}
		msg.obj = message;
		owner.handler.sendMessage(msg);
		return 0;
	}
}

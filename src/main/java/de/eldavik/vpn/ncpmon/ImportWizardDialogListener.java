package de.eldavik.vpn.ncpmon;

import android.content.DialogInterface;

/**
 * Listener for the custom dialog of the import wizard; button clicks are
 * ignored
 *
 */
class ImportWizardDialogListener implements DialogInterface.OnClickListener {

	final CfgImportWizard owner;

	/**
	 * Standard constructor
	 * 
	 * @param o
	 *            the owning import wizard
	 */
	ImportWizardDialogListener(CfgImportWizard o) {
		owner = o;
	}

	/**
	 * Empty: no button of this dialog triggers any action here.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}

package de.eldavik.vpn.ncpmon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import de.eldavik.vpn.LayoutIds;
import de.eldavik.vpn.StringIds;
import de.eldavik.vpn.ViewIds;

/**
 * Dialog screen that lets select the log level for the different components
 * 
 */
class LogLevelDialog extends AlertDialog implements DialogInterface.OnClickListener {

	final TraceScreen screen;

	NumberPicker driverLevelPicker = null;

	NumberPicker pppLevelPicker = null;

	NumberPicker capiLevelPicker = null;

	DialogInterface.OnClickListener listener = null;

	/**
	 * Standard constructor, builds the dialog with its three level pickers
	 */
	public LogLevelDialog(TraceScreen s, Context context, DialogInterface.OnClickListener lis) {
		super(context);
		this.screen = s;
		this.listener = lis;
		setTitle(StringIds.loglevelTxtTitle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(LayoutIds.loglevel, null);
		setView(content);

		// fetch the pickers and set their condition
		driverLevelPicker = (NumberPicker) content.findViewById(ViewIds.numDriverDebugLevel);
		// Each component level is limited to 0 through 99.
		driverLevelPicker.setMaxValue(99);
		driverLevelPicker.setMinValue(0);
		pppLevelPicker = (NumberPicker) content.findViewById(ViewIds.numPppDebugLevel);
		pppLevelPicker.setMaxValue(99);
		pppLevelPicker.setMinValue(0);
		capiLevelPicker = (NumberPicker) content.findViewById(ViewIds.numCapiDebugLevel);
		capiLevelPicker.setMaxValue(99);
		capiLevelPicker.setMinValue(0);

		// The dialog handles the positive button itself, so the pickers are read back before the
		// outer listener runs. Cancel has no listener and only dismisses.
		setButton(AlertDialog.BUTTON_POSITIVE, context.getText(StringIds.loglevelTxtSet), this);
		setButton(AlertDialog.BUTTON_NEGATIVE, context.getText(StringIds.loglevelTxtCancel), (DialogInterface.OnClickListener) null);
	}

	/**
	 * Set the dialog up
	 */
	@Override
	protected void onStart() {
		// The pickers are reloaded from the counters on every show, so a cancelled edit does not
		// persist. The counters are unboxed here and must not be null.
		super.onStart();

		// set the numbers
		driverLevelPicker.setValue(screen.driverLevel);
		pppLevelPicker.setValue(screen.pppLevel);
		capiLevelPicker.setValue(screen.capiLevel);
	}

	/**
	 * Overridden on-click handle for the buttons; set the variables according
	 * to the selected picker values
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The counters are written before the outer listener runs, because a listener such as
		// TraceLogLevelDialogListener reads them.
		screen.driverLevel = driverLevelPicker.getValue();
		screen.pppLevel = pppLevelPicker.getValue();
		screen.capiLevel = capiLevelPicker.getValue();
		// The listener is optional. With null, only the counters change.
		if (listener != null) {
			listener.onClick(dialog, which);
		}
	}
}

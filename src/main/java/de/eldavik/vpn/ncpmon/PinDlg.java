/*
 * Shows a PIN entry screen for the monitor service, naming the active profile when one is given,
 * and passes the typed PIN to pinDialogClosed before finishing with RESULT_OK. The launching
 * intent's CLOSEMON flag is carried into the result intent, so the caller learns whether to close
 * the monitor. The service binding follows the visible lifetime: it is started in onResume and
 * released in onPause and again in onDestroy. The show-PIN checkbox and a keyboard preference
 * together decide the input type of the PIN field.
 */
package de.eldavik.vpn.ncpmon;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.eldavik.vpn.R;

/**
 * Activity to request a PIN from the user
 */
public class PinDlg extends BaseConnActivity
{
    // User interface widgets
    private EditText pinEdit = null;
    private CheckBox showPinCheck = null;
    boolean closeMonitor = false;
    private String activeProfile = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pindlg);

        Intent i = getIntent();
        // Only the exact value 1 sets closeMonitor; a missing extra reads as 0 and leaves it
        // false.
        int closeMon = i.getIntExtra("de.eldavik.vpn.monservice.custom.intent.option.CLOSEMON", 0);
        if (closeMon == 1)
            closeMonitor = true;
        
        activeProfile = i.getStringExtra("de.eldavik.vpn.monservice.custom.intent.option.ACTIVEPROFILE");
        TextView pinCaption = (TextView) findViewById(R.id.pinCaptionTxt);
        // getStringExtra yields null when the extra is absent, which selects the generic caption;
        // otherwise a profile named VPN1 gives the second caption text followed by " \"VPN1\":".
        if (activeProfile == null) {
        	pinCaption.setText(R.string.pinTxtCaption);
        } else {
        	pinCaption.setText(getString(R.string.pinTxtCaption2) + " \"" + activeProfile + "\":");
        }

        // Dismiss the PIN notification
        NotificationManager noteManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        noteManager.cancel(2);

        pinEdit = (EditText) findViewById(R.id.pinEditPin);
        showPinCheck = (CheckBox) findViewById(R.id.pinChkShowPin);
 
        // Set up click listeners for all the buttons
        Button enterButton = (Button) findViewById(R.id.pinBtnOk);
        enterButton.setOnClickListener(new PinDlgSubmitListener(this));

        Button cancelButton = (Button) findViewById(R.id.pinBtnCancel);
        cancelButton.setOnClickListener(new PinDlgCancelListener(this));
        
        showPinCheck.setOnClickListener(new PinDlgButtonListener(this));
        
        updateInputType();
        
        pinEdit.setOnKeyListener(new PinDlgKeyListener(this));
    }

    /**
     * Reports the field text with code 1 to pinDialogClosed before building the result, then
     * re-adds CLOSEMON as 1 only when it arrived as 1, so an absent flag stays absent in the
     * result.
     */
    final void submitPin() {
        String inputtext = pinEdit.getText().toString();
        pinDialogClosed(1, inputtext);
        Intent i = new Intent();
        if (closeMonitor)
            i.putExtra("de.eldavik.vpn.monservice.custom.intent.option.CLOSEMON", 1);
        setResult(RESULT_OK, i);
        finish();
    }
    
    /**
     * With the numeric-keyboard preference on and the box unchecked, the field gets a masked
     * numeric type; checking the box drops the password variation so the digits show. With the
     * preference off, the same choice is made between masked and plain text. onCreate calls this
     * once so the first type matches the box's initial state.
     */
    final void updateInputType() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean numKeyboardPrefPin = prefs.getBoolean(getString(R.string.generalSettingsShowOnlyNumKeybordPin), false);
        if (numKeyboardPrefPin) {
        	if (showPinCheck.isChecked()) {
        		pinEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        	} else {
        		pinEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        	}
        } else {
        	if (showPinCheck.isChecked()) {
        		pinEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        	} else {
        		pinEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        	}
        }
    }

    @Override
    protected void onDestroy()
    {
        stopMonBinding();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!startMonService()) {
            Log.v("PinDlg", "----------> Bind Service failed");
        }
    }

    @Override
    protected void onPause()
    {
        // Release runs if either the service reference or the bound flag is set, not only when
        // both are.
        if (monService != null || monBound == true) {
            stopMonBinding();
        }
        super.onPause();
    }

    @Override
    protected void onMonServiceConnected() {
        // monReady is only ever set to true here; a service that is not ready leaves it unchanged.
        if (monService.isReady()) {
            monReady = true;
        }
    }
    
    @Override
	public void finish() {
		super.finish();
	}
}

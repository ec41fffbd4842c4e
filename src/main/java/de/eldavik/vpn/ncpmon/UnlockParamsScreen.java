/*
 * Asks for a user ID and password and has the bound monitor library check them as unlock
 * parameters. The outcome sets the active flag on the shared LicenseChecker singleton, which the
 * profile list reads to enable locked entries and actions. The screen then finishes with one of
 * the result codes declared here. Binding follows onResume and onPause, and nothing happens on
 * connect, so submitUnlock checks for the service itself.
 */
package de.eldavik.vpn.ncpmon;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import de.eldavik.vpn.LicenseChecker;
import de.eldavik.vpn.R;

public class UnlockParamsScreen extends BaseConnActivity {
	
    /**
     * These codes differ from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell them
     * apart.
     */
    public static int resultUnlocked = 2;
    public static int resultLocked = 3;
    public static int resultUnused = 4;
    public static int resultNotBound = 5;
	
	private Button cancelButton = null;
	private Button okButton = null;
	private EditText userIdEdit = null;
	private EditText passwordEdit = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paramunlockdlg);
		
		cancelButton = (Button) findViewById(R.id.paramUnlockBtnCancel);
        okButton = (Button) findViewById(R.id.paramUnlockBtnOk);
        userIdEdit = (EditText) findViewById(R.id.paramUnlockEditUserId);
        passwordEdit = (EditText) findViewById(R.id.paramUnlockEditPass);
        
        okButton.setOnClickListener(new UnlockParamsClickListener(this));
        cancelButton.setOnClickListener(new UnlockParamsCancelListener(this));
        
        UnlockParamsEditorListener editorListener = new UnlockParamsEditorListener(this);
        userIdEdit.setOnEditorActionListener(editorListener);
        passwordEdit.setOnEditorActionListener(editorListener);
	}
    
    @Override
	protected void onResume() {
        super.onResume();
        if (!startMonService()) {
            Log.v("UnlockParamsScreen", "----------> Bind Service failed");
        }
    }
    
    @Override
	protected void onPause() {
        // Release runs if either the service reference or the bound flag is set.
        if (monService != null || monBound == true) {
            stopMonBinding();
        }
        super.onPause();
    }
    
    @Override
    protected void onMonServiceConnected() {
    }
    
    final void submitUnlock() {
        // With no service reference the check can't run, so resultNotBound is returned with an
        // empty intent and the license flag is left unchanged.
        if (monService == null) {
            Log.e("UnlockParamsScreen", "Activity not bound, can't check locks");
            Intent i = new Intent();
            setResult(resultNotBound, i);
            this.finish();
            return;
        }
        String userId = userIdEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        Intent i = new Intent();
        // The library's answer sets the license state for every reader of the singleton: true sets
        // active and returns resultUnlocked, and false clears it and returns resultLocked, so a
        // failed attempt also locks a license that was active.
        boolean result = monService.monLib.CheckUnlockParams(userId, password);
        if (result == true) {
            LicenseChecker.getInstance().active = true;
            setResult(resultUnlocked, i);
        } else {
            LicenseChecker.getInstance().active = false;
            setResult(resultLocked, i);
        }
        
        this.finish();
    }

}

/*
 * Asks for a user ID and, unless the caller's password type is 1, an authentication code, and
 * returns both as "UserId" and "AuthCode" extras with RESULT_OK. The ok, cancel and editor-action
 * listeners are all built around this activity; submitCredentials builds the result and finishes.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.eldavik.vpn.R;

public class RsuPasswordDlg extends Activity {

	private Button cancelButton = null;
	private Button okButton = null;
	private TextView authLabel = null;
	private EditText authCodeEdit = null;
	private EditText userIdEdit = null;
	
	/**
	 * Read from the RSUPASSWORDTYPE extra. It stays 0 when the intent has no extras bundle, and
	 * Bundle.getInt also gives 0 for a missing key, so both fields show by default.
	 */
	private int passwordType = 0;

	/**
	 * Called when this dialog is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rsupasswddlg);
		cancelButton = (Button) findViewById(R.id.rsuPasswdBtnCancel);
		okButton = (Button) findViewById(R.id.rsuPasswdBtnOk);
		authLabel = (TextView) findViewById(R.id.rsuPasswdLblAuth);
		authCodeEdit = (EditText) findViewById(R.id.rsuPasswdEditAuth);
		userIdEdit = (EditText) findViewById(R.id.rsuPasswdEditUserId);

		Bundle b = this.getIntent().getExtras();
		if (b != null) {
		    passwordType = b.getInt("de.eldavik.vpn.monservice.custom.intent.extra.RSUPASSWORDTYPE");
		    if (passwordType == 1)
		    {
		        // Type 1 hides the code label and field, but the field is still read when the
		        // result is built.
		        authLabel.setVisibility(View.GONE);
		        authCodeEdit.setVisibility(View.GONE);
		    }
		}

		okButton.setOnClickListener(new RsuOkClickListener(this));

		cancelButton.setOnClickListener(new RsuCancelClickListener(this));
		
		RsuEditorActionListener editorListener = new RsuEditorActionListener(this);
        authCodeEdit.setOnEditorActionListener(editorListener);
        // One listener instance serves both fields.
        userIdEdit.setOnEditorActionListener(editorListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	final void submitCredentials() {
		String userId = userIdEdit.getText().toString();
		// The code is read even when its field is hidden, so with type 1 whatever that field holds
		// is returned as AuthCode.
		String authCode = authCodeEdit.getText().toString();

		Intent i = new Intent();
		i.putExtra("UserId", userId);
		i.putExtra("AuthCode", authCode);
		setResult(RESULT_OK, i);
		finish();
	}
	
}

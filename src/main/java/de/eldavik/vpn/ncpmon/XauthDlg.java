/*
 * Asks the user for XAuth credentials for a VPN profile and hands them to the monitor service.
 * onCreate reads the CLOSEMON flag and the active profile name from the launching intent, cancels
 * a notification and wires the views to their listener classes. onResume binds the monitor service
 * and onPause drops the binding. When the service connects, its request is copied into authData,
 * and the mask bits decide which fields are shown and prefilled. submitCredentials writes the
 * edits back into authData, sends them with sendXauthData, sets RESULT_OK and closes.
 */
package de.eldavik.vpn.ncpmon;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import de.eldavik.vpn.LayoutIds;
import de.eldavik.vpn.LicenseChecker;
import de.eldavik.vpn.StringIds;
import de.eldavik.vpn.ViewIds;
import de.eldavik.vpn.ncpmonlibXAuthData;

public class XauthDlg extends BaseConnActivity implements
		android.text.TextWatcher {

	/**
	 * Working copy of the service's request. It is created in onCreate so onTextChanged can read
	 * mask before data arrives, filled by loadAuthDataFromService, and overwritten with user input
	 * by submitCredentials.
	 */
	ncpmonlibXAuthData authData;

	private EditText username_edit = null;
	private EditText password1_edit = null;
	private EditText password2_edit = null;
	private EditText tokencode_edit = null;
	private EditText domainname_edit = null;
	private TextView username_txt = null;
	private TextView password1_txt = null;
	private TextView password2_txt = null;
	private TextView tokencode_txt = null;
	private TextView domainname_txt = null;
	private TextView head_txt = null;
	private Button okBtn = null;
	private CheckBox saveCheckBox = null;
	/**
	 * Set only when the intent carries CLOSEMON equal to 1, and passed back in the result.
	 */
	boolean closeMon = false;
	/**
	 * Profile name from the intent, shown in the header prompt.
	 */
	private String actProfile = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.xauthdlg);

		Intent intent = getIntent();
		// A missing extra reads as 0, leaving closeMon false.
		if (intent.getIntExtra(
				"de.eldavik.vpn.monservice.custom.intent.option.CLOSEMON", 0) == 1) {
			closeMon = true;
		}
		actProfile = intent.getStringExtra("de.eldavik.vpn.monservice.custom.intent.option.ACTIVEPROFILE");

		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels the notification posted under id 3 once the dialog opens.
		mNM.cancel(3);

		authData = new ncpmonlibXAuthData();

		username_edit = (EditText) findViewById(ViewIds.xauthEditUsername);
		password1_edit = (EditText) findViewById(ViewIds.xauthEditPassword1);
		password2_edit = (EditText) findViewById(ViewIds.xauthEditPassword2);
		tokencode_edit = (EditText) findViewById(ViewIds.xauthEditTokencode);
		domainname_edit = (EditText) findViewById(ViewIds.xauthEditDomainname);

		username_txt = (TextView) findViewById(ViewIds.xauthUsernameTxt);
		password1_txt = (TextView) findViewById(ViewIds.xauthPassword1Txt);
		password2_txt = (TextView) findViewById(ViewIds.xauthPassword2Txt);
		tokencode_txt = (TextView) findViewById(ViewIds.xauthTokencodeTxt);
		domainname_txt = (TextView) findViewById(ViewIds.xauthDomainnameTxt);
		head_txt = (TextView) findViewById(ViewIds.xauthHeadTxt);
		okBtn = (Button) findViewById(ViewIds.xauthBtnOk);
		saveCheckBox = (CheckBox) findViewById(ViewIds.xauthChkSave);

		// Only the two password fields are watched, feeding the match check in onTextChanged.
		password1_edit.addTextChangedListener(this);
		password2_edit.addTextChangedListener(this);

		// Same view as okBtn: this reference gets the click listener, okBtn gets its enabled state
		// toggled.
		Button okbutton = (Button) findViewById(ViewIds.xauthBtnOk);
		okbutton.setOnClickListener(new XauthOkClickListener(this));

		Button cancelbutton = (Button) findViewById(ViewIds.xauthBtnCancel);
		cancelbutton.setOnClickListener(new XauthCancelClickListener(this));

		CheckBox savecheckbox = (CheckBox) findViewById(ViewIds.xauthChkSave);
		savecheckbox.setOnClickListener(new XauthCheckBoxListener(this));

		// One listener instance serves all five edit fields.
		OnEditorActionListener listener = new XauthEditorActionListener(this);
		username_edit.setOnEditorActionListener(listener);
		password1_edit.setOnEditorActionListener(listener);
		password2_edit.setOnEditorActionListener(listener);
		tokencode_edit.setOnEditorActionListener(listener);
		domainname_edit.setOnEditorActionListener(listener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// bind the Mon Service
		if (!startMonService()) {
			Log.v("NcpXauthActivity", "----------> Bind Service failed");
		}
	}

	@Override
	protected void onPause() {
		// unbind Mon Service
		if (monService != null || monBound) {
			stopMonBinding();
		}
		super.onPause();
	}

	@Override
	protected void onMonServiceConnected() {

		// This method only sets monReady to true and never clears it.
		if (monService.isReady() == true) {
			monReady = true;
		}

		if (monService != null || monBound) {
			// Loading has to come first, because the views are filled from authData.
			loadAuthDataFromService();
			applyAuthDataToViews();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only in password-renew mode does typing change the OK button, which is enabled exactly
		// when both fields match: "abc" and "ab" disable it, while "abc" twice enables it.
		if ((authData.mask & ncpmonlibXAuthData.XAUTH_DLG_MASK_PASSWORDRENEW) > 0) {
			// PasswordRenew mode, password1 and password2 has to match
			String pw1 = password1_edit.getText().toString();
			String pw2 = password2_edit.getText().toString();
			if (pw1.equals(pw2)) {
				okBtn.setEnabled(true);
			} else {
				okBtn.setEnabled(false);
			}
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void finish() {
		super.finish();
	}

	private void loadAuthDataFromService() {
		// Needs both the reference and the bound flag; a null reply from getXAuthData leaves
		// authData with its earlier values.
		if (monService != null && monBound) {
			ncpmonlibXAuthData ad = monService.getXAuthData();
			if (ad != null) {
				authData.type = ad.type;
				authData.mask = ad.mask;
				authData.textId = ad.textId;
				authData.text = new String(ad.text);
				authData.username = new String(ad.username);
				authData.password = new String(ad.password);
				authData.tokencode = new String(ad.tokencode);
				authData.domainname = new String(ad.domainname);
				authData.saveToProfile = ad.saveToProfile;
				authData.ret = ad.ret;
				authData.usernameLocked = ad.usernameLocked;
				authData.passwordLocked = ad.passwordLocked;
				authData.disableSaveInProfile = ad.disableSaveInProfile;
			}
		}
	}

	/**
	 * Reads the fields into authData, marks ret true and sends it. The password always comes from
	 * the first field, so password2 only gates the OK button in renew mode.
	 */
	final void submitCredentials() {
		authData.username = username_edit.getText().toString();
		authData.password = password1_edit.getText().toString();
		authData.domainname = domainname_edit.getText().toString();
		if (saveCheckBox.isChecked()) {
			authData.saveToProfile = 1;
		} else {
			authData.saveToProfile = 0;
		}

		authData.ret = true;

		// Without the extended license the token code is sent empty, matching the disabled field
		// that shows the not-supported text.
		if (LicenseChecker.getInstance().hasExtended() == true) {
			authData.tokencode = tokencode_edit.getText().toString();
		} else {
			authData.tokencode = "";
		}

		sendXauthData(authData);

		Intent resultMsg = new Intent();
		// Without closeMon the result carries no CLOSEMON extra at all.
		if (closeMon) {
			resultMsg.putExtra("de.eldavik.vpn.monservice.custom.intent.option.CLOSEMON", 1);
		}
		this.setResult(RESULT_OK, resultMsg);
		finish();
	}

	private void applyAuthDataToViews() {
		String txt = null;
		String txteditprofile = null;

		// With XAUTH_DLG_TEXT_FROMTEXTFIELD or an unmatched textId, txt stays null and the header
		// shows the service's text.
		if (authData.textId != ncpmonlibXAuthData.XAUTH_DLG_TEXT_FROMTEXTFIELD) {
			if (authData.textId == ncpmonlibXAuthData.XAUTH_DLG_TEXT_USERNAME) {
				txt = new String(getString(StringIds.xauthTxtEnterUsername));
			} else if (authData.textId == ncpmonlibXAuthData.XAUTH_DLG_TEXT_PASSWORD) {
				txt = new String(getString(StringIds.xauthTxtEnterPassword));
			} else if (authData.textId == ncpmonlibXAuthData.XAUTH_DLG_TEXT_USERNAME_PASSWORD) {
				txt = new String(getString(StringIds.xauthTxtEnterUsernamePassword));
			}
		}
		if (txt != null) {
			// Example: profile Office and the username prompt yield a leading newline, Profile:
			// "Office", another newline, then the prompt.
			txteditprofile = "\nProfile: \"" + actProfile + "\"\n" + txt;
		}
		
		// Each mask bit shows a field with its label and prefills it when the value is not null; a
		// cleared bit uses GONE, so hidden rows take no space.
		if ((authData.mask & ncpmonlibXAuthData.XAUTH_DLG_MASK_DOMAINNAME) > 0) {
			domainname_edit.setVisibility(View.VISIBLE);
			domainname_txt.setVisibility(View.VISIBLE);
			if (authData.domainname != null) {
				domainname_edit.setText(authData.domainname);
			}
		} else {
			domainname_edit.setVisibility(View.GONE);
			domainname_txt.setVisibility(View.GONE);
		}

		boolean otp = false;
		if ((authData.mask & ncpmonlibXAuthData.XAUTH_DLG_MASK_OTP_MODE) > 0) {
			otp = true;
			tokencode_edit.setVisibility(View.VISIBLE);
			tokencode_txt.setVisibility(View.VISIBLE);
			if (authData.tokencode != null) {
				tokencode_edit.setText(authData.tokencode);
			}

			// Without the extended license the token field is disabled and its prefilled code is
			// replaced by the not-supported text, which submitCredentials does not send.
			if (LicenseChecker.getInstance().hasExtended() == false) {
			    // disable the edit field
			    tokencode_edit.setEnabled(false);
			    tokencode_edit.setText(getString(StringIds.xauthTxtNotSupported));
			}
		} else {
			tokencode_edit.setVisibility(View.GONE);
			tokencode_txt.setVisibility(View.GONE);
		}

		// setText fires the text watcher, and password2 is filled before password1. With password
		// x, the PASSWORD bit set and password1 still empty, the first call compares "" to x and
		// disables OK, and the second compares x to x and enables it.
		if ((authData.mask & ncpmonlibXAuthData.XAUTH_DLG_MASK_PASSWORDRENEW) > 0) {
			password2_edit.setVisibility(View.VISIBLE);
			password2_txt.setVisibility(View.VISIBLE);
			if (authData.password != null) {
				password2_edit.setText(authData.password);
			}
		} else {
			password2_edit.setVisibility(View.GONE);
			password2_txt.setVisibility(View.GONE);
		}

		if ((authData.mask & ncpmonlibXAuthData.XAUTH_DLG_MASK_PASSWORD) > 0) {
			password1_edit.setVisibility(View.VISIBLE);
			password1_txt.setVisibility(View.VISIBLE);
			if (authData.password != null) {
				password1_edit.setText(authData.password);
			}
		} else {
			password1_edit.setVisibility(View.GONE);
			password1_txt.setVisibility(View.GONE);
		}

		if ((authData.mask & ncpmonlibXAuthData.XAUTH_DLG_MASK_USERNAME) > 0) {
			username_edit.setVisibility(View.VISIBLE);
			username_txt.setVisibility(View.VISIBLE);
			if (authData.username != null) {
				username_edit.setText(authData.username);
			}
		} else {
			username_edit.setVisibility(View.GONE);
			username_txt.setVisibility(View.GONE);
		}

		// The header hides only when no prompt was built and the service text is empty; a built
		// prompt takes precedence over the service text.
		if (txteditprofile == null && "".equals(authData.text)) {
			head_txt.setVisibility(View.GONE);
		} else {
			head_txt.setVisibility(View.VISIBLE);
			if (txteditprofile != null) {
				head_txt.setText(txteditprofile);
			} else {
				head_txt.setText(authData.text);
			}
		}

		// OTP mode or the service's flag hides the checkbox, but it keeps its last checked state,
		// which submitCredentials still reads. Otherwise it is checked only when saveToProfile is
		// 1.
		if (authData.disableSaveInProfile || otp) {
			saveCheckBox.setVisibility(View.GONE); // hide
		} else {
			saveCheckBox.setVisibility(View.VISIBLE); // show
			if (authData.saveToProfile == 1) {
				saveCheckBox.setChecked(true);
			} else {
				saveCheckBox.setChecked(false);
			}
		}

	}

}

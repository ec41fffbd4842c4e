/*
 * Shows product and license details in a fixed layout, filled from the monitor library once the
 * service connects. onResume starts the service and hides the license-detail views when
 * LicenseChecker reports expiry. onMonServiceConnected then calls showLicenseInfo only if the
 * service is ready, and onPause stops the binding.
 */
package de.eldavik.vpn.ncpmon;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import de.eldavik.vpn.LayoutIds;
import de.eldavik.vpn.LicenseChecker;
import de.eldavik.vpn.StringIds;
import de.eldavik.vpn.ViewIds;
import de.eldavik.vpn.ncpmonlibLicInfo;

public class LicInfoScreen extends BaseConnActivity
{
	// Member-Variablen
	private TextView installedProduct         = null;
	private TextView installedProductEdition  = null;
	private TextView installedVersion         = null;
	private TextView licensedVersion          = null;
	private TextView licProduct               = null;
	private TextView licVersion               = null;
	private TextView licSerial                = null;
	private TextView licType                  = null;
	private TextView licenseText              = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate (savedInstanceState);
	    setContentView (LayoutIds.licinfo);
	    installedProduct        = (TextView)findViewById(ViewIds.txtInstProduct);	 
	    installedProductEdition = (TextView)findViewById(ViewIds.txtInstProduct2);	    
	    installedVersion        = (TextView)findViewById(ViewIds.txtInstVersion);
	    licensedVersion         = (TextView)findViewById(ViewIds.txtLicLicensedVersion);
	    licProduct              = (TextView)findViewById(ViewIds.txtLicProduct);
	    licVersion              = (TextView)findViewById(ViewIds.txtLicVersion);
	    licSerial               = (TextView)findViewById(ViewIds.txtLicSerial);
		licType                 = (TextView)findViewById(ViewIds.txtLicType);
		licenseText             = (TextView)findViewById(ViewIds.txtLicense);
		// Taps on the license text are passed to LicenseClickListener.
		licenseText.setOnClickListener (new LicenseClickListener (this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy ();
	}
    
    @Override
    protected void onResume() {
        super.onResume ();
        
        if (!startMonService()) {
           Log.v("LicInfoScreen","----------> Bind Service failed");
        }
        // Hidden views stay hidden on expiry, although showLicenseInfo still sets their text
        // later.
        if (LicenseChecker.getInstance().isExpired()) {
    	    licensedVersion.setVisibility(View.GONE);
    	    licProduct.setVisibility(View.GONE);
    	    licVersion.setVisibility(View.GONE);
    	    licSerial.setVisibility(View.GONE);
    		licType.setVisibility(View.GONE);       	
        }
    }

	@Override
	protected void onPause() {
        if ((monService != null) || monBound) {
        	stopMonBinding ();
        }
	    super.onPause ();
	}
 
	@Override
	protected void onMonServiceConnected() {
		// monReady is set and the info is shown only when the library is ready; otherwise the
		// views keep the text from the layout.
		if (monService.isReady()) {
			monReady = true;
			showLicenseInfo ();
		}
	}
	
	private void showLicenseInfo () {
		// licState from the status data selects the branch for non-test versions. A null licInfo
		// only produces a log entry and leaves every view unchanged.
		ncpmonlibLicInfo licInfo = monService.monLib.GetLicInfo();			
		int licOk = monService.monLib.statData.licState;
		if (licInfo == null) {
			Log.v("LicInfoScreen","get lic info failed");
		} else {
			installedProduct.setText(licInfo.productName);
			if (LicenseChecker.getInstance().isTrialFlag()) {
				// The edition label is set only under the trial flag: state 1 or 2 shows Volume
				// License Edition, 10 shows Enterprise Edition, and any other state disables the
				// view without changing its text.
				if ((licInfo.state == 1) || (licInfo.state == 2)) {
					installedProductEdition.setText ("(Volume License Edition)");
				} else if (licInfo.state == 10 ) {
					installedProductEdition.setText ("(Enterprise Edition)");
				} else {
					installedProductEdition.setEnabled(false);
				}
			}
			// Versions are stored as major*100 + minor; for example, verSw 1205 prints as 12.5,
			// because the remainder is not zero-padded.
			installedVersion.setText(getString(StringIds.licInfoScreenVersion) + " " + licInfo.verSw/100 + "."+ licInfo.verSw%100 + " " + licInfo.versionExt);
			licProduct.setText("");
			if (licInfo.isTestVer) {			
				licVersion.setText(getString(StringIds.licInfoScreenVersion) + ": ---");
			} else {
				licVersion.setText(getString(StringIds.licInfoScreenVersion) + " " + licInfo.verLic/100 + "."+ licInfo.verLic%100);
			}
			licSerial.setText(getString(StringIds.licInfoScreenSerial) + ": " + licInfo.serNr);
				
			if (licInfo.isTestVer) {
				// For a test version with no seconds left, valid 2 shows the not-started text;
				// otherwise state 0 or an unknown state shows expired, 1 shows the prepared text
				// and 2 shows revoked.
				if (licInfo.secToRun == 0) {
					if (licInfo.valid == 2) {
						licType.setText(getString(StringIds.licInfoScreenTrialNotStarted));
					} else {
						if (licInfo.state == 0) {
							licType.setText(getString(StringIds.licInfoScreenTrialExpired));
						} else if (licInfo.state == 1) {
							licType.setText(getString(StringIds.licInfoScreenLlsPrepared));                					
						} else if (licInfo.state == 2) {
							licType.setText(getString(StringIds.licInfoScreenLicRevoked));	
						} else {
							licType.setText(getString(StringIds.licInfoScreenTrialExpired));						
						}
					}
				} else {
					// remaining seconds rounded to whole days
					int days = (licInfo.secToRun + 43200) / 86400;
					// For example, 129600 seconds gives (129600 + 43200) / 86400 = 2 days, while
					// 43199 seconds gives 0.
					licType.setText(String.format(getString(StringIds.licInfoScreenTrialValidDays), days));
				}
			} else {
				// licOk 0 shows the full-version text, with an SEM suffix for state 10 or a
				// license-server suffix for any other non-zero state; 1 shows the check-valid or
				// not-SEM-bound text; 2 shows revoked; any other value leaves licType unchanged.
				if (licOk == 0) {
					String licenseText = getString(StringIds.licInfoScreenFullVersion);
					if (licInfo.state != 0) {
						if (licInfo.state == 10) {
							licenseText = licenseText + " " + getString(StringIds.licInfoScreenSEM);
						} else {
							licenseText = licenseText + " " + getString(StringIds.licInfoScreenLServer);
						}
					}
					licType.setText(licenseText);
				}
				if (licOk == 1) {					
					if (licInfo.state != 10) {
						licType.setText(getString(StringIds.licInfoScreenCheckValid));
					} else {
						licType.setText(getString(StringIds.licInfoScreenNotSemBind));
					}
				}
				if (licOk == 2) {
					licType.setText(getString(StringIds.licInfoScreenLicRevoked));
				}
			}
		}
	}
		
}

/*
 * Shows a trial notice whose three close buttons start disabled, and schedules a
 * TrialCountdownRunnable 100 ms later, with a countdown of 5 and a random delay set for it to use.
 * The result stays RESULT_CANCELED unless a later setResult changes it. openStore opens the store
 * page for the package name with its trial suffix removed.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;

import de.eldavik.vpn.R;

import java.util.Random;

public class TrialDlg extends Activity {
    
    Button  closeButton1 = null;
    Button  closeButton2 = null;
    Button  closeButton3 = null;

    Handler handler = null;
    int countdown = 0;

    int randomDelay = 0;
    private String packageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.trialdialog);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
		// Set before anything else, so that finishing by any route reports cancellation by
		// default.
		setResult(RESULT_CANCELED);
		
	    closeButton1 = (Button) findViewById(R.id.trial_dlg_close_1);
        closeButton2 = (Button) findViewById(R.id.trial_dlg_close_2);
        closeButton3 = (Button) findViewById(R.id.trial_dlg_close_3);

        // nextInt(3) yields 0 to 2, so randomDelay is 1, 2 or 3.
        randomDelay = new Random().nextInt(3) + 1;
    	packageName = getApplicationContext().getPackageName();
    	// replaceAll treats the pattern as a regular expression, so the dot matches any character:
    	// "com.example.trial" becomes "com.example", and whatever character comes directly before
    	// "trial" is removed with it.
    	packageName = packageName.replaceAll(".trial", "");

	    closeButton1.setOnClickListener(new TrialButtonOneListener(this));
	    closeButton1.setEnabled(false);

	    closeButton2.setOnClickListener(new TrialButtonTwoListener(this));
	    closeButton2.setEnabled(false);

	    closeButton3.setOnClickListener(new TrialButtonThreeListener(this));
	    closeButton3.setEnabled(false);
	    
	    countdown = 5;
	    handler = new Handler();
	    
        TrialCountdownRunnable task = new TrialCountdownRunnable(this);
        handler.removeCallbacks(task);
        handler.postDelayed(task, 100);
    }
    
    final void openStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            // When no app handles the market scheme, the same package page is opened through the
            // web URL instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
        
    }
}

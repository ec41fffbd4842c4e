/*
 * Shows the monitor service's trace log in a scrolling text view and polls for new output while
 * logging is on. toggleLogging starts or stops a TraceRefresher task posted on the handler and
 * flips the logging flag. refreshLog appends the service's trace text only while the service is
 * bound and logging is on. Leaving the screen stops polling and drops the binding, so logging must
 * be started again on return. Dialog id 1 creates a log-level dialog.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import de.eldavik.vpn.R;

public class TraceScreen extends BaseConnActivity {

    private TextView logView = null;
    ScrollView logScroll = null;
    private Button toggleButton = null;
    private boolean logging = false;

    Handler handler = null;
    private Runnable pollTask = null;
    
    Integer driverLevel = new Integer(0);
    Integer pppLevel = new Integer(0);
    Integer capiLevel = new Integer(0);

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trace);

        handler = new Handler();

        logView = (TextView) findViewById(R.id.logBody);
        logScroll = (ScrollView) findViewById(R.id.logScrollView);
        toggleButton = (Button) findViewById(R.id.logBtnStartStop);
        toggleButton.setOnClickListener(new TraceStartStopClickListener(this));

        // Set up click listeners for all the buttons
        Button clearButton = (Button) findViewById(R.id.logBtnClear);
        clearButton.setOnClickListener(new TraceClearClickListener(this));

        Button levelButton = (Button) findViewById(R.id.logBtnLogLevel);
        levelButton.setOnClickListener(new TraceLogLevelClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!startMonService()) {
            Log.v("NcpMon TraceScreen", "----------> Bind Service failed");
        }
    }

    @Override
    protected void onPause() {
        // The flag is reset after stopLogging so that, on return, the button shows Start and
        // logging is off.
        stopLogging();
        logging = false;
        if (monService != null || monBound == true) {
            stopMonBinding();
        }
        super.onPause();
    }

    @Override
    protected void onMonServiceConnected() {
        if (monService.isReady()) {
            monReady = true;
        }
        refreshLog();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                // Id 1 is the only dialog this screen builds; other ids go to the superclass.
                dialog = new LogLevelDialog(this, this, new TraceLogLevelDialogListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    final void toggleLogging() {
        boolean success = true;
        if (logging) {
            // The flag flips only when the start or stop step reports success; both steps shown
            // return true, so it always flips.
            if (stopLogging() == false) {
                success = false;
            }
        } else {
            if (startLogging() == false) {
                success = false;
            }
        }
        if (success) {
            logging = !logging;
            // refreshLog checks logging, so it must run after the flip; this fetches output at
            // once instead of waiting a second for the first poll.
            if (logging == true)
                refreshLog();
        }
    }

    private boolean startLogging() {
        toggleButton.setText(R.string.logTxtStop);
        
        pollTask = new TraceRefresher(this);
        // The first poll runs one second after starting.
        handler.postDelayed(pollTask, 1000);

        return true;
    }

    private boolean stopLogging() {
        toggleButton.setText(R.string.logTxtStart);
        
        // Cancels any pending poll; the button text changes even if no poll was scheduled.
        handler.removeCallbacks(pollTask);
        pollTask = null;
        
        return true;
    }

    final void clearLog() {
        logView.setText("");
    }

    final void showLogLevelDialog() {
        showDialog(1);
    }

    final void refreshLog() {
        if (monService != null && monBound == true && logging == true) {
            appendLog(monService.getTraceLog());
        }
    }

    void appendLog(String logstring) {
        if (logstring != null) {
            logView.append(logstring);
            // Scrolling is posted to the scroll view's queue so it runs after the append has been
            // processed; a null string appends nothing and does not scroll.
            logScroll.post(new TraceScrollRunnable(this));
        }
    }
}

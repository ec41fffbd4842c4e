package de.eldavik.vpn.ncpmon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import de.eldavik.vpn.LayoutIds;
import de.eldavik.vpn.MenuIds;
import de.eldavik.vpn.StringIds;
import de.eldavik.vpn.ViewIds;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Log view activity.
 */
public class MonLogScreen extends BaseConnActivity {

	/** The log body. */
	private TextView logBody = null;
	
	/** The log scroll. */
	ScrollView logScroll = null;
	
	/** The toggle item. */
	private MenuItem toggleItem = null;
	
	/** The log is running. */
	private boolean logRunning = true;
	
	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the activity.
	 */
	final Handler handler = new Handler();	
	
	/** The refresh task. */
	final Runnable refreshTask = new LogRefreshTask(this);
	
	@Override
	public void onCreate(Bundle icicle) {
		
	    super.onCreate(icicle);
	    
		setContentView(LayoutIds.log);

		logBody = (TextView) findViewById(ViewIds.logBody);
		logScroll = (ScrollView) findViewById(ViewIds.logScrollView);
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// The menu title is reset to Start before the activity is torn down.
		setStartTitle();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the tail and, while logRunning, starts the one-second reload again.
		loadLogTail();
	}

	@Override
	protected void onPause() {
		// ends the one-second reload
		handler.removeCallbacks(refreshTask);
		super.onPause();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		  
	    super.onCreateOptionsMenu(menu);
	   
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(MenuIds.log_options, menu);
	    toggleItem = menu.findItem(ViewIds.logMenuStartStop);
	  
	    return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int panel, MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == ViewIds.logMenuShowType) {

			Intent intent = new Intent(this, TraceScreen.class);
    		startActivity(intent);
		
		} else if (itemId == ViewIds.logMenuStartStop) {
			
			toggleLogging();
		
		} else {
			
			return super.onMenuItemSelected(panel, item);
		}
		
	    return true;
	}
	
	private void toggleLogging() {
		
		// Both setters always return true, so logRunning always flips. The title is set from the
		// old state: a running log now offers Start.
		if(logRunning ? setStartTitle() : setStopTitle()) {
			logRunning = !logRunning;
		}
		
		if(logRunning) {
			loadLogTail();
		}
	}

	/**
	 * Sets the stop title.
	 * 
	 * @return true, if successful
	 */
	private boolean setStopTitle() {
   		if(toggleItem != null) {
   			toggleItem.setTitle(StringIds.logTxtStop);
   		}
   		return true;
	}

	/**
	 * Sets the start title.
	 * 
	 * @return true, if successful
	 */
	private boolean setStartTitle() {
   		if(toggleItem != null) {
   			toggleItem.setTitle(StringIds.logTxtStart);
   		}
   		return true;
	}
	
	/**
	 * Load the 100 last lines from the current logfile.
	 */
	final void loadLogTail() {
		// Reads the file one byte at a time from the end, stopping at the 100th newline, which
		// includes a trailing one. The bytes are reversed afterwards and decoded as UTF-8. A
		// missing file or a read error is logged, and the view shows what was read.
		String currentLogName = NcpUtils.getCurrentLogFileName();		
		
		// letzte 100 Zeilen, rueckwaerts gelesen
		StringBuilder s = new StringBuilder();
		try {
			File f = new File(NcpUtils.logsDir + "/" + currentLogName);
			RandomAccessFile rf;
			char c = 0;
			long i;
			int lino = 0;
			rf = new RandomAccessFile(f, "r");
			i = f.length() -1;
			rf.seek(Math.max(i, 0));
			for( ; i >= 0; i -=1){
				rf.seek(i);
				c = (char) rf.read();
				s.append(c);
				if ( c == '\n' && ++lino == 100) {
					break;	
				}
			}
			rf.close();
		} catch (IOException e) {
			Log.e("NcpMon MonLogScreen", "Read Log file failed");
			e.printStackTrace();
		}

		logBody.setText("");
		logBody.append(new String(s.reverse().toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));

        // Posted so the scroll runs after the new text has been laid out.
        logScroll.post(new LogScrollToEndTask(this));
        
        if(logRunning) {
        	// A one-shot reload on the screen's handler, which a pause removes. The reload repeats
        	// only while each refreshTask leads back here with logRunning still true.
        	handler.postDelayed(refreshTask, 1000L);
        }
	}
}

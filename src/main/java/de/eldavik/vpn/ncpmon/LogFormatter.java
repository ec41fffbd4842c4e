/*
 * Renders each log record as one line made of the record time as dd-MM-yy HH:mm:ss, a space, the
 * raw message and a newline.
 */
package de.eldavik.vpn.ncpmon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {
	
	public LogFormatter() {
		super();
	}

	@Override
	public String format(LogRecord record) {
		return (formatTime(record.getMillis()) + " " +
				record.getMessage() + "\n");
	}
	
	private String formatTime(long milis) {
		// A formatter is built on every call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
		return (sdf.format(new Date(milis)));
	}

}

/*
 * Accepts a file only when its lower-cased name both starts with "ncpmon" and ends with "log"; for
 * example NcpMon_1.LOG passes, while other.log does not.
 */
package de.eldavik.vpn.ncpmon;

import java.io.File;
import java.io.FileFilter;

public class LogFileFilter implements FileFilter {

	private final String[] extensions = new String[] {"log"};
	
	@Override
	public boolean accept(File pathname) {
		
		boolean extension_match = false;
		
		for (String s : extensions) {
			if (pathname.getName().toLowerCase().endsWith(s)
			 && pathname.getName().toLowerCase().startsWith("ncpmon")) {
				extension_match = true;
				break;
			}
		}
		
		return extension_match;
	}
}

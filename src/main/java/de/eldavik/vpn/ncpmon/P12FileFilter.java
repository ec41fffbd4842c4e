/*
 * Accepts a file when its lower-cased name ends with the single listed suffix, so upper-case names
 * such as KEY.P12 match too.
 */
package de.eldavik.vpn.ncpmon;

import java.io.File;
import java.io.FileFilter;

public class P12FileFilter implements FileFilter {

	private final String[] extensions = new String[] {"p12"};
	
	@Override
	public boolean accept(File pathname) {
		
		boolean extension_match = false;
		
		for (String s : extensions) {
			if (pathname.getName().toLowerCase().endsWith(s)) {
				extension_match = true;
				break;
			}
		}
		
		return extension_match;
	}
}

/*
 * Accepts a file when its lower-cased file name ends with any of four listed suffixes, so names
 * such as SETUP.INI match as well.
 */
package de.eldavik.vpn.ncpmon;

import java.io.File;
import java.io.FileFilter;

public class ConfigFileFilter implements FileFilter  {
   
    private final String[] extensions = new String[] {"ini", "wgx", "spd", "pcf"};
   
    @Override
    public boolean accept(File pathname) {
       
        boolean extension_match = false;
       
        for (String s : extensions) {
            // The loop stops at the first matching suffix, and the order of the array does not
            // change the result.
            if (pathname.getName().toLowerCase().endsWith(s)) {
                extension_match = true;
                break;
            }
        }
       
        return extension_match;
    }
}

/*
 * Accepts any file whose lower-cased name ends with crt, cer, der or pem. The test is a plain
 * suffix match on the name, so no dot is needed.
 */
package de.eldavik.vpn.ncpmon;

import java.io.File;
import java.io.FileFilter;

public class CertFileFilter implements FileFilter
{
    // Extensions of usable files.
    private final String[] okFileExtensions = new String[] { "crt", "cer", "der", "pem" };
 
    @Override
    public boolean accept(File file)
    {
        for (String extension : okFileExtensions)
        {
            if (file.getName().toLowerCase().endsWith(extension))
            {
                return true;
            }
        }
        return false;
    }
}

/*
 * Static helpers shared across the app. They cover file paths built from one base directory, file
 * copy and delete, pruning of daily log files, and IPv4 address and netmask conversion and checks.
 * They also read a few system services and properties. The path fields are public, static and
 * mutable, and setBaseDir recomputes all of them. IPv4 values are packed into an int with the
 * first dotted part in the top byte. The mask helpers build on bitCount, prefixToNetmask and
 * isValidIpv4Address.
 */
package de.eldavik.vpn.ncpmon;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NcpUtils {
	// define paths
	public static String basePath = "/data/data/de.eldavik.vpn/files";
	public static String logsDir = basePath + "/logs";
	public static String certsDir = basePath + "/certs";
	public static String cacertsDir = basePath + "/cacerts";
	public static String rsuDataDir = basePath + "/rsudata";
	public static String tmpDir = basePath + "/tmp";
    public static String dbFile = basePath + "/ncp.db";
    public static String phoneCfgFile = basePath + "/ncpphone.cfg";
    public static String phoneCnfFile = basePath + "/ncpphone.cnf";
    public static String phoneCfgTemplateFile = basePath + "/ncpphone.cfg.template";
    public static String ppkiConfFile = basePath + "/ncppki.conf";
    public static String fullTraceFile = basePath + "/fulltrace";
    public static String outImportIniFile = basePath + "/outimport.ini";
    public static String licenseFile = basePath + "/license.html";
    public static String debugDir = basePath + "/ncpdebug";

	/**
	 * Rebuilds every derived path from the new base. The field initializers ran only once, when
	 * the class loaded, so assigning basePath alone would leave the other paths pointing at the
	 * old base. Here tmpDir is set with a trailing slash.
	 */
	public static void setBaseDir(String path) {
		basePath = path;
		logsDir = basePath + "/logs";
		certsDir = basePath + "/certs";
		cacertsDir = basePath + "/cacerts";
		rsuDataDir = basePath + "/rsudata";
		tmpDir = basePath + "/tmp/";
		dbFile = basePath + "/ncp.db";
		phoneCfgFile = basePath + "/ncpphone.cfg";
        phoneCnfFile = basePath + "/ncpphone.cnf";
        phoneCfgTemplateFile = basePath + "/ncpphone.cfg.template";
		ppkiConfFile = basePath + "/ncppki.conf";
        fullTraceFile = basePath + "/fulltrace";
        outImportIniFile = basePath + "/outimport.ini";
        licenseFile = basePath + "/license.html";
        debugDir = basePath + "/ncpdebug";
	}

	public static boolean isExternalStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	public static boolean fileExists(final String filename) {
		File src = new File(filename);
		if (src.exists()) {
			return true;
		} else 
			return false;
	}
	
	/**
	 * Returns true when the file no longer exists afterwards, including when it never existed.
	 * Only a failed delete of an existing file logs an error and returns false.
	 */
	public static boolean deleteFile(final String path) {
	        boolean ret = true;
		File f = new File(path);
		if (f.exists()) {
			if (!f.delete()){
			        Log.e("NcpUtils", "Delete file \"" + path + "\" failed");
			        ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Streams src into dst in chunks of 1024 bytes. With append false, the old dst is deleted
	 * first; with append true, the new bytes go after its end. Returns true only when every byte
	 * was written and both streams were closed. Any IOException, such as a missing src, is logged
	 * and gives false.
	 */
	public static boolean copyFile(String src, String dst, boolean append) {
	        boolean ret = false;
		
		Log.v("NcpUtils", "Copy file \"" + src + "\" to \"" + dst + "\"");
		
		// delete destination file if not append
        if (!append) {
        	deleteFile(dst);
        }
		
		try {			
	            FileInputStream in = new FileInputStream(src);
	            FileOutputStream out = new FileOutputStream(dst, append);
 
	            byte[] buffer = new byte[1024];
	            int read;
	            while ((read = in.read(buffer)) != -1) {
	              out.write(buffer, 0, read);
	            }
	            in.close();
	
	            out.close();
	            ret = true;
		        
		} catch (IOException e) {
	        Log.e("NcpUtils", "Copy file exception (" + e + ")");
		}
		
		return ret;
	} 
	
	/**
	 * Deletes each file in logsDir accepted by LogFileFilter, except the two named for today and
	 * yesterday in the form "ncpmon" + yyMMdd + ".log". Returns true if at least one delete
	 * succeeded.
	 */
	public static boolean deleteOldLogs() {
		boolean ok = false;
		File logsDir = new File(NcpUtils.logsDir);
		File[] logList = logsDir.listFiles(new LogFileFilter());
		SimpleDateFormat df = new SimpleDateFormat("yyMMdd");
		GregorianCalendar calendar = new GregorianCalendar();
		Date dateNow = new Date();
		String stringDateNow = "ncpmon" + df.format(dateNow) + ".log";
		calendar.setTime(dateNow);
		// Stepping DAY_OF_YEAR back on the calendar carries across month and year boundaries
		// before the date is formatted.
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		String stringDateYesterday = "ncpmon" + df.format(calendar.getTime()) + ".log";
		
		for (File file : logList) {
			String name = file.getName();
			if (name.equals(stringDateNow) || name.equals(stringDateYesterday))
				continue;
			if (NcpUtils.deleteFile(NcpUtils.logsDir + "/" + name))
				ok = true;
		}
		
		return ok;
	}
	
	/**
	 * Uses the same name pattern that deleteOldLogs spares for today, so the current log file
	 * survives pruning.
	 */
	public static String getCurrentLogFileName() {
		SimpleDateFormat df = new SimpleDateFormat("yyMMdd");
		Date dateNow = new Date();
		return "ncpmon" + df.format(dateNow) + ".log";
	}
	
	 public static String intToIpAddress(final int ip) { 
		 String ipStr = ((ip >> 24 ) & 0xFF) + "." + ((ip >> 16 ) & 0xFF) + "." 
				   + ((ip >>  8 ) & 0xFF) + "." + ( ip        & 0xFF ); 
		 return ipStr; 
	 }
	 
	 public static int ipAddressToInt(final String ipAddress) {
		 int res = 0;
		 String[] ipStr = ipAddress.split("\\.");
		 if (ipStr.length == 4) {
			 for (int i = 1; i <= ipStr.length; i++)
				 res |= (Integer.parseInt(ipStr[i - 1]) & 0xFF) << (4 - i) * 8;
		 }
		 return res;
	 }
	 
	/**
	 * Counts set bits by summing neighbouring 2-, 4-, 8-, 16- and 32-bit fields in parallel. The
	 * final mask 0x3F keeps the total of 0 to 32, so 0xFFFFFF00 gives 24.
	 */
	public static int bitCount(int i) {
		i = i - ((i >>> 1) & 0x55555555);
		i = (i & 0x33333333) + ((i >>> 2) & 0x33333333);
		i = (i + (i >>> 4)) & 0x0F0F0F0F;
		i = i + (i >>> 8);
		i = i + (i >>> 16);
		return i & 0x3F;
	}
	 
	/**
	 * Sets the top bitsToSet bits from bit 31 downward, so "24" gives 0xFFFFFF00 and "0" or any
	 * negative number gives 0. Non-numeric text throws NumberFormatException.
	 */
	public static int prefixToNetmask(final String prefixStr) {
	    int netmask = 0x00000000;
	    int bitsToSet = Integer.parseInt(prefixStr);

	    for (int currentBit = 0; currentBit < bitsToSet; currentBit++)
	          netmask |= (1 << (31-currentBit));

	    return netmask;
	}
	 
    /**
     * Dotted IPv4 text gives the address as ipAddressToInt does, decimal text its number, empty
     * text 0 and anything else -1.
     */
    public static int stringToInt(final String str) {
    	if (str == null || str.length() == 0)
    		return 0;
    	if (isValidIpv4Address(str))
    		return ipAddressToInt(str);
    	try {
    		return Integer.parseInt(str);
    	} catch(NumberFormatException nfe) {
    		return -1;
    	}
    }

    /**
     * The prefix length of a mask whose set bits all lead, as 0xFFFFFF00 gives 24; -1 for any
     * other mask.
     */
    public static int maskToPrefix(final int mask) {
    	int prefix = bitCount(mask);
    	// Rebuilding the mask from its bit count exposes gaps: 0xFF00FF00 has 16 bits, rebuilds as
    	// 0xFFFF0000, differs from the input and so gives -1.
    	return (mask == prefixToNetmask("" + prefix)) ? prefix : -1;
    }

    /**
     * A prefix from 0 to 32 or a dotted mask whose set bits all lead gives the mask; anything else
     * -1.
     */
    public static int parseMask(final String mask) {
    	if (isValidIpv4Address(mask)) {
    		int value = ipAddressToInt(mask);
    		return (maskToPrefix(value) == -1) ? -1 : value;
    	}
    	try {
    		int prefix = Integer.parseInt(mask);
    		if (prefix >= 0 && prefix <= 32)
    			return prefixToNetmask(mask);
    	} catch(NumberFormatException nfe) {
    	}
    	return -1;
    }

    public static boolean isValidCidr(final String cidr) {
    	boolean ok = false;
    	String[] parts = cidr.split("/");

    	if (parts.length == 2) {
    		String ip = parts[0];
    		if (isValidIpv4Address(ip)) {
    			int mask;
    			try {
    				mask = Integer.parseInt(parts[1]);
    			} catch(NumberFormatException nfe) {
    				mask = -1;
    			}
    			if (mask >= 0 && mask <= 32) {
    				ok = true;
    			}
    		}
    	}
 
    	return ok;
    }
    
    /**
     * Requires exactly four dot-separated decimal parts, each from 0 to 255. Leading zeros pass,
     * so "010" counts as 10, while "1.2.3." splits into three parts and fails.
     */
    public static boolean isValidIpv4Address(final String ipStr) {
    	boolean ok = false;
    	String[] parts;
    	int part = -1;
    	
    	parts = ipStr.split("\\.");
    	if (parts.length == 4) {
    		for (String s : parts) {
                try {
                	part = Integer.parseInt(s);
                } catch(NumberFormatException nfe) {
                	return false;
                }
                if (part < 0 || part > 255) 
                	return false;
    		}
    		ok = true;
    	}
    	return ok;
    }

    public static int currentUnixTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static String getProxyHost() {
		final String host = System.getProperty("http.proxyHost");
		return (host == null) ? "" : host;
	}

	/**
	 * An unset http.proxyPort gives 0, while a non-numeric value makes parseInt throw
	 * NumberFormatException.
	 */
	public static int getProxyPort() {
		final String port = System.getProperty("http.proxyPort");
		return (port == null) ? 0 : Integer.parseInt(port);
	}

	public static String getTopActivityClassName(final Context context) {
		final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getRunningTasks(1).get(0).topActivity.getClassName().toString();
	}

	/**
	 * Returns the TelephonyManager device id, or "" when it reports null.
	 */
	public static String getDeviceId2(final Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String deviceId = tm.getDeviceId();
		return (deviceId == null) ? "" : deviceId;
	}
}

/*
 * Binder that hands out its RsuService field, which is null until code in this package sets it.
 */
package de.eldavik.vpn.rsu;

import android.os.Binder;

public class RsuBinder extends Binder {

	RsuService callback;
		
	public RsuService getCallback(){
		return callback;
	}
}

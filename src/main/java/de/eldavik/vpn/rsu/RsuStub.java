/*
 * Public class with an empty no-argument constructor and no state or behaviour.
 */
package de.eldavik.vpn.rsu;

public class RsuStub {

	public RsuStub() { 
		
	}
}

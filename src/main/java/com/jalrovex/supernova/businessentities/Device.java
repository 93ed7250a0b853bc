/*
 * Base type requiring an identify toggle and a UID string from each device.
 */
package com.jalrovex.supernova.businessentities;

public abstract class Device {
	
	public abstract void identify(boolean bool);
    public abstract String getDeviceUidString();

}

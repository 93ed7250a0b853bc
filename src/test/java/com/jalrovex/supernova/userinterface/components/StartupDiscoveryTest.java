package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.config.ConfigurationManager.ConfigurationValue;

import org.junit.Test;

/**
 * "Full discovery at start-up" on: the program started as a user starts it (see StandInDevices)
 * finds the stand-in's receiver and the RDM device behind it with no click.
 */
public class StartupDiscoveryTest {

	@Test
	public void startupDiscoveryFindsTheReceiverAndItsRdmDevice() throws Exception {
		ConfigurationManager.writeSetting(ConfigurationValue.PERFORM_DISCOVERY_AT_STARTUP, true);
		StandInDevices.start();
		StandInDevices.waitFor("the start-up discovery finds the receiver and its RDM device", 60000, () -> {
			JalroVexReceiver[] receivers = DeviceController.getInstance().getAllReceivers();
			return receivers.length > 0 && DeviceController.getInstance().getAllRdmDevicesForReceiver(receivers[0]).length > 0;
		});
	}
}

/*
 * Starts the desktop client: main picks the IPv4 interface to use, optionally checks for an
 * update, then opens the DeviceMap window. The chosen address and its broadcast address stay in
 * two public static fields for other code to read. With several candidates main waits on
 * SelectInterfaceHud and quits with status 1 if the fields are still unset. Static helpers print
 * timestamped debug output and build a UID once per run.
 */
package com.jalrovex.supernova;

import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.userinterface.components.DeviceMap;
import com.jalrovex.supernova.userinterface.components.SelectInterfaceHud;
import com.jalrovex.supernova.userinterface.components.UpdateHud;

import java.awt.Desktop;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class SuperNovaApp extends SingleFrameApplication
{

    /**
     * Prints the message prefixed with the current epoch milliseconds, only when DEBUG_ENABLED
     * reads true; the setting is read again on every call.
     */
    public static void debug(String debug)
    {
        if(ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.DEBUG_ENABLED))
        {
            System.out.println(System.currentTimeMillis() + ": " + debug);
        }
    }
	
	/**
	 * Prints only the exception's message, not its stack trace, and needs DEBUG_LEVEL to equal
	 * exactly 1 as well as debugging being on.
	 */
	public static void debug(Exception e)
	{
		if(ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.DEBUG_ENABLED) && 
           ConfigurationManager.readSettingAsInteger(ConfigurationManager.ConfigurationValue.DEBUG_LEVEL) == 1)
		{
			System.out.println(System.currentTimeMillis() + ": " + e.getMessage());
		}
	}
	
	private static short[] superNovaUid = null;

	public static short[] generateUid()
	{
		// Built once and cached, so every later call returns the same array; the first four
		// elements are fixed and the last two random in 0 to 254, since nextInt(255) excludes 255.
		if(superNovaUid == null)
		{
			Random rand = new Random();
			superNovaUid = new short[] { 0x4C, 0x55, 0xFF, 0xFF, (short) rand.nextInt(255), (short) rand.nextInt(255) };
		}
		return superNovaUid;
	}
	
	/**
	 * Set by main when exactly one interface qualifies; with several, main exits unless both
	 * fields are non-null once the dialog closes.
	 */
	public static InetAddress broadcastToUse;
	public static InetAddress ipToUse;

	@Override
	protected void startup() {
	}

	@Override
	protected void configureWindow(java.awt.Window root) {
	}

	/**
	 * A convenient static getter for the application instance.
	 * 
	 * @return the instance of SuperNovaApp
	 */
	public static SuperNovaApp getApplication() {
		return Application.getInstance(SuperNovaApp.class);
	}

	/**
	 * Main method launching the application.
	 */
        @SuppressWarnings("SleepWhileInLoop")
	public static void main(String[] args)
	{	
            try {

                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                HashMap<String, InterfaceAddress> addresses = new HashMap<String, InterfaceAddress>();
                
                while(interfaces.hasMoreElements())
                {
                    NetworkInterface nic = interfaces.nextElement();
                    List<InterfaceAddress> nicAddresses = nic.getInterfaceAddresses();
                    
                    for(InterfaceAddress addr : nicAddresses)
                    {
                        if(addr.getAddress().isLoopbackAddress() == false && addr.getAddress() instanceof Inet4Address)
                        {
                            addresses.put(nic.getDisplayName() + ":" + addr.getAddress().getHostAddress(), addr);
                        }
                    }
                }
                
                // With no qualifying address neither branch runs, both fields stay null and
                // startup goes on.
                if(addresses.size() == 1)
                {
                    InterfaceAddress nic = (InterfaceAddress)addresses.values().toArray()[0];
                    broadcastToUse = nic.getBroadcast(); 
                    ipToUse = nic.getAddress();
                }
                else if(addresses.size() > 1)
                {
                    SelectInterfaceHud selectInterfaceHud = new SelectInterfaceHud(addresses);
                    while(selectInterfaceHud.getJDialog().isVisible())
                    {
                        Thread.sleep(100);
                    }
                    
                    if(broadcastToUse == null || ipToUse == null)
                    {
                        System.exit(1);
                    }
                }
                    
            } catch (Exception ex) {
                // Any failure while enumerating interfaces is logged and startup continues with
                // whatever fields were already set.
                Logger.getLogger(SuperNovaApp.class.getName()).log(Level.SEVERE, null, ex);
            }

		if (ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.CHECK_FOR_UPDATES_AT_STARTUP)) {
			if (Utils.updateExists()) {
				final UpdateHud hud = new UpdateHud();
				hud.getJDialog().setVisible(true);
				
				int val = hud.getValue();
				
				// 1 means the user chose to launch the application anyway
				if (val == 1) {
					DeviceMap.getInstance().setVisible(true);
				} else {
					// Any other choice opens the download page in the default browser when the
					// desktop API is available, then exits with status 1 even if browsing fails.
					if (Desktop.isDesktopSupported()) {
						try {
							URI uri = new URI(
									"http://www.product-site.example/downloads.php");
							Desktop.getDesktop().browse(uri);
						} catch (Exception e) {
							// Do nothing. If the browse stuff doesn't work go
							// to finally, that way saving the user from an ugly
							// exception window.
						} finally {
							System.exit(1);
						}
					}
				}
			} else {
				// With no update found, or the check disabled below, the map opens and is switched
				// to full screen; the launch-anyway path above skips that toggle.
				DeviceMap.getInstance().setVisible(true);
				DeviceMap.getInstance().requestToggleFullScreen();
			}
		} else {
			DeviceMap.getInstance().setVisible(true);
			DeviceMap.getInstance().requestToggleFullScreen();
		}
    }
}

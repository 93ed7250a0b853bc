/*
 * Sends a device alert by Prowl and by email, each only while its configuration setting is on, and
 * drops repeats. The three overloads differ only in the key they build: an ArtNet device's IP host
 * address, or an RDM or radio device's UID string, joined with the message text. All three share
 * one static map from that key to the time of the last send, so the same device and message
 * arriving again within ten minutes of that send is ignored.
 */
package com.jalrovex.supernova.logging;

import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businesslogic.Emailer;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.dataaccess.ProwlWrapper;

import java.util.HashMap;

public class Notifier {

    /**
     * Key is the device identifier concatenated with the message, value the millisecond time of
     * the last send; entries are overwritten on each send and never removed.
     */
    private static HashMap<String, Long> sentNotifications = new HashMap<String, Long>();
    
    public static void sendNotification(ArtNetDevice device, String message) {
        boolean shallSend = true;
        if (sentNotifications.containsKey(device.getIpAddress().getHostAddress() + message)) {
            long timeSent = sentNotifications.get(device.getIpAddress().getHostAddress() + message);
            // 1000*60*10 is 600000 ms: a message sent at t=0 is dropped up to t=599999 and sent
            // again from t=600000, because the comparison is strict.
            if (timeSent + 1000*60*10 > System.currentTimeMillis()) {
                shallSend = false;
            }
        }
        if (shallSend) {
            if (ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.PROWL_NOTIFICATIONS_ENABLED)) {
                ProwlWrapper.sendProwlNotification("SuperNova", message, 2);
            }
            if (ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.EMAIL_NOTIFICATIONS_ENABLED)) {
                Emailer.sendEmailNotification(message);
            }
            // Stored even when both channels are switched off, and only after a send, so the
            // ten-minute window runs from the last send rather than the last attempt.
            sentNotifications.put(device.getIpAddress().getHostAddress() + message, System.currentTimeMillis());
        }
    }

    public static void sendNotification(RadioDevice device, String message) {
        boolean shallSend = true;
        // Same check as the ArtNet overload but keyed on the UID string, so a RadioDevice and an
        // RdmDevice with equal UID strings and the same message share one map entry.
        if (sentNotifications.containsKey(device.getDeviceUidString() + message)) {
            long timeSent = sentNotifications.get(device.getDeviceUidString() + message);
            if (timeSent + 1000*60*10 > System.currentTimeMillis()) {
                shallSend = false;
            }
        }
        if (shallSend) {
            if (ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.PROWL_NOTIFICATIONS_ENABLED)) {
                ProwlWrapper.sendProwlNotification("SuperNova", message, 2);
            }
            if (ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.EMAIL_NOTIFICATIONS_ENABLED)) {
                Emailer.sendEmailNotification(message);
            }
            sentNotifications.put(device.getDeviceUidString() + message, System.currentTimeMillis());
        }
    }

    public static void sendNotification(RdmDevice device, String message) {
        boolean shallSend = true;
        if (sentNotifications.containsKey(device.getDeviceUidString() + message)) {
            long timeSent = sentNotifications.get(device.getDeviceUidString() + message);
            if (timeSent + 1000*60*10 > System.currentTimeMillis()) {
                shallSend = false;
            }
        }
        if (shallSend) {
            if (ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.PROWL_NOTIFICATIONS_ENABLED)) {
                ProwlWrapper.sendProwlNotification("SuperNova", message, 2);
            }
            if (ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.EMAIL_NOTIFICATIONS_ENABLED)) {
                Emailer.sendEmailNotification(message);
            }
            sentNotifications.put(device.getDeviceUidString() + message, System.currentTimeMillis());
        }
    }
}

/*
 * Sends a push notification through the Prowl client library, using the API key read from
 * configuration and a fixed application name. A ProwlException is printed to standard output
 * instead of being thrown to the caller.
 */
package com.jalrovex.supernova.dataaccess;

import com.jalrovex.supernova.config.ConfigurationManager;

import net.sourceforge.prowl.api.DefaultProwlEvent;
import net.sourceforge.prowl.api.ProwlClient;
import net.sourceforge.prowl.api.ProwlEvent;
import net.sourceforge.prowl.exception.ProwlException;

public class ProwlWrapper {

    /**
     * Title, message and priority go into the event unchanged; the configured key is read again on
     * every call.
     */
    public static void sendProwlNotification(String title, String message, int priority) {
        try {
            ProwlClient client = new ProwlClient();
            ProwlEvent event = new DefaultProwlEvent(
                    ConfigurationManager.readSettingAsString(ConfigurationManager.ConfigurationValue.PROWL_NOTIFICATIONS_API_KEY),
                    "CRMX SuperNova", title, message, priority);
            client.pushEvent(event);
        } catch (ProwlException ex) {
            System.out.println(ex.getMessage());
        }
    }
}

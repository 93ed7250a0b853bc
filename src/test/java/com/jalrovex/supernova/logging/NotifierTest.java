/*
 * Checks that a device notification, with Prowl enabled and email disabled, is posted to the Prowl
 * API's add endpoint. A local HTTP server takes that endpoint's place, and a system property
 * selects it. The server's handler puts each request's method and body on a queue and answers with
 * a success reply. The test then waits on the queue, splits the form body into decoded fields and
 * compares them. The finally block turns Prowl off, clears the property and stops the server, so
 * no other test inherits them.
 */
package com.jalrovex.supernova.logging;

import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.config.ConfigurationManager.ConfigurationValue;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class NotifierTest {

    /** A device notification with Prowl on reaches the Prowl API's add call with its fields. */
    @Test
    public void prowlNotificationIsPostedToTheApi() throws Exception {
        new File(ConfigurationManager.PLASA_FILE).createNewFile();
        // The queue holds up to four requests. Because the handler runs on the server's thread,
        // the test waits on the queue instead of reading a shared variable.
        BlockingQueue<String> received = new ArrayBlockingQueue<String>(4);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/publicapi/add", exchange -> {
            received.add(exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The reply is written with the same byte length that was announced in
            // sendResponseHeaders.
            byte[] answer = "<prowl><success code=\"200\"/></prowl>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty("supernova.prowlApi", "http://127.0.0.1:" + server.getAddress().getPort() + "/publicapi/add");
        try {
            ConfigurationManager.writeSetting(ConfigurationValue.PROWL_NOTIFICATIONS_ENABLED, true);
            // Email is turned off so that this notification can only go out through Prowl.
            ConfigurationManager.writeSetting(ConfigurationValue.EMAIL_NOTIFICATIONS_ENABLED, false);
            ConfigurationManager.writeSetting(ConfigurationValue.PROWL_NOTIFICATIONS_API_KEY, "k3y");

            RdmDevice device = new RdmDevice(new short[]{0x12, 0x34, 0, 0, 0, 7});
            // The "&" in the text must be sent percent-encoded; otherwise the split on "&" below
            // would cut the description in two and the check would fail.
            Notifier.sendNotification(device, "Sensor 1 out of range & high");

            // poll returns null after 10 s with no request, which the next assertion reports with
            // its message.
            String request = received.poll(10, TimeUnit.SECONDS);
            assertNotNull("no request reached the Prowl listener", request);
            assertEquals("POST", request.substring(0, 4));
            Map<String, String> fields = new HashMap<String, String>();
            // substring(5) skips "POST " and leaves the form body. A limit of 2 on the split keeps
            // any "=" inside a value, and each value is then URL-decoded as UTF-8.
            for (String pair : request.substring(5).split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            assertEquals("k3y", fields.get("apikey"));
            assertEquals("CRMX SuperNova", fields.get("application"));
            assertEquals("SuperNova", fields.get("event"));
            assertEquals("Sensor 1 out of range & high", fields.get("description"));
            // The priority is expected to be sent as the string "2".
            assertEquals("2", fields.get("priority"));
        } finally {
            ConfigurationManager.writeSetting(ConfigurationValue.PROWL_NOTIFICATIONS_ENABLED, false);
            System.clearProperty("supernova.prowlApi");
            server.stop(0);
        }
    }
}

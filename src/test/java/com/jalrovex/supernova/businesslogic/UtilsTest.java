/*
 * Tests Utils and the classes around it. An RDM message is built, parsed back and written to the
 * message log, and an encrypted setting is read back. Program and firmware update checks run
 * against a local HTTP server, which a system property selects as the update site. A closed port
 * stands in for an unreachable site. The server handle is a field so that the @After method can
 * stop it and clear the property after each test, even one that never started a server.
 */
package com.jalrovex.supernova.businesslogic;

import com.jalrovex.supernova.businessentities.RDMMessage;
import com.jalrovex.supernova.businessentities.RDMMessage.SlotDescriptor;
import com.jalrovex.supernova.businessentities.RdmResponse;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.config.ConfigurationManager.ConfigurationValue;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.logging.LogLevel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class UtilsTest {

    private HttpServer server;

    @BeforeClass
    public static void noManufacturerDownload() throws Exception {
        // ConfigurationManager fetches the manufacturer list from the internet when this file is
        // missing; the constant is inlined, so this runs before its static start.
        new File(ConfigurationManager.PLASA_FILE).createNewFile();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
        // Without this, a later test would still point at this test's stopped server.
        System.clearProperty("supernova.updateSite");
    }

    /** An RDM message built by RDMMessage is parsed back by RdmResponse, and its UIDs land in the message log. */
    @Test
    public void rdmMessageRoundTripKeepsUidsChecksumAndData() {
        // Formatted as "manufacturer:device" hex, this source UID becomes "1234:00000001", which
        // is checked against column 4 of the log row.
        long source = 0x123400000001L;
        RDMMessage message = new RDMMessage();
        message.setSlotData(SlotDescriptor.DESTINATION_UID, Utils.hexStringToShortArray("4C55:FFFFFFFE"));
        message.setSlotData(SlotDescriptor.SOURCE_UID, ArrayUtils.toObject(Utils.longToShortArray(source)));
        message.setSlotData(SlotDescriptor.RESPONSE_TYPE, (short) 0x00);
        message.setSlotData(SlotDescriptor.MESSAGE_COUNT, (short) 0x00);
        message.setSlotData(SlotDescriptor.SUB_DEVICE, new Short[]{0, 0});
        message.setSlotData(SlotDescriptor.COMMAND_CLASS, RdmParameters.RdmCommandClass.GET_COMMAND_RESPONSE);
        message.setSlotData(SlotDescriptor.PARAMETER_ID, RdmParameters.RdmParameter.DMX_START_ADDRESS);
        // The length 2 matches the two slots that intToShortArray is expected to give 0x01F3, and
        // the parsed data must come back as the same value.
        message.setSlotData(SlotDescriptor.PARAMETER_DATA_LENGTH, (short) 2);
        message.setSlotData(SlotDescriptor.PARAMETER_DATA, Utils.intToShortArray(0x01F3));

        RdmResponse response = new RdmResponse(message.getByteStream());

        assertTrue(response.isValid());
        // The parser works out the checksum again and compares it with the one RDMMessage wrote;
        // the two strings match only if the byte stream was summed the same way on both sides.
        assertEquals(response.getExpectedChecksumAsString(), response.getChecksumAsString());
        assertEquals(source, Utils.shortArrayToLong(response.getSourceUid()));
        assertEquals(0x01F3, Utils.shortArrayToInt(response.getParameterData()));

        ConfigurationManager.writeSetting(ConfigurationValue.LOG_LEVEL, LogLevel.Debug.toString());
        DatabaseManager.getInstance().logRdmResponse(response, LogLevel.Error);
        // The check assumes that the newest entry is row 0. Column 5 holds the destination UID in
        // the same hex form in which it was set.
        Object[] row = DatabaseManager.getInstance().getAllMessageLogs()[0];
        assertEquals("1234:00000001", row[4]);
        assertEquals("4C55:FFFFFFFE", row[5]);
    }

    @Test
    public void encryptedSettingReadsBack() {
        ConfigurationManager.writeEncryptedSetting(ConfigurationValue.SMTP_PASSWORD, "s3cret");
        // The stored value of the 6-character secret is 32 characters long, so it is not kept as
        // plain text; it is read back only through readEncryptedSettingAsString.
        assertEquals(32, ConfigurationManager.readSettingAsString(ConfigurationValue.SMTP_PASSWORD).length());
        assertEquals("s3cret", ConfigurationManager.readEncryptedSettingAsString(ConfigurationValue.SMTP_PASSWORD));
    }

    @Test
    public void updateSiteIsAskedForProgramAndFirmwareVersions() throws Exception {
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        // Firmware files are keyed by the type bytes written in hex ({0x01, 0x01} becomes "0101")
        // or by a device name. A missing path gets 404 with length -1, which means no response
        // body.
        files.put("/version.txt", (Utils.getCurrentVersion() + "\n").getBytes(StandardCharsets.UTF_8));
        files.put("/firmware/0101.txt", "1.2.21".getBytes(StandardCharsets.UTF_8));
        files.put("/firmware/0101.cci", new byte[]{0, 12, 0, 0, 1, 2, 3});
        files.put("/firmware/CRMX Outdoor Flex.txt", "2.0.0".getBytes(StandardCharsets.UTF_8));
        files.put("/firmware/CRMX Outdoor Flex.cci", new byte[]{0, 12, 0, 0, 9});
        files.put("/firmware/1234.txt", "9.9.9".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port; the site URL is then built from the port that
        // was actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getPath returns the URI decoded, so a request for "CRMX%20Outdoor%20Flex.txt"
            // matches the key that contains spaces.
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("supernova.updateSite", "http://127.0.0.1:" + server.getAddress().getPort() + "/");

        assertTrue(Utils.getCurrentVersion().matches("[0-9]+(\\.[0-9]+)*"));
        assertTrue(Utils.hasInternetConnection(1000));
        assertFalse(Utils.updateExists());
        // A version equal to the current one is not an update, and the same version with ".1"
        // added is. The pattern check above makes sure that adding ".1" gives a valid, larger
        // version.
        files.put("/version.txt", (Utils.getCurrentVersion() + ".1").getBytes(StandardCharsets.UTF_8));
        assertTrue(Utils.updateExists());

        File firmware = new File(ConfigurationManager.path + "firmware.cci");
        // The old download is deleted first, so the contents read next can only come from this
        // call.
        firmware.delete();
        // Against "1.2.3", "1.2.21" counts as newer, so versions are compared part by part as
        // numbers (21 > 3) rather than as text, where "1.2.21" would sort first.
        assertEquals("1.2.21", Utils.checkIfNewFirmwareExists(new byte[]{0x01, 0x01}, "1.2.3"));
        assertArrayEquals(files.get("/firmware/0101.cci"), Files.readAllBytes(firmware.toPath()));
        assertNull(Utils.checkIfNewFirmwareExists(new byte[]{0x01, 0x01}, "1.2.21"));
        // A version that does not parse, such as "N/A", gives null.
        assertNull(Utils.checkIfNewFirmwareExists(new byte[]{0x01, 0x01}, "N/A"));
        assertEquals("2.0.0", Utils.checkIfNewFirmwareExists("CRMX Outdoor Flex", "1.0.0"));
        assertArrayEquals(files.get("/firmware/CRMX Outdoor Flex.cci"), Files.readAllBytes(firmware.toPath()));
        // A newer version without a published image offers nothing.
        assertNull(Utils.checkIfNewFirmwareExists(new byte[]{0x12, 0x34}, "1.0.0"));
    }

    @Test
    public void unreachableUpdateSiteMeansNoUpdate() throws Exception {
        int port;
        // A port is bound and then released, so most likely nothing listens on it; connections are
        // refused, and each check must return false or null rather than throw.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        System.setProperty("supernova.updateSite", "http://127.0.0.1:" + port + "/");

        assertFalse(Utils.hasInternetConnection(1000));
        assertFalse(Utils.updateExists());
        assertNull(Utils.checkIfNewFirmwareExists("CRMX Outdoor Flex", "1.0.0"));
    }
}

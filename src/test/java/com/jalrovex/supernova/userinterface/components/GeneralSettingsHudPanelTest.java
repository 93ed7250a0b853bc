/*
 * Starts a minimal SMTP responder on a free port of the host address and fills the general
 * settings form with that server, a user and a password, then saves. It checks that
 * Config.properties holds the username as typed but not the plain password. Finally it has Emailer
 * send a notification, whose AUTH LOGIN password reaches the test through a one-slot queue. The
 * responder thread and the test share only that queue and the server socket.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businesslogic.Emailer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Needs a display (Xvfb) and, since the window is owned by the main window and the mail goes out
 * over TCP, a network namespace (see StandInDevices).
 */
public class GeneralSettingsHudPanelTest {

    @After
    public void closeHuds() throws Exception {
        StandInDevices.closeDialogs();
    }

    /**
     * The password typed in the settings is stored encrypted, and Emailer logs in with it: an SMTP
     * listener offering AUTH LOGIN records what the client sends as password.
     */
    @Test
    public void savedPasswordIsStoredEncryptedAndUsedByEmailer() throws Exception {
        // Must run before the settings window is built, since the window needs the main window as
        // its owner.
        StandInDevices.start();
        // Port 0 lets the system pick a free port, read back later with getLocalPort; a backlog of
        // 1 suffices since only Emailer connects.
        final ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getByName(System.getenv("SN_HOST_IP")));
        // Capacity one, because the responder records a single password and then stops.
        final BlockingQueue<String> passwords = new ArrayBlockingQueue<String>(1);
        Thread server = new Thread(() -> {
            try (Socket client = smtp.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                OutputStream out = client.getOutputStream();
                out.write("220 test\r\n".getBytes());
                String line;
                // Reads client commands until the connection closes; anything other than EHLO or
                // AUTH LOGIN is refused with 502.
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("EHLO")) {
                        out.write("250-test\r\n250 AUTH LOGIN\r\n".getBytes());
                    } else if (line.startsWith("AUTH LOGIN")) {
                        // A bare AUTH LOGIN means the client sends its username on the following
                        // line after a 334 reply, so that line is read and dropped. If the
                        // username came on the AUTH LOGIN line itself, this step is skipped.
                        if (line.length() == "AUTH LOGIN".length()) {
                            out.write("334 VXNlcm5hbWU6\r\n".getBytes());
                            in.readLine();
                        }
                        out.write("334 UGFzc3dvcmQ6\r\n".getBytes());
                        // The next client line carries the Base64 password, decoded as UTF-8 so
                        // the test can compare plain text.
                        passwords.add(new String(Base64.getDecoder().decode(in.readLine()), StandardCharsets.UTF_8));
                        // Rejects the login and returns; the try-with-resources then closes the
                        // connection, since the test only needs what was sent.
                        out.write("535 test ends here\r\n".getBytes());
                        return;
                    } else {
                        out.write("502 no\r\n".getBytes());
                    }
                }
            } catch (Exception e) {
                // closed
            }
        });
        // A daemon thread, so a responder still blocked in accept cannot keep the JVM alive if no
        // mail arrives.
        server.setDaemon(true);
        server.start();

        final GeneralSettingsHud hud = StandInDevices.onEdt(() -> new GeneralSettingsHud());
        // The settings are read into the form when the window shows, on the event thread.
        StandInDevices.onEdt(() -> {
            StandInDevices.named(JTextField.class, "smtpServerTextField").setText(System.getenv("SN_HOST_IP"));
            StandInDevices.named(JTextField.class, "smtpPortTextField").setText("" + smtp.getLocalPort());
            StandInDevices.named(JTextField.class, "smtpUserTextField").setText("lights");
            StandInDevices.named(JTextField.class, "smtpPasswordField").setText("s3cret pass");
            StandInDevices.named(JTextField.class, "recipientTextField").setText("crew@example.org");
            StandInDevices.named(JButton.class, "saveButton").doClick();
            // Saving is expected to close the window within the same event-thread call as the
            // click.
            assertFalse(hud.getJDialog().isShowing());
            return null;
        });

        Properties stored = new Properties();
        stored.load(new FileInputStream("Config.properties"));
        // Only checks that the typed password is not stored as a substring; the stored form is not
        // decoded here.
        assertFalse(stored.getProperty("SMTP_PASSWORD").contains("s3cret"));
        assertEquals("lights", stored.getProperty("SMTP_USERNAME"));

        Emailer.sendEmailNotification("Sensor 1 is out of range.");
        // Waits up to 10 seconds; poll returns null on timeout, which fails the comparison.
        assertEquals("s3cret pass", passwords.poll(10, TimeUnit.SECONDS));
        smtp.close();
    }
}

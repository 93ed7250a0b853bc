/*
 * Sends a plain-text notification email over an authenticated SMTP connection. The recipient,
 * server, port and username come from configuration, and the password is read through the
 * encrypted-setting reader. Any exception raised while building, connecting or sending is logged
 * to the database at Debug level and not rethrown, so the caller gets no sign of a failed
 * delivery.
 */
package com.jalrovex.supernova.businesslogic;

import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.logging.LogLevel;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends notification emails.
 */
public class Emailer {

    /**
     * Sends an email via SMTP to the recipient set in the configuration with the contents of the passed
     * notification string.
     *
     * @param notification Notification string
     */
    public static void sendEmailNotification(String notification) { 
        try {
        Properties props = new Properties();
        // The default session is shared JVM-wide and keeps the properties of its first creation,
        // which is harmless here because host, port and credentials are passed to connect
        // explicitly.
        Session session = Session.getDefaultInstance(props, null);

        InternetAddress to = new InternetAddress(ConfigurationManager.readSettingAsString(ConfigurationManager.ConfigurationValue.EMAIL_RECIPIENT));
        String smtpServer = ConfigurationManager.readSettingAsString(ConfigurationManager.ConfigurationValue.SMTP_SERVER);
        int smtpPort = ConfigurationManager.readSettingAsInteger(ConfigurationManager.ConfigurationValue.SMTP_PORT);
        String username = ConfigurationManager.readSettingAsString(ConfigurationManager.ConfigurationValue.SMTP_USERNAME);
        String password = ConfigurationManager.readEncryptedSettingAsString(ConfigurationManager.ConfigurationValue.SMTP_PASSWORD);
        
        // Declare Message Variables
        MimeMessage message = new MimeMessage(session);
        message.setRecipient(Message.RecipientType.TO, to);
        message.setSubject("CRMX SuperNova Notification");
        message.setText(notification);

        // Send the Message by SMTP
        Transport tr = session.getTransport("smtp");
        tr.connect(smtpServer, smtpPort, username, password);
        try {
        // Headers must be updated before sending, because sendMessage on a Transport instance does
        // not do this itself.
        message.saveChanges();
        tr.sendMessage(message, message.getAllRecipients());
        } finally {
        // Closes the connection even when sending throws, before the outer catch logs the error.
        tr.close();
        }
        } catch (Exception ex) {
            DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
            return;
        }
    }
}

/*
 * Replacement for the Prowl java client's net.sourceforge.prowl.api.ProwlClient, which no Maven
 * registry serves. pushEvent posts the event, form-encoded, to the Prowl API's add call. The address
 * is the system property supernova.prowlApi, by default the public API.
 */
package net.sourceforge.prowl.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import net.sourceforge.prowl.exception.ProwlException;

public class ProwlClient {

    private static final String DEFAULT_API = "https://api.prowlapp.com/publicapi/add";

    public void pushEvent(ProwlEvent event) throws ProwlException {
        String body = "apikey=" + encode(event.getApiKey())
                + "&application=" + encode(event.getApplication())
                + "&event=" + encode(event.getEvent())
                + "&description=" + encode(event.getDescription())
                + "&priority=" + event.getPriority();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("supernova.prowlApi", DEFAULT_API)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = connection.getResponseCode();
            InputStream in = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (in != null) {
                in.close();
            }
            connection.disconnect();
            if (code / 100 != 2) {
                throw new ProwlException("Prowl answered " + code + ": " + answer);
            }
        } catch (IOException ex) {
            throw new ProwlException("Prowl push failed: " + ex.getMessage(), ex);
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}

package com.jalrovex.supernova.businesslogic;

import com.jalrovex.supernova.config.ConfigurationManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Byte, text, platform and update helpers. Multi-byte values are big-endian (high byte first)
 * unless the name says otherwise; short arrays hold unsigned byte values 0..255.
 */
public class Utils {

    /** Default address of the update site; the system property supernova.updateSite overrides it. */
    private static final String UPDATE_SITE = "https://www.product-site.example/";
    private static final int UPDATE_TIMEOUT = 3000;
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public enum PadType {

        PAD_BEFORE
    }

    /**
     * Puts pad in front of s until it is len characters long; a longer s is returned unchanged.
     */
    public static String padString(String s, PadType type, String pad, int len) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < len) {
            sb.insert(0, pad);
        }
        return sb.toString();
    }

    public static boolean isMac() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }

    /**
     * Whether the update site answers within the given number of milliseconds.
     */
    public static boolean hasInternetConnection(int timeout) {
        return fetch("version.txt", timeout) != null;
    }

    /**
     * Whether the update site publishes a program version newer than this one. False when the site
     * cannot be reached.
     */
    public static boolean updateExists() {
        String latest = fetch("version.txt", UPDATE_TIMEOUT);
        return latest != null && isNewer(latest, getCurrentVersion());
    }

    /**
     * The version of this build: the jar manifest's Implementation-Version, otherwise the version
     * Maven writes into version.properties.
     */
    public static String getCurrentVersion() {
        String version = Utils.class.getPackage().getImplementationVersion();
        if (version == null || !version.matches("[0-9]+(\\.[0-9]+)*")) {
            try (InputStream in = Utils.class.getResourceAsStream("version.properties")) {
                Properties properties = new Properties();
                properties.load(in);
                version = properties.getProperty("version");
            } catch (Exception ex) {
                version = null;
            }
        }
        if (version == null || !version.matches("[0-9]+(\\.[0-9]+)*")) {
            // Unpackaged, unfiltered run: the lowest version whose show files are read back in full
            // (RobTheXMLReader reads the saved features from 2.0.0 on).
            version = "2.0.0";
        }
        return version;
    }

    /**
     * The newer firmware version the update site publishes for the product, or null. When there is
     * one, its image is saved as firmware.cci in the configuration path for the chip upgrade.
     */
    public static String checkIfNewFirmwareExists(byte[] productId, String currentVersion) {
        return checkIfNewFirmwareExists(byteArrayToHexString(productId), currentVersion);
    }

    public static String checkIfNewFirmwareExists(String deviceModelLabel, String currentVersion) {
        String key = "firmware/" + URLEncoder.encode(deviceModelLabel, StandardCharsets.UTF_8).replace("+", "%20");
        String latest = fetch(key + ".txt", UPDATE_TIMEOUT);
        if (latest == null || !isNewer(latest, currentVersion)) {
            return null;
        }
        try {
            HttpURLConnection connection = open(key + ".cci", UPDATE_TIMEOUT);
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, new File(ConfigurationManager.path + "firmware.cci").toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                connection.disconnect();
            }
            return latest;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * True only for text Integer.valueOf accepts.
     */
    public static boolean isNumber(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Two upper-case hex digits per byte, no separator.
     */
    public static String byteArrayToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(HEX[(x >> 4) & 0xF]).append(HEX[x & 0xF]);
        }
        return sb.toString();
    }

    /**
     * Bytes of a hex string in either case; characters that are not hex digits (such as the colon
     * of a UID string) are skipped.
     */
    public static byte[] hexStringToByteArray(String s) {
        StringBuilder digits = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (Character.digit(c, 16) >= 0) {
                digits.append(c);
            }
        }
        if (digits.length() % 2 != 0) {
            digits.insert(0, '0');
        }
        byte[] b = new byte[digits.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (Character.digit(digits.charAt(2 * i), 16) << 4 | Character.digit(digits.charAt(2 * i + 1), 16));
        }
        return b;
    }

    public static Short[] hexStringToShortArray(String s) {
        byte[] b = hexStringToByteArray(s);
        Short[] ret = new Short[b.length];
        for (int i = 0; i < b.length; i++) {
            ret[i] = (short) (b[i] & 0xFF);
        }
        return ret;
    }

    public static String shortArrayToHexString(short[] s) {
        return byteArrayToHexString(shortArrayToByteArray(s, 0, s.length));
    }

    /**
     * The "MMMM:DDDDDDDD" form of a six-entry UID: manufacturer and device part in upper-case hex.
     */
    public static String getDeviceUidString(short[] uid) {
        if (uid == null) {
            return null;
        }
        return byteArrayToHexString(shortArrayToByteArray(uid, 0, 2)) + ":" + byteArrayToHexString(shortArrayToByteArray(uid, 2, 6));
    }

    public static String getDeviceUidString(Short[] uid) {
        if (uid == null) {
            return null;
        }
        short[] s = new short[uid.length];
        for (int i = 0; i < uid.length; i++) {
            s[i] = uid[i];
        }
        return getDeviceUidString(s);
    }

    /**
     * One character per byte (ISO-8859-1); NULs are kept.
     */
    public static String byteArrayToString(byte[] b) {
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    public static byte[] charArrayToByteArray(char[] c) {
        byte[] b = new byte[c.length];
        for (int i = 0; i < c.length; i++) {
            b[i] = (byte) c[i];
        }
        return b;
    }

    public static short[] stringToShortArray(String s) {
        short[] ret = new short[s.length()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (short) (s.charAt(i) & 0xFF);
        }
        return ret;
    }

    /**
     * The unsigned decimal values of the bytes joined by sep, e.g. "0:26:255:3:4:5".
     */
    public static String byteArrayToSeparatedDecimalString(byte[] b, char sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(b[i] & 0xFF);
        }
        return sb.toString();
    }

    public static byte[] separatedDecimalStringToByteArray(String s, char sep) {
        String[] parts = s.split(Pattern.quote(String.valueOf(sep)));
        byte[] b = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            b[i] = (byte) Integer.parseInt(parts[i]);
        }
        return b;
    }

    public static long shortArrayToLong(short[] s) {
        long l = 0;
        for (short x : s) {
            l = (l << 8) | (x & 0xFF);
        }
        return l;
    }

    /**
     * The low 48 bits as a six-entry UID, most significant first.
     */
    public static short[] longToShortArray(long l) {
        short[] s = new short[6];
        for (int i = 0; i < 6; i++) {
            s[i] = (short) ((l >> (8 * (5 - i))) & 0xFF);
        }
        return s;
    }

    public static int shortArrayToInt(short[] s) {
        int v = 0;
        for (short x : s) {
            v = (v << 8) | (x & 0xFF);
        }
        return v;
    }

    /**
     * The first two entries as an unsigned 16-bit value, high first; a single entry gives 0..255.
     */
    public static int twoShortArrayToInt(Short[] s) {
        if (s.length == 1) {
            return s[0] & 0xFF;
        }
        return ((s[0] & 0xFF) << 8) | (s[1] & 0xFF);
    }

    /**
     * The low 16 bits as {high, low}.
     */
    public static Short[] intToShortArray(int v) {
        return new Short[]{(short) ((v >> 8) & 0xFF), (short) (v & 0xFF)};
    }

    public static int byteArrayToInt(byte[] b) {
        int v = 0;
        for (byte x : b) {
            v = (v << 8) | (x & 0xFF);
        }
        return v;
    }

    /**
     * Two bytes, high first, signed.
     */
    public static short byteArrayToShort(byte[] b) {
        return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
    }

    /**
     * The low 16 bits as two bytes, high first.
     */
    public static byte[] intToByteArray(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    public static byte[] intToFourByteArray(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    public static byte[] shortToByteArray(short s) {
        return new byte[]{(byte) (s >> 8), (byte) s};
    }

    /**
     * The two bytes at offset, low byte first.
     */
    public static int littleEndianTwoByteArrayToInt(byte[] b, int offset) {
        return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8);
    }

    /**
     * Entries from (inclusive) to to (exclusive), each narrowed to its low 8 bits.
     */
    public static byte[] shortArrayToByteArray(short[] s, int from, int to) {
        byte[] b = new byte[to - from];
        for (int i = from; i < to; i++) {
            b[i - from] = (byte) s[i];
        }
        return b;
    }

    /**
     * Unsigned values 0..255 of the bytes.
     */
    public static short[] byteArrayToShortArray(byte[] b) {
        short[] s = new short[b.length];
        for (int i = 0; i < b.length; i++) {
            s[i] = (short) (b[i] & 0xFF);
        }
        return s;
    }

    /**
     * Unsigned values 0..255 of the bytes, last byte first.
     */
    public static short[] byteArrayToReversedShortArray(byte[] b) {
        short[] s = new short[b.length];
        for (int i = 0; i < b.length; i++) {
            s[b.length - 1 - i] = (short) (b[i] & 0xFF);
        }
        return s;
    }

    /**
     * Writes source into target from offset on (as far as target reaches) and returns target; a
     * null source leaves target unchanged. The newest levels replace the old ones, so a monitored
     * level can fall as well as rise.
     */
    public static byte[] mergeArraysHtp(byte[] target, byte[] source, int offset) {
        if (source != null) {
            System.arraycopy(source, 0, target, offset, Math.min(source.length, target.length - offset));
        }
        return target;
    }

    private static HttpURLConnection open(String file, int timeout) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("supernova.updateSite", UPDATE_SITE) + file).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        return connection;
    }

    /**
     * The first line of a text file on the update site, trimmed, or null when it cannot be read.
     */
    private static String fetch(String file, int timeout) {
        try {
            HttpURLConnection connection = open(file, timeout);
            try (InputStream in = connection.getInputStream()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                int end = text.indexOf('\n');
                return end < 0 ? text : text.substring(0, end).trim();
            } finally {
                connection.disconnect();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Whether dotted version a is higher than b, compared part by part as numbers; false when
     * either is not such a version (e.g. "" or "N/A").
     */
    private static boolean isNewer(String a, String b) {
        try {
            String[] x = a.split("\\.");
            String[] y = b.split("\\.");
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int p = i < x.length ? Integer.parseInt(x[i]) : 0;
                int q = i < y.length ? Integer.parseInt(y[i]) : 0;
                if (p != q) {
                    return p > q;
                }
            }
            return false;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}

package com.evrebex.maxhub.aircode;

import com.evrebex.maxhub.screensharesdk.common.utils.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the two ways a receiver tells its address.
 * <p>
 * Air code: six characters [A-Z0-9], the base-36 form of (c * 256 + d) * 32768 + port for a
 * receiver at a.b.c.d:port with 0 < port < 32768. a and b are not in the code: they are taken
 * from the phone's own Wi-Fi address, so the receiver must share the phone's /16 network.
 * <p>
 * QR code: {@code screenshare://connect?v=2&ip=..&apip=..&ssid=..&password=..&port=..}, values
 * URL-encoded (UTF-8). Version "1" is a receiver of the old protocol, "2" one of the new (crcp).
 */
public class AirCodeManager {

    private static final String QRCODE_PREFIX = "screenshare://connect?";

    private static final String FIRST_VERSION = "1";

    private static final String SECOND_VERSION = "2";

    private static final int PIN_LENGTH = 6;

    private static final int RADIX = 36;

    private static final int PORT_LIMIT = 32768;

    /**
     * Codes from here up to 36^6 - 1 stand for no address.
     */
    private static final long CODE_LIMIT = 256L * 256 * PORT_LIMIT;

    /**
     * @return true when the code has the right form and stands for an address with a port
     */
    public static boolean checkPin(String pinCode) {
        return decodePin(pinCode) >= 0;
    }

    /**
     * @return the address, or null for a bad code or when the phone has no Wi-Fi address
     */
    public static AirParseResult parsePinCode(String pinCode) {
        long value = decodePin(pinCode);
        int localIp = value < 0 ? 0 : NetworkUtil.getLocalIp();
        if (localIp == 0) {
            return null;
        }
        long host = value / PORT_LIMIT;
        String ip = (localIp & 0xFF) + "." + ((localIp >> 8) & 0xFF) + "." + (host / 256) + "." + (host % 256);
        return new AirParseResult(ip, (int) (value % PORT_LIMIT));
    }

    /**
     * The receiver's side: the code for its IPv4 address and crcp port.
     *
     * @throws IllegalArgumentException when ip is no IPv4 address or the port is not in 1..32767
     */
    public static String createPinCode(String ip, int port) {
        String[] octets = ip.split("\\.");
        if (octets.length != 4 || port <= 0 || port >= PORT_LIMIT) {
            throw new IllegalArgumentException("no air code for " + ip + ":" + port);
        }
        long value = ((Integer.parseInt(octets[2]) * 256L) + Integer.parseInt(octets[3])) * PORT_LIMIT + port;
        String code = Long.toString(value, RADIX).toUpperCase(Locale.ROOT);
        while (code.length() < PIN_LENGTH) {
            code = "0" + code;
        }
        return code;
    }

    /**
     * @return the code's number, or -1 for a bad code
     */
    private static long decodePin(String pinCode) {
        if (pinCode == null || !pinCode.matches("[A-Z0-9]{" + PIN_LENGTH + "}")) {
            return -1;
        }
        long value = Long.parseLong(pinCode, RADIX);
        if (value >= CODE_LIMIT || value % PORT_LIMIT == 0) {
            return -1;
        }
        return value;
    }

    /**
     * A legal QR content has our prefix; its version may still be one this app does not speak.
     */
    public static boolean isLegalQrcode(String content) {
        return content != null && content.startsWith(QRCODE_PREFIX);
    }

    /**
     * @return the content, or null when it is not legal, its version is unknown or its port is
     * not a number. Missing text fields come back empty.
     */
    public static QrcodeContent parseQrcodeContent(String content) {
        if (!isLegalQrcode(content)) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        try {
            for (String pair : content.substring(QRCODE_PREFIX.length()).split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    fields.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
        String version = fields.get("v");
        if (!isFirstVersion(version) && !isSecondVersion(version)) {
            return null;
        }
        int port;
        try {
            port = Integer.parseInt(fields.get("port"));
        } catch (NumberFormatException e) {
            return null;
        }
        return new QrcodeContent(version, getOrEmpty(fields, "ip"), getOrEmpty(fields, "apip"),
                getOrEmpty(fields, "ssid"), getOrEmpty(fields, "password"), port);
    }

    private static String getOrEmpty(Map<String, String> fields, String key) {
        String value = fields.get(key);
        return value == null ? "" : value;
    }

    /**
     * @return true for the version of the old protocol
     */
    public static boolean isFirstVersion(String version) {
        return FIRST_VERSION.equals(version);
    }

    /**
     * @return true for the version of the new (crcp) protocol
     */
    public static boolean isSecondVersion(String version) {
        return SECOND_VERSION.equals(version);
    }
}

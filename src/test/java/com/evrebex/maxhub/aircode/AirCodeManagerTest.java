/*
 * Checks AirCodeManager's static pin-code and QR-content helpers directly, without any connection.
 */
package com.evrebex.maxhub.aircode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AirCodeManagerTest {

    @Test
    public void pinCheckAcceptsOnlyCodesThatStandForAnAddress() {
        // A code made from an address and port 32767 must pass checkPin, which shows the two
        // methods agree.
        assertTrue(AirCodeManager.checkPin(AirCodeManager.createPinCode("10.1.255.254", 32767)));
        assertFalse(AirCodeManager.checkPin("ZZZZZZ"));      // above 256 * 256 * 32768
        assertFalse(AirCodeManager.checkPin("000000"));      // port 0
        assertFalse(AirCodeManager.checkPin("ab12cd"));
        // Lowercase letters and a five-character code are both rejected.
        assertFalse(AirCodeManager.checkPin("AB12C"));
    }

    @Test
    public void qrContentOfAKnownVersionIsParsed() {
        QrcodeContent content = AirCodeManager.parseQrcodeContent(
                "screenshare://connect?v=1&ip=127.0.0.1&apip=&ssid=Room%20A&password=p%26w&port=7432");
        assertEquals("1", content.getVersion());
        assertEquals("127.0.0.1", content.getIp());
        assertEquals("Room A", content.getSsid());
        assertEquals("p&w", content.getPassword());
        assertEquals(7432, content.getPort());
        assertTrue(AirCodeManager.isFirstVersion(content.getVersion()));
    }

    @Test
    public void qrContentOfAnUnknownVersionIsLegalButNotParsed() {
        String content = "screenshare://connect?v=9&ip=127.0.0.1&port=7432";
        assertTrue(AirCodeManager.isLegalQrcode(content));
        // An unknown version passes the legality check but still parses to null, so callers need
        // both checks. A URL with another scheme fails legality.
        assertNull(AirCodeManager.parseQrcodeContent(content));
        assertFalse(AirCodeManager.isLegalQrcode("http://example/?v=2"));
    }
}

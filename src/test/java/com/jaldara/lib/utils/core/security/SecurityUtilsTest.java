/*
 * Checks the SecurityUtils encryption and Base encoding pair used for server replies and GPK
 * manifests, and the MD5 helpers. Text that is encrypted and then encoded must come back through
 * decodeResponse both with and without line breaks. GBK bytes must round-trip through decrypt, and
 * all 256 byte values must survive Base. Replies that were not encrypted must throw, and MD5
 * results are compared as lower-case hex.
 */
package com.jaldara.lib.utils.core.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaldara.lib.utils.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilsTest {

    @Test
    public void encryptedTextRoundTripsThroughBaseAndDecodeResponse() throws Exception {
        // Twenty entries make the encoded text long enough to contain line breaks, which the next
        // assertions depend on.
        StringBuilder sb = new StringBuilder("{\"datas\":[");
        for (int i = 0; i < 20; i++) {
            sb.append("{\"title\":\"存档 ").append(i).append("\"},");
        }
        String json = sb.append("{}]}").toString();
        String sent = Base.encode(SecurityUtils.encrypt(json.getBytes("UTF-8")));
        assertTrue(sent.contains("\n"));
        assertEquals(json, SecurityUtils.decodeResponse(sent));
        // the request parameter form drops the line breaks; the GPK manifest is GBK text
        assertEquals(json, SecurityUtils.decodeResponse(sent.replace("\n", "")));
        byte[] gbk = json.getBytes("gbk");
        // Encrypting, encoding, decoding and decrypting must return the GBK bytes unchanged.
        assertArrayEquals(gbk, SecurityUtils.decrypt(Base.decode(Base.encode(SecurityUtils.encrypt(gbk)).getBytes())));

        // Holds each byte value from 0 to 255 once, so the encoding is checked on bytes that are
        // not text.
        byte[] binary = new byte[256];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = (byte) i;
        }
        assertArrayEquals(binary, Base.decode(Base.encode(binary)));
    }

    @Test
    public void plainOrDamagedTextIsRefused() {
        // Both plain JSON and Base-encoded plain bytes must throw a RuntimeException. fail throws
        // an AssertionError, which the catch does not swallow, so an accepted input fails the test
        // and is named in the message.
        for (String response : new String[] { "{\"datas\":[]}", Base.encode("plain".getBytes()) }) {
            try {
                SecurityUtils.decodeResponse(response);
                fail(response);
            } catch (RuntimeException expected) {
                // a reply not encrypted with the key is refused, not read as garbage
            }
        }
    }

    @Test
    public void md5IsLowerCaseHexOfTheCharsetBytes() {
        // Expected digests are given as 32 lower-case hex characters.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.md5sum(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5.md5sum("a"));
        // md5sum matches getMd5 with UTF-8, and GBK gives a different digest, so the charset of
        // the bytes changes the result.
        assertEquals(SecurityUtils.getMd5("存档", "UTF-8"), MD5.md5sum("存档"));
        assertTrue(!SecurityUtils.getMd5("存档", "UTF-8").equals(SecurityUtils.getMd5("存档", "gbk")));
    }
}

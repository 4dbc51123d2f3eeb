/*
 * Builds packets byte by byte in a key-length-value layout and checks that PacketParser reads them
 * back in three stages. parseFrame pulls the fields and the data block out of a frame, parseResult
 * splits that block into a header and the payload after it, and parseAttributes reads the payload,
 * including repeated nested contact records. A second test checks that EncodedPacket's JSON bytes
 * survive AuthCipher only under the same key. The helpers write every number big-endian at a width
 * the caller chooses, so each entry also tests that the parser reads exactly as many bytes as the
 * entry's length says.
 */
package packet.parse;

import static org.junit.Assert.*;

import com.lantazo.authserver.AuthCipher;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

public class PacketParserTest {

    /** Appends key (keyBytes wide), length (lenBytes wide) and value, all big-endian. */
    private static void put(ByteArrayOutputStream out, int keyBytes, int key, int lenBytes, byte[] value) {
        // num keeps only the low keyBytes or lenBytes bytes, so a key or length too big for its
        // width is cut short without error; for example, a 300-byte value with lenBytes 1 gets the
        // length byte 0x2C.
        out.write(num(key, keyBytes), 0, keyBytes);
        out.write(num(value.length, lenBytes), 0, lenBytes);
        out.write(value, 0, value.length);
    }

    /**
     * Writes a number entry whose one-byte length equals width; for example, (2, 53, 300, 2) gives
     * 00 35 02 01 2C.
     */
    private static void put(ByteArrayOutputStream out, int keyBytes, int key, long value, int width) {
        put(out, keyBytes, key, 1, num(value, width));
    }

    /**
     * Text entries use a two-byte key and a one-byte length, so a string must stay under 256 bytes
     * in the platform's default charset.
     */
    private static void put(ByteArrayOutputStream out, int key, String value) {
        put(out, 2, key, 1, value.getBytes());
    }

    /**
     * Writes the most significant byte first, so num(513, 2) is {0x02, 0x01}; any bytes above
     * width are dropped.
     */
    private static byte[] num(long value, int width) {
        byte[] b = new byte[width];
        for (int i = 0; i < width; i++) {
            b[i] = (byte) (value >>> (8 * (width - 1 - i)));
        }
        return b;
    }

    /**
     * One contact record, as the attributes parser nests it under key 101. The widths vary from
     * field to field (userId in 8 bytes, packetId in 2, mutual friend count in 4, contact added
     * time in 6), so the parser must size each number by its length byte.
     */
    private static byte[] contact(long userId, String name, String image) {
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        // Eight bytes, so a userId above the int range, such as 5000000001, checks that all 64
        // bits are read.
        put(c, 2, 7, userId, 8);
        put(c, 16, "id" + userId);
        put(c, 17, name);
        put(c, 2, 24, 1, 1);
        put(c, 2, 53, 300, 2);
        put(c, 2, 102, 2, 1);
        put(c, 2, 103, 3, 1);
        put(c, 2, 104, 4, 1);
        put(c, 2, 105, 5, 1);
        put(c, 2, 106, 1, 1);
        put(c, 2, 107, 1700000000123L, 8);
        // 70000 needs more than two bytes, so a parser that read only two would get the wrong
        // value.
        put(c, 2, 108, 70000, 4);
        put(c, 2, 110, 1, 1);
        // The value zero lets the test tell a field set to zero (isChatAccessSet) from one that is
        // absent.
        put(c, 2, 111, 0, 1);
        put(c, 2, 112, 1, 1);
        put(c, 2, 114, 6, 1);
        put(c, 2, 200, 9, 1); // unknown key: skipped by its length
        put(c, 133, "busy");
        put(c, 151, image);
        put(c, 152, "img" + userId);
        put(c, 2, 160, 1600000000000L, 8);
        // Six bytes is a width no other field uses; the value fits in 48 bits.
        put(c, 2, 168, 1500000000000L, 6);
        return c.toByteArray();
    }

    @Test
    public void frameHoldingResultWithTwoContactsParsesEveryField() {
        // 200 'u' characters push Ann's contact record past 255 bytes, which needs the two-byte
        // length its key-101 entry gets. The text still stays under the 256 bytes its own one-byte
        // length allows.
        String longImage = new String(new char[200]).replace('\0', 'u');
        ByteArrayOutputStream attrs = new ByteArrayOutputStream();
        put(attrs, 3, "session-1");
        put(attrs, 2, 4, 2, 1);
        put(attrs, 2, 5, 1, 1);
        // Key 18 is a two-byte value that the test can check only through toString, as
        // totalRecords.
        put(attrs, 2, 18, 2, 2);
        // The user-ids blob gets a two-byte length, unlike the other attribute entries.
        put(attrs, 2, 19, 2, new byte[] {9, 8, 7});
        put(attrs, 2, 20, 1, 1);
        put(attrs, 21, "ok");
        put(attrs, 2, 22, 9, 1);
        // Key 101 repeats once per contact, and getContactList must keep the contacts in the order
        // written: Ann, then Bob.
        put(attrs, 2, 101, 2, contact(5000000001L, "Ann", longImage));
        put(attrs, 2, 101, 2, contact(42, "Bob", "b.png"));

        // The result header. The assertions expect parseResult to stop after the key-29 entry and
        // return every byte after it as the payload.
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        put(result, 2, 1, 200, 2);
        put(result, 2, 2, 1234567890123L, 8);
        put(result, 10, "done");
        put(result, 2, 28, 1, 1);
        put(result, 2, 29, 1, 1);
        byte[] attrBytes = attrs.toByteArray();
        result.write(attrBytes, 0, attrBytes.length);
        byte[] resultBytes = result.toByteArray();
        // The result is over 255 bytes, so the frame's two-byte data length uses both of its
        // bytes.
        assertTrue(resultBytes.length > 255);

        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xAA); // bytes before the offset given to the parser
        put(frame, 1, 1, 3, 1);
        put(frame, 1, 2, 987654321012L, 8);
        put(frame, 1, 3, 7, 1); // unknown key
        // 513 and 0x01020304 have a different value in each byte, so reading them in the wrong
        // byte order would fail the assertions.
        put(frame, 1, 4, 513, 2);
        put(frame, 1, 5, 0x01020304, 4);
        put(frame, 1, 6, 1111111111111L, 8);
        put(frame, 1, 0x7F, 2, resultBytes);

        // Offset 1 skips the leading 0xAA. The key-3 entry has no getter and must simply be passed
        // over.
        PacketFrame f = PacketParser.parseFrame(frame.toByteArray(), 1);
        assertEquals(3, f.getCount());
        assertEquals(987654321012L, f.getSequence());
        assertEquals(513, f.getType());
        assertEquals(0x01020304, f.getFlags());
        assertEquals(1111111111111L, f.getTimestamp());
        assertArrayEquals(resultBytes, f.getData());

        PacketResult r = PacketParser.parseResult(f.getData(), 0);
        assertEquals(200, r.getStatus());
        assertEquals(1234567890123L, r.getTimestamp());
        assertEquals("done", r.getMessage());
        assertEquals(resultBytes.length - attrBytes.length, r.getOffset());
        assertArrayEquals(attrBytes, r.getPayload());

        CommonPacketAttributes a = PacketParser.parseAttributes(r.getPayload(), 0, r.getPayload().length);
        assertEquals("session-1", a.getSessionId());
        assertEquals(2, a.getTotalPackets());
        assertEquals(1, a.getPacketNumber());
        assertArrayEquals(new byte[] {9, 8, 7}, a.getUserIds());
        assertTrue(a.isSuccessSet() && a.isSuccess());
        // The top-level attributes carry no key 7, so the user id is unset there; only the
        // contacts have one.
        assertFalse(a.isUserIdSet());
        String text = a.toString();
        assertTrue(text, text.contains("totalRecords=2,") && text.contains("message='ok'")
                && text.contains("reasonCode=9,"));

        List<CommonPacketAttributes> contacts = a.getContactList();
        assertEquals(2, contacts.size());
        CommonPacketAttributes ann = contacts.get(0);
        assertEquals(5000000001L, ann.getUserId());
        assertEquals("id5000000001", ann.getUserIdentity());
        assertEquals("Ann", ann.getUserName());
        assertEquals(1, ann.getDeleted());
        assertEquals(300, ann.getPacketId());
        assertEquals(2, ann.getContactType());
        assertEquals(4, ann.getFriendshipStatus());
        assertEquals(1700000000123L, ann.getContactUpdateTime());
        assertEquals(70000, ann.getMutualFriendCount());
        assertEquals(1, ann.getCallAccess());
        assertEquals(0, ann.getChatAccess());
        assertTrue(ann.isChatAccessSet());
        assertEquals(1, ann.getFeedAccess());
        assertEquals(6, ann.getFeatureType());
        assertEquals("busy", ann.getStatusText());
        assertEquals(longImage, ann.getProfileImage());
        assertEquals("img5000000001", ann.getProfileImageId());
        assertEquals(1600000000000L, ann.getUpdateTime());
        assertEquals(1500000000000L, ann.getContactAddedTime());
        String annText = ann.toString();
        assertTrue(annText, annText.contains("newContactType=3,") && annText.contains("blockValue=5,")
                && annText.contains("isChangeRequester=1,"));
        assertEquals(42, contacts.get(1).getUserId());
        assertEquals("Bob", contacts.get(1).getUserName());
        assertEquals("b.png", contacts.get(1).getProfileImage());
    }

    @Test
    public void encryptedPacketDecryptsOnlyWithItsKey() throws Exception {
        // Non-ASCII letters make the UTF-8 bytes outnumber the characters, so the string
        // comparison also checks the charset.
        EncodedPacket packet = new EncodedPacket("chat", 21, 1, new JSONObject().put("mg", "héllo wörld, a packet"));
        // clone keeps the plaintext apart for the later comparisons, whatever encrypt does to the
        // array that getBytes returned.
        byte[] plain = packet.getBytes().clone();
        assertEquals(new JSONObject().put("mg", "héllo wörld, a packet").toString(), new String(plain, "UTF-8"));

        packet.encrypt(0);
        byte[] sealed = packet.getBytes();
        // The assertions require encryption to keep the length and change the content. Applying
        // AuthCipher with key 0 must restore the plaintext, and key 1 must not.
        assertEquals(plain.length, sealed.length);
        assertFalse(Arrays.equals(plain, sealed));
        assertArrayEquals(plain, AuthCipher.apply(sealed, 0));
        assertFalse(Arrays.equals(plain, AuthCipher.apply(sealed, 1)));
    }
}

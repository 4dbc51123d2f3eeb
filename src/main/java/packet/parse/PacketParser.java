/*
 * Decodes big-endian tag-length-value byte streams into PacketFrame, PacketResult and
 * CommonPacketAttributes objects. Each parse method loops from a start offset: it reads a key and
 * then a length prefix, stores the value through the matching setter, and skips ahead by that
 * length. Because of this, unknown keys are passed over rather than rejected. parseResult reads
 * the leading result fields and returns the remainder, starting at its first unrecognised two-byte
 * key, as raw bytes. parseAttributes calls itself for nested contact blocks. None of the methods
 * checks bounds, so a truncated or miscounted field ends in an ArrayIndexOutOfBoundsException.
 */
package packet.parse;

import java.util.LinkedList;
import java.util.List;

public class PacketParser {

    /**
     * Returns a new array, so later edits to the source do not reach the copy; if start plus
     * length runs past the end of the source, the call throws.
     */
    public static byte[] copyRange(byte[] src, int start, int length) {
        byte[] dst = new byte[length];
        System.arraycopy(src, start, dst, 0, length);
        return dst;
    }

    /**
     * Frame keys are one byte long, unlike the two-byte keys of the other parsers. For example, 01
     * 01 05 sets count to 5 and moves three bytes forward, while 7F 00 03 followed by three bytes
     * stores those three bytes as data. A key that repeats overwrites its earlier value.
     */
    public static PacketFrame parseFrame(byte[] payload, int offset) {
        PacketFrame frame = new PacketFrame();
        while (offset < payload.length) {
            // Masking turns Java's signed byte into 0 to 255, so keys at or above 0x80 are not
            // read as negative.
            int key = payload[offset] & 0xFF;
            offset++;

            int length;

            switch (key) {
                case 0x7F:
                    // Only the data key uses a two-byte length, which lets the data exceed 255
                    // bytes.
                    length = ((payload[offset] & 0xFF) << 8) | (payload[offset + 1] & 0xFF);
                    offset += 2;
                    byte[] data = copyRange(payload, offset, length);
                    frame.setData(data);
                    break;
                case 1:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    frame.setCount(readInt(payload, offset, length));
                    break;
                case 2:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    frame.setSequence(readLong(payload, offset, length));
                    break;
                case 4:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    frame.setType(readInt(payload, offset, length));
                    break;
                case 5:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    frame.setFlags(readInt(payload, offset, length));
                    break;
                case 6:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    frame.setTimestamp(readLong(payload, offset, length));
                    break;
                // Unknown keys still carry a one-byte length, which is read only so the loop can
                // jump past the value.
                default:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    break;
            }
            // Every branch leaves offset at the first byte of the value, so adding length lands on
            // the next key. A length of 0 moves straight on to the next key.
            offset += length;
        }

        return frame;
    }

    /**
     * Reads length bytes, most significant first. For example, length 3 with bytes 01 00 02 gives
     * (1<<16)|(0<<8)|2 = 65538. Length 0 returns 0 and reads nothing. The 0xFFL mask widens each
     * byte to long before the shift, so bytes above 0x7F are not sign-extended.
     */
    public static long readLong(byte[] payload, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i > -1; i--) {
            value = value | ((payload[offset] & 0xFFL) << i * 8);
            offset++;
        }
        return value;
    }

    /**
     * Decodes only lengths 1, 2 and 4, big-endian. Any other length returns 0 without reading
     * anything, while the callers still skip that many bytes. For example, length 2 with bytes 01
     * 02 gives 258. A 4-byte value whose top byte is 0x80 or more comes out negative.
     */
    public static int readInt(byte[] payload, int offset, int length) {
        switch (length) {
            case 1:
                return payload[offset] & 0xFF;
            case 2:
                return ((payload[offset] & 0xFF) << 8) | (payload[offset + 1] & 0xFF);
            case 4:
                return (((payload[offset] & 0xFF) << 24) | ((payload[offset + 1] & 0xFF) << 16))
                        | ((payload[offset + 2] & 0xFF) << 8) | (payload[offset + 3] & 0xFF);
            default:
                return 0;
        }
    }

    /**
     * Decodes with the platform default charset, so non-ASCII text depends on the running JVM.
     */
    public static String readString(byte[] payload, int offset, int length) {
        byte[] dst = new byte[length];
        System.arraycopy(payload, offset, dst, 0, length);
        return new String(dst);
    }

    /**
     * Only a byte equal to 1 reads as true; 0, 2 and every other value read as false.
     */
    public static boolean readBoolean(byte[] payload, int offset) {
        return (payload[offset] & 0xFF) == 1;
    }

    /**
     * Reads fields from offset up to end, exclusive. A field that starts before end but runs past
     * it is still read, up to the real end of the array. For example, 00 07 02 01 00 sets userId
     * to 256 and moves five bytes forward.
     */
    public static CommonPacketAttributes parseAttributes(byte[] payload, int offset, int end) {
        CommonPacketAttributes attributes = new CommonPacketAttributes();
        while (offset < end) {
            int length;
            // Each byte is masked before the two are combined, so a first byte above 0x7F does not
            // make the key negative.
            int key = ((payload[offset] & 0xFF) << 8) | (payload[offset + 1] & 0xFF);
            offset += 2;

            switch (key) {
                case 3:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setSessionId(readString(payload, offset, length));
                    break;
                case 4:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setTotalPackets(readInt(payload, offset, length));
                    break;
                case 5:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setPacketNumber(readInt(payload, offset, length));
                    break;
                case 7:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setUserId(readLong(payload, offset, length));
                    break;
                case 16:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setUserIdentity(readString(payload, offset, length));
                    break;
                case 17:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setUserName(readString(payload, offset, length));
                    break;
                case 18:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setTotalRecords(readInt(payload, offset, length));
                    break;
                case 19:
                    // Like key 101, this value has a two-byte length, so it can hold up to 65535
                    // bytes.
                    length = ((payload[offset] & 0xFF) << 8) | (payload[offset + 1] & 0xFF);
                    offset += 2;
                    byte[] rawBytes = copyRange(payload, offset, length);
                    attributes.setUserIds(rawBytes);
                    break;
                case 20:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    // Only the first value byte decides the flag; any further bytes within the
                    // length are skipped.
                    attributes.setSuccess(readBoolean(payload, offset));
                    break;
                case 21:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setMessage(readString(payload, offset, length));
                    break;
                case 22:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setReasonCode(readInt(payload, offset, length));
                    break;
                case 24:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setDeleted(readInt(payload, offset, length));
                    break;
                case 53:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setPacketId(readInt(payload, offset, length));
                    break;
                // Each occurrence holds one nested contact. It is parsed by a recursive call over
                // its own copied bytes, so its offsets start at 0 and it cannot read past its
                // block. Repeated keys add contacts in the order they appear.
                case 101:
                    length = ((payload[offset] & 0xFF) << 8) | (payload[offset + 1] & 0xFF);
                    offset += 2;
                    byte[] rawBytes2 = copyRange(payload, offset, length);
                    List<CommonPacketAttributes> contactList = attributes.getContactList();

                    // Reuses the existing list so that every contact in the packet ends up in one
                    // list; the first contact creates that list.
                    if (contactList != null) {
                        contactList.add(parseAttributes(rawBytes2, 0, rawBytes2.length));
                        attributes.setContactList(contactList);
                    } else {
                        contactList = new LinkedList<>();
                        contactList.add(parseAttributes(rawBytes2, 0, rawBytes2.length));
                        attributes.setContactList(contactList);
                    }
                    break;
                case 102:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setContactType(readInt(payload, offset, length));
                    break;
                case 103:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setNewContactType(readInt(payload, offset, length));
                    break;
                case 104:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setFriendshipStatus(readInt(payload, offset, length));
                    break;
                case 105:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setBlockValue(readInt(payload, offset, length));
                    break;
                case 106:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setIsChangeRequester(readInt(payload, offset, length));
                    break;
                case 107:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setContactUpdateTime(readLong(payload, offset, length));
                    break;
                case 108:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setMutualFriendCount(readInt(payload, offset, length));
                    break;
                case 110:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setCallAccess(readInt(payload, offset, length));
                    break;
                case 111:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setChatAccess(readInt(payload, offset, length));
                    break;
                case 112:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setFeedAccess(readInt(payload, offset, length));
                    break;
                case 114:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setFeatureType(readInt(payload, offset, length));
                    break;
                case 133:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setStatusText(readString(payload, offset, length));
                    break;
                case 151:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setProfileImage(readString(payload, offset, length));
                    break;
                case 152:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setProfileImageId(readString(payload, offset, length));
                    break;
                case 160:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setUpdateTime(readLong(payload, offset, length));
                    break;
                case 168:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    attributes.setContactAddedTime(readLong(payload, offset, length));
                    break;
                // Skipping assumes the one-byte length form; here only keys 19 and 101 use two
                // length bytes.
                default:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    break;
            }
            offset += length;
        }

        return attributes;
    }

    /**
     * Reads keys 1, 2 and 10 into status, timestamp and message, steps over 28 and 29, and stops
     * at the first other key. For example, 00 01 01 00, then 00 0A 02 68 69, then 00 07 gives
     * status 0 and message "hi". It then returns with offset pointing at the 00 07 key and payload
     * holding everything from there on. If the loop reaches the end instead, payload stays null.
     */
    public static PacketResult parseResult(byte[] payload, int offset) {
        PacketResult result = new PacketResult();
        while (offset < payload.length) {
            int length;
            int key = ((payload[offset] & 0xFF) << 8) | (payload[offset + 1] & 0xFF);
            offset += 2;
            switch (key) {
                case 1:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    result.setStatus(readInt(payload, offset, length));
                    break;
                case 2:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    result.setTimestamp(readLong(payload, offset, length));
                    break;
                case 10:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    result.setMessage(readString(payload, offset, length));
                    break;
                // Keys 28 and 29 are recognised only so they can be stepped over; their values are
                // not stored.
                case 28:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    break;
                case 29:
                    length = payload[offset] & 0xFF;
                    offset += 1;
                    break;
                default:
                    // Any other key starts the remaining payload, which is kept as raw bytes
                    result.setOffset(offset - 2);
                    // The copy runs from the unrecognised key to the end of the array, and
                    // includes the key bytes.
                    result.setPayload(copyRange(payload, result.getOffset(), payload.length - result.getOffset()));
                    return result;
            }
            offset += length;
        }

        return result;
    }
}

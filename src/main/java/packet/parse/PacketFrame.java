/*
 * Mutable holder for the header fields and data block that PacketParser.parseFrame reads from one
 * frame. Fields the frame omits keep their default of 0 or null.
 */
package packet.parse;

public class PacketFrame {
    private long sequence;
    private long timestamp;
    private int flags;
    private int count;
    private int type;
    /**
     * Copy of the value under key 0x7F, at most 65535 bytes because its length prefix is two
     * bytes.
     */
    private byte[] data;

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSequence() {
        return sequence;
    }

    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getFlags() {
        return flags;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}

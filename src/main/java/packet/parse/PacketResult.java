/*
 * Carries what parseResult decoded: the status, timestamp and message from the leading fields,
 * plus the offset of the first unrecognised key and a copy of every byte from that key on.
 */
package packet.parse;

import org.json.JSONObject;

public class PacketResult {
    private int status;
    private int length;
    private long timestamp;
    private String message;
    /**
     * Index in the original payload where the raw remainder begins. It is 0 both when the
     * remainder starts at 0 and when none was found, so test payload for null instead.
     */
    private int offset;
    private byte[] payload;
    private JSONObject json;
    private CommonPacketAttributes attributes;

    public int getStatus() {
        return status;
    }

    public int getLength() {
        return length;
    }

    public String getMessage() {
        return message;
    }

    public CommonPacketAttributes getAttributes() {
        return attributes;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getOffset() {
        return offset;
    }

    public JSONObject getJson() {
        return json;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setAttributes(CommonPacketAttributes attributes) {
        this.attributes = attributes;
    }
}

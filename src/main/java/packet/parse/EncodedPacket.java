/*
 * Wraps an outgoing text or JSON body together with a name, a code and a count, and keeps the body
 * as bytes in the platform default charset. encrypt replaces those bytes with AuthCipher's output
 * for a given key.
 */
package packet.parse;

import com.lantazo.authserver.AuthCipher;
import org.json.JSONObject;

public class EncodedPacket {
    private int code;
    private int count;
    private String name;
    private String text;
    private byte[] bytes;


    public EncodedPacket(String name, int code, int count, JSONObject object) {
        this(name, code, count, object.toString());
    }

    public EncodedPacket(String name, int code, int count, String text) {
        this.name = name;
        this.code = code;
        this.count = count;
        this.text = text;
        this.bytes = text.getBytes();
    }

    public int getCode() {
        return code;
    }

    /**
     * Each call works on the current bytes, so calling it twice applies the cipher twice; the text
     * field keeps the plain form.
     */
    public void encrypt(int key) {
        bytes = AuthCipher.apply(bytes, key);
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public byte[] getBytes() {
        return bytes;
    }
}

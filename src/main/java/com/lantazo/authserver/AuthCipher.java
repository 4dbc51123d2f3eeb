/*
 * apply XORs each input byte with bits 16 to 23 of a state that starts at the key and is advanced
 * once per byte by a wrapping multiply and add. Empty input gives an empty array.
 */
package com.lantazo.authserver;

/**
 * The app's packet cipher: a keyed XOR stream. Each byte is XORed with the next byte of a stream
 * drawn from the key, so the output has the input's length and applying it again with the same key
 * restores the input.
 */
public class AuthCipher {

    public static byte[] apply(byte[] data, int key) {
        byte[] out = new byte[data.length];
        int state = key;
        for (int i = 0; i < data.length; i++) {
            state = state * 1103515245 + 12345;
            out[i] = (byte) (data[i] ^ (state >>> 16));
        }
        return out;
    }
}

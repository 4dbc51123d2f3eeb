package com.lantazo.stickermarket.utils;

import java.util.HashMap;

/**
 * The category ids the sticker server lists as shown on the bar, each with its flag.
 */
public class StickerIdRegistry {
    private static StickerIdRegistry instance;
    private HashMap<String, Boolean> ids = new HashMap<>();

    public static synchronized StickerIdRegistry getInstance() {
        if (instance == null) {
            instance = new StickerIdRegistry();
        }
        return instance;
    }

    public synchronized boolean contains(String id) {
        return ids.containsKey(id);
    }

    public synchronized void put(String id, boolean flag) {
        ids.put(id, flag);
    }
}

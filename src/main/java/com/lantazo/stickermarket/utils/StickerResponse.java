package com.lantazo.stickermarket.utils;

import org.json.JSONObject;

/**
 * A sticker server reply: its JSON (null when none could be read), the request's type and URL.
 */
public class StickerResponse {
    private JSONObject json;
    private int type;
    private String url;

    public StickerResponse(JSONObject json, int type, String url) {
        this.json = json;
        this.type = type;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public JSONObject getJson() {
        return json;
    }
}

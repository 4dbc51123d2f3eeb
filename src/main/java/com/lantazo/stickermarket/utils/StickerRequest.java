package com.lantazo.stickermarket.utils;

import core.shared.sticker.listener.StickerResponseListener;

/**
 * One sticker server request: where to fetch, the response type to tag the reply with, and the
 * request id handed back to the listener.
 */
public class StickerRequest {
    private StickerResponseListener listener;
    private String url;
    private int type;
    private int requestId;

    public StickerRequest(StickerResponseListener listener, String url, int type, int requestId) {
        this.listener = listener;
        this.url = url;
        this.type = type;
        this.requestId = requestId;
    }

    public StickerResponseListener getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public int getRequestId() {
        return requestId;
    }
}

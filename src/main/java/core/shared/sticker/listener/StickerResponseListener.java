package core.shared.sticker.listener;

import com.lantazo.stickermarket.utils.StickerResponse;

/**
 * Receives the reply to a sticker request, with the request id it was sent with.
 */
public interface StickerResponseListener {
    void onResponse(StickerResponse response, int requestId);

    void onError(StickerResponse response, int requestId);
}

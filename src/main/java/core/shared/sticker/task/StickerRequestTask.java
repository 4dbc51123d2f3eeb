package core.shared.sticker.task;

import android.os.AsyncTask;

import app.http.HttpParser;

import com.lantazo.stickermarket.utils.StickerRequest;
import com.lantazo.stickermarket.utils.StickerResponse;

/**
 * Fetches a sticker request's URL off the main thread and hands the reply to the request's
 * listener on the main thread: onResponse with JSON, onError when no JSON came back.
 */
public class StickerRequestTask extends AsyncTask<StickerRequest, Void, StickerResponse> {
    private StickerRequest request;

    @Override
    protected StickerResponse doInBackground(StickerRequest... requests) {
        request = requests[0];
        return HttpParser.loadStickerPage(request.getUrl(), request.getType());
    }

    @Override
    protected void onPostExecute(StickerResponse response) {
        if (response.getJson() == null) {
            request.getListener().onError(response, request.getRequestId());
        } else {
            request.getListener().onResponse(response, request.getRequestId());
        }
    }
}

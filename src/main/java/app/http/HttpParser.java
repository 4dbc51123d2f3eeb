/*
 * Sends HTTP GET and form-encoded POST requests through HttpURLConnection and returns the response
 * body as a string. postRequest and postForm check network availability first and then hand off to
 * sendPost, which encodes the map, writes it as the body and reads the reply. sendGet reads a body
 * only on status 200. Both senders disconnect in a finally block and turn any failure into a bare
 * IOException, so callers get either a body or an exception. loadStickerPage wraps a GET result in
 * a StickerResponse; the sticker methods are static synchronized, so they never run at the same
 * time.
 */
package app.http;

import app.core.util.Logger;
import app.user.AppUtils;

import com.lantazo.ringmessenger.App;
import com.lantazo.stickermarket.utils.StickerResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class HttpParser {

    /**
     * Connect and read timeouts in milliseconds, 30 seconds each, applied to every GET and POST.
     */
    private static int connectTimeout = 30000, readTimeout = 30000;
    /**
     * Used to encode form values and to decode POST replies; GET replies are read with the
     * platform default charset.
     */
    private static String charset = "UTF-8";

    public static String postRequest( final String reqUrl) throws IOException {
        // Fails fast with an IOException when no network is available, before any connection is
        // opened.
        if (!AppUtils.isNetworkAvailable(App.getContext())) {
            throw new IOException();
        }

        // An empty map makes sendPost write an empty request body.
        return  sendPost(reqUrl, new HashMap<String, String>());

    }

    public static String sendGet(String reqUrl) throws IOException {
        HttpURLConnection httpUrlConnection = null;
        String response = null;

        try {
            URL url = new URL(reqUrl);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setConnectTimeout(connectTimeout);
            httpUrlConnection.setReadTimeout(readTimeout);
            int statusCode = httpUrlConnection.getResponseCode();
            Logger.log("HttpParser", "statusCode:" + statusCode + "::reqUrl:" + reqUrl);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(httpUrlConnection
                        .getInputStream());

                InputStreamReader isr = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;
                // readLine drops the line breaks and the lines are joined with nothing between
                // them, so a multi-line body comes back as a single line, unlike in sendPost.
                while ((inputStr = reader.readLine()) != null)
                    responseStrBuilder.append(inputStr);
                Logger.log("HttpParser", "sendHttpReq Sucs responseString " + responseStrBuilder.toString());
                response = responseStrBuilder.toString();
            } else {
                Logger.log("HttpParser", " Failed ");
            }
        } catch (IOException e) {
            Logger.logError("HttpParser", e);
        } catch (InternalError e) {
            Logger.logError("HttpParser", e);
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        // Any failure (non-200 status or a caught error) is reported to the caller as an IOException
        if (response == null) {
            throw new IOException();
        }
        return response;
    }

    public static String postForm(final String reqUrl, final HashMap<String, String> valuesMap) throws IOException {
        if (!AppUtils.isNetworkAvailable(App.getContext())) {
            throw new IOException();
        }

        return sendPost(reqUrl, valuesMap);

    }

    public static synchronized StickerResponse requestStickerPost(final String reqUrl, final HashMap<String, String> valuesMap, final int stickerCat) {

        try {
            String response = sendPost(reqUrl, valuesMap);
            Logger.log("HttpParser", "getStickerPostResponse>>response:" + response);
        } catch (Exception e) {
            Logger.logError("HttpParser", e);
        }

        return null;
    }

    public static synchronized StickerResponse loadStickerPage(final String reqUrl, final int stickerCat) {
        JSONObject stickerJson = null;

        try {
            // sendGet throws on a non-200 status or any other failure, and a body that is not a
            // JSON object makes the JSONObject constructor throw; both are handled by the catch
            // below.
            String response = sendGet(reqUrl);

            stickerJson = new JSONObject(response);


        } catch (Exception e) {
            Logger.logError("HttpParser", e);
        }
        // Built even after a failure, in which case stickerJson is still null, so a caller must
        // handle a StickerResponse without JSON.
        return new StickerResponse(stickerJson, stickerCat, reqUrl);
    }

    public static String sendPost(String reqUrl, HashMap<String, String> dataValues) throws IOException {

        // Form-encode the values as the request body
        StringBuilder wholeRequest = new StringBuilder();
        // Counts the pairs written so far so that "&" goes before every pair but the first. For
        // example, {"q":"a b","n":"1"} may become q=a+b&n=1 or n=1&q=a+b, because HashMap
        // iteration order is not insertion order. Only the values are URL-encoded; keys are
        // appended as given.
        int i = 0;
        for (String key : dataValues.keySet()) {

            try {

                if (i != 0) {
                    wholeRequest.append("&");
                }

                wholeRequest.append(key).append("=").append(URLEncoder.encode(dataValues.get(key), charset));

            } catch (UnsupportedEncodingException unsupp) {
                Logger.logError("HttpParser", unsupp);
            }
            i++;
        }
        HttpURLConnection httpUrlConnection = null;
        String response = null;
        try {
            URL url = new URL(reqUrl);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setConnectTimeout(connectTimeout);
            httpUrlConnection.setReadTimeout(readTimeout);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(httpUrlConnection.getOutputStream());
            // writeBytes keeps only the low byte of each char, which leaves the URL-encoded values
            // intact because they are plain ASCII.
            wr.writeBytes(wholeRequest.toString());
            wr.flush();
            wr.close();

            // The status is only logged here; for an error status, getInputStream below throws,
            // the catch logs it and the method ends with an IOException.
            Logger.log("HttpParser", " sendHttpPostRequest statusCode: " + httpUrlConnection.getResponseCode());
            InputStream inputStream = httpUrlConnection.getInputStream();
            // The body is decoded as UTF-8. Lines are rejoined with "\n", so a non-empty result ends
            // with one.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset), 8);
            StringBuilder stringBuffer = new StringBuilder();
            String line;

            Logger.log("HttpParser", " sendHttpPostRequest Start ");
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line + "\n");
                Logger.log("HttpParser", "sendHttpPostRequest Mid  " + line );
            }
            inputStream.close();
            Logger.log("HttpParser", " sendHttpPostRequest end  " + stringBuffer.toString());
            response = stringBuffer.toString();
        } catch (Exception e) {
            Logger.logError("HttpParser", e);
        } catch (InternalError e) {
            Logger.logError("HttpParser", e);
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        // A caught error is reported to the caller as an IOException
        if (response == null) {
            throw new IOException();
        }
        return response;
    }
}

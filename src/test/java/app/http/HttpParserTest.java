/*
 * Starts a local StickerServer stub holding one category. Checks that HttpParser's sendGet and
 * sendPost return the response body, and that postForm returns a body with sucs true. Each of the
 * three must throw IOException when the path answers 404.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.stickerserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class HttpParserTest {

    @Test
    public void requestsReturnTheBodyAndFailOnNon200() throws Exception {
        // The accented name checks that non-ASCII text survives the round trip intact.
        StickerServer server = new StickerServer().addCategory(new StickerServer.Category(3, 1, "Chats é")).start();
        try {
            String url = server.getBaseUrl() + "/categories";
            HashMap<String, String> form = new HashMap<>();
            // A value with a space and an ampersand exercises form encoding.
            form.put("q", "a b&c");
            assertEquals("Chats é", new JSONObject(HttpParser.sendGet(url)).getJSONArray("categoriesList").getJSONObject(0).getString("sctName"));
            assertEquals("Chats é", new JSONObject(HttpParser.sendPost(url, form)).getJSONArray("categoriesList").getJSONObject(0).getString("sctName"));
            assertEquals(true, new JSONObject(HttpParser.postForm(url, form)).getBoolean("sucs"));
            // The loop index picks which of the three calls is sent to the missing path.
            for (int i = 0; i < 3; i++) {
                try {
                    String missing = server.getBaseUrl() + "/missing";
                    if (i == 0) HttpParser.sendGet(missing);
                    else if (i == 1) HttpParser.sendPost(missing, form);
                    else HttpParser.postForm(missing, form);
                    fail("no IOException for 404, call " + i);
                } catch (IOException expected) {
                }
            }
        } finally {
            // Stopped in finally, so a failed assertion still shuts the server down.
            server.stop();
        }
    }
}

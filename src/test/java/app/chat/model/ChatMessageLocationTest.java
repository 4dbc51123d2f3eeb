/*
 * Checks that ChatMessageDTO parses latitude, longitude and place name from a JSON message body,
 * and that an empty place name or a non-JSON body gives the app's location_message text instead,
 * with both coordinates zero for the plain-text body.
 */
package app.chat.model;

import static org.junit.Assert.assertEquals;

import com.lantazo.ringmessenger.App;
import com.lantazo.ringmessenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageLocationTest {

    @Test
    public void readsLocationMessageOrFallsBack() {
        ChatMessageDTO dto = new ChatMessageDTO();
        dto.setMessage("{\"la\":23.8103,\"lo\":90.4125,\"loc\":\"Dhaka\"}");
        assertEquals(23.8103f, dto.getLatitude(), 0.0001);
        assertEquals(90.4125f, dto.getLongitude(), 0.0001);
        assertEquals("Dhaka", dto.getLocation());

        String fallback = App.getContext().getString(R.string.location_message);
        // An empty loc counts as missing, so the fallback text is returned rather than an empty
        // name.
        dto.setMessage("{\"loc\":\"\"}");
        assertEquals(fallback, dto.getLocation());
        dto.setMessage("see you there");
        assertEquals(0f, dto.getLatitude(), 0);
        assertEquals(0f, dto.getLongitude(), 0);
        assertEquals(fallback, dto.getLocation());
    }
}

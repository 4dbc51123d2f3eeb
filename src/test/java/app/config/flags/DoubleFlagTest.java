/*
 * Checks that DoubleFlag looks its key up on every get, returning the parsed value when the text
 * parses and the default otherwise, and logs a PhenotypeFlag message for text that does not parse.
 */
package app.config.flags;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DoubleFlagTest {

    @Test
    public void readsSetValueElseDefault() {
        Map<String, String> settings = new HashMap<>();
        // The map's get is the lookup, so later puts are seen without rebuilding the flag.
        DoubleFlag flag = new DoubleFlag(settings::get, "ratio", 1.5);

        assertEquals(1.5, flag.get());
        settings.put("ratio", "2.25");
        assertEquals(2.25, flag.get());
        settings.put("ratio", "two");
        assertEquals(1.5, flag.get());
        assertEquals("Invalid double value for ratio: two", ShadowLog.getLogsForTag("PhenotypeFlag").get(0).msg);
    }
}

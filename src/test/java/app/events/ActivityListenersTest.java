/*
 * Checks ActivityListeners registration and dispatch: adding a listener whose class is already
 * registered for an action replaces the old one, a subclass counts as a separate class, removal
 * stops delivery, and dispatchEvent hands its data to onActionData of that action's listeners
 * only.
 */
package app.events;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityListenersTest {

    private static final int ACTION = 987001;

    static class Screen implements ActivityListeners.ActionListener {
        final List<Object> received = new ArrayList<>();

        public void onAction(int action, Object data) {
        }

        public void onActionData(int action, Object data) {
            received.add(data);
        }
    }

    static class OtherScreen extends Screen {
    }

    @Test
    public void addReplacesSameClassRemoveAndDispatch() {
        ActivityListeners listeners = ActivityListeners.getInstance();
        Screen first = new Screen();
        Screen second = new Screen();
        Screen other = new OtherScreen();
        listeners.addListener(new int[] {ACTION}, first);
        // Same class as first, so first is dropped and never receives anything.
        listeners.addListener(new int[] {ACTION}, second);
        // OtherScreen is a different class, so it is kept alongside second.
        listeners.addListener(new int[] {ACTION}, other);

        listeners.dispatchEvent(ACTION, "a");
        listeners.removeListener(new int[] {ACTION}, other);
        listeners.dispatchEvent(ACTION, "b");
        // Nothing is registered for ACTION + 1, so c reaches no listener.
        listeners.dispatchEvent(ACTION + 1, "c");
        // The singleton is shared, so the remaining listener is removed before the test ends.
        listeners.removeListener(new int[] {ACTION}, second);

        assertEquals(Arrays.asList(), first.received);
        assertEquals(Arrays.asList("a", "b"), second.received);
        assertEquals(Arrays.asList("a"), other.received);
    }
}

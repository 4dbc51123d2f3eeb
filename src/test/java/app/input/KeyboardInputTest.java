/*
 * Tests the soft-keyboard helpers under Robolectric with an input manager that reports itself
 * active. KeyboardHeightTracker judges the keyboard open from how far a view's visible frame stops
 * short of the display bottom. It remembers the last open height and otherwise falls back to 280
 * dp. KeyboardPanelController swaps a fixed-height panel in for the keyboard and back; the test
 * idles the main looper before each check so those changes are applied.
 */
package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardInputTest.ActiveInputMethodManager.class)
public class KeyboardInputTest {

    /** Robolectric's input manager reports itself inactive; a device with a focused window is active. */
    @Implements(InputMethodManager.class)
    public static class ActiveInputMethodManager extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() {
            return true;
        }
    }

    /** A view whose visible frame ends keyboardPx above the display bottom. */
    private static View frameView(Activity activity, int keyboardPx) {
        return new View(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect r) {
                android.graphics.Point size = new android.graphics.Point();
                activity.getWindowManager().getDefaultDisplay().getSize(size);
                // The frame's bottom is the display height minus keyboardPx, so an 800 px display
                // with 200 px ends at 600.
                r.set(0, 0, size.x, size.y - keyboardPx);
            }
        };
    }

    @Test
    public void trackerStoresHeightAndFallsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardHeightTracker tracker = new KeyboardHeightTracker(activity);
        float density = activity.getResources().getDisplayMetrics().density;

        View closed = frameView(activity, 0);
        assertFalse(tracker.isKeyboardOpen(closed));
        // Nothing has been measured yet, so the height is the 280 dp fallback in pixels, 560 at
        // density 2.
        assertEquals((int) (280 * density), tracker.getKeyboardHeight(closed));

        int open = (int) (200 * density);
        assertTrue(tracker.isKeyboardOpen(frameView(activity, open)));
        // The 200 dp seen while open is kept and returned even when asked with a closed view.
        assertEquals(open, tracker.getKeyboardHeight(closed));
    }

    @Test
    public void panelAndKeyboardReplaceEachOther() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText anchor = new EditText(activity);
        FrameLayout content = new FrameLayout(activity);
        root.addView(anchor);
        // The content starts at zero height below the anchor.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        activity.setContentView(root);
        ShadowInputMethodManager imm = shadowOf(SoftKeyboard.getInputMethodManager(activity));

        KeyboardPanelController.KeyboardPanelBase panel = new KeyboardPanelController.KeyboardPanelBase(activity) {
            protected int measureHeight() { return 300; }
            protected void onLayoutChanged() { }
            protected void onContentShown() { }
        };
        panel.setRootView(root);
        panel.setAnchorView(anchor);
        panel.setContentView(content);
        KeyboardPanelController controller = new KeyboardPanelController(activity);
        controller.setPanel(panel);
        // Attaching the panel hides its content view.
        assertEquals(View.GONE, content.getVisibility());

        SoftKeyboard.showKeyboard(activity, anchor);
        assertTrue(anchor.hasFocus());
        assertTrue(imm.isSoftInputVisible());

        controller.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(imm.isSoftInputVisible());
        // Showing the panel closes the keyboard and gives the content the 300 px from
        // measureHeight.
        assertEquals(300, content.getHeight());
        assertTrue(controller.isShown());

        controller.setKeyboardShown(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(imm.isSoftInputVisible());
        // Reopening the keyboard sets the content's layout height back to 0.
        assertEquals(0, content.getLayoutParams().height);
        // isShown is checked only after a layout pass applies that zero height.
        content.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isShown());
    }
}

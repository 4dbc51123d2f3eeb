/*
 * Tests the call-screen view helpers. CustomLinearLayoutForProfile passes a tap through to its
 * child but turns a vertical drag into a cancel. Taps are judged in the layout's own coordinates,
 * not the parent's. For SlideAnimationController the tests check four things. It does not keep a
 * destroyed screen reachable once another screen asks for the controller. It sets the lock-screen
 * and keep-on window flags. It slides three views out and back by their heights. It runs an image
 * animation loop that can be stopped. The animation test turns on real view animations and polls
 * the main looper, then restores both settings in finally.
 */
package com.lantazo.voicecall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class CallViewsTest {

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void profileLayoutForwardsTapAndCancelsDrag() {
        // setup() takes the activity through create, start and resume so its window exists.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> seen = new ArrayList<>();
        // This child logs every action it receives and consumes it, so the list shows what the
        // layout passed through.
        View child = new View(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                seen.add(event.getAction());
                return true;
            }
        };
        CustomLinearLayoutForProfile layout = new CustomLinearLayoutForProfile(activity);
        layout.addView(child, 200, 200);
        RelativeLayout parent = new RelativeLayout(activity);
        parent.addView(layout, new RelativeLayout.LayoutParams(200, 200));
        activity.setContentView(parent);
        // Idling runs the pending layout pass, so the views have their 200x200 bounds before
        // touches are sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50)));
        // A 10-pixel move between down and up still counts as a tap, and both events reach the
        // child.
        assertTrue(layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 60)));
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), seen);

        seen.clear();
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        // Moving 70 pixels down before the up turns it into a cancel for the child, and the layout
        // reports the up as unhandled.
        assertFalse(layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 120)));
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL), seen);

        // placed away from the parent's corner, a tap near its own corner is still forwarded
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 200);
        // The layout now sits 100 pixels in from the parent's corner; the touch below is given in
        // the layout's own coordinates.
        params.leftMargin = 100;
        params.topMargin = 100;
        layout.setLayoutParams(params);
        shadowOf(Looper.getMainLooper()).idle();
        seen.clear();
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
        assertTrue(layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 20)));
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), seen);
    }

    @Test
    public void slideControllerLetsADestroyedScreenGo() throws InterruptedException {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The controller is first obtained for this activity.
        SlideAnimationController.getInstance(first.get());
        WeakReference<Activity> firstScreen = new WeakReference<>(first.get());
        first.pause().stop().destroy();
        // The ActivityController also refers to the activity, so it is dropped too; otherwise the
        // weak reference could never clear.
        first = null;

        // Asking with a second activity must make the controller let go of the first.
        SlideAnimationController.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // System.gc() is only a hint, so the test tries up to 20 times with a 10 ms pause between
        // tries.
        for (int i = 0; i < 20 && firstScreen.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertTrue(firstScreen.get() == null);
    }

    @Test
    public void slideControllerTogglesFlagsAndAnimates() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideAnimationController controller = SlideAnimationController.getInstance(activity);

        controller.applyWindowFlags(activity);
        int wanted = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking with the wanted bits ignores any other flags the window already has.
        assertEquals(wanted, activity.getWindow().getAttributes().flags & wanted);

        View profile = new View(activity);
        View callingState = new View(activity);
        View topButtons = new View(activity);
        // profile is 100 pixels tall and callingState is 40; topButtons is never laid out and has
        // zero height.
        profile.layout(0, 0, 10, 100);
        callingState.layout(0, 0, 10, 40);
        controller.slideViews(profile, callingState, topButtons, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // isAnimating stays true after the 600 ms have passed, so it reports the slid-out state
        // rather than a running animator.
        assertTrue(controller.isAnimating());
        // Sliding out moves profile up by its own height, callingState down by its own height, and
        // topButtons up by profile's 100.
        assertEquals(-100f, profile.getTranslationY(), 0.01);
        assertEquals(40f, callingState.getTranslationY(), 0.01);
        assertEquals(-100f, topButtons.getTranslationY(), 0.01);
        // A second call slides everything back to 0 and clears isAnimating.
        controller.slideViews(profile, callingState, topButtons, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(controller.isAnimating());
        assertEquals(0f, profile.getTranslationY(), 0.01);
        assertEquals(0f, callingState.getTranslationY(), 0.01);
        assertEquals(0f, topButtons.getTranslationY(), 0.01);

        ImageView image = new ImageView(activity);
        Animation animation = new AlphaAnimation(0f, 1f);
        controller.setImageView(image);
        controller.setAnimation(animation, true);
        // Without real view animations, getAnimation would not show the animation the loop
        // applies.
        ShadowView.setUseRealViewAnimations(true);
        try {
            controller.startAnimationLoop();
            // The loop must first set this animation on the image and later clear it.
            awaitAnimation(image, animation);
            awaitAnimation(image, null);
        } finally {
            // Stopping the loop and restoring the static shadow setting in finally keeps a failure
            // here from affecting later tests.
            controller.setRunning(false);
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    private static void awaitAnimation(ImageView image, Animation expected) throws InterruptedException {
        // Polls for up to 100 × 50 ms = 5 s, idling the main looper each time so posted animation
        // changes are applied.
        for (int i = 0; i < 100 && image.getAnimation() != expected; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(expected, image.getAnimation());
    }
}

/*
 * Checks that ExpandedTouchDelegate forwards a touch gesture to one of its TouchDelegates only
 * while it is enabled. Two delegates cover nested squares, and each reports to a recording view.
 * The delegate is off at first, is switched on, and is switched off again. A gesture that starts
 * only in the larger square must stay with that delegate, even when later events also fall inside
 * the smaller one.
 */
package com.getbase.floatingactionbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpandedTouchDelegateTest {

    /**
     * Builds a single-pointer event with down time 0 and no meta state; each call takes a fresh
     * event from MotionEvent.obtain.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /**
     * Each action this view receives is logged and consumed by returning true, so the list shows
     * exactly which delegate got which event.
     */
    private static View recorder(Context context, List<Integer> seen) {
        return new View(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                seen.add(event.getAction());
                return true;
            }
        };
    }

    @Test
    public void gestureGoesToFirstAcceptingDelegateOnlyWhileEnabled() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> small = new ArrayList<>();
        List<Integer> large = new ArrayList<>();
        ExpandedTouchDelegate delegate = new ExpandedTouchDelegate(new View(context));
        delegate.addDelegate(new TouchDelegate(new Rect(0, 0, 50, 50), recorder(context, small)));
        delegate.addDelegate(new TouchDelegate(new Rect(0, 0, 300, 300), recorder(context, large)));

        // The down lies inside a delegate's rect yet is refused, which proves the delegate starts
        // disabled.
        assertFalse(delegate.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100)));

        delegate.setEnabled(true);
        // (100,100) is outside the 0..50 square but inside the 0..300 one, so the large delegate
        // takes the gesture; the move and up at (20,20) then stay with it.
        assertTrue(delegate.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100)));
        assertTrue(delegate.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 20)));
        assertTrue(delegate.onTouchEvent(touch(MotionEvent.ACTION_UP, 20, 20)));
        // Once the up has ended the gesture, a stray move is not forwarded.
        assertFalse(delegate.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 20)));
        assertEquals(Arrays.asList(), small);
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP), large);

        delegate.setEnabled(false);
        assertFalse(delegate.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20)));
        assertEquals(Arrays.asList(), small);
    }
}

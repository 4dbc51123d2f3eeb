/*
 * Bundles several touch delegates into one that a view can install. While it is enabled, a down
 * event is offered to the delegates in the order they were added, and the first to accept it is
 * remembered and handed the move, up and cancel events of that gesture. The superclass gets an
 * empty rectangle, and the override replaces its touch handling.
 */
package com.getbase.floatingactionbutton;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

public class ExpandedTouchDelegate extends TouchDelegate {

    private static final Rect EMPTY_RECT = new Rect();

    private final ArrayList<TouchDelegate> delegates = new ArrayList<>();

    private TouchDelegate activeDelegate;
    /**
     * Starts false, so every event is refused until setEnabled(true) is called.
     */
    private boolean enabled;

    public ExpandedTouchDelegate(View view) {
        super(EMPTY_RECT, view);
    }

    public void addDelegate(TouchDelegate delegate) {
        delegates.add(delegate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }

        TouchDelegate delegate = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // the first delegate that accepts the down event receives the rest of the gesture
                for (int i = 0; i < delegates.size(); i++) {
                    TouchDelegate touch = delegates.get(i);
                    if (touch.onTouchEvent(event)) {
                        activeDelegate = touch;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                delegate = activeDelegate;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                delegate = activeDelegate;
                // The target is forgotten after up or cancel, so the next gesture begins with
                // none.
                activeDelegate = null;
                break;
        }

        // This returns false for a down event no delegate accepts, for other actions, and for any
        // event arriving with no active target.
        return delegate != null && delegate.onTouchEvent(event);
    }

    public void clearDelegates() {
        delegates.clear();
        activeDelegate = null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

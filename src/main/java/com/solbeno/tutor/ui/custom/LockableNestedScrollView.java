/*
 * Nested scroll view with a runtime lock: setScrollingEnabled flips one flag, and both touch hooks
 * check it before deferring to the normal scroll logic.
 */
package com.solbeno.tutor.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class LockableNestedScrollView extends NestedScrollView {
    private boolean scrollingEnabled = true;

    public LockableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, touches go to the children (the board) and never scroll this view.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while locked reports the event as unhandled, so it goes back up to the
        // parent's touch handling.
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}

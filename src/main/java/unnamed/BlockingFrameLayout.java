/*
 * A deprecated FrameLayout whose overrides for managing children, dispatching touches and reacting
 * to visibility changes each throw NullPointerException through throw null; its only constructor
 * passes a null Context to FrameLayout.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

@Deprecated
public final class BlockingFrameLayout extends FrameLayout {
    @Override
    public final void addView(View view, int index, ViewGroup.LayoutParams layoutParams) {
        throw null;
    }

    @Override
    public final void bringChildToFront(View view) {
        throw null;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        throw null;
    }

    @Override
    public final void onVisibilityChanged(View view, int visibility) {
        throw null;
    }

    @Override
    public final void removeAllViews() {
        throw null;
    }

    @Override
    public final void removeView(View view) {
        throw null;
    }

    /**
     * Being protected, it can be called only by subclasses or by code in the same package.
     */
    protected BlockingFrameLayout() {
        super(null);
    }
}

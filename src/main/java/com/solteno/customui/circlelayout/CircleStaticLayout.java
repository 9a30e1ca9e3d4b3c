/*
 * A square ViewGroup that places one inflated child per menu item on a circle and lets the user
 * spin the circle by dragging or flinging. setMenuResource adds the children and sets angleStep.
 * onMeasure picks the square side and derives center and radius from it, and onLayout positions
 * every child from the shared angle field. dispatchTouchEvent rotates angle directly while
 * dragging. FlingSnapListener turns a fling into a snapped target angle, which animateAngle tweens
 * through setAngle, and each step requests a new layout.
 */
package com.solteno.customui.circlelayout;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.solteno.assistivetouch.R;
import com.solteno.customui.CircleImageView;

import java.util.ArrayList;

import unnamed.CircleMenuItem;
import unnamed.CircleStaticAnimatorListener;
import unnamed.Quadrants;

public class CircleStaticLayout extends ViewGroup {

    public interface OnMenuClickListener {
    }

    /**
     * Gesture callback built in init. It turns a fling into a new snapped angle and animates the
     * circle there.
     */
    public final class FlingSnapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Lets the next ACTION_DOWN in dispatchTouchEvent know an animation may be running and
            // cancel it.
            flinging = true;

            int quadrantFrom = 0;
            int quadrantTo = 0;

            // Moves the start point to center-based coordinates with y pointing up. Quadrant 1 is
            // then top right and the numbering runs counter-clockwise. For example, with a 600 by
            // 600 view, a touch at (500, 100) gives (200, 200), which is quadrant 1. Points on an
            // axis count toward quadrant 1, 2 or 4.
            double xFrom = e1.getX() - width / 2;
            double yFrom = height - e1.getY() - height / 2;

            if (xFrom >= 0) {
                if (yFrom >= 0) {
                    quadrantFrom = 1;
                } else {
                    quadrantFrom = 4;
                }
            } else {
                if (yFrom >= 0) {
                    quadrantFrom = 2;
                } else {
                    quadrantFrom = 3;
                }
            }

            // Same classification for the point where the fling ended.
            double xTo = e2.getX() - width / 2;
            double yTo = height - e2.getY() - height / 2;

            if (xTo >= 0) {
                if (yTo >= 0) {
                    quadrantTo = 1;
                } else {
                    quadrantTo = 4;
                }
            } else {
                if (yTo >= 0) {
                    quadrantTo = 2;
                } else {
                    quadrantTo = 3;
                }
            }

            // Chooses whether the fling turns the circle backwards. Flings from quadrant 3 to 3 or
            // from 1 to 3 always decrease. A fling staying in 2 decreases only when vertical speed
            // dominates, and one staying in 4 only when horizontal speed dominates. Flings between
            // 2 and 4 depend on quadrantFlags[3], which init sets to false.
            boolean decrease =
                    quadrantFrom == 2 && quadrantTo == 2 && Math.abs(velocityX) < Math.abs(velocityY)
                            || quadrantFrom == 3 && quadrantTo == 3

                            || quadrantFrom == 1 && quadrantTo == 3

                            || quadrantFrom == 4 && quadrantTo == 4 && Math.abs(velocityX) > Math.abs(velocityY)

                            || quadrantFrom == 2 && quadrantTo == 3
                            || quadrantFrom == 3 && quadrantTo == 2

                            || quadrantFrom == 3 && quadrantTo == 4
                            || quadrantFrom == 4 && quadrantTo == 3

                            || quadrantFrom == 2 && quadrantTo == 4 && quadrantFlags[3]
                            || quadrantFrom == 4 && quadrantTo == 2 && quadrantFlags[3];

            // The velocity sum in pixels per second is divided by flingSpeed to give degrees. For
            // example, velocityX 1000 plus velocityY 500 gives 1500 / 25 = 60 degrees, added or,
            // when decrease is set, subtracted.
            float newAngle = decrease ? angle - (velocityX + velocityY) / flingSpeed : (velocityX + velocityY) / flingSpeed + angle;

            // Snap to item
            newAngle = snapToItem(newAngle);

            // 25000 / 25 gives the same 1000 ms duration for every fling.
            long time = 25000 / flingSpeed;

            animateAngle(CircleStaticLayout.this, newAngle, time); // 1000

            return true;
        }

        /**
         * Snaps the given angle to the closest item.
         *
         * @param angle angle in degrees
         * @return snapped angle
         */
        public final float snapToItem(float angle) {
            // With no children there is no slot to snap to.
            if (getChildCount() == 0) {
                return angle;
            }

            // The same step as angleStep, so with 7 items it is 51.43 degrees.
            float degreesPerItem = 360f / getChildCount();
            float haloEnd;
            // Only this normalized copy is compared with the slots. The unnormalized angle is what
            // gets corrected and returned. For example, -30 becomes 330 here.
            float a = angle % 360;
            if (a < 0) {
                a += 360;
            }

            // Walks one full turn of slots, starting at the start quadrant's angle and
            // degreesPerItem apart. The angle is shifted by its difference to the first slot less
            // than one step away. For example, with 4 children (90 degrees), a start angle of 0
            // and a = 100, slot 0 differs by 100 and slot 90 by 10, so 100 becomes 90. When no
            // slot qualifies, the angle comes back unchanged.
            float haloStart = Quadrants.startAngle(startQuadrant);
            for (haloEnd = haloStart + 360; haloStart < haloEnd; haloStart += degreesPerItem) {
                float halo = haloStart % 360;
                float diff = a - halo;
                if (Math.abs(diff) < degreesPerItem) {
                    angle -= diff;
                    break;
                }
            }
            return angle;
        }
    }

    public final String tag = "CircleStaticLayout";
    /**
     * Divides fling velocity into degrees and 25000 into a duration in milliseconds.
     */
    public final int flingSpeed = 25;
    public final int startQuadrant = 2;
    /**
     * Rotation in degrees of the first child, measured clockwise from the top of the circle.
     */
    public float angle;
    public float angleStep;
    public Context context;
    public GestureDetector gestureDetector;
    public int width;
    public int height;
    public float radius;
    /**
     * Serves as both the x and the y of the circle's center, since the view is measured square.
     */
    public float center;
    public ObjectAnimator angleAnimator;
    /**
     * Rotation gathered during the current touch, used on release to judge its speed.
     */
    public float dragAngle;
    public float lastX;
    public float lastY;
    public long touchDownTime;
    public boolean flinging = false;
    /**
     * Five flags, of which only index 3 is read, by the fling direction choice.
     */
    public boolean[] quadrantFlags;
    public ArrayList<CircleMenuItem> menuItems;

    public CircleStaticLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
        init(context);
    }

    /**
     * Tweens angle from its current value to newAngle over time milliseconds with deceleration.
     * Nothing happens while an earlier tween still runs or when the target is less than one degree
     * away.
     */
    public static void animateAngle(CircleStaticLayout layout, float newAngle, long time) {
        Animator animator = layout.angleAnimator;
        if (animator != null && animator.isRunning()) {
            return;
        }

        if (Math.abs(layout.angle - newAngle) < 1f) {
            return;
        }

        // ObjectAnimator finds setAngle by the property name "angle", so the name and the setter
        // must stay in step.
        layout.angleAnimator = ObjectAnimator.ofFloat(layout, "angle", layout.angle, newAngle);
        layout.angleAnimator.setDuration(time);
        layout.angleAnimator.setInterpolator(new DecelerateInterpolator());
        layout.angleAnimator.addListener(new CircleStaticAnimatorListener(layout));
        layout.angleAnimator.start();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled layout handles no touches and passes none to its children.
        if (!isEnabled()) {
            return false;
        }

        // Every event goes to the detector first, so fling detection sees the whole gesture.
        gestureDetector.onTouchEvent(event);

        float mX = event.getX();
        float mY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                touchDownTime = System.currentTimeMillis();
                dragAngle = 0;

                // A touch that lands during a fling stops the animation and is consumed, so
                // children do not see it as the start of a click.
                if (flinging) {
                    flinging = false;
                    if (angleAnimator != null) {
                        angleAnimator.cancel();
                    }
                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float a = getTouchAngle(lastX, lastY);
                float b = getTouchAngle(mX, mY);

                float drag_x = mX - center;
                float drag_y = mY - center;

                // Screen y grows downward here, so drag_y > 0 means below center. For example, a
                // point right of and below center is quadrant 4.
                int quadrant = 0;
                if (drag_x > 0) {
                    if (drag_y > 0) {
                        quadrant = 4;
                    } else {
                        quadrant = 1;
                    }
                } else {
                    if (drag_y > 0) {
                        quadrant = 3;
                    } else {
                        quadrant = 2;
                    }
                }

                // getTouchAngle reflects only vertical position, so the sign flips on the left
                // half to make the circle follow the finger. For example, on the right, moving
                // from offset (100, 0) to (100, 100) takes the touch angle from 0 to 45 and adds
                // 45.
                switch (quadrant) {
                    case 3:
                    case 2:
                        angle += a - b;
                        dragAngle += a - b;
                        break;
                    case 1:
                    case 4:
                        angle += b - a;
                        dragAngle += b - a;
                        break;
                }

                lastX = mX;
                lastY = mY;

                break;
            case MotionEvent.ACTION_UP:
                // A drag faster than 400 degrees per second, either way, counts as a fling
                long endTouchDown = System.currentTimeMillis();
                // For example, 90 degrees dragged in 150 ms gives 600, a fling. When up comes in
                // the same millisecond as down, the division gives infinity, or NaN when dragAngle
                // is 0, which compares false.
                float theSpeed = 1000 * dragAngle / (endTouchDown - touchDownTime);
                flinging = Math.abs(theSpeed) > 400;
                break;
            case MotionEvent.ACTION_CANCEL:
                endTouchDown = System.currentTimeMillis();
                theSpeed = 1000 * dragAngle / (endTouchDown - touchDownTime);
                flinging = Math.abs(theSpeed) > 400;
                break;
        }

        // Asks for a layout after every event so the children follow the new angle.
        requestLayout();

        // Passes the event on so children still receive clicks.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Inflates one popup item per entry, appending after any existing children. angleStep is set
     * so the items split the circle evenly; for example, 6 items give 60 degrees. A null list
     * changes nothing, and an empty one makes angleStep 360f / 0, which is infinity.
     */
    public void setMenuResource(ArrayList<CircleMenuItem> items) {
        if (items != null) {
            menuItems = items;
            angleStep = 360f / menuItems.size();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int size = menuItems.size();
            for (int i = 0; i < size; i++) {
                View view = inflater.inflate(R.layout.layout_popup_item, this, false);
                CircleImageView imageView = view.findViewById(R.id.image_view_menu);
                TextView textView = view.findViewById(R.id.text_view_menu);
                imageView.setImageDrawable(null);
                // Without a title, the text view keeps the visibility set in its layout file.
                if (menuItems.get(i).title != null) {
                    textView.setText(menuItems.get(i).title);
                    textView.setVisibility(View.VISIBLE);
                }
                // Each view gets its own listener carrying its position in the list.
                view.setOnClickListener(new MenuItemClickListener(this, i));
                addView(view);
            }
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
    }

    /**
     * Fallback side length: the shorter screen dimension.
     */
    private int getDefaultWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * @param x coordinate of point
     * @param y coordinate of point
     * @return angle in degrees from horizontal relative to center
     */
    public final float getTouchAngle(float x, float y) {
        float ac = x - center;
        float bc = y - center;
        // A touch exactly at the center gives a distance of 0, and counts as angle 0.
        float distance = (float) Math.sqrt(ac * ac + bc * bc);
        float theQuotient = distance == 0 ? 0 : bc / distance;

        // asin limits the result to -90..90 and gives mirror points left and right of center the
        // same value. For example, offsets (50, 50) and (-50, 50) both give 45. Positive values
        // lie below center.
        return (float) (180 * Math.asin(theQuotient) / Math.PI);
    }

    public final void init(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(this.context, new FlingSnapListener());
        // Replaces any flags from an earlier call with five false entries.
        quadrantFlags = new boolean[]{false, false, false, false, false};
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();

        // Stored for the fling code, which classifies quadrants from them.
        height = getHeight();
        width = getWidth();

        angle %= 360;

        int measuredHeight;
        int measuredWidth;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            measuredWidth = child.getMeasuredWidth();
            measuredHeight = child.getMeasuredHeight();

            int childLeft = (int) (center + radius * Math.sin(angle * Math.PI / 180) - measuredWidth / 2);
            int childTop = (int) (center - radius * Math.cos(angle * Math.PI / 180) - measuredHeight / 2);

            child.layout(childLeft, childTop, childLeft + measuredWidth, childTop + measuredHeight);
            // After the loop angle has grown by childCount * angleStep, a full turn when the
            // children match menuItems. The next %= 360 folds it back.
            angle += angleStep;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            widthSize = getSuggestedMinimumWidth();
            if (widthSize == 0) {
                widthSize = getDefaultWidth();
            }
        }

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightSize = getSuggestedMinimumHeight();
            if (heightSize == 0) {
                heightSize = getDefaultWidth();
            }
        }

        int size = Math.min(widthSize, heightSize);

        center = size / 2.0f;
        radius = size / 3.0f;
        setMeasuredDimension(size, size);

        int childCount = getChildCount();

        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Keep
    public void setAngle(float newAngle) {
        angle = newAngle % 360;
        requestLayout();
    }
}

/*
 * Draws a four-circle loading animation. Four coloured circles sit at the corners of a centred
 * square and, driven by the drawable level, slide along the diagonals to swap corners and back.
 * onBoundsChange must run before draw or onLevelChange, because it sets the radius and creates the
 * points array that both of them read. onLevelChange moves the points through four eased phases
 * and uses phaseFlags to call advanceState at set points in the cycle. draw reads state to pick
 * which circle to skip and which to paint last. Requests from child drawables are passed on to
 * this drawable's own callback.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class CircleLoaderDrawable extends Drawable implements Drawable.Callback {
    public ColorFilter mColorFilter;
    public int phaseFlags;
    public int state;
    public int speed;
    public double accelConstant;
    public double totalDistance;
    public int offsetX;
    public int offsetY;
    public double radius;
    public Paint paintTop;
    public Paint paintRight;
    public Paint paintBottom;
    public Paint paintLeft;
    public Point[] points;

    /**
     * Needs at least four colours, one for each circle placed at points 0 to 3 in that order.
     */
    public CircleLoaderDrawable(int[] colors) {
        this.state = 1;
        this.speed = 2;
        // With speed 2 this is 0.5*2*1250*1250 = 1,562,500, so the fraction i*i/accelConstant runs
        // from 0 to 1 across a 1250-level quarter.
        this.accelConstant = 0.5 * this.speed * 1250 * 1250;
        this.totalDistance = 2500;
        this.phaseFlags = 1;
        this.paintTop = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paintTop.setColor(colors[0]);
        this.paintTop.setAntiAlias(true);
        this.paintRight = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paintRight.setColor(colors[1]);
        this.paintRight.setAntiAlias(true);
        this.paintBottom = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paintBottom.setColor(colors[2]);
        this.paintBottom.setAntiAlias(true);
        this.paintLeft = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paintLeft.setColor(colors[3]);
        this.paintLeft.setAntiAlias(true);
        this.setAlpha(255);
        // mColorFilter is still null here, so this clears any filter on the four paints.
        this.setColorFilter(this.mColorFilter);
    }
    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int width = bounds.width();
        int height = bounds.height();
        int dimension;
        // Fits a square of side min(width, height) - 1, centres it on the longer axis and adds a
        // 1-pixel margin; for example, 200x100 gives dimension 99, offsetX 51, offsetY 1 and
        // radius 19.8.
        if (width > height) {
            dimension = height - 1;
            this.offsetX = (width - height) / 2 + 1;
            this.offsetY = 1;
        } else {
            dimension = width - 1;
            this.offsetX = 1;
            this.offsetY = (height - width) / 2 + 1;
        }

        this.radius = dimension / 5.0D;
        this.points = new Point[4];
        // Circle centres sit at radius and 4*radius inside the square: 0 top-left, 1 bottom-right,
        // 2 bottom-left, 3 top-right; with the example above, point 0 is (70,20) and point 1 is
        // (130,80).
        this.points[0] = new Point((int)this.radius + this.offsetX, (int)this.radius + this.offsetY);
        this.points[1] = new Point((int)(this.radius * 4.0D) + this.offsetX, (int)(this.radius * 4.0D) + this.offsetY);
        this.points[2] = new Point((int)this.radius + this.offsetX, (int)(this.radius * 4.0D) + this.offsetY);
        this.points[3] = new Point((int)(this.radius * 4.0D) + this.offsetX, (int)this.radius + this.offsetY);
    }
    public final void advanceState() {
        // Moves state on by the index ModeUtils.getIndex returns for it: 0 to 2, 1 to 3, 2 to 4, 3
        // to 1; any other index leaves state as it is.
        switch(ModeUtils.getIndex(this.state)) {
            case 0:
                this.state = 2;
                break;
            case 1:
                this.state = 3;
                break;
            case 2:
                this.state = 4;
                break;
            case 3:
                this.state = 1;
        }

    }
    @Override
    public final void draw(Canvas canvas) {
        // In this first pass each state value hides one circle: 3 hides points[0], 4 hides
        // points[1], 2 hides points[2] and 1 hides points[3].
        if (this.state != 3) {
            canvas.drawCircle(this.points[0].x, this.points[0].y, (float)this.radius, this.paintTop);
        }

        if (this.state != 4) {
            canvas.drawCircle(this.points[1].x, this.points[1].y, (float)this.radius, this.paintRight);
        }

        if (this.state != 2) {
            canvas.drawCircle(this.points[2].x, this.points[2].y, (float)this.radius, this.paintBottom);
        }

        if (this.state != 1) {
            canvas.drawCircle(this.points[3].x, this.points[3].y, (float)this.radius, this.paintLeft);
        }

        // One circle, chosen by the state's index, is then painted again after the others so it
        // lies on top.
        switch(ModeUtils.getIndex(this.state)) {
            case 0:
                canvas.drawCircle(this.points[3].x, this.points[3].y, (float)this.radius, this.paintLeft);
                break;
            case 1:
                canvas.drawCircle(this.points[2].x, this.points[2].y, (float)this.radius, this.paintBottom);
                break;
            case 2:
                canvas.drawCircle(this.points[0].x, this.points[0].y, (float)this.radius, this.paintTop);
                break;
            case 3:
                canvas.drawCircle(this.points[1].x, this.points[1].y, (float)this.radius, this.paintRight);
        }

    }
    @Override
    public final boolean onLevelChange(int level) {
        // With speed 2, a cycle is 5000 levels split into quarters ending at 1250, 2500, 3750 and
        // 5000; i is the position inside the current quarter, and step = 3*radius is the
        // corner-to-corner distance on each axis.
        int loopLevel = level % (10000 / this.speed);
        int halfCycle = 5000 / this.speed;
        int threeQuarterCycle = 7500 / this.speed;
        int quarter = 2500 / this.speed;
        int i = loopLevel % quarter;
        int step = (int)(3.0D * this.radius);
        int offset;
        if (loopLevel < halfCycle) {
            if (loopLevel < quarter) {
                // Bits 1, 2, 4 and 8 record quarters 1 to 4 being reached; state advances only
                // when the flags equal 3 in quarter 3 or 15 in quarter 1, that is, after the
                // earlier quarters were passed in order.
                if (this.phaseFlags == 15) {
                    this.advanceState();
                    this.phaseFlags = 1;
                }

                // Quarter 1 accelerates: offset = (i*i/1,562,500)*step/2, rising from 0 to step/2
                // as i nears 1250.
                offset = (int)(0.5 * this.speed * i * i / this.accelConstant * step / 2.0D);
            } else {
                this.phaseFlags |= 2;
                // Quarter 2 decelerates from step/2 up to step; at i = 1250 the bracket is 1 +
                // (3,125,000 - 1,562,500)/1,562,500 = 2.
                offset = (int)((1.0D + (this.totalDistance * i - 0.5D * this.speed * i * i) / this.accelConstant) * step / 2.0D);
            }
        } else if (loopLevel < threeQuarterCycle) {
            if (this.phaseFlags == 3) {
                this.advanceState();
                this.phaseFlags |= 4;
            }

            // Quarter 3 mirrors quarter 1 and eases the offset back from step towards step/2.
            offset = (int)(step - 0.5 * this.speed * i * i / this.accelConstant * step / 2.0D);
        } else {
            this.phaseFlags |= 8;
            // Quarter 4 mirrors quarter 2, going from step/2 down to 0; at i = 0 the bracket is
            // exactly 1 and is replaced by 2, so that level gives offset 0 rather than step/2.
            double r = 1.0D + (this.totalDistance * i - 0.5D * this.speed * i * i) / this.accelConstant;
            if (r == 1.0D) {
                r = 2.0D;
            }

            offset = (int)(step - r * step / 2.0D);
        }

        // Points 0 and 1 move towards each other along one diagonal and points 2 and 3 along the
        // other; at offset = step each circle sits on the opposite corner.
        this.points[0].set((int)this.radius + this.offsetX + offset, (int)this.radius + this.offsetY + offset);
        this.points[1].set((int)(this.radius * 4.0D) + this.offsetX - offset, (int)(this.radius * 4.0D) + this.offsetY - offset);
        this.points[2].set((int)this.radius + this.offsetX + offset, (int)(this.radius * 4.0D) + this.offsetY - offset);
        this.points[3].set((int)(this.radius * 4.0D) + this.offsetX - offset, (int)this.radius + this.offsetY + offset);
        // Returning true reports that the appearance changed, so the drawable is redrawn.
        return true;
    }
    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    @Override
    public final void setAlpha(int alpha) {
        // Alpha goes to all four paints and is not stored separately.
        this.paintTop.setAlpha(alpha);
        this.paintRight.setAlpha(alpha);
        this.paintBottom.setAlpha(alpha);
        this.paintLeft.setAlpha(alpha);
    }
    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.mColorFilter = colorFilter;
        this.paintTop.setColorFilter(colorFilter);
        this.paintRight.setColorFilter(colorFilter);
        this.paintBottom.setColorFilter(colorFilter);
        this.paintLeft.setColorFilter(colorFilter);
    }
    @Override
    public final void invalidateDrawable(Drawable drawable) {
        // A child's request is passed on with this drawable as its source, and is dropped when no
        // callback is attached.
        Callback callback = this.getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }

    }
    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long delay) {
        Callback callback = this.getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, runnable, delay);
        }

    }
    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        Callback callback = this.getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, runnable);
        }

    }
}

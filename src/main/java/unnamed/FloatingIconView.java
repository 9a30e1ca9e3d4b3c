package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The floating button's face: a square view of the button's size, drawn by its background.
 */
public final class FloatingIconView extends View {
    public int buttonSize = 0;

    public FloatingIconView(Context context) {
        super(context);
    }

    public void setButtonViewSize(int size) {
        this.buttonSize = size;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (buttonSize > 0) {
            setMeasuredDimension(resolveSize(buttonSize, widthMeasureSpec), resolveSize(buttonSize, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

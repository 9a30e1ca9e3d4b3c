/*
 * Stand-in for material's package-private shadow operation of a shape path (extended by
 * ComposedShapeDrawable, which nothing in the app draws): one shadow piece drawn with a transform.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.android.material.shadow.ShadowRenderer;

public final class ShapeOperations {
    public abstract static class ShapeDrawable {
        public abstract void draw(Matrix transform, ShadowRenderer shadowRenderer, int shadowElevation, Canvas canvas);
    }
}

/*
 * Draws a group of shape drawables in list order, each with the same matrix, shadow renderer,
 * elevation and canvas.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.android.material.shadow.ShadowRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ComposedShapeDrawable extends ShapeOperations.ShapeDrawable {
  /**
   * Drawn in iteration order, so later children paint over earlier ones.
   */
  public final List children;
  public final Matrix matrix;

  public ComposedShapeDrawable(ArrayList children, Matrix matrix) {
    this.children = children;
    this.matrix = matrix;
  }

  // Every child is drawn with this drawable's own matrix; the passed one is not used
  @Override
  public final void draw(Matrix parentMatrix, ShadowRenderer shadowRenderer, int shadowElevation, Canvas canvas) {
    Iterator it;
    it = children.iterator();
    while (it.hasNext()) {
      ShapeOperations.ShapeDrawable shapeDrawable;
      shapeDrawable = (ShapeOperations.ShapeDrawable) it.next();
      shapeDrawable.draw(matrix, shadowRenderer, shadowElevation, canvas);
    }
  }
}

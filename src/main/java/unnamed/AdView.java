/*
 * Provides a ViewGroup that lays out only its first child, centered, and sizes itself from that
 * child. When there is no visible child it sizes itself from getAdSize instead.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.internal.ads.zzciz;

public final class AdView extends ViewGroup {
  @RecentlyNonNull
  public final AdListener getAdListener() {
    throw null;
  }

  @RecentlyNonNull
  public final String getAdUnitId() {
    throw null;
  }

  @RecentlyNullable
  public final AdSize getAdSize() {
    throw null;
  }

  @Override
  public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    View childAt;
    childAt = getChildAt(0);
    if (childAt != null && childAt.getVisibility() != View.GONE) {
      int measuredWidth;
      measuredWidth = childAt.getMeasuredWidth();
      int measuredHeight;
      measuredHeight = childAt.getMeasuredHeight();
      int childLeft;
      childLeft = ((right - left) - measuredWidth) / 2;
      int childTop;
      childTop = ((bottom - top) - measuredHeight) / 2;
      childAt.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
    }
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height;
    int width = 0;
    View childAt;
    childAt = getChildAt(0);
    if (childAt == null || childAt.getVisibility() == View.GONE) {
      AdSize adSize;
      try {
        adSize = getAdSize();
      } catch (NullPointerException e) {
        zzciz.zzh("Unable to retrieve ad size.", e);
        adSize = null;
      }
      if (adSize != null) {
        Context context;
        context = getContext();
        width = adSize.getWidthInPixels(context);
        height = adSize.getHeightInPixels(context);
      } else {
        height = 0;
      }
    } else {
      measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
      width = childAt.getMeasuredWidth();
      height = childAt.getMeasuredHeight();
    }
    // resolveSize keeps the wanted size under UNSPECIFIED, takes the spec size under EXACTLY, and
    // under AT_MOST takes the smaller of the two.
    setMeasuredDimension(ViewGroup.resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec), ViewGroup.resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
  }

  public final void setAdListener(@RecentlyNonNull AdListener adListener) {
    throw null;
  }

  public final void setAdSize(@RecentlyNonNull AdSize adSize) {
    throw null;
  }

  public final void setAdUnitId(@RecentlyNonNull String adUnitId) {
    throw null;
  }

  protected AdView() {
    super(null);
  }
}

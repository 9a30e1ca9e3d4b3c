package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.solteno.activity.ClearViewActivity;

public final class ClearViewTouchListener implements View.OnTouchListener {
  public final ClearViewActivity activity;

  public ClearViewTouchListener(ClearViewActivity clearViewActivity) {
    activity = clearViewActivity;
  }

  /**
   * The clock follows a sideways drag. Let go past half the screen width (centerX) it slides off
   * the screen and the clear view closes; a shorter or mostly vertical drag puts it back.
   */
  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        activity.downX = event.getRawX();
        activity.downY = event.getRawY();
        activity.pendingOffset = 0;
        return true;
      case MotionEvent.ACTION_MOVE: {
        float dx = event.getRawX() - activity.downX;
        float dy = event.getRawY() - activity.downY;
        activity.pendingOffset = Math.abs(dx) > Math.abs(dy) ? (int) dx : 0;
        view.setTranslationX(activity.pendingOffset);
        return true;
      }
      case MotionEvent.ACTION_UP:
        if (Math.abs(activity.pendingOffset) >= activity.centerX) {
          view.setTranslationX(activity.pendingOffset > 0 ? activity.screenWidth : -activity.screenWidth);
          activity.finish();
          return true;
        }
        // fall through: too short, the clock goes back
      case MotionEvent.ACTION_CANCEL:
        activity.pendingOffset = 0;
        view.setTranslationX(0);
        return true;
      default:
        return false;
    }
  }
}

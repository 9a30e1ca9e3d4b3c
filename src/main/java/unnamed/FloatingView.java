/*
 * Shows a draggable floating button in its own window through WindowManager and runs actions on
 * its taps. The constructor builds and tints the icon, reads screen and status bar sizes, and
 * registers for configuration changes; attachToWindow then adds the window. onTouch feeds each
 * event to a GestureDetector for single tap, double tap and long press, and moves the window
 * itself during drags. On release the position is clamped, PositionAnimator glides the button to
 * an edge and saves where it ends, and the icon dims after a delay. Preference callbacks keep the
 * feedback and immediate-popup flags current.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solteno.assistivetouch.R;
import com.solteno.services.OverlayService;

public final class FloatingView extends View implements View.OnTouchListener, SettingsStore.OnPrefChangedListener {

	public interface OnFloatingHideListener {}
	public interface OnLongPressListener {}
	public interface OnSingleClickListener {}
	public interface OnDoubleClickListener {}
    public interface OnFloatingLongPressListener {}
	
    public static final int FLAG_NONE = 0;

	public Context context;
	public WindowManager windowManager;
	public SettingsStore prefs;
	public FloatingIconView floatingIcon;
	public GestureDetector gestureDetector;
	public WindowManager.LayoutParams layoutParams;
	public Vibrator vibrator;
	public PositionAnimator positionAnimator;

	public OnSingleClickListener onSingleClickListener;
	public OnDoubleClickListener onDoubleClickListener;
	public OnLongPressListener onLongPressListener;

	/**
	 * dragging stays true from press to release and keeps the fade runnable from dimming the icon
	 * mid-drag; showPopupImmediately moves single-tap handling from the gesture detector to the
	 * quick-release check on ACTION_UP.
	 */
	public boolean dragging, showPopupImmediately, feedbackEnabled, attached = false;

	public int screenWidth, screenHeight, statusBarHeight;

	public int dragStartX, dragStartY;

	public float touchDownRawX, touchDownRawY;
	/**
	 * Compared on ACTION_UP against a 250 ms limit to decide whether a release counts as a quick
	 * tap.
	 */
	public long lastTapTime = 0; // time of the last touch down

	public int floatingSize; // width and height of the floating button

	/**
	 * faded records that the icon sits at the dimmed 0.45 alpha so the fade is not restarted;
	 * longPressed is set by onFling and stops the quick-tap action on the next release.
	 */
	public boolean faded = false;
	public boolean longPressed = false;

	/**
	 * Bound to the constructing thread's looper; runs the fade and scale runnables, with the fade
	 * posted 3800 ms after attach and after each release.
	 */
	public final Handler handler = new Handler();
	public final Runnable fadeOutRunnable = new Runnable() {
		@Override
		public void run() {
			// Dims only when no drag is running and the icon is not already dim; ACTION_DOWN
			// cancels a pending run and restores 0.9 alpha.
			if (!dragging && !faded) {
				floatingIcon.animate().alpha(0.45f).setDuration(500);
				faded = true;
			}
		}
	};
	public final Runnable scaleUpRunnable = new Runnable() {
		@Override
		public void run() {
			floatingIcon.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120);
		}
	};
	public final Runnable scaleDownRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted on press only outside immediate mode; scaleUpRunnable undoes it on release.
			floatingIcon.animate().scaleX(0.9f).scaleY(0.9f).setDuration(120);
		}
	};

    public FloatingView(Context context) {
	    super(context);
		this.context = context;
		this.positionAnimator = new PositionAnimator();
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.gestureDetector = new GestureDetector(context, new FloatingGestureListener());
		this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		this.prefs = PreferenceProvider.get(context);
		// Registering here lets onPreferenceChanged refresh the cached flags without re-reading
		// them on every touch.
		this.prefs.addListener(this);
		// Init View
		this.floatingIcon = new FloatingIconView(this.context);
		this.floatingIcon.setBackgroundResource(R.drawable.floating_icon);
		this.floatingIcon.setOnTouchListener(this);

		int floatingColor = 0xE6020100;
        // Any failure reading the color, such as a stored value of another type, keeps the
        // default.
        try {
            floatingColor = this.prefs.getInt("floating_color_choice", 0xE6020100);
        } catch (Throwable t) {}
		tintBackground(this.floatingIcon.getBackground(), floatingColor);

		getAndSetScreenSize();
		statusBarHeight = getStatusBarHeight();

        this.setHapticFeedbackEnabled(true);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Unregistered only in detach, so detach must run before the context is torn down.
        this.context.registerReceiver(this.screenReceiver, filter);

		feedbackEnabled = getPrefBoolean("feedback");
		// A double_tap value of 0 also forces immediate mode; onPreferenceChanged applies the same
		// rule.
		showPopupImmediately = getPrefBoolean("show_popup_menu_immediately") || getPrefInt("double_tap") == 0;
		
	}

	/**
	 * On a configuration change such as rotation, rereads the display size and re-snaps the button
	 * so it stays on a visible edge.
	 */
	public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			DisplayMetrics metrics1 = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics1);
			screenHeight = metrics1.heightPixels;
            snapToEdge();
		}
    };

	/**
	 * Each frame moves the window by progress times the remaining distance, where progress is
	 * elapsed time over 638 ms, capped at 1. Example: from x 100 toward 500, a frame at 319 ms
	 * moves 400 * 0.5 = 200 to x 300; a frame at 638 ms covers the rest and stops, then the
	 * position is saved.
	 */
	public final class PositionAnimator implements Runnable {
		public float targetX, targetY;
		public long startTime;
		public final Handler handler = new Handler(Looper.getMainLooper());
		@Override
		public void run() {
			if (floatingIcon != null) {
				long elapsed = System.currentTimeMillis() - startTime;
				// The cap makes the last frame land exactly on the target.
				float progress = Math.min((float)elapsed / 638.0f, 1f);
				WindowManager.LayoutParams params = layoutParams;
				float deltaX = (targetX - params.x) * progress;
				float deltaY = (targetY - params.y) * progress;
				setPosition(deltaX, deltaY);
				if (progress < 1f) {
					handler.post(this);
				} else {
					updateSharedPos();
				}
			}
		}
	}

	public final class FloatingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
			// Each gesture callback clears longPressed so a previous fling does not affect the
			// next release.
			longPressed = false;
			vibrate();
			// The listener is cast to OverlayService, so only that type works here; the action run
			// is the integer stored under long_press.
			if (onLongPressListener != null)
				((OverlayService) onLongPressListener).performAction(((OverlayService) onLongPressListener).getIntPref("long_press"));
			super.onLongPress(e);
        }
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			longPressed = false;
			// In immediate mode taps are handled on ACTION_UP in onTouch, so double tap is
			// consumed here without an action.
			if (showPopupImmediately) return true;
			vibrate();
			if (onDoubleClickListener != null)
				((OverlayService) onDoubleClickListener).performAction(((OverlayService) onDoubleClickListener).getIntPref("double_tap"));
				
			return super.onDoubleTap(e);
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			longPressed = false;
			if (showPopupImmediately) return super.onSingleTapConfirmed(e);
			vibrate();
			if (onSingleClickListener != null)
				((OverlayService) onSingleClickListener).performAction(((OverlayService) onSingleClickListener).getIntPref("single_tap"));
				
			return super.onSingleTapConfirmed(e);
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Marks the gesture so the following ACTION_UP skips the quick-tap action.
			longPressed = true;
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	public final void vibrate() {
		try {
			// Vibrates on a separate thread only when feedback is enabled; any failure is ignored.
			if (feedbackEnabled && feedbackEnabled)
				new Thread(new VibrateTask(this, 2)).start();
		} catch (Throwable t) { t.getMessage(); }
    }

	public void getAndSetScreenSize() {
        // Without a WindowManager the sizes stay at their previous values, zero before the first
        // read.
        if (windowManager != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displaymetrics);
            screenHeight = displaymetrics.heightPixels;
            DisplayMetrics displaymetrics1 = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displaymetrics1);
            screenWidth = displaymetrics1.widthPixels;
        }
    }

	/**
	 * Picks a target: within one button size of the top goes to y 0; below screenHeight minus two
	 * sizes goes to screenHeight minus one size; both keep x. Otherwise the button goes to
	 * whichever side holds its center, inset by a sixth of its size. Example: width 1080, size
	 * 120, x 500 gives center 560 >= 540, so target x is 1080 - 120 - 20 = 940. A null
	 * layoutParams throws and is swallowed, so nothing moves.
	 */
	public final void snapToEdge() {
		try {
			final int width = screenWidth;
			final int center = width / 2;
			final int padding = floatingSize / 6;

			float targetX = 0, targetY = 0;
			if (layoutParams.y <= floatingSize) {
				targetX = layoutParams.x;
				targetY = 0;
			} else if (layoutParams.y > screenHeight - floatingSize * 2) {
				targetX = layoutParams.x;
				targetY = screenHeight - floatingSize;
			} else {
				if (layoutParams.x + floatingSize / 2 >= center) {
					targetX = width - floatingSize - padding;
				} else {
					targetX = padding;
				}
				targetY = layoutParams.y;
			}

			positionAnimator.targetX = targetX;
			positionAnimator.targetY = targetY;
			positionAnimator.startTime = System.currentTimeMillis();
			// Restarting startTime makes the glide begin from the current position each time.
			positionAnimator.handler.post(positionAnimator);
		} catch (Throwable t) { t.getMessage(); }
    }

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		super.onTouchEvent(event);
		if (event == null) return false;
		try {
			if (event != null) event.toString();
			// Taken from the touched view on each event, so drags and the animator change the same
			// params object the window uses.
			layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
			// Let the gesture detector handle taps, long press and fling
			gestureDetector.onTouchEvent(event);
			// A touch outside the window dims the icon at once instead of waiting for the timer.
			if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE && !faded) {
				floatingIcon.animate().alpha(0.45f).setDuration(500);
				faded = true;
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					this.lastTapTime = System.currentTimeMillis();
					handler.removeCallbacks(fadeOutRunnable);
					floatingIcon.animate().alpha(0.9f).setDuration(200);
					faded = false;
					dragging = true;
					// Record initial positions
					this.dragStartX = layoutParams.x;
					this.dragStartY = layoutParams.y;
					this.touchDownRawX = event.getRawX();
					this.touchDownRawY = event.getRawY();
					if (!showPopupImmediately) handler.post(scaleDownRunnable);
					// Stops a running snap so it does not fight the drag.
					positionAnimator.handler.removeCallbacks(positionAnimator);
					return true;
				case MotionEvent.ACTION_UP:
					if (showPopupImmediately && !longPressed) {
						// Skipped after a fling; otherwise a release within 250 ms of the press
						// runs the single_tap action.
						long now = System.currentTimeMillis();
						// A quick tap runs the single tap action right away
						if (now - lastTapTime < 250) {
							this.vibrate();
							if (onSingleClickListener != null)
								((OverlayService) onSingleClickListener).performAction(((OverlayService) onSingleClickListener).getIntPref("single_tap"));
						}
					} else {
						handler.post(scaleUpRunnable);
					}
					// Pulls back a button released past the screen; x beyond the width goes to
					// width minus size, y beyond the height also clears the status bar height.
					if (layoutParams.x > screenWidth)
						layoutParams.x = screenWidth - floatingSize;
					if (layoutParams.x < 0)
						layoutParams.x = 0 ;
					if (layoutParams.y > screenHeight)
						layoutParams.y = screenHeight - statusBarHeight - floatingSize;
					if (layoutParams.y < 0)
						layoutParams.y = 0;
					snapToEdge();
					handler.postDelayed(fadeOutRunnable, 3800);
					dragging = false;
					longPressed = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					dragging = true;
					// New position is the position at press plus the finger's raw displacement, so
					// the button keeps its offset under the finger.
					layoutParams.x = dragStartX + (int) (event.getRawX() - touchDownRawX);
					layoutParams.y = dragStartY + (int) (event.getRawY() - touchDownRawY);
					windowManager.updateViewLayout(floatingIcon, layoutParams);
					return true;
			}
		} catch (Throwable t) {
			t.getMessage();
		}
		return true;
	}

	/**
	 * Called when a snap finishes; apply writes the preferences asynchronously.
	 */
	private void updateSharedPos() {
		try {
			if (layoutParams != null) {
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("xFloatingPos", layoutParams.x);
				editor.putInt("yFloatingPos", layoutParams.y);
				editor.apply();
			}
		} catch (Throwable t) { t.getMessage(); }
	}

	/**
	 * Uses the platform status_bar_height dimension when present; otherwise 24 dp from Android M
	 * on, 25 dp before, rounded up. Example: density 2.75 on M gives 66 px.
	 */
	private int getStatusBarHeight() {
        int status;
		final int i;
		final Resources res = getResources();
		if ((i = res.getIdentifier("status_bar_height", "dimen", "android")) > 0) {
			status = res.getDimensionPixelSize(i);
		} else {
			status = (int) Math.ceil((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25) * res.getDisplayMetrics().density);
		}
		return status;
	}

	/**
	 * Adds offsets to the current position rather than setting it, which PositionAnimator relies
	 * on.
	 */
	private void setPosition(float x, float y) {
		try {
			layoutParams.x = (int) (layoutParams.x + x);
			layoutParams.y = (int) (layoutParams.y + y);
			windowManager.updateViewLayout(this.floatingIcon, layoutParams);
		} catch (Throwable t) {
			// ignore
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public final void onSettingsCleared() {
	}

	@Override
	public final void onPreferenceChanged(String key) {
		// Null and unrelated keys leave the cached flags unchanged.
		if (key == null) return;
		switch (key) {
			case "feedback":
				feedbackEnabled = getPrefBoolean("feedback");
				break;
			case "show_popup_menu_immediately":
			case "double_tap":
				showPopupImmediately = getPrefBoolean("show_popup_menu_immediately") || getPrefInt("double_tap") == 0;
				break;
		}
	}

	public void setOnFloatingSingleClickListener(OnSingleClickListener list) {
		this.onSingleClickListener = list;
	}

	public void setOnFloatingDoubleClickListener(OnDoubleClickListener list) {
		this.onDoubleClickListener = list;
	}

	public void setOnFloatingHideListener(OnFloatingHideListener list) {
	}
	
	public void setOnFloatingLongPressListener(OnLongPressListener list) {
		this.onLongPressListener = list;
	}
	
	public void setOnFloatingLongPressListener(OnFloatingLongPressListener list) {

	}

	/**
	 * Returns false when no store is set or the read throws.
	 */
	public final boolean getPrefBoolean(String key) {
		try {
			return (prefs != null) ? prefs.getBoolean(key, false): false;
		} catch (Throwable t) { t.getMessage(); }
		return false;
	}

	public final int getPrefInt(String key) {
		try {
			// Parses a stored string with default 1; a parse failure returns 0, which the callers
			// treat as enabling immediate mode.
			return Integer.parseInt(prefs.getString("double_tap", "1"));
		} catch (Throwable t) { t.getMessage(); }
		return 0;
	}

	public int getFloatingSize() {
		return floatingSize;
	}

	public WindowManager.LayoutParams getWindowLayoutParams() {
		return layoutParams;
	}

	public final boolean isAttached() {
		return attached;
	}

	public final void attachToWindow(WindowManager.LayoutParams params) {
		try {
			final int x, y;
			layoutParams = params;
			// The button size comes from params.width, so the width must be set before attaching;
			// if addView throws, attached stays false.
			floatingSize = params.width;
			floatingIcon.setButtonViewSize(floatingSize);
			x = layoutParams.x;
			y = layoutParams.y;
            windowManager.addView(floatingIcon, layoutParams);
			handler.postDelayed(fadeOutRunnable, 3800);
			attached = true;
		} catch (Throwable t) { t.getMessage(); }
	}

	public final void removeFromWindow() {
		try {
			windowManager.removeView(floatingIcon);
            // attached is cleared only when removal succeeds.
            attached = false;
		} catch (Throwable t) { t.getMessage(); }
	}
	
	public final void detach() {
        // Separate try blocks so a failed unregister does not skip removing the window.
        try {
			context.unregisterReceiver(screenReceiver);
		} catch (Throwable t) { t.getMessage(); }
		try {
            windowManager.removeView(floatingIcon);
            attached = false;
        } catch (Throwable t) { t.getMessage(); }
	}

	public final void resize(int size, int color) {
		// Does nothing before attachToWindow has supplied layout params.
		if (layoutParams != null && floatingIcon != null) {
			floatingSize = size;
			floatingIcon.setButtonViewSize(size);
			layoutParams.height = size;
			layoutParams.width = size;
			tintBackground(floatingIcon.getBackground(), color);
			windowManager.updateViewLayout(floatingIcon, layoutParams);
			floatingIcon.invalidate();
			super.invalidate();
			snapToEdge();
		}
    }
	
	/**
	 * mutate keeps the tint from changing other users of the same drawable resource. A
	 * LayerDrawable is tinted through its background_color layer, which must be a
	 * GradientDrawable.
	 */
	public final void tintBackground(Drawable background, int color) {
		try {
			if (background != null && background instanceof ShapeDrawable) {
				Paint paint = ((ShapeDrawable) background.mutate()).getPaint();
				paint.setColor(color);
			} else if (background != null && background instanceof GradientDrawable) {
				((GradientDrawable) background.mutate()).setColor(color);
			} else if (background != null && background instanceof ColorDrawable) {
				((ColorDrawable) background.mutate()).setColor(color);
			} else if (background != null && background instanceof LayerDrawable) {
				GradientDrawable layer = (GradientDrawable) ((LayerDrawable) background)
					.findDrawableByLayerId(R.id.background_color);
				((GradientDrawable) layer.mutate()).setColor(color);
			}
		} catch (Throwable t) { t.getMessage(); }
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (event != null) {
			event.getActionMasked();
		}
		return super.onTouchEvent(event);
	}
}

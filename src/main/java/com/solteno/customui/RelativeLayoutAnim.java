/*
 * A RelativeLayout that animates its own show and hide when animation is switched on, either by a
 * styled boolean attribute or by setEnableAnimation. Both animations are loaded once in the
 * constructor, and each gets a listener that holds this layout. setVisibility starts the matching
 * animation and toggles the enabled state only when the visibility really changes. It then passes
 * the new value to the superclass.
 */
package com.solteno.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.solteno.assistivetouch.R;

import unnamed.HideAnimationListener;
import unnamed.ShowAnimationListener;

public class RelativeLayoutAnim extends RelativeLayout {
	public boolean animationEnabled = false;	
	public Animation showAnimation;
	public Animation hideAnimation;

	public RelativeLayoutAnim(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
	        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutAnim);
	        // Reads the first attribute of the RelativeLayoutAnim styleable. Animation stays off
	        // when the attribute is absent or no attributes are given.
	        animationEnabled = a.getBoolean(0, false);
	        // A recycled TypedArray goes back to the framework pool and must not be read again.
	        a.recycle();
        }
        
        // Create animation
		showAnimation = AnimationUtils.loadAnimation(context,  R.anim.zoom_in_fast);
		hideAnimation = AnimationUtils.loadAnimation(context,  R.anim.fade_out_fast);
			
		showAnimation.setAnimationListener(new ShowAnimationListener(this));
		hideAnimation.setAnimationListener(new HideAnimationListener(this));
	}
	
	public void setEnableAnimation (boolean enable) {
		animationEnabled = enable;
	}
	
	@Override
	public void setVisibility(int visibility) {
		if (animationEnabled) {
			// Repeating the current visibility skips this block, so an animation already playing
			// is not restarted.
			if (getVisibility() != visibility) {
				if (visibility == View.VISIBLE) {
					setEnabled(true);
					if(showAnimation != null) {
						startAnimation(showAnimation);
					}
				} else if (visibility == View.INVISIBLE || visibility == View.GONE) {
					// The layout is disabled as it starts hiding, so it stops taking touches at
					// once.
					setEnabled(false);
					if(hideAnimation != null) {
						startAnimation(hideAnimation);
					}
				}
			}
		}
		// Runs whether or not an animation started, so the visibility change is never delayed by
		// the animation.
		super.setVisibility(visibility);
	}
}

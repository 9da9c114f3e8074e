/*
 * LinearLayout that reads an animation duration from its SlidingPanel styled attributes, falling
 * back to 300, and loads the fade animation when it is constructed.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300;
	private boolean open = false;

	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

	private Animation animation = null;
	
	public SlidingPanel(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.SlidingPanel, 0, 0);
		// Index 0 is the first attribute of the SlidingPanel styleable; 300 is also used when the
		// attribute is not set.
		duration = styledAttributes.getInt(0, 300);
		// The TypedArray is recycled only after the value is read, because it must not be used
		// once returned.
		styledAttributes.recycle();
		
		animation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
}

package com.seldedex.mobile.browser.speech;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldedex.mobile.browser.utl.R;

/**
 * Layout that stacks an inner image under an outer image, both centred, and scales only the inner
 * one in response to voice levels.
 */
public final class PulsingAnimatedView extends RelativeLayout
{
	/**
	 * Image view that enlarges itself.
	 */
	private ImageView innerImage = null;

	/**
	 * AnimatorSet used to run the view pulse.
	 */
	AnimatorSet animatorSet = null;

	/**
	 * Current animation scale.
	 */
	float scale = 0.7f;

	/**
	 * Last 8 RMS levels to set the scale for the animation.
	 */
	private float[] scaleHistory = new float[]
	{
		0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f
	};

	/**
	 * Attributes set by host layout.
	 */
	private AttributeSet attributes;

	/**
	 * Constructor class for this layout.
	 *
	 * @param context  The context to create in.
	 * @param attributes  Attribute set.
	 */
	public PulsingAnimatedView(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		this.attributes = attributes;
		// Both constructors require XML attributes; inflating this view without them fails at
		// once.
		this.initAttributes(attributes);
	}

	/**
	 * Constructor class for this layout.
	 *
	 * @param context  The context to create in.
	 * @param attributes  Attribute set.
	 * @param defStyle  Styling theme.
	 */
	public PulsingAnimatedView(Context context, AttributeSet attributes, int defStyle)
	{
		super(context, attributes, defStyle);
		this.attributes = attributes;
		this.initAttributes(attributes);
	}

	/**
	 * Attribute sets are required for this layout.
	 *
	 * @param attrs  Attributes.
	 */
	private void initAttributes(AttributeSet attrs)
	{
		if (attrs == null)
		{
			throw new IllegalArgumentException("Attributes should be provided to this view");
		}

		// Index 0 of the styleable is read as the outer drawable and index 1 as the inner one, so
		// their order in the styleable must not change.
		final TypedArray styledAttrs = this.getContext().obtainStyledAttributes(attrs, R.styleable.PulsingAnimatedView, 0, 0);
		final Drawable outerImage = styledAttrs.getDrawable(0);
		final Drawable innerImage = styledAttrs.getDrawable(1);
		
		// Both drawables are required; missing either throws before the child views are created.
		if(outerImage == null || innerImage == null)
		{
			throw new IllegalArgumentException("Attributes should be provided to this view");
		}
		
		styledAttrs.recycle();

		// The inner image is added first so that it draws beneath the outer image, which is added
		// after it.
		this.innerImage = new ImageView(this.getContext());
		this.innerImage.setImageDrawable(innerImage);
		this.addCenteredView(this.innerImage);
		
		ImageView outerImageView = new ImageView(this.getContext());
		outerImageView.setImageDrawable(outerImage);
		addCenteredView(outerImageView);
	}

	/**
	 * Adds an image view to the layout.
	 *
	 * @param imgView  ImageView to be added to the layout.
	 */
	private void addCenteredView(ImageView imgView)
	{
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		this.addView(imgView, lParams);
	}

	/**
	 * Prepares the "pulsing" animation of the view with a scale based on the spoken voice.
	 *
	 * @param newScale  Scale to pulse.
	 */
	public final void pulse(float newScale)
	{
		// Add incoming scale to queue and adjust existing scales.
		float queued1 = this.scaleHistory[0];
		// Shift the eight-slot history right by one: the newest scale goes into slot 0 and the
		// oldest one in slot 7 is dropped.
		float queued2 = this.scaleHistory[1];
		float queued3 = this.scaleHistory[2];
		float queued4 = this.scaleHistory[3];
		float queued5 = this.scaleHistory[4];
		float queued6 = this.scaleHistory[5];
		float queued7 = this.scaleHistory[6];
		this.scaleHistory[0] = newScale;
		this.scaleHistory[1] = queued1;
		this.scaleHistory[2] = queued2;
		this.scaleHistory[3] = queued3;
		this.scaleHistory[4] = queued4;
		this.scaleHistory[5] = queued5;
		this.scaleHistory[6] = queued6;
		this.scaleHistory[7] = queued7;

		// Get average of incoming scale and all existing scales
		float currentScale = (newScale + queued1 + queued2 + queued3 + queued4 + queued5 + queued6 + queued7) / 8;

		// Set up animation.
		this.animatorSet = new AnimatorSet();
		// This only builds the animation and does not start it; a posted AnimationStarter starts
		// it later.
		this.animatorSet.setDuration(150);

		// The animation runs from the scale reached by the last completed pulse, so successive
		// pulses join up without a jump.
		ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(this.innerImage, "ScaleX", this.scale, currentScale);
		ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(this.innerImage, "ScaleY", this.scale, currentScale);

		this.animatorSet.playTogether(scaleXUp, scaleYUp);
		this.animatorSet.setInterpolator(new LinearInterpolator());
		// The stored scale advances only when the animation ends, so a cancelled animation leaves
		// it unchanged.
		this.animatorSet.addListener(new PulseEndListener(this, currentScale));
	}
}

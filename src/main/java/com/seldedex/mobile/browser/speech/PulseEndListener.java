package com.seldedex.mobile.browser.speech;

import android.animation.Animator;

/**
 * Records the reached scale on the view once a pulse animation ends, so the next pulse starts from
 * it.
 */
final class PulseEndListener implements Animator.AnimatorListener
{
	final PulsingAnimatedView pulsingView;

	final float targetScale;

	/**
	 * Listener class for the vocal pulse animation.
	 * 
	 * @param pulsingView  View to pulse.
	 * @param targetScale  Animation target.
	 */
	PulseEndListener(PulsingAnimatedView pulsingView, float targetScale)
	{
		this.pulsingView = pulsingView;
		this.targetScale = targetScale;
	}

	@Override
	public final void onAnimationEnd(Animator animation)
	{
		// This is the only place where the view's current scale is updated.
		this.pulsingView.scale = this.targetScale;
	}

	@Override
	public final void onAnimationCancel(Animator animation)
	{
	}

	@Override
	public final void onAnimationRepeat(Animator animation)
	{
	}

	@Override
	public final void onAnimationStart(Animator animation)
	{
	}
}

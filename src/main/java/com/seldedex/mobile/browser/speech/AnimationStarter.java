package com.seldedex.mobile.browser.speech;

/**
 * Starts the animation most recently prepared by PulsingAnimatedView.pulse.
 */
final class AnimationStarter implements Runnable
{
	final VoiceDialogFragment fragment;

	/**
	 * Class for running the vocal pulse animation.
	 *
	 * @param fragment  Fragment to run the animation.
	 */
	AnimationStarter(VoiceDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void run()
	{
		// Starts whatever set was prepared last; if a newer pulse replaced it, that newer set is
		// the one started.
		this.fragment.pulseView.animatorSet.start();
	}
}

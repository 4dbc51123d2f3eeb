/*
 * Drives the call screen's visuals: it sets window flags so the screen shows over the lock screen
 * and stays on, loops an image animation on a background thread, and slides three views out of
 * sight and back. The loop posts each start or clear to the stored Activity's UI thread, so
 * getInstance with a non-null Activity, setImageView and setAnimation must all come before
 * startAnimationLoop. Setting running to false ends the loop after its current sleep. slideViews
 * alternates direction on each call, tracked by the animating flag.
 */
package com.lantazo.voicecall.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Process-wide singleton. Every UI update is posted to the latest Activity held in a static field.
 */
public class SlideAnimationController {

	private static SlideAnimationController instance = null;
	private static Activity activity;
	/**
	 * Chooses the direction of the next slideViews call: false slides the views away, true brings
	 * them back.
	 */
	private boolean animating = false;
	private Animation animation;
	private ImageView imageView;
	private int step = 0;
	/**
	 * Read by the loop thread before each pass; the loop exits at the first pass that finds it
	 * false.
	 */
	private boolean running = false;

	/**
	 * Lets the window turn the screen on, dismiss the keyguard, appear over the lock screen and
	 * keep the screen on while shown.
	 */
	public void applyWindowFlags(Activity actvty) {
		actvty.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		actvty.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		actvty.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		actvty.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private SlideAnimationController() {

	}

	private void setAnimating(boolean animating) {
		this.animating = animating;
	}
	
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setBackground(View view, int backgroundResource) {
		if (view == null) {
			return;
		}
		view.setBackgroundResource(backgroundResource);
	}

	public void setAnimation(Animation animation, boolean running) {
		this.animation = animation;
		this.running = running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Each call starts a new thread sharing step and running. Timeline: wait 800 ms, start the
	 * animation, wait 2000 ms, clear it, wait 3000 ms, start again, so the animation runs 2 s and
	 * rests 3 s in a 5 s cycle.
	 */
	public void startAnimationLoop() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
				}
				step = 0;

				while (running) {

					// Step 0 skips the wait so the first start follows the initial 800 ms delay
					// directly.
					if (step != 0) {
						int modHelper = step % 2;
						try {
							if (modHelper == 0) {
								Thread.sleep(3000);
							} else {
								Thread.sleep(2000);
							}
						} catch (InterruptedException e) {
						}
					}

					int mod = step % 2;

					if (mod == 0) {
						startImageAnimation();
					} else {
						clearImageAnimation();
					}
					step++;
				}
			}
		}).start();
	}

	/**
	 * The Runnable reads imageView when the UI thread runs it, so a view set later replaces the
	 * one in use.
	 */
	public void clearImageAnimation() {
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				imageView.clearAnimation();
			}
		});
	}

	public void startImageAnimation() {
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				imageView.startAnimation(animation);
			}
		});

	}

	/**
	 * The latest non-null Activity is kept, so a destroyed one is let go once the next is passed in.
	 */
	public static SlideAnimationController getInstance(Activity activity) {
		if (instance == null) {
			synchronized (SlideAnimationController.class) {
				instance = new SlideAnimationController();
			}
		}
		if (activity != null) {
			SlideAnimationController.activity = activity;
		}

		return instance;
	}

	public boolean isAnimating() {
		return animating;
	}

	/**
	 * Example: with imgProfile 300 px tall, a first call moves it from 0 to -300 and moves the
	 * calling-state view down by its own height over 500 ms; the next call runs both in reverse.
	 * Heights are read at each call, so a height that changes in between makes the return start
	 * from the new value.
	 */
	public void slideViews(final View imgProfile, final View linearLayoutForCallingState,
	        final View lnrTopButtons, final boolean isInvite) {

		if (!animating) {
			setAnimating(true);

			ObjectAnimator anim1 = ObjectAnimator.ofFloat(imgProfile, "translationY", 0,
			        -imgProfile.getHeight());
			anim1.setDuration(500);
			anim1.start();

			ObjectAnimator anim2 = ObjectAnimator.ofFloat(linearLayoutForCallingState, "translationY", 0,
			        linearLayoutForCallingState.getHeight());
			anim2.setDuration(500);
			anim2.start();

			// Invite screens leave the top buttons in place; otherwise they move up by the profile
			// image's height, not their own.
			if (!isInvite) {
				ObjectAnimator anim3 = ObjectAnimator.ofFloat(lnrTopButtons, "translationY", 0,
				        -imgProfile.getHeight());
				anim3.setDuration(500);
				anim3.start();
			}
		} else {
			setAnimating(false);

			ObjectAnimator anim4 = ObjectAnimator.ofFloat(imgProfile, "translationY", -imgProfile.getHeight(),
			        0);
			anim4.setDuration(500);
			anim4.start();

			ObjectAnimator anim5 = ObjectAnimator.ofFloat(linearLayoutForCallingState, "translationY",
			        linearLayoutForCallingState.getHeight(), 0);
			anim5.setDuration(500);
			anim5.start();

			if (!isInvite) {
				ObjectAnimator anim6 = ObjectAnimator.ofFloat(lnrTopButtons, "translationY",
				        -imgProfile.getHeight(), 0);
				anim6.setDuration(500);
				anim6.start();
			}
		}
	}
}

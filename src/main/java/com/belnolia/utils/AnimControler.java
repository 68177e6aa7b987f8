/*
 * Plays a 400 ms rotation wobble on a plain ImageView or a RoundImageView.
 */
package com.belnolia.utils;

import android.animation.ObjectAnimator;
import android.widget.ImageView;

import com.belnolia.cookaraclient.view.RoundImageView;

public class AnimControler {
	public static void animMenu(ImageView target) {
		// Keyframes 1, 45, -45, 1 degrees swing the view both ways, then settle near upright.
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", 1,
				45, -45, 1);
		animator.setDuration(400);
		animator.start();
	}

	public static void animMenuRound(RoundImageView target) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", 1,
				45, -45, 1);
		animator.setDuration(400);
		animator.start();
	}
}

/*
 * Builds layout animation controllers that grow each child from zero width and a tenth of its
 * height to full size, in normal child order.
 */
package net.talmetra.wordlearn.util;

import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;

public class Anim{
	public LayoutAnimationController getController(int duration){
		Animation anim = new ScaleAnimation(0, 1,0.1f,1);
		anim.setDuration(duration);
		// A delay of 1 is a fraction of the duration, so each child starts one full duration after
		// the one before; with the no-argument version that is 100 ms apart.
		LayoutAnimationController controller = new LayoutAnimationController(anim, 1);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
	public LayoutAnimationController getController(){
		Animation anim = new ScaleAnimation(0, 1,0.1f,1);
		anim.setDuration(100);
		LayoutAnimationController controller = new LayoutAnimationController(anim, 1);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
}

/*
 * Counts whole seconds between start and stop on a Timer thread. The task sleeps one second and
 * increments while the static play flag is set and its own timer is still current, so a restart
 * ends the old loop.
 */
package net.talmetra.wordlearn.player;

import java.util.Timer;
import java.util.TimerTask;

public class TimeCount {
	private volatile Timer mTimer = new Timer();
	private volatile int count;
	private static volatile boolean play;
	public void start(){
		count = 0;
		final Timer timer = new Timer();
		mTimer = timer;
		play = true;
		TimerTask task = new TimerTask() {
        	@Override
			public void run() {
        		while(play && timer == mTimer){
        			try {
						Thread.sleep(1000);
						// Rechecked after sleeping so that a partial second cut off by stop is not
						// counted; stopping after 2.5 s returns 2.
						if (play && timer == mTimer) {
							count ++;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        		}
			}
		};
		mTimer.schedule(task, 0);
	}
	public int stop(){
		play = false;
		mTimer.cancel();
		return count;
	}
}

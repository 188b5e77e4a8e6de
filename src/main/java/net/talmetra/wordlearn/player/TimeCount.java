package net.talmetra.wordlearn.player;

import java.util.Timer;
import java.util.TimerTask;

public class TimeCount {
	private Timer mTimer = new Timer();
	private int count;
	/**
	 * play is static, so stop() on any instance ends the counting loop of every running TimeCount.
	 */
	private static boolean play;
	public void start(){
		count = 0;
		mTimer = new Timer();
		play = true;
		TimerTask task = new TimerTask() {
        	@Override
			public void run() {
        		while(play){
        			try {
						Thread.sleep(1000);
						count ++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        		}
			}
		};
		mTimer.schedule(task, 0);
	}
	/**
	 * Returns whole seconds counted; a partial final second is dropped.
	 */
	public int stop(){
		play = false;
		mTimer.cancel();
		return count;
	}
}

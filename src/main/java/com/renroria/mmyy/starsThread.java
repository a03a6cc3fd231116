/*
 * Background thread that calls go() on one Allstars set, sleeping MOVE_TIME milliseconds between
 * calls, until ballGoFlag is cleared.
 */
package com.renroria.mmyy;

public class starsThread extends Thread {
	volatile Allstars allBalls;
	volatile boolean ballGoFlag = true;

	public starsThread(Allstars allBalls) {
		this.allBalls = allBalls;
	}

	@Override
	public void run() {
		while (ballGoFlag) {
			allBalls.go();
			try {
				Thread.sleep(LiveWallpaperSettings.MOVE_TIME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

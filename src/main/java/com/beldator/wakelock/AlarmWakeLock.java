/*
 * Briefly wakes the screen by acquiring a dim-screen wake lock and releasing it one second later,
 * ignoring calls while one is still held.
 */
package com.beldator.wakelock;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

public class AlarmWakeLock {
	PowerManager.WakeLock mWakeLock;
	String WAKELOCK_TAG = "WakeLockTag";
	public void wakeLock(Context context) {
		if (mWakeLock != null) {
			return;
		}
		PowerManager manager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = manager.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), 
										WAKELOCK_TAG);
		mWakeLock.acquire();
		
		// Release the wake lock after one second
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				mWakeLock.release();
				mWakeLock = null;
			}
		}, 1000);
	}

}

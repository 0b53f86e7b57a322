/*
 * Base activity for the multiplayer screens. From onCreate until onDestroy it calls the native
 * MultiplayerAndroid.mpIdle every 500 ms on the handler of the thread that created it.
 */
package com.evsavex.game.multiplayer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class MPDialog extends Activity {
	
	private Handler handler = new Handler();
	
	private Runnable idleTask = new Runnable() {
		public void run() {
	    	MultiplayerAndroid.mpIdle();
	    	// Reposts itself, so the loop runs until onDestroy removes the pending callback.
	    	handler.postDelayed(idleTask, 500);
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    handler.postDelayed(idleTask, 500);
	    
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Without this the handler would keep calling mpIdle after the screen is gone.
	    handler.removeCallbacks(idleTask);
	}
}

/*
 * Splash screen that moves to Login after a fixed delay while a background thread fills a progress
 * bar. A Handler posts the switch to Login after SPLASH_TIME, and the thread ticks every 200 ms,
 * updating the bar until TIMER_RUNTIME is reached. Both rely on the active flag and the handler,
 * which onDestroy clears so that leaving early stops both.
 */
package com.dalnezo.loginbdremote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.widget.Button;
import android.widget.ProgressBar;

public class screenreal extends ActionBarActivity {

	/**
	 * Equal to TIMER_RUNTIME, so the bar reaches full just as Login starts.
	 */
	private static int SPLASH_TIME = 10000;
	protected static final int TIMER_RUNTIME = 10000;
	protected ProgressBar progressBar;
	protected boolean active;
	Button romper;
	Handler espera = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenreal);
		espera.postDelayed(new Runnable() {

			@Override
			public void run() {
				/** Create an intent that will start the login activity. */
				Intent i = new Intent(screenreal.this, Login.class);
				startActivity(i);
				finish();
			}

		}, SPLASH_TIME);
		progressBar = (ProgressBar) findViewById(R.id.pro);

		// thread that advances the progress bar while the splash is shown
		Thread timeThread = new Thread() {
			@Override
			public void run() {
				active = true;
				try {
					int waited = 0;
					while (active && (waited < TIMER_RUNTIME)) {
						sleep(200);
						// Rechecked after the sleep so that a tick waking after onDestroy does not
						// update the bar.
						if (active) {
							waited += 200;
							updateProgress(waited);
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				}
			}
		};
		timeThread.start();

	}

	@Override
	protected void onDestroy() {
		// Removes the pending Login launch, so leaving the splash early does not open Login
		// afterwards.
		espera.removeCallbacksAndMessages(null);
		active = false;
		super.onDestroy();
	}

	public void updateProgress(int timePassed) {
		if (null != progressBar) {
			// Ratio of completion
			int progress = progressBar.getMax() * timePassed / TIMER_RUNTIME;
			progressBar.setProgress(progress);
		}
	}
}

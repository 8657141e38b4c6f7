/*
 * Registers a listener on the app window's decor view that, on every system UI visibility change,
 * posts a task to the app's handler to switch immersive mode back on; a failure while registering
 * is reported through app.error rather than thrown.
 */
package com.renvozo.mtmvcore.backend.android;

import android.view.View;

import unnamed.GlApp;

public class AndroidVisibilityListener {



	public void createListener (final GlApp app) {

	    try {
	        // Re-apply immersive mode on the UI thread whenever the system UI visibility changes.
	        app.getApplicationWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					app.getHandler().post(new Runnable() {
						@Override
						public void run() {
							app.useImmersiveMode(true);
						}
					});
				}
			});
		} catch (Throwable t) {
			app.error("AndroidApplication", "Can't create OnSystemUiVisibilityChangeListener, unable to use immersive mode.", t);
		}
	}
}

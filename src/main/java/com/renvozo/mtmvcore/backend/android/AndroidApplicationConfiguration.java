package com.renvozo.mtmvcore.backend.android;

import unnamed.DefaultSizeResolver;
import unnamed.SizeResolver;

/** Settings used to set up the GL view under Android. */
public class AndroidApplicationConfiguration {
	/** the number of bits per color channel. Defaults to 5/6/5 for RGB. */
	public int redBits, greenBits, blueBits, alphaBits;
	/** the number of bits for depth and stencil buffer */
	public int depthBits, stencilBits;
	/** the number of samples per pixel for multisampling */
	public int numSamples;
	/** whether to use the accelerometer, defaults to false **/
	public boolean useAccelerometer = false;

	/** whether to use the compass, defaults to false **/
	public boolean useCompass = false;
	
	/** the strategy used to resolve the view size */
	public SizeResolver resolutionStrategy = new DefaultSizeResolver();
	
	/** whether to keep the screen powered on as long as the application is running. Defaults to false. **/
	public boolean useWakelock = false;

	/** whether to use immersive mode. */
	public boolean useImmersiveMode = false;

	/**
	 * Defaults give a 16-bit RGB565 surface with a 16-bit depth buffer, no alpha, no stencil and
	 * no multisampling.
	 */
	public AndroidApplicationConfiguration () {
		redBits = 5;
		greenBits = 6;
		blueBits = 5;
		alphaBits = 0;
		depthBits = 16;
		stencilBits = 0;
		numSamples = 0;
	}

	/** the type of GL view to use. */
	public GLViewType viewType = GLViewType.GLSurfaceView;

	public enum GLViewType {
		GLSurfaceView, TextureView
	}
}

/*
 * Stand-in for org.cocos2dx.lib.Cocos2dxGLSurfaceView of the Cocos2d-x game engine, which is not
 * rebuilt here. A plain View that keeps the EGL configuration it is asked for; it renders no
 * OpenGL surface and no scene.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

	/** Bits per channel (red, green, blue, alpha), depth and stencil, as last chosen. */
	private int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setFocusableInTouchMode(true);
	}

	public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize,
			int depthSize, int stencilSize) {
		this.redSize = redSize;
		this.greenSize = greenSize;
		this.blueSize = blueSize;
		this.alphaSize = alphaSize;
		this.depthSize = depthSize;
		this.stencilSize = stencilSize;
	}
}

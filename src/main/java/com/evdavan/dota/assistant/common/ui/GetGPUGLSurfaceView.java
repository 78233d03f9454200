/*
 * Requests an 8-bit RGBA surface without depth or stencil, which must precede setRenderer, then
 * draws with GetGPURenderer.
 */
package com.evdavan.dota.assistant.common.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GetGPUGLSurfaceView extends GLSurfaceView {

	GetGPURenderer mRenderer;

	public GetGPUGLSurfaceView(Context context) {
		super(context);
		//GL_RGBA 4*8=32 bits
		setEGLConfigChooser(8, 8, 8, 8, 0, 0);

		mRenderer = new GetGPURenderer();
		setRenderer(mRenderer);
		
	}
   
	
}

/*
 * GL renderer that records the GPU vendor and renderer strings in static fields when its surface
 * is created. The other callbacks only set the viewport and clear the screen. The statics stay
 * null until some surface has been created.
 */
package com.evdavan.dota.assistant.common.ui;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 创建 GL 表面时读出 GPU 的厂商和型号
 */
public class GetGPURenderer implements GLSurfaceView.Renderer {

	public static String sGPUVendor;
	public static String sGPURenderer;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		sGPUVendor = gl.glGetString(GL10.GL_VENDOR);
		sGPURenderer = gl.glGetString(GL10.GL_RENDERER);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
}

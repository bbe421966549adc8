/*
 * Passes GLSurfaceView's renderer callbacks, which run on the GL thread, to native code: setup
 * when the surface is created, the new size on each change, and one render per frame.
 * nativeOnDestroy is not called here; AxonSurfaceView queues it on the GL thread.
 */
package com.garneto.axonlib.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL thread's surface events and frames to the engine.
 */
public class AxonRenderer implements GLSurfaceView.Renderer
{
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        nativeInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        nativeOnSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        nativeRender();
    }

    public static native void nativeInit();
    public static native void nativeOnSurfaceChanged(int width, int height);
    public static native void nativeRender();
    public static native void nativeOnDestroy();
}

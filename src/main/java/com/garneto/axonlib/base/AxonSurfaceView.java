/*
 * Sets up the engine's drawing surface with an OpenGL ES 2 context, attaches an AxonRenderer and
 * runs native teardown on the GL thread. The static natives are the entry points Java code uses to
 * reach Lua and the engine.
 */
package com.garneto.axonlib.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.garneto.axonlib.opengl.AxonRenderer;

/**
 * The engine's OpenGL ES 2 view.
 */
public class AxonSurfaceView extends GLSurfaceView
{
    private AxonRenderer mAxonRenderer;

    public AxonSurfaceView(Context context)
    {
        super(context);
        // Must come before setRenderer, which setAxonRenderer calls; GLSurfaceView throws if the
        // version is set afterwards.
        setEGLContextClientVersion(2);
        setFocusableInTouchMode(true);
    }

    public void setAxonRenderer(AxonRenderer renderer)
    {
        mAxonRenderer = renderer;
        // GLSurfaceView accepts setRenderer only once, so this method may be called only once per
        // view.
        setRenderer(renderer);
    }

    /**
     * A translucent surface lets the extra container under the GL view show through.
     */
    public void showBottomView(boolean bShow)
    {
        getHolder().setFormat(bShow ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE);
    }

    public void handleOnDestroy()
    {
        // Queued so native teardown runs on the GL thread, where the context is current, after
        // events already queued there.
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                AxonRenderer.nativeOnDestroy();
            }
        });
    }

    public static native void nativeCallLua(String module, String func, String params);
    public static native void nativeSupportES3(boolean support);
    public static native void nativeInitAssetManager(AssetManager assetManager);
    public static native void nativeOnBackPress();
}

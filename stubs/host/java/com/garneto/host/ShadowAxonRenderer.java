package com.garneto.host;

import com.garneto.axonlib.opengl.AxonRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** ENGINE STAND-IN (see Engine): the renderer's natives. */
@Implements(AxonRenderer.class)
public class ShadowAxonRenderer {
    @Implementation
    protected static void nativeInit() {
        Engine.hear("AxonRenderer.nativeInit");
    }

    @Implementation
    protected static void nativeOnSurfaceChanged(int width, int height) {
        Engine.hear("AxonRenderer.nativeOnSurfaceChanged", width, height);
    }

    @Implementation
    protected static void nativeRender() {
        Engine.hear("AxonRenderer.nativeRender");
    }

    @Implementation
    protected static void nativeOnDestroy() {
        Engine.hear("AxonRenderer.nativeOnDestroy");
    }
}

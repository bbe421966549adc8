package com.garneto.host;

import android.content.res.AssetManager;

import com.garneto.axonlib.base.AxonSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/** ENGINE STAND-IN (see Engine): the GL view's natives. */
@Implements(AxonSurfaceView.class)
public class ShadowAxonSurfaceView extends ShadowGLSurfaceView {
    @Implementation
    protected static void nativeCallLua(String module, String func, String params) {
        Engine.hear("AxonSurfaceView.nativeCallLua", module, func, params);
    }

    @Implementation
    protected static void nativeSupportES3(boolean support) {
        Engine.hear("AxonSurfaceView.nativeSupportES3", support);
    }

    @Implementation
    protected static void nativeInitAssetManager(AssetManager assetManager) {
        Engine.hear("AxonSurfaceView.nativeInitAssetManager", assetManager);
    }

    @Implementation
    protected static void nativeOnBackPress() {
        Engine.hear("AxonSurfaceView.nativeOnBackPress");
    }
}

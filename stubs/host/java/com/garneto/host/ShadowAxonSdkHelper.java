package com.garneto.host;

import com.garneto.axonlib.sdk.AxonSdkHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** ENGINE STAND-IN (see Engine): the SDK bridge's natives. */
@Implements(AxonSdkHelper.class)
public class ShadowAxonSdkHelper {
    @Implementation
    protected static void sdkCallback_nativeInitSuccess(String sdkInfo) {
        Engine.hear("AxonSdkHelper.sdkCallback_nativeInitSuccess", sdkInfo);
    }

    @Implementation
    protected static void sdkCallback_nativeInitFail() {
        Engine.hear("AxonSdkHelper.sdkCallback_nativeInitFail");
    }

    @Implementation
    protected static void sdkCallback_nativeLoginSuccess(String uid, String token) {
        Engine.hear("AxonSdkHelper.sdkCallback_nativeLoginSuccess", uid, token);
    }

    @Implementation
    protected static void sdkCallback_nativeLoginFail() {
        Engine.hear("AxonSdkHelper.sdkCallback_nativeLoginFail");
    }

    @Implementation
    protected static void sdkCallback_nativeLogout(int last) {
        Engine.hear("AxonSdkHelper.sdkCallback_nativeLogout", last);
    }

    @Implementation
    protected static void sdkCallback_nativePaySuccess() {
        Engine.hear("AxonSdkHelper.sdkCallback_nativePaySuccess");
    }

    @Implementation
    protected static void sdkCallback_nativePayFail() {
        Engine.hear("AxonSdkHelper.sdkCallback_nativePayFail");
    }

    @Implementation
    protected static void sdkCallback_nativeChargeSuccess() {
        Engine.hear("AxonSdkHelper.sdkCallback_nativeChargeSuccess");
    }

    @Implementation
    protected static void sdkCallback_nativeChargeFail() {
        Engine.hear("AxonSdkHelper.sdkCallback_nativeChargeFail");
    }

    @Implementation
    protected static void sdkCallback_nativeSubmitExtendData(int last) {
        Engine.hear("AxonSdkHelper.sdkCallback_nativeSubmitExtendData", last);
    }
}

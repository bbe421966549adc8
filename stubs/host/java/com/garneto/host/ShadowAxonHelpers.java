package com.garneto.host;

import com.garneto.axonlib.jni.AxonSensorHelper;
import com.garneto.axonlib.jni.AxonSystemHelper;
import com.garneto.axonlib.jni.AxonVoiceHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** ENGINE STAND-IN (see Engine): the jni helpers' natives. */
public class ShadowAxonHelpers {
    @Implements(AxonSensorHelper.class)
    public static class ShadowAxonSensorHelper {
        @Implementation
        protected static void nativeOnSensorChanged(float x, float y, float z, long timestamp) {
            Engine.hear("AxonSensorHelper.nativeOnSensorChanged", x, y, z, timestamp);
        }
    }

    @Implements(AxonSystemHelper.class)
    public static class ShadowAxonSystemHelper {
        @Implementation
        protected static void nativeUpdateNetworkInfo() {
            Engine.hear("AxonSystemHelper.nativeUpdateNetworkInfo");
        }

        @Implementation
        protected static void nativeNotifyBatteryStateChange(int percent) {
            Engine.hear("AxonSystemHelper.nativeNotifyBatteryStateChange", percent);
        }
    }

    @Implements(AxonVoiceHelper.class)
    public static class ShadowAxonVoiceHelper {
        @Implementation
        protected static void nativeOnVoiceResult(int what, int result, String info) {
            Engine.hear("AxonVoiceHelper.nativeOnVoiceResult", what, result, info);
        }
    }
}

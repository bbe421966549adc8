/*
 * Starts PhoneInfoManager's state tracking at init and stops it when the activity pauses. The
 * natives carry network and battery updates to the engine.
 */
package com.garneto.axonlib.jni;

import com.garneto.axonlib.phone.PhoneInfoManager;

/**
 * Network and battery reports to the engine.
 */
public class AxonSystemHelper
{
    public static void init()
    {
        PhoneInfoManager.getInstance().registerStates();
    }

    public static void onPause()
    {
        stopGetBattery();
    }

    public static void stopGetBattery()
    {
        PhoneInfoManager.getInstance().unregisterStates();
    }

    public static native void nativeUpdateNetworkInfo();
    public static native void nativeNotifyBatteryStateChange(int percent);
}

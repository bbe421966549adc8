/*
 * Writes error and debug lines to Android's log under the single tag axon3d, which the tests
 * filter on.
 */
package com.garneto.axonlib;

import android.util.Log;

public class LogUtils
{
    public static final String TAG = "axon3d";

    public static void e(String msg)
    {
        Log.e(TAG, msg);
    }

    public static void d(String msg)
    {
        Log.d(TAG, msg);
    }
}

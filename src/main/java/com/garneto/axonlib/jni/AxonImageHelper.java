/*
 * Keeps AxonBaseActivity.gActivity once init runs; until then the field is null.
 */
package com.garneto.axonlib.jni;

import android.app.Activity;

import com.garneto.axonlib.base.AxonBaseActivity;

public class AxonImageHelper
{
    static Activity sActivity;

    public static void init()
    {
        sActivity = AxonBaseActivity.gActivity;
    }
}

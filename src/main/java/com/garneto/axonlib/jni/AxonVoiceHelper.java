/*
 * Installs a main-looper handler on AxonAudioManager that passes each voice message's what, arg1
 * and text to native code. init must run before any voice work for the engine to hear results.
 */
package com.garneto.axonlib.jni;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.voice.AxonAudioManager;

/**
 * Hands the voice results of AxonAudioManager to the engine.
 */
public class AxonVoiceHelper
{
    public static void init()
    {
        AxonAudioManager.getInstance().setHandler(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                handleRecordResult(msg);
            }
        });
    }

    public static void onPause()
    {
        if (AxonAudioManager.isInstanced())
            AxonAudioManager.getInstance().onPause();
    }

    public static void debugPrint(String msg)
    {
        LogUtils.d(msg);
    }

    public static void handleRecordResult(Message msg)
    {
        // A null obj is sent as an empty string, so native code never receives a null info.
        nativeOnVoiceResult(msg.what, msg.arg1, msg.obj != null ? msg.obj.toString() : "");
    }

    public static native void nativeOnVoiceResult(int what, int result, String info);
}

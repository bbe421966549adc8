package com.dataeye;

import android.content.Context;

/**
 * REPLACEMENT of the DataEye SDK's agent (see DCRecorder).
 */
public class DCAgent {
    static int sReportMode;

    public static void setVersion(String version) {
        DCRecorder.sVersion = version;
    }

    public static void setReportMode(int mode) {
        sReportMode = mode;
    }

    public static void initConfig(Context context, String appId, String channelId) {
        DCRecorder.sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DCRecorder.sChannelId = channelId;
        DCRecorder.record("DCAgent.initConfig", appId);
    }

    public static void onResume(Context context) {
        DCRecorder.record("DCAgent.onResume");
    }

    public static void uploadNow() {
        DCRecorder.flush();
    }

    /**
     * Records the session's end and writes the queue, as the process is about to end.
     */
    public static void onKillProcessOrExit() {
        DCRecorder.record("DCAgent.onKillProcessOrExit");
        DCRecorder.flush();
    }
}

package com.dataeye.plugin;

import com.dataeye.DCRecorder;

/**
 * REPLACEMENT of the DataEye SDK's level plug-in (see DCRecorder).
 */
public class DCLevels {
    public static void begin(String levelId) {
        DCRecorder.record("DCLevels.begin", levelId);
    }

    public static void complete(String levelId) {
        DCRecorder.record("DCLevels.complete", levelId);
    }

    public static void fail(String levelId, String reason) {
        DCRecorder.record("DCLevels.fail", levelId, reason);
    }
}

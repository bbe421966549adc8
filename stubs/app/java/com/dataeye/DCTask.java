package com.dataeye;

/**
 * REPLACEMENT of the DataEye SDK's task calls (see DCRecorder).
 */
public class DCTask {
    public static void begin(String taskId, int taskType) {
        DCRecorder.record("DCTask.begin", taskId, taskType);
    }

    public static void complete(String taskId) {
        DCRecorder.record("DCTask.complete", taskId);
    }

    public static void fail(String taskId, String reason) {
        DCRecorder.record("DCTask.fail", taskId, reason);
    }
}

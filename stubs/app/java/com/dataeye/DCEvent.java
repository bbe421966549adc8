package com.dataeye;

import java.util.Map;

/**
 * REPLACEMENT of the DataEye SDK's custom events (see DCRecorder).
 */
public class DCEvent {
    public static void onEvent(String eventId) {
        DCRecorder.record("DCEvent.onEvent", eventId);
    }

    public static void onEvent(String eventId, String label) {
        DCRecorder.record("DCEvent.onEvent", eventId, label);
    }

    public static void onEvent(String eventId, Map<String, String> map) {
        DCRecorder.record("DCEvent.onEvent", eventId, map);
    }

    public static void onEventCount(String eventId, int count) {
        DCRecorder.record("DCEvent.onEventCount", eventId, count);
    }

    public static void onEventDuration(String eventId, long duration) {
        DCRecorder.record("DCEvent.onEventDuration", eventId, duration);
    }

    public static void onEventDuration(String eventId, String label, long duration) {
        DCRecorder.record("DCEvent.onEventDuration", eventId, label, duration);
    }

    public static void onEventDuration(String eventId, Map<String, String> map, long duration) {
        DCRecorder.record("DCEvent.onEventDuration", eventId, map, duration);
    }

    public static void onEventBeforeLogin(String eventId, Map<String, String> map, long duration) {
        DCRecorder.record("DCEvent.onEventBeforeLogin", eventId, map, duration);
    }

    public static void onEventBegin(String eventId) {
        DCRecorder.record("DCEvent.onEventBegin", eventId);
    }

    public static void onEventBegin(String eventId, Map<String, String> map, String label) {
        DCRecorder.record("DCEvent.onEventBegin", eventId, map, label);
    }

    public static void onEventEnd(String eventId) {
        DCRecorder.record("DCEvent.onEventEnd", eventId);
    }

    public static void onEventEnd(String eventId, Map<String, String> map, String label) {
        DCRecorder.record("DCEvent.onEventEnd", eventId, map, label);
    }
}

package com.dataeye;

/**
 * REPLACEMENT of the DataEye SDK's virtual currency calls (see DCRecorder).
 */
public class DCCoin {
    public static void setCoinNum(long total, String coinType) {
        DCRecorder.record("DCCoin.setCoinNum", total, coinType);
    }

    public static void gain(String reason, String coinType, long gain, long total) {
        DCRecorder.record("DCCoin.gain", reason, coinType, gain, total);
    }

    public static void lost(String reason, String coinType, long lost, long total) {
        DCRecorder.record("DCCoin.lost", reason, coinType, lost, total);
    }
}

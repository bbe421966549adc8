package com.garneto.host;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * MICROPHONE STAND-IN: a device is not rebuilt. It gives AudioRecord a 440 Hz tone, in real time.
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private long mSamples;

    public static void install() {
        ShadowAudioRecord.setSource(new Microphone());
    }

    @Override
    public synchronized int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        // Ignores isBlocking: always waits, unlike AudioRecord's non-blocking read, which returns
        // at once.
        try {
            Thread.sleep(sizeInShorts / 8L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (int i = 0; i < sizeInShorts; i++, mSamples++) {
            audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * mSamples / 8000.0));
        }
        return sizeInShorts;
    }
}

/*
 * One shared recorder captures microphone audio on its own thread into a growing short array; when
 * stopped, it hands the samples to Speex.encode, while a cancel or an error skips encoding.
 * Progress goes as messages to the SpeexHandler last passed to getInstance: start with the output
 * path, finish with seconds and file, error with a reason, or cancel. startRecord and the stop
 * calls are synchronized, and stop or cancel blocks until the recording thread has ended.
 */
package com.garneto.axonlib.voice.speex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;

import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.voice.AxonAudioManager;

import java.io.File;
import java.util.Arrays;

/**
 * The one microphone recorder: 8 kHz mono 16-bit PCM, encoded to a Speex file when stopped.
 */
public class PCMRecoder {
    private static PCMRecoder sInstance;

    private SpeexHandler mHandler;
    private Thread mThread;
    private volatile boolean mRunning;
    private volatile boolean mCancelled;

    public static synchronized PCMRecoder getInstance(SpeexHandler handler) {
        if (sInstance == null) {
            sInstance = new PCMRecoder();
        }
        // The handler is replaced on every call, so messages go to whoever asked last, even for a
        // recording already running.
        sInstance.mHandler = handler;
        return sInstance;
    }

    private void report(int what, int arg1, Object obj) {
        Message msg = mHandler.obtainMessage(what, arg1, 0, obj);
        mHandler.sendMessage(msg);
    }

    public synchronized void startRecord(final String fid) {
        // A start while recording is ignored rather than opening a second microphone reader.
        if (mThread != null && mThread.isAlive()) {
            return;
        }
        mRunning = true;
        mCancelled = false;
        // The directory and fid are joined with no separator added.
        final String path = AxonAudioManager.getInstance().getCurrentFilePath() + fid;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(path);
            }
        }, "PCMRecoder");
        mThread.start();
    }

    public void stopRecord() {
        end(false);
    }

    public void cancelRecord() {
        end(true);
    }

    /**
     * Stop or cancel without a start is a no-op. join waits for the thread's last report, but the
     * encode itself finishes later on Speex's executor.
     */
    private synchronized void end(boolean cancel) {
        if (mThread == null) {
            return;
        }
        // Set before mRunning is cleared, so the thread, which reads it only after its loop ends,
        // sees the right value.
        mCancelled = cancel;
        mRunning = false;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag; mThread is still cleared even though the thread may still
            // be running.
            Thread.currentThread().interrupt();
        }
        mThread = null;
    }

    private void record(String path) {
        int minBuffer = AudioRecord.getMinBufferSize(Speex.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // SAMPLE_RATE / 5 is 1600 bytes, 100 ms of 16-bit mono at 8000 Hz, used when the platform
        // minimum is smaller.
        int bufferSize = Math.max(minBuffer, Speex.SAMPLE_RATE / 5);
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, Speex.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            // A construction that fails without throwing is released and reported instead of
            // recording silence.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                report(SpeexHandler.MSG_RECORD_ERROR, -1, "microphone unavailable");
                return;
            }
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            report(SpeexHandler.MSG_RECORD_ERROR, -1, e.toString());
            return;
        }
        // Start is reported only once recording has begun.
        report(SpeexHandler.MSG_RECORD_START, 0, path);

        // Starts with one second, 8000 samples, and grows as needed.
        short[] pcm = new short[Speex.SAMPLE_RATE];
        short[] buffer = new short[bufferSize / 2];
        int samples = 0;
        String error = null;
        while (mRunning) {
            int n = audioRecord.read(buffer, 0, buffer.length);
            // A negative read is an AudioRecord error code; a read of 0 just loops again.
            if (n < 0) {
                error = "read error " + n;
                break;
            }
            if (samples + n > pcm.length) {
                // Doubling keeps copies rare, e.g. 8000 full plus 800 incoming gives 16000;
                // samples + n covers a read bigger than the doubled size.
                pcm = Arrays.copyOf(pcm, Math.max(pcm.length * 2, samples + n));
            }
            System.arraycopy(buffer, 0, pcm, samples, n);
            samples += n;
        }
        // Stop and release run on every way out of the loop and before any report, so the
        // microphone is freed even on error.
        audioRecord.stop();
        audioRecord.release();

        // An error wins over cancel, so a failed read reports error even if cancel was asked.
        if (error != null) {
            report(SpeexHandler.MSG_RECORD_ERROR, -1, error);
        } else if (mCancelled) {
            report(SpeexHandler.MSG_RECORD_CANCEL, 0, null);
        } else {
            // Whole seconds rounded down, at least 1: 20000 samples give 2, 3000 give 1.
            final int seconds = Math.max(1, samples / Speex.SAMPLE_RATE);
            LogUtils.d("record stopped, samples " + samples);
            // Encoding runs on Speex's executor, so this thread ends right after submitting, and
            // finish or error arrives later from there. pcm is not written again here, so the
            // encoder reads it unchanged.
            Speex.encode(pcm, samples, new File(path), new SpeexHandler.EncodeCallback() {
                @Override
                public void onEncoded(String file) {
                    report(SpeexHandler.MSG_RECORD_FINISH, seconds, file);
                }

                @Override
                public void onEncodeError(String reason) {
                    report(SpeexHandler.MSG_RECORD_ERROR, -1, reason);
                }
            });
        }
    }
}

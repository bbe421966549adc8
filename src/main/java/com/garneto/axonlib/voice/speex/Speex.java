/*
 * Writes and reads voice files around the Java Speex encoder and decoder. writeFile cuts the
 * samples into fixed frames and stores each compressed frame after the total sample count; decode
 * reads frames back until that count is reached. encode runs writeFile on one shared single-thread
 * executor, created lazily, so encodes run one at a time in the order they were submitted.
 */
package com.garneto.axonlib.voice.speex;

import com.garneto.axonlib.LogUtils;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Narrowband Speex codec for voice messages. A file holds the number of samples (an int), then
 * each encoded frame as one length byte and its bytes.
 */
public class Speex {
    public static final int SAMPLE_RATE = 8000;
    static final int MODE = 0;        // narrowband
    static final int QUALITY = 8;

    private static ExecutorService sEncodeExecutor;
    /**
     * Only the latest task is kept, so an earlier one still queued cannot be cancelled through it.
     */
    private static Future<?> sPendingEncode;

    public static synchronized void init() {
        if (sEncodeExecutor == null) {
            sEncodeExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Encodes the samples into file off the caller's thread and tells callback the outcome.
     */
    public static synchronized void encode(final short[] pcm, final int samples, final File file,
                                           final SpeexHandler.EncodeCallback callback) {
        // Creates the executor if needed, so callers need not call init first.
        init();
        sPendingEncode = sEncodeExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    writeFile(pcm, samples, file);
                    callback.onEncoded(file.getPath());
                } catch (IOException e) {
                    // Removes any partly written file so a failed encode leaves nothing behind.
                    file.delete();
                    callback.onEncodeError(e.toString());
                }
            }
        });
    }

    public static synchronized void cancelEncode() {
        // cancel(false) never interrupts a running encode; it only stops one that has not started,
        // and then neither callback is called.
        if (sPendingEncode != null && sPendingEncode.cancel(false)) {
            LogUtils.d("speex encode cancelled");
        }
        sPendingEncode = null;
    }

    static void writeFile(short[] pcm, int samples, File file) throws IOException {
        SpeexEncoder encoder = new SpeexEncoder();
        encoder.init(MODE, QUALITY, SAMPLE_RATE, 1);
        // For narrowband this is 160 samples, 20 ms at 8000 Hz.
        int frameSize = encoder.getFrameSize();
        short[] frame = new short[frameSize];
        // Narrowband frames at this quality are far below 256 bytes, so each length fits the
        // single byte written below.
        byte[] encoded = new byte[256];
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeInt(samples);
            for (int pos = 0; pos < samples; pos += frameSize) {
                // The last frame is zero-padded: 500 samples give frames at 0, 160, 320 and 480,
                // the last with 20 real samples and 140 zeros. The stored count lets decode drop
                // the padding.
                int n = Math.min(frameSize, samples - pos);
                System.arraycopy(pcm, pos, frame, 0, n);
                Arrays.fill(frame, n, frameSize, (short) 0);
                encoder.processData(frame, 0, frameSize);
                int len = encoder.getProcessedData(encoded, 0);
                // writeByte keeps the low 8 bits of len, which decode reads back unsigned.
                out.writeByte(len);
                out.write(encoded, 0, len);
            }
        }
    }

    /**
     * The 16-bit samples of a file written by encode.
     */
    public static short[] decode(File file) throws IOException {
        SpeexDecoder decoder = new SpeexDecoder();
        decoder.init(MODE, SAMPLE_RATE, 1, false);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // The count is checked before the array is allocated, so a corrupt header cannot
            // request a huge one: a 104-byte file allows at most 100 × 160 = 16000 samples.
            int samples = in.readInt();
            // each frame takes at least one byte and gives one 20 ms frame of samples
            if (samples < 0 || samples > (file.length() - 4) * (SAMPLE_RATE / 50)) {
                throw new IOException("bad speex file " + file);
            }
            short[] pcm = new short[samples];
            short[] frame = new short[SAMPLE_RATE];
            byte[] encoded = new byte[256];
            int pos = 0;
            while (pos < samples) {
                int len;
                try {
                    len = in.readUnsignedByte();
                } catch (EOFException e) {
                    break;
                }
                // A frame cut short throws EOFException here, which, unlike a missing length byte,
                // ends the decode with an exception.
                in.readFully(encoded, 0, len);
                decoder.processData(encoded, 0, len);
                int n = decoder.getProcessedData(frame, 0);
                // Stops at the stored count, dropping the padding writeFile added to the last
                // frame.
                int copy = Math.min(n, samples - pos);
                System.arraycopy(frame, 0, pcm, pos, copy);
                pos += copy;
            }
            return pcm;
        }
    }
}

/*
 * Runs on the main looper, so messages sent from the recording and encoding threads reach the
 * callback on the UI thread. Each message code selects one callback method. With no callback set
 * the messages are dropped, and unknown codes are ignored.
 */
package com.garneto.axonlib.voice.speex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-looper handler that hands the recorder's messages to its RecordCallback.
 */
public class SpeexHandler extends Handler {
    /**
     * PCMRecoder fills these as follows: start carries the path in obj; finish carries whole
     * seconds in arg1 and the file path in obj; error carries -1 and a reason; cancel carries
     * nothing.
     */
    public static final int MSG_RECORD_START = 110;
    public static final int MSG_RECORD_FINISH = 111;
    public static final int MSG_RECORD_ERROR = 112;
    public static final int MSG_RECORD_CANCEL = 113;

    private RecordCallback mRecordCallback;

    public SpeexHandler() {
        super(Looper.getMainLooper());
    }

    public void setRecordCallback(RecordCallback callback) {
        mRecordCallback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mRecordCallback == null) {
            return;
        }
        switch (msg.what) {
            case MSG_RECORD_START:
                mRecordCallback.onStart(msg);
                break;
            case MSG_RECORD_FINISH:
                mRecordCallback.onFinish(msg);
                break;
            case MSG_RECORD_ERROR:
                mRecordCallback.onError(msg);
                break;
            case MSG_RECORD_CANCEL:
                mRecordCallback.onCancel(msg);
                break;
        }
    }

    /**
     * Implementations get the Message itself and read arg1 and obj as listed above.
     */
    public interface RecordCallback {
        void onStart(Message callbackMsg);
        void onFinish(Message callbackMsg);
        void onError(Message callbackMsg);
        void onCancel(Message callbackMsg);
    }

    /**
     * Told when the encoding of a finished recording ends.
     */
    public interface EncodeCallback {
        void onEncoded(String path);
        void onEncodeError(String reason);
    }
}

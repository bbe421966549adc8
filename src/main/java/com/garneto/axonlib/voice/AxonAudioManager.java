package com.garneto.axonlib.voice;

import android.os.Handler;
import android.os.Message;

import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.jni.AxonVoiceHelper;
import com.garneto.axonlib.voice.speex.PCMRecoder;
import com.garneto.axonlib.voice.speex.Speex;
import com.garneto.axonlib.voice.speex.SpeexHandler;

import java.io.File;

/**
 * Process-wide recorder front end. Record start, finish, error and cancel are all reported through
 * AxonVoiceHelper.handleRecordResult.
 */
public class AxonAudioManager {

    /**
     * Computed once, when the singleton is constructed.
     */
    public String mVoicePath = AxonUtils.getAxonSDCardPath() + "/voice/";

    public static final String sAppId = "YOUR_APP_ID";
    public static final String sKey = "YOUR_KEY";
    public static final String sToken = "YOUR_TOKEN";
    public static final String sChatId = "10001";


    public static final int MSG_TYPE_AUDIO = 0;
    public static final int MSG_TYPE_AUDIO2TXT = 2;

    public static final int POST_TYPE_AUDIO = 2;


    private SpeexHandler mSpeexHandler;
    private Handler mHandler;

    public String mServerId;
    public String mHeroUid;
    public String mHeroName;
    public String mKey;
    private int mDuration = 1;

    private static AxonAudioManager mInstance;

    private String mCurrentRecordFileName;

    public static final long RESPONSE_TIME = 8000;

    public static boolean isInstanced() {
        return !(mInstance == null);
    }

    /**
     * Double-checked so that concurrent first calls create only one instance.
     */
    public static AxonAudioManager getInstance() {
        if (mInstance == null) {
            synchronized (AxonAudioManager.class) {
                if (mInstance == null) {
                    mInstance = new AxonAudioManager();
                }
            }
        }
        return mInstance;
    }
    private AxonAudioManager() {
        AxonVoiceHelper.debugPrint("INIT ==============" + mVoicePath);
        init();
    }

    /**
     * Calling this again creates a new SpeexHandler and attaches fresh record callbacks to it.
     */
    public void init() {
        mSpeexHandler = new SpeexHandler();

        initCallbacks();
    }

    private void initCallbacks() {

        mRecordCallback = new SpeexHandler.RecordCallback() {
            @Override
            public void onStart(Message callbackMsg) {
                AxonVoiceHelper.debugPrint("record start-------------------");
            }

            @Override
            public void onFinish(Message callbackMsg) {
                AxonVoiceHelper.debugPrint("record finish------------------");

                AxonVoiceHelper.handleRecordResult(callbackMsg);

            }

            @Override
            public void onError(Message callbackMsg) {
                // obj may be null on error, so it is only stringified when present.
                AxonVoiceHelper.debugPrint("record error------------------" + (callbackMsg.obj != null ? callbackMsg.obj.toString() : ""));
                AxonVoiceHelper.handleRecordResult(callbackMsg);
            }

            @Override
            public void onCancel(Message callbackMsg) {
                AxonVoiceHelper.debugPrint("record cancel------------------");
                // Marks the result as cancelled with -2, so handleRecordResult can tell a cancel
                // apart from a finish or an error.
                callbackMsg.arg1 = -2;
                AxonVoiceHelper.handleRecordResult(callbackMsg);
            }
        };
        mSpeexHandler.setRecordCallback(mRecordCallback);

    }

    public void startLogin(String serverId, String HeroUid, String HeroName) {
        AxonVoiceHelper.debugPrint(String.format("startLogin $$$$$$$ [serverid %s] [herouid %s] [heroName %s]", serverId, HeroUid, HeroName));
    }

    public void release() {

    }

    public void prepareRecord() {
        // Stops any running recording and pending encode before a new one begins.
        PCMRecoder.getInstance(mSpeexHandler).stopRecord();
        Speex.cancelEncode();
    }

    /**
     * Any previous recording is stopped first, even when fid is null. A null fid then starts
     * nothing.
     */
    public void startRecord(String fid) {
        prepareRecord();

        stopRecord();

        mDuration = 1;

        mCurrentRecordFileName = fid;

        AxonVoiceHelper.debugPrint(String.format("startRecord $$$$$$$ [mCurrentRecordPath %s]", mCurrentRecordFileName));
        pcmRecorder = PCMRecoder.getInstance(mSpeexHandler);
        if (mCurrentRecordFileName != null) {
            pcmRecorder.startRecord(mCurrentRecordFileName);
        }

    }

    public void stopRecord() {
        pcmRecorder = PCMRecoder.getInstance(mSpeexHandler);
        pcmRecorder.stopRecord();
    }

    public void playRecord(String fid, String filePath) {
        AxonVoiceHelper.debugPrint(String.format("playRecord $$$$$$$ [fid %s] [filePath %s]", fid, filePath));


        // Only when both fid and filePath are null or empty is a failure (what 121, arg1 -1)
        // posted. This needs setHandler to have been called first. A missing local file with an
        // empty fid posts nothing.
        if ((fid == null || fid.equals("")) && (filePath == null || filePath.equals(""))) {
            // Nothing to play: report a failed play result
            Message msg = new Message();
            msg.what = 121;
            msg.arg1 = -1;
            mHandler.sendMessage(msg);
        } else {
            // An existing local file is preferred. Otherwise fid is used to fetch the file
            // remotely.
            File file = filePath != null ? new File(filePath) : null;
            if (file != null && file.exists()) {
                AxonVoiceHelper.debugPrint("playLocalRecord ============================== ");
                playLocalRecord(filePath);
            } else if (fid != null && !fid.equals("")) {
                AxonVoiceHelper.debugPrint("downloadFile =============================== ");
                downloadFile(fid);
            }
        }
    }

    public void cancelRecord() {


        PCMRecoder.getInstance(mSpeexHandler).cancelRecord();
    }


    public void playLocalRecord(String filePath) {
        stopPlayRecord();
    }

    public void stopPlayRecord() {

    }

    PCMRecoder pcmRecorder;

    public void uploadFile(String filePath) {

    }

    public void downloadFile(String fid) {

    }

    SpeexHandler.EncodeCallback mEncodeCallback;

    SpeexHandler.RecordCallback mRecordCallback;

    public String getCurrentFilePath() {
        return mVoicePath;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Any recording in progress is cancelled when the app pauses.
     */
    public void onPause() {
        cancelRecord();
    }
}

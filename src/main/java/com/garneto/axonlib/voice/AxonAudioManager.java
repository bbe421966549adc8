/*
 * Records voice clips, plays Speex-encoded clips and moves them to and from a voice server, all
 * through one lazily created shared instance. Recording goes through PCMRecoder with a
 * SpeexHandler whose record callback hands every outcome to AxonVoiceHelper.handleRecordResult.
 * Playback, upload and download each run on their own thread and report on the Handler passed to
 * setHandler: message 120 for upload and 121 for playback, with arg1 0 for success and -1 for
 * failure. That Handler must be set before these results are posted. The volatile mAudioTrack is
 * the shared token that both runs and stops a playback loop.
 */
package com.garneto.axonlib.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.jni.AxonVoiceHelper;
import com.garneto.axonlib.voice.speex.PCMRecoder;
import com.garneto.axonlib.voice.speex.Speex;
import com.garneto.axonlib.voice.speex.SpeexHandler;
import com.garneto.voiceserver.VoiceServer;

import java.io.File;
import java.io.IOException;

public class AxonAudioManager {

    /**
     * Download target folder: a clip with fid X is saved as this path followed by X.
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

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AxonAudioManager mInstance;

    private String mCurrentRecordFileName;

    public static final long RESPONSE_TIME = 8000;

    public static boolean isInstanced() {
        return mInstance != null;
    }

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
        // Runs init so the SpeexHandler and its record callback exist before any recording call.
        init();
    }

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
                AxonVoiceHelper.debugPrint("record error------------------" + (callbackMsg.obj != null ? callbackMsg.obj.toString() : ""));
                AxonVoiceHelper.handleRecordResult(callbackMsg);
            }

            @Override
            public void onCancel(Message callbackMsg) {
                AxonVoiceHelper.debugPrint("record cancel------------------");
                // Cancel is the only outcome rewritten here: arg1 becomes -2 so handleRecordResult
                // can tell it apart, while finish and error pass the message through unchanged.
                callbackMsg.arg1 = -2;
                AxonVoiceHelper.handleRecordResult(callbackMsg);
            }
        };
        mSpeexHandler.setRecordCallback(mRecordCallback);

    }

    /**
     * Only logs; no login state is kept.
     */
    public void startLogin(String serverId, String heroUid, String heroName) {
        AxonVoiceHelper.debugPrint(String.format("startLogin $$$$$$$ [serverid %s] [herouid %s] [heroName %s]", serverId, heroUid, heroName));
    }

    public void release() {
        stopPlayRecord();
        cancelRecord();
    }

    /**
     * Stops any running recording and cancels a pending encode, so a new recording starts from a
     * clear state.
     */
    public void prepareRecord() {
        PCMRecoder.getInstance(mSpeexHandler).stopRecord();
        Speex.cancelEncode();
    }

    public void startRecord(String fid) {
        prepareRecord();

        stopRecord();

        mDuration = 1;

        mCurrentRecordFileName = fid;

        AxonVoiceHelper.debugPrint(String.format("startRecord $$$$$$$ [mCurrentRecordPath %s]", mCurrentRecordFileName));
        pcmRecorder = PCMRecoder.getInstance(mSpeexHandler);
        // A null fid still stops any earlier recording but starts none.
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


        // When both ids are empty, 121 with -1 is posted at once from the caller's thread.
        if ((fid == null || fid.equals("")) && (filePath == null || filePath.equals(""))) {
            // Nothing to play: report a failed play result
            Message msg = new Message();
            msg.what = 121;
            msg.arg1 = -1;
            mHandler.sendMessage(msg);
        } else {
            // An existing local file wins over the fid. If filePath names a missing file and fid
            // is empty, nothing is played and no result is posted.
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


    /**
     * Decodes and plays the file off the main thread, then posts 121 with 0, or with -1 when it
     * can't be played. A play stopped by stopPlayRecord posts nothing.
     */
    public void playLocalRecord(final String filePath) {
        // Clearing mAudioTrack first makes any earlier playback loop see a different track and
        // quit without posting.
        stopPlayRecord();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                try {
                    short[] pcm = Speex.decode(new File(filePath));
                    // The buffer is at least 4096 bytes, and each write passes bufferSize / 2
                    // shorts because a 16-bit sample is two bytes. For example, a 3000-byte
                    // minimum becomes 4096 bytes, so 2048 samples go per write.
                    int bufferSize = Math.max(AudioTrack.getMinBufferSize(Speex.SAMPLE_RATE,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
                    AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, Speex.SAMPLE_RATE,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                            AudioTrack.MODE_STREAM);
                    mAudioTrack = track;
                    track.play();
                    int pos = 0;
                    // Ends when all samples are written or when mAudioTrack no longer points at
                    // this track, which stopPlayRecord or a newer playLocalRecord causes.
                    while (pos < pcm.length && mAudioTrack == track) {
                        int n = track.write(pcm, pos, Math.min(bufferSize / 2, pcm.length - pos));
                        // write returns a negative error code on failure. The loop stops there,
                        // and result stays 0.
                        if (n <= 0) {
                            break;
                        }
                        pos += n;
                    }
                    track.stop();
                    track.release();
                    // Superseded: the newer call owns mAudioTrack, so this thread must neither
                    // clear it nor post a result.
                    if (mAudioTrack != track) {
                        return;
                    }
                    mAudioTrack = null;
                } catch (IOException | RuntimeException e) {
                    AxonVoiceHelper.debugPrint("play error " + e);
                    result = -1;
                }
                postResult(121, result, filePath);
            }
        }, "AxonVoicePlay").start();
    }

    /**
     * Only clears the shared token. The playing thread notices on its next write, then stops and
     * releases the track itself.
     */
    public void stopPlayRecord() {
        mAudioTrack = null;
    }

    private volatile AudioTrack mAudioTrack;

    PCMRecoder pcmRecorder;

    private VoiceServer mVoiceServer;

    /**
     * Synchronized so the upload and download threads share one VoiceServer, created on first use
     * from AxonBaseActivity.gContext.
     */
    private synchronized VoiceServer getVoiceServer() {
        if (mVoiceServer == null) {
            mVoiceServer = new VoiceServer(AxonBaseActivity.gContext);
        }
        return mVoiceServer;
    }

    /**
     * Sends on the Handler from setHandler and is called from worker threads, so setHandler must
     * have run first.
     */
    private void postResult(int what, int arg1, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Stores the file on the voice server and posts 120 with 0 and the new fid, or -1 on failure.
     */
    public void uploadFile(final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The value returned by upload becomes msg.obj of the 120 message.
                    postResult(120, 0, getVoiceServer().upload(new File(filePath)));
                } catch (IOException e) {
                    AxonVoiceHelper.debugPrint("upload error " + e);
                    postResult(120, -1, null);
                }
            }
        }, "AxonVoiceUpload").start();
    }

    /**
     * Fetches the file into the voice folder and plays it; posts 121 with -1 when the server has
     * none.
     */
    public void downloadFile(final String fid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fid is used directly as the file name inside mVoicePath.
                File file = new File(mVoicePath + fid);
                boolean found;
                try {
                    found = getVoiceServer().download(fid, file);
                } catch (IOException e) {
                    AxonVoiceHelper.debugPrint("download error " + e);
                    found = false;
                }
                if (found) {
                    // playLocalRecord starts its own playing thread, so this download thread ends
                    // here.
                    playLocalRecord(file.getPath());
                } else {
                    postResult(121, -1, null);
                }
            }
        }, "AxonVoiceDownload").start();
    }

    SpeexHandler.EncodeCallback mEncodeCallback;

    SpeexHandler.RecordCallback mRecordCallback;

    /**
     * Returns the voice folder, not the path of the current recording.
     */
    public String getCurrentFilePath() {
        return mVoicePath;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Cancels recording only; a clip that is already playing keeps playing.
     */
    public void onPause() {
        cancelRecord();
    }
}

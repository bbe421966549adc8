/*
 * Robolectric tests for AxonAudioManager's record, cancel, play and upload commands, sent as text
 * lines through Start.call. Results are judged by the AxonVoiceHelper.nativeOnVoiceResult calls
 * that Engine records. Their arguments are a request code (111 stop, 113 cancel, 120 upload, 121
 * play), a status, and a path or fid. Each test starts from a freshly launched activity, and
 * recordings are stored under getCurrentFilePath() named by the fid passed to startRecord.
 */
package com.garneto.axonlib.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garneto.axonlib.voice.speex.Speex;
import com.garneto.host.Engine;
import com.garneto.host.Start;
import com.garneto.xialan.XialanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private ActivityController<XialanActivity> controller;
    private XialanActivity activity;

    @Before
    public void launch() throws Exception {
        controller = Start.launch();
        activity = controller.get();
    }

    /**
     * Clears the log once, then settles the activity after each line so queued main-thread work
     * finishes before the next command. The returned list holds the calls from all lines together.
     */
    private List<String> run(String... lines) throws Exception {
        Engine.clear();
        for (String line : lines) {
            Start.call(line);
            Start.settle(activity);
        }
        return Engine.heard();
    }

    /** Records about a second and returns the Speex file the engine was told of. */
    private String recordOneSecond(String fid) throws Exception {
        Start.call("AxonAudioManager.startRecord " + fid);
        // The sleep is real time, so the recording holds about a second of audio.
        Thread.sleep(1000);
        List<String> heard = run("AxonAudioManager.stopRecord");
        // Stopping must give exactly one result with status 1; the substring removes the prefix
        // and the closing parenthesis, leaving the file path.
        assertEquals(1, heard.size());
        String prefix = "AxonVoiceHelper.nativeOnVoiceResult(111, 1, ";
        assertTrue(heard.get(0), heard.get(0).startsWith(prefix));
        return heard.get(0).substring(prefix.length(), heard.get(0).length() - 1);
    }

    @Test
    public void aFinishedRecordingIsASpeexFileOfWhatWasRecorded() throws Exception {
        String path = recordOneSecond("a1");
        assertEquals(AxonAudioManager.getInstance().getCurrentFilePath() + "a1", path);
        short[] pcm = Speex.decode(new File(path));
        // The sample-count bounds are loose around one second of audio. The peak bounds reject a
        // silent file (peak 0) as well as full-scale samples.
        assertTrue("samples " + pcm.length, pcm.length > 4000 && pcm.length < 16000);
        int peak = 0;
        for (short sample : pcm) {
            peak = Math.max(peak, Math.abs(sample));
        }
        assertTrue("peak " + peak, peak > 4000 && peak < 12000);
    }

    @Test
    public void aCancelledRecordingLeavesNoFile() throws Exception {
        Start.call("AxonAudioManager.startRecord a2");
        // Cancelling reports status -2 with an empty path and deletes the partial file.
        assertEquals("[AxonVoiceHelper.nativeOnVoiceResult(113, -2, )]", run("AxonAudioManager.cancelRecord").toString());
        assertFalse(new File(AxonAudioManager.getInstance().getCurrentFilePath() + "a2").exists());
        // With no recording in progress, both cancel and stop produce no callback.
        assertTrue(run("AxonAudioManager.cancelRecord", "AxonAudioManager.stopRecord").isEmpty());

        Start.call("AxonAudioManager.startRecord a3");
        // Pausing the activity mid-recording cancels it the same way, with the same callback and
        // no file.
        controller.pause();
        Start.settle(activity);
        assertTrue(Engine.heard().contains("AxonVoiceHelper.nativeOnVoiceResult(113, -2, )"));
        assertFalse(new File(AxonAudioManager.getInstance().getCurrentFilePath() + "a3").exists());
    }

    @Test
    public void playRecordPlaysAFileOrFails() throws Exception {
        String path = recordOneSecond("a4");
        // The quoted empty first argument is the fid. Playing by path reports status 0 with that
        // path, and an empty path gives -1 with an empty path.
        assertEquals("[AxonVoiceHelper.nativeOnVoiceResult(121, 0, " + path + ")]",
                run("AxonAudioManager.playRecord \"\" " + path).toString());
        assertEquals("[AxonVoiceHelper.nativeOnVoiceResult(121, -1, )]", run("AxonAudioManager.playRecord \"\" \"\"").toString());

        File broken = new File(activity.getFilesDir(), "broken.spx");
        // A two-byte file and a plain text file both fail with -1; only the prefix is compared.
        Files.write(broken.toPath(), new byte[]{1, 2});
        assertTrue(run("AxonAudioManager.playRecord \"\" " + broken).get(0).startsWith("AxonVoiceHelper.nativeOnVoiceResult(121, -1"));

        File text = new File(activity.getFilesDir(), "order.txt");
        Files.write(text.toPath(), "item1,6,Gold Pack,order42,".getBytes("UTF-8"));
        assertTrue(run("AxonAudioManager.playRecord \"\" " + text).get(0).startsWith("AxonVoiceHelper.nativeOnVoiceResult(121, -1"));
    }

    @Test
    public void uploadedVoiceIsDownloadedAndPlayedByFid() throws Exception {
        String path = recordOneSecond("a5");
        // Uploading reports status 0 followed by the fid, which is cut out the same way as the
        // record path.
        List<String> heard = run("AxonAudioManager.uploadFile " + path);
        String prefix = "AxonVoiceHelper.nativeOnVoiceResult(120, 0, ";
        assertTrue(heard.toString(), heard.size() == 1 && heard.get(0).startsWith(prefix));
        String fid = heard.get(0).substring(prefix.length(), heard.get(0).length() - 1);

        String downloaded = AxonAudioManager.getInstance().getCurrentFilePath() + fid;
        // Playing by fid downloads into getCurrentFilePath() plus the fid and reports that path.
        assertEquals("[AxonVoiceHelper.nativeOnVoiceResult(121, 0, " + downloaded + ")]",
                run("AxonAudioManager.playRecord " + fid + " \"\"").toString());
        // An unknown fid fails playback with -1, and a missing file fails upload with -1.
        assertEquals("[AxonVoiceHelper.nativeOnVoiceResult(121, -1, )]", run("AxonAudioManager.playRecord nosuchfid \"\"").toString());
        assertEquals("[AxonVoiceHelper.nativeOnVoiceResult(120, -1, )]", run("AxonAudioManager.uploadFile /nonexistent/file").toString());
    }
}

/*
 * Robolectric tests for DataEye, which turns game commands into records for the com.dataeye
 * recorder classes. Commands arrive as "DataEye." lines through Start.call, with comma-separated
 * parameters. Records are queued and written to DCRecorder.REPORT_FILE in the files dir on upload,
 * which onDestroy or logout triggers. Each record is one tab-separated line ending in the account,
 * server, level, channel and version set by doInit, login and setLevel.
 */
package com.garneto.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dataeye.DCRecorder;
import com.garneto.host.Start;
import com.garneto.xialan.XialanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataEyeTest {
    private XialanActivity activity;

    @Before
    public void launch() throws Exception {
        activity = Start.launch().get();
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) {
            Start.call("DataEye." + line);
        }
    }

    /** The report's lines, after onDestroy's upload. */
    private List<String> report() throws Exception {
        // onDestroy triggers the upload, so every call to report() runs it again. A missing file
        // reads as an empty list, so checks fail on content rather than throwing.
        DataEye.onDestroy();
        File file = new File(activity.getFilesDir(), DCRecorder.REPORT_FILE);
        return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
    }

    private String recordOf(String call) throws Exception {
        // Takes the first line whose call name is followed by a tab; the "none: " text keeps a
        // failed contains check readable.
        return report().stream().filter(l -> l.startsWith(call + "\t")).findFirst().orElse("none: " + call);
    }

    @Test
    public void recordsCarryChannelVersionAccountServerAndLevel() throws Exception {
        // onResume runs before doInit, yet the checks below expect initConfig first, holding empty
        // account and server and level 0, with the onResume record right after it.
        DataEye.onResume();
        run("doInit ch1,1.0.2", "login acc7,s3", "setLevel 12", "doEvent e0");
        List<String> lines = report();
        assertEquals("DCAgent.initConfig\tYOUR_DATAEYE_APP_ID\taccount=\tserver=\tlevel=0\tchannel=ch1\tversion=1.0.2", lines.get(0));
        assertTrue(lines.get(1).startsWith("DCAgent.onResume\t"));
        // An event after login and setLevel carries account acc7, server s3 and level 12.
        assertTrue(lines.contains("DCEvent.onEvent\te0\taccount=acc7\tserver=s3\tlevel=12\tchannel=ch1\tversion=1.0.2"));
        assertTrue(lines.get(lines.size() - 1).startsWith("DCAgent.onKillProcessOrExit\t"));
    }

    @Test
    public void stagesAndTasksAreRecordedAndShortParamsAreNot() throws Exception {
        // lv2, with an empty reason, and t2, with only two parameters, leave no record at all, not
        // even a begin. A completed stage or task writes a begin record before the complete one.
        run("doInit ch1,1.0.2", "doStageComplete lv0", "doStageFail lv1,boss", "doStageFail lv2,",
                "doTaskComplete t1,2", "doTaskFail t1,2,timeout", "doTaskFail t2,2");
        String report = String.join("\n", report());
        assertTrue(report.contains("DCLevels.begin\tlv0\t") && report.contains("DCLevels.complete\tlv0\t"));
        assertTrue(report.contains("DCLevels.fail\tlv1\tboss\t"));
        assertFalse(report.contains("lv2"));
        assertTrue(report.contains("DCTask.begin\tt1\t2\t") && report.contains("DCTask.complete\tt1\t"));
        assertTrue(report.contains("DCTask.fail\tt1\ttimeout\t"));
        assertFalse(report.contains("t2"));
    }

    @Test
    public void itemsAreRecordedAndABadCountBuysNothing() throws Exception {
        // The bow purchase has the non-numeric count "x", so nothing is recorded for it.
        run("doInit ch1,1.0.2", "doItemBuy sword,weapon,2,10,gold,shop", "doItemBuy bow,weapon,x,10,gold,shop",
                "doItemGet gem,stone,3,quest", "doItemConsume gem,stone,1,craft");
        String report = String.join("\n", report());
        assertTrue(report.contains("DCItem.buy\tsword\tweapon\t2\t10\tgold\tshop\t"));
        assertFalse(report.contains("bow"));
        assertTrue(report.contains("DCItem.get\tgem\tstone\t3\tquest\t"));
        assertTrue(report.contains("DCItem.consume\tgem\tstone\t1\tcraft\t"));
    }

    @Test
    public void coinAmountsAboveTheIntRangeAreRecorded() throws Exception {
        // These amounts exceed Integer.MAX_VALUE (2147483647); the records must show them in full,
        // for example 3000000000.
        run("doInit ch1,1.0.2", "setCoinNum gold,3000000000", "doCoinGain gold,3000000001,6000000000,quest",
                "doCoinLost gold,2,5999999998,shop");
        String report = String.join("\n", report());
        assertTrue(report.contains("DCCoin.setCoinNum\t3000000000\tgold\t"));
        assertTrue(report.contains("DCCoin.gain\tquest\tgold\t3000000001\t6000000000\t"));
        assertTrue(report.contains("DCCoin.lost\tshop\tgold\t2\t5999999998\t"));
    }

    @Test
    public void eventsOfEveryFormAreRecorded() throws Exception {
        // Map parameters such as "k1:v1;k2:v2" are recorded as {k1=v1, k2=v2}, and the duration
        // 5000000000, beyond the int range, is kept whole.
        run("doInit ch1,1.0.2", "doEvent e1", "doEventLabel e1,lab", "doEventMap e1,k1:v1;k2:v2", "doEventCount e1,3",
                "doEventDuration e1,5000000000", "doEventDurationLabel e1,lab,7", "doEventDurationMap e1,k:v,8",
                "doEventBeforeLogin e1,k:v,9", "doEventBegin e2", "doEventEnd e2", "doEventBeginEx e3,k:v,lab",
                "doEventEndEx e3,k:v,lab");
        String report = String.join("\n", report());
        for (String record : new String[]{"DCEvent.onEvent\te1\taccount", "DCEvent.onEvent\te1\tlab\t",
                "DCEvent.onEvent\te1\t{k1=v1, k2=v2}\t", "DCEvent.onEventCount\te1\t3\t",
                "DCEvent.onEventDuration\te1\t5000000000\t", "DCEvent.onEventDuration\te1\tlab\t7\t",
                "DCEvent.onEventDuration\te1\t{k=v}\t8\t", "DCEvent.onEventBeforeLogin\te1\t{k=v}\t9\t",
                "DCEvent.onEventBegin\te2\t", "DCEvent.onEventEnd\te2\t", "DCEvent.onEventBegin\te3\t{k=v}\tlab\t",
                "DCEvent.onEventEnd\te3\t{k=v}\tlab\t"}) {
            assertTrue(record, report.contains(record));
        }
    }

    @Test
    public void logoutUploadsWhatWasQueuedAndNothingIsRecordedBeforeInit() throws Exception {
        // "early" is sent before doInit and never recorded. The file is read without onDestroy to
        // show that logout uploads the queue itself, leaving the e1 event last. recordOf then runs
        // onDestroy, and the logout record still carries acc7.
        run("doEvent early", "doInit ch1,1.0.2", "login acc7,s3", "doEvent e1", "logout");
        List<String> lines = Files.readAllLines(new File(activity.getFilesDir(), DCRecorder.REPORT_FILE).toPath());
        assertTrue(lines.get(lines.size() - 1).startsWith("DCEvent.onEvent\te1\taccount=acc7"));
        assertFalse(String.join("\n", lines).contains("early"));
        assertTrue(recordOf("DCAccount.logout").contains("account=acc7"));
    }
}

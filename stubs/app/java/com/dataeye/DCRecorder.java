package com.dataeye;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * REPLACEMENT of the DataEye analytics SDK (not served by any registry), shared state of its
 * classes: from DCAgent.initConfig on, each call becomes one event record in a queue, which
 * DCAgent.uploadNow appends to the report file "dataeye_report.txt" in the app's files dir.
 * A record is one line: the call, its values, then the account, server, level, channel and
 * version set so far, tab-separated.
 */
public class DCRecorder {
    public static final String REPORT_FILE = "dataeye_report.txt";

    static Context sContext;
    static String sChannelId = "";
    static String sVersion = "";
    static String sAccountId = "";
    static String sServer = "";
    static int sLevel = 0;
    static List<String> sQueue = new ArrayList<>();

    /**
     * Queues one record; nothing is recorded before initConfig.
     */
    public static synchronized void record(String call, Object... values) {
        if (sContext == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(call);
        for (Object value : values) {
            sb.append('\t').append(value instanceof Map ? new TreeMap<>((Map<?, ?>) value) : value);
        }
        sb.append("\taccount=").append(sAccountId)
                .append("\tserver=").append(sServer)
                .append("\tlevel=").append(sLevel)
                .append("\tchannel=").append(sChannelId)
                .append("\tversion=").append(sVersion);
        sQueue.add(sb.toString());
    }

    static synchronized void flush() {
        if (sContext == null || sQueue.isEmpty()) {
            return;
        }
        File report = new File(sContext.getFilesDir(), REPORT_FILE);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(report, true), StandardCharsets.UTF_8)) {
            for (String line : sQueue) {
                out.write(line);
                out.write('\n');
            }
            sQueue.clear();
        } catch (IOException e) {
            android.util.Log.e("DataEye", "report not written: " + e);
        }
    }
}

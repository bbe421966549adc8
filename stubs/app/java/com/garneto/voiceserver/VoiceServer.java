package com.garneto.voiceserver;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * REPLACEMENT for the voice message server, which can't be had here. It stores each uploaded file
 * under a new fid and gives it back by that fid, in the folder named by the system property
 * "axon.voice.server.dir" (default: voice_server under the app's cache dir).
 */
public class VoiceServer {
    public static final String DIR_PROPERTY = "axon.voice.server.dir";

    private final File mDir;

    public VoiceServer(Context context) {
        String dir = System.getProperty(DIR_PROPERTY);
        mDir = dir != null ? new File(dir) : new File(context.getCacheDir(), "voice_server");
    }

    /**
     * Stores the file and returns its new fid.
     */
    public String upload(File file) throws IOException {
        String fid = UUID.randomUUID().toString().replace("-", "");
        copy(file, new File(mDir, fid));
        return fid;
    }

    /**
     * Copies the file stored under fid to dest; false when there is none.
     */
    public boolean download(String fid, File dest) throws IOException {
        File stored = new File(mDir, fid);
        if (fid.isEmpty() || !stored.isFile()) {
            return false;
        }
        copy(stored, dest);
        return true;
    }

    private static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}

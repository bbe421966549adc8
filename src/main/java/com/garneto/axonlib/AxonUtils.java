/*
 * Static helpers shared by the engine's activities: storage paths, start-up checks that end the
 * game through a blocking dialog, the launch extras as a query-style string, a timed relaunch, MD5
 * hex digests, an emulator guess and whole-file reads. The two path methods read the context kept
 * by AxonBaseActivity. getLaunchIntentParams reads the activity stored by initInActivity, so that
 * call must come first or the result is empty. The version check keeps the highest version code
 * seen in private preferences, so it has to run on every start to stay current.
 */
package com.garneto.axonlib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.garneto.axonlib.base.AxonBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class AxonUtils
{
    static final String VERSION_PREFS = "axon_version";
    static final String VERSION_KEY = "versionCode";

    /**
     * Used only by getLaunchIntentParams; it stays null until initInActivity runs.
     */
    static Activity sActivity;

    public static void initInActivity(Activity activity)
    {
        sActivity = activity;
    }

    public static String getAxonWritablePath()
    {
        return AxonBaseActivity.gContext.getFilesDir().getPath();
    }

    public static String getAxonSDCardPath()
    {
        // getExternalFilesDir can return null when shared storage is unavailable, and getPath then
        // throws NullPointerException.
        return AxonBaseActivity.gContext.getExternalFilesDir(null).getPath();
    }

    /**
     * True when a network is connected; otherwise shows a dialog whose button closes the game.
     */
    public static boolean showNetAccessDialog(Activity activity)
    {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network, so the dialog shows instead of a
        // crash.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected())
        {
            return true;
        }
        // Returns false at once; the dialog stays up until its button kills the process.
        showAppCloseDialog(activity, "网络不可用,请检查网络设置后重新进入游戏");
        return false;
    }

    /**
     * False, with a closing dialog, when the saved data belong to a newer version of the game.
     */
    public static boolean showGameVersionDialog(Activity activity)
    {
        int current;
        try
        {
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogUtils.e("versionCode not found");
            // If the package cannot be looked up, the check passes rather than locking the player
            // out.
            return true;
        }
        SharedPreferences prefs = activity.getSharedPreferences(VERSION_PREFS, Context.MODE_PRIVATE);
        // 0 means nothing is stored yet, so a first start always passes. Example: saved 12 and
        // current 10 shows the dialog and leaves 12 stored.
        int saved = prefs.getInt(VERSION_KEY, 0);
        if (saved > current)
        {
            showAppCloseDialog(activity, "游戏版本过低,请安装最新版本");
            return false;
        }
        // commit writes synchronously; since saved <= current here, the stored code only ever
        // rises.
        prefs.edit().putInt(VERSION_KEY, current).commit();
        return true;
    }

    public static void showAppCloseDialog(final Activity activity, String msg)
    {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // finish alone would keep the process and its static state alive;
                        // killProcess ends it right after the finish request.
                        activity.finish();
                        Process.killProcess(Process.myPid());
                    }
                })
                .create();
        // Back and outside taps cannot dismiss it, so the button is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static String getLaunchIntentParams()
    {
        StringBuilder sb = new StringBuilder();
        Bundle extras = sActivity == null ? null : sActivity.getIntent().getExtras();
        if (extras != null)
        {
            for (String key : extras.keySet())
            {
                // Pairs are joined as key=value with '&' between them, e.g. extras a=1 and b=x
                // give "a=1&b=x". The order follows the bundle's key set, and values are not
                // URL-encoded.
                if (sb.length() > 0)
                {
                    sb.append('&');
                }
                sb.append(key).append('=').append(extras.get(key));
            }
        }
        LogUtils.d("launch params: " + sb);
        return sb.toString();
    }

    public static void restartAPP(Activity activity, long delayMs)
    {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        PendingIntent pending = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake a sleeping device, so the relaunch may wait until it wakes. The alarm
        // must be set before the kill, because it is all that starts the app again.
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + delayMs, pending);
        Process.killProcess(Process.myPid());
    }

    public static String MD5(String text)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
            {
                // The mask turns each signed byte into 0..255 so it prints as exactly two hex
                // digits, e.g. -1 gives ff; the result is always 32 lowercase characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            // A null text also ends here, as an IllegalStateException wrapping the
            // NullPointerException.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmulator()
    {
        // A guess from build strings; a real device whose strings match also gives true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    public static String readStringFromFile(Activity activity, String path)
    {
        File file = new File(path);
        // A relative path is resolved under the internal files dir, e.g. "save/a.txt" becomes
        // filesDir/save/a.txt.
        if (!file.isAbsolute())
        {
            file = new File(activity.getFilesDir(), path);
        }
        try (InputStream in = new FileInputStream(file))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            LogUtils.e("readStringFromFile: " + e);
            // A missing or unreadable file gives null, so callers must check for it.
            return null;
        }
    }
}

package com.garneto.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.xialan.XialanActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * THE START (host stand-in): runs XialanActivity under Robolectric as the launcher starts it,
 * prints what the engine hears, then reads lines from standard input as the engine's Lua calls
 * Java: "Class.method arg ...". At the end of input the activity pauses, stops and is destroyed,
 * which ends the process as on a device. The host also plays the user's and the device's part: it
 * grants each permission request, opens the screens the app starts, prints each dialog shown, the
 * network is Wi-Fi, the location device always has a fix (39.9042,116.4074), and right after
 * launch the battery reports 74% and the accelerometer one reading.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String[] PACKAGES = {"com.garneto.tools.", "com.garneto.axonlib.", "com.garneto.axonlib.base.",
            "com.garneto.axonlib.jni.", "com.garneto.axonlib.phone.", "com.garneto.axonlib.sdk.",
            "com.garneto.axonlib.voice.", "com.garneto.axonlib.webview.", "com.garneto.xialan.", ""};

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ActivityController<XialanActivity> controller = launch();
        XialanActivity activity = controller.get();
        // Only level and scale are put, so the battery reads 37/50 = 74%. A real battery broadcast
        // also carries status, plugged, voltage, temperature and other extras, and here those read
        // as whatever default the receiver passes.
        activity.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 37).putExtra("scale", 50));
        accelerometerReading(activity, 0f, 9.81f, 0f);
        settle(activity);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("lua -> " + line);
            try {
                Object ret = call(line);
                if (ret != null) {
                    System.out.println("returned " + shown(ret));
                }
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
            settle(activity);
        }
        controller.pause().stop();
        settle(activity);
        System.out.flush();
        controller.destroy();
    }

    /**
     * A fresh process start: the app's static state as a new process has it, a Wi-Fi network and
     * the microphone, then the launcher activity created, started, resumed and shown.
     */
    public static ActivityController<XialanActivity> launch() throws InterruptedException {
        prepareProcess();
        ActivityController<XialanActivity> controller = Robolectric.buildActivity(XialanActivity.class)
                .create().start().resume().visible();
        settle(controller.get());
        return controller;
    }

    /** An array's elements, or the value itself. */
    static String shown(Object value) {
        if (!value.getClass().isArray()) {
            return String.valueOf(value);
        }
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < Array.getLength(value); i++) {
            items.add(Array.get(value, i));
        }
        return items.toString();
    }

    /** The device's accelerometer gives one reading to its listeners. */
    public static void accelerometerReading(Context context, float x, float y, float z) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Only this one event reaches the listeners. A real accelerometer keeps delivering
        // readings at the rate each listener registered with.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, z}).setTimestamp(System.nanoTime()).build());
    }

    /**
     * The app's static state as a new process has it, a Wi-Fi network, the microphone and an
     * accelerometer.
     */
    public static void prepareProcess() {
        Engine.clear();
        sAnswered = null;
        sDialogsPrinted = 0;
        for (String[] field : FRESH_STATE) {
            Object value = field[2] == null ? null : field[2].equals("new") ? new ArrayList<>()
                    : field[2].matches("-?\\d+") ? (Object) Integer.valueOf(field[2])
                    : field[2].matches("true|false") ? (Object) Boolean.valueOf(field[2]) : field[2];
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Start.class.getClassLoader(), field[0]),
                    field[1], value);
        }
        Microphone.install();
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", 0));
    }

    /** Static fields of the app and its stand-ins, with the value a new process gives them. */
    static final String[][] FRESH_STATE = {
            {"com.garneto.axonlib.phone.PhoneInfoManager", "instance", null},
            {"com.garneto.axonlib.phone.PhoneInfoManager", "sConnectType", "-1"},
            {"com.garneto.axonlib.phone.PhoneInfoManager", "sSignalStrength", "0"},
            {"com.garneto.axonlib.phone.WakeLockManager", "onWakeLock", null},
            {"com.garneto.axonlib.phone.WakeLockManager", "dimWakeLock", null},
            {"com.garneto.axonlib.phone.WakeLockManager", "sCurrentMode", "1"},
            {"com.garneto.axonlib.voice.AxonAudioManager", "mInstance", null},
            {"com.garneto.axonlib.voice.speex.PCMRecoder", "sInstance", null},
            {"com.garneto.axonlib.sdk.AxonSdkHelper", "sInstance", null},
            {"com.garneto.axonlib.sdk.AxonSdkHelper", "userInfo", ""},
            {"com.garneto.axonlib.sdk.AxonSdkHelper", "sdkInfo", ""},
            {"com.garneto.axonlib.sdk.AxonSdkHelper", "NEED_SDK", "true"},
            {"com.garneto.axonlib.PermissionUtils", "sLuaModuleName", ""},
            {"com.garneto.axonlib.PermissionUtils", "sLuaCheckFuncName", ""},
            {"com.garneto.axonlib.PermissionUtils", "sLuaRequestFuncName", ""},
            {"com.garneto.axonlib.PermissionUtils", "sCurrentPermission", ""},
            {"com.garneto.axonlib.jni.AxonVideoViewHelper", "sSuspended", "false"},
            {"com.garneto.tools.DataEye", "isInit", "0"},
            {"com.dataeye.DCRecorder", "sContext", null},
            {"com.dataeye.DCRecorder", "sAccountId", ""},
            {"com.dataeye.DCRecorder", "sServer", ""},
            {"com.dataeye.DCRecorder", "sLevel", "0"},
            {"com.dataeye.DCRecorder", "sQueue", "new"},
            {"com.garneto.channel.ChannelSdkCallback", "sSignedInAccount", ""},
            {"com.garneto.channel.ChannelSdkCallback", "sPaid", "false"},
    };

    /** A connected network as a device reports it, with its type's name. */
    public static NetworkInfo network(int type, String typeName, int subtype) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    /**
     * Runs one "Class.method arg ..." line on this, the main, thread. An instance method runs on
     * the running activity when that is an instance of its class, else on getInstance(); the word
     * "activity" gives an Activity or Context parameter the running activity.
     */
    public static Object call(String line) throws Exception {
        String[] words = line.split(" +");
        int dot = words[0].lastIndexOf('.');
        Class<?> cls = findClass(words[0].substring(0, dot));
        String name = words[0].substring(dot + 1);
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == words.length - 1) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String word = words[i + 1].equals("\"\"") ? "" : words[i + 1];
                    args[i] = word.equals("activity") && types[i].isInstance(AxonBaseActivity.gActivity)
                            ? AxonBaseActivity.gActivity
                            : types[i] == int.class ? Integer.parseInt(word)
                            : types[i] == long.class ? Long.parseLong(word)
                            : types[i] == boolean.class ? Boolean.parseBoolean(word)
                            : types[i] == String[].class ? word.split(",") : word;
                }
                Object target = Modifier.isStatic(method.getModifiers()) ? null
                        : cls.isInstance(AxonBaseActivity.gActivity) ? AxonBaseActivity.gActivity
                        : cls.getMethod("getInstance").invoke(null);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
    }

    static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /**
     * Lets the main looper, the GL thread's queue and the app's own threads run until the engine
     * has heard nothing new for half a second (ten seconds at most).
     */
    public static void settle(XialanActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        int quietRounds = 0;
        while (quietRounds < 5 && System.currentTimeMillis() < end) {
            int before = Engine.heard().size();
            hostAnswers(activity);
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch gl = new CountDownLatch(1);
            if (activity.mAxonSurfaceView != null) {
                activity.runOnGLThread(gl::countDown);
                gl.await(2, TimeUnit.SECONDS);
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            quietRounds = Engine.heard().size() == before ? quietRounds + 1 : 0;
        }
    }

    static ShadowActivity.PermissionsRequest sAnswered;
    static int sDialogsPrinted;

    /**
     * The user grants what is asked (the answer delivered as Android delivers it, which ends the
     * activity's pending request), started screens open, each new dialog is printed, and the
     * location device gives its fix.
     */
    static void hostAnswers(XialanActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != sAnswered) {
            sAnswered = request;
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // The results array is all zeros, and each zero equals
            // PackageManager.PERMISSION_GRANTED. So every permission always comes back granted,
            // whereas on Android each entry reflects the user's choice, and a denial gives
            // PERMISSION_DENIED.
            Intent answer = new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[request.requestedPermissions.length]);
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                    ClassParameter.from(String.class, "@android:requestPermissions:"),
                    ClassParameter.from(int.class, request.requestCode),
                    ClassParameter.from(int.class, Activity.RESULT_OK),
                    ClassParameter.from(Intent.class, answer),
                    ClassParameter.from(String.class, "host"));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are only printed here. No button is ever pressed, so a dialog's click listeners
        // never run from the host, unlike on a device, where the user answers.
        for (; sDialogsPrinted < dialogs.size(); sDialogsPrinted++) {
            printDialog(dialogs.get(sDialogsPrinted));
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            System.out.println("host: starts " + started.getComponent().getShortClassName() + " " + started.getExtras());
            // Unlike on Android, the launching activity is not paused or stopped when this screen
            // opens, so both stay resumed. Nothing is ever delivered back to the caller's
            // onActivityResult.
            Robolectric.buildActivity(ReflectionHelpers.loadClass(Start.class.getClassLoader(),
                    started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        }
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The fix never gets an accuracy, bearing or speed, so hasAccuracy() is false. A real GPS
        // fix normally carries an accuracy.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** "host: dialog <title> <message> [<button words>]", each part the dialog has. */
    static void printDialog(Dialog dialog) {
        StringBuilder sb = new StringBuilder("host: dialog");
        CharSequence title = shadowOf(dialog).getTitle();
        if (title != null && title.length() > 0) {
            sb.append(' ').append(title);
        }
        List<CharSequence> words = new ArrayList<>();
        if (dialog instanceof AlertDialog) {
            CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
            if (message != null && message.length() > 0) {
                sb.append(' ').append(message);
            }
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                    DialogInterface.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    words.add(button.getText());
                }
            }
        }
        System.out.println(sb.append(' ').append(words));
    }
}

/*
 * Runs XialanActivity under Robolectric and checks what its launch does. A full launch through
 * Start.launch must show the engine's surface view fullscreen and reach the engine's natives,
 * which Engine keeps as call lines that the tests match exactly or by prefix. Each blocked launch
 * calls Start.prepareProcess, then sets one condition before the activity is created, and checks
 * the newest alert dialog. The last tests cover back-press routing, the wake lock across resume
 * and stop, and PackageManagerHookHandler's one-time rewrite of the library dir through a dynamic
 * proxy.
 */
package com.garneto.xialan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.garneto.axonlib.R;
import com.garneto.host.Engine;
import com.garneto.host.Start;
import com.garneto.hook.PackageManagerHookHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Creates the activity without starting or resuming it, and requires that no surface view was
     * made, which shows that create stopped before the engine view.
     */
    private static XialanActivity launchBlocked() {
        XialanActivity activity = Robolectric.buildActivity(XialanActivity.class).create().get();
        assertNull(activity.mAxonSurfaceView);
        return activity;
    }

    /**
     * Returns the message of the newest alert dialog Robolectric saw and requires that it is still
     * showing; with no dialog at all, getLatestAlertDialog gives null and the test fails on
     * isShowing.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void launchShowsTheEngineViewAndTellsTheEngine() throws Exception {
        XialanActivity activity = Start.launch().get();

        FrameLayout glContainer = activity.findViewById(R.id.axonGLViewContainer);
        assertSame(activity.mAxonSurfaceView, glContainer.getChildAt(0));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // An exact entry, so the argument must be false, since Engine writes each call as
        // name(args); the next two lines match by prefix and ignore arguments.
        assertTrue(Engine.heard().contains("AxonSurfaceView.nativeSupportES3(false)"));
        assertTrue(Engine.heard("AxonSurfaceView.nativeInitAssetManager"));
        assertTrue(Engine.heard("AxonSystemHelper.nativeUpdateNetworkInfo"));
        assertTrue(new File(activity.getFilesDir(), "phoneinfo.txt").exists());
    }

    @Test
    public void launchWithoutNetworkShowsTheCloseDialog() {
        Start.prepareProcess();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaves no active network for the launch check to find.
        shadowOf(cm).setActiveNetworkInfo(null);

        launchBlocked();
        assertTrue(dialogMessage().contains("网络"));
    }

    @Test
    public void launchWithABadEngineLibraryShowsTheLoadError() throws Exception {
        Start.prepareProcess();
        File lib = new File(RuntimeEnvironment.getApplication().getFilesDir(), "libs/armeabi/libxgame.so");
        lib.getParentFile().mkdirs();
        // Any bytes that are not a shared library make loading this file fail; its folder is the
        // same one the hook test below expects as the library dir.
        Files.write(lib.toPath(), "not a library".getBytes());

        launchBlocked();
        assertEquals("加载游戏引擎出错", dialogMessage());
    }

    @Test
    public void launchAfterADowngradeShowsTheCloseDialog() {
        Start.prepareProcess();
        // commit writes synchronously, so the value is stored before the activity is created and
        // read.
        RuntimeEnvironment.getApplication().getSharedPreferences("axon_version", Context.MODE_PRIVATE)
                .edit().putInt("versionCode", 99).commit();

        launchBlocked();
        assertTrue(dialogMessage().contains("版本"));
    }

    @Test
    public void backPressGoesToTheEngineUnlessTheEditBoxShows() throws Exception {
        XialanActivity activity = Start.launch().get();
        activity.onBackPressed();
        assertTrue(Engine.heard().contains("AxonSurfaceView.nativeOnBackPress()"));

        // Empties the record so that the final check sees only what the second back press sent.
        Engine.clear();
        activity.addEditText();
        activity.mAxonEditText.setVisibility(View.VISIBLE);
        // With the edit box visible, back hides the box instead of reaching the engine.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.mAxonEditText.getVisibility());
        assertFalse(Engine.heard("AxonSurfaceView.nativeOnBackPress"));
    }

    @Test
    public void resumeHoldsTheBrightWakeLockAndStopReleasesIt() throws Exception {
        ActivityController<XialanActivity> controller = Start.launch();
        // The newest wake lock is the one taken during launch; its tag is checked as well.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals("CCGAME_LOCK_ON", shadowOf(lock).getTag());

        controller.pause().stop();
        assertFalse(lock.isHeld());
    }

    /**
     * The two package-manager calls as an interface, since Proxy needs one: getActivityInfo is the
     * call the handler rewrites, and getNameForUid is one it must hand to base unchanged.
     */
    public interface PackageManagerCalls {
        ActivityInfo getActivityInfo(String name);

        String getNameForUid(int uid);
    }

    @Test
    public void hookPointsTheLibraryDirAtTheGameFilesOnceThenRestoresIt() {
        Context context = RuntimeEnvironment.getApplication();
        PackageManagerCalls base = new PackageManagerCalls() {
            // Builds a new ActivityInfo on each call, so a rewrite of one result can't carry into
            // the next, and the later asserts see base's own value.
            public ActivityInfo getActivityInfo(String name) {
                ActivityInfo info = new ActivityInfo();
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.nativeLibraryDir = "/data/app/lib";
                return info;
            }

            public String getNameForUid(int uid) {
                return "uid" + uid;
            }
        };
        PackageManagerCalls hooked = (PackageManagerCalls) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PackageManagerCalls.class}, new PackageManagerHookHandler(base, context));

        String gameLibs = context.getFilesDir().getPath() + "/libs/armeabi";
        // Only the first call gets the game's files folder; the second and third get base's value
        // again, so the rewrite happens just once.
        assertEquals(gameLibs, hooked.getActivityInfo("a").applicationInfo.nativeLibraryDir);
        assertEquals("/data/app/lib", hooked.getActivityInfo("a").applicationInfo.nativeLibraryDir);
        assertEquals("/data/app/lib", hooked.getActivityInfo("a").applicationInfo.nativeLibraryDir);
        assertEquals("uid7", hooked.getNameForUid(7));
    }
}

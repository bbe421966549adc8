/*
 * Robolectric tests for AxonSdkHelper and ChannelSdkCallback. Commands sent as lines through
 * Start.call reach the channel SDK layer, and results come back as
 * AxonSdkHelper.sdkCallback_native calls recorded by Engine or as log lines under the "axon3d"
 * tag. Login and payment succeed only after ChannelSdkCallback.signIn and markPaid set that state
 * first; otherwise they report failure. Parameters are passed by the path of a params.txt file in
 * the files dir.
 */
package com.garneto.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.garneto.axonlib.sdk.AxonSdkHelper;
import com.garneto.host.Engine;
import com.garneto.host.Start;
import com.garneto.xialan.XialanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    private ActivityController<XialanActivity> controller;
    private XialanActivity activity;

    @Before
    public void launch() throws Exception {
        controller = Start.launch();
        activity = controller.get();
        // Clears the calls made during launch so each test compares only its own.
        Engine.clear();
    }

    private List<String> run(String line) throws Exception {
        Engine.clear();
        Start.call(line);
        Start.settle(activity);
        return Engine.heard();
    }

    /**
     * Overwrites params.txt on every call, so the file holds only the given content.
     */
    private String paramsFile(String content) throws Exception {
        File file = new File(activity.getFilesDir(), "params.txt");
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file.getPath();
    }

    @Test
    public void sdkRequestsReachTheEngineThroughTheStandIn() throws Exception {
        // Init succeeds; with no account signed in login fails; logout reports 0.
        assertEquals("[AxonSdkHelper.sdkCallback_nativeInitSuccess()]", run("AxonSdkHelper.initSdk").toString());
        assertEquals("[AxonSdkHelper.sdkCallback_nativeLoginFail()]", run("AxonSdkHelper.login").toString());
        assertEquals("[AxonSdkHelper.sdkCallback_nativeLogout(0)]", run("AxonSdkHelper.logout").toString());
        String file = paramsFile("item1,6,gold");
        // Pay reads its parameters from the file and logs them under axon3d before reporting
        // failure.
        assertEquals("[AxonSdkHelper.sdkCallback_nativePayFail()]", run("AxonSdkHelper.pay " + file).toString());
        assertTrue(ShadowLog.getLogsForTag("axon3d").stream().anyMatch(l -> l.msg.equals("channel sdk pay params: item1,6,gold")));
        assertEquals("[AxonSdkHelper.sdkCallback_nativeChargeFail()]", run("AxonSdkHelper.charge " + file).toString());
        assertEquals("[AxonSdkHelper.sdkCallback_nativeSubmitExtendData(0)]", run("AxonSdkHelper.submitExtendData " + file).toString());
        // enterUserCenter tells the engine nothing and only logs that the user center closed.
        assertTrue(run("AxonSdkHelper.enterUserCenter").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("axon3d").stream().anyMatch(l -> l.msg.equals("channel sdk: user center closed")));
    }

    @Test
    public void signedInAccountAndPaidPaymentsSucceed() throws Exception {
        // signIn and markPaid must run before the commands. Login then reports the id and token,
        // which are also kept in userInfo joined by a semicolon.
        ChannelSdkCallback.signIn("u42", "tok");
        ChannelSdkCallback.markPaid(true);
        assertEquals("[AxonSdkHelper.sdkCallback_nativeLoginSuccess(u42, tok)]", run("AxonSdkHelper.login").toString());
        assertEquals("u42;tok", AxonSdkHelper.userInfo);
        assertEquals("[AxonSdkHelper.sdkCallback_nativePaySuccess()]", run("AxonSdkHelper.pay " + paramsFile("a")).toString());
        assertEquals("[AxonSdkHelper.sdkCallback_nativeChargeSuccess()]", run("AxonSdkHelper.charge " + paramsFile("a")).toString());
    }

    @Test
    public void exitAsksWhenTheSdkIsOffAndFinishesOtherwise() throws Exception {
        // With the debug flag false, exit shows a confirmation dialog (its title is checked
        // exactly) and the activity keeps running; with it true, exit finishes at once.
        run("AxonSdkHelper.setSdkDebugFlag false");
        run("AxonSdkHelper.exit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认离开游戏?", shadowOf(dialog).getTitle().toString());
        assertTrue(!activity.isFinishing());

        run("AxonSdkHelper.setSdkDebugFlag true");
        run("AxonSdkHelper.exit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paramsAreSplitWithTrailingEmptiesDropped() throws Exception {
        // The delimiter is a regular expression: "a,,b,," gives a, an empty string and b, since
        // trailing empties are dropped as String.split does. An empty file, a missing file and an
        // empty delimiter each give an empty array, and "\\|" escapes the pipe.
        assertArrayEquals(new String[]{"a", "", "b"}, AxonSdkHelper.getParamsFromFile(paramsFile("a,,b,,"), ","));
        assertArrayEquals(new String[0], AxonSdkHelper.getParamsFromFile(paramsFile(""), ","));
        assertArrayEquals(new String[0], AxonSdkHelper.getParamsFromFile("missing.txt", ","));
        assertArrayEquals(new String[0], AxonSdkHelper.splitParamsFromString("a,b", ""));
        assertArrayEquals(new String[]{"x", "y"}, AxonSdkHelper.splitParamsFromString("x|y", "\\|"));
    }

    @Test
    public void theActivityLifecycleReachesTheCallback() {
        // Each lifecycle callback is logged under axon3d as "channel sdk: " followed by its name,
        // with the permission request code 4 after it. onStart and onResume come from the launch
        // in setup.
        activity.onRequestPermissionsResult(4, new String[]{"p"}, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.newIntent(new Intent("again"));
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        activity.startActivityForResult(new Intent("pick"), 1);
        // receiveResult delivers only for a request started with request code 1, which the line
        // above provides.
        shadowOf(activity).receiveResult(new Intent("pick"), 1, null);
        controller.pause().stop();
        List<String> seen = ShadowLog.getLogsForTag("axon3d").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("channel sdk: ")).collect(Collectors.toList());
        for (String call : new String[]{"onStart", "onResume", "onRequestPermissionsResult 4", "onNewIntent",
                "onConfigurationChanged", "onActivityResult", "onPause", "onStop"}) {
            assertTrue(call, seen.stream().anyMatch(m -> m.startsWith("channel sdk: " + call)));
        }
    }
}

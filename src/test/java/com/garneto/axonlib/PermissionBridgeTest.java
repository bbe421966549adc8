/*
 * Robolectric tests of the permission bridge between Lua and Android. Each test launches
 * XialanActivity through Start, sends command lines with Start.call, lets queued work finish with
 * Start.settle, and compares the Lua calls recorded by Engine in order. They check that answers
 * reach Lua as semicolon-joined text with 1 for granted, 0 for denied and -1 for no result. They
 * also check that a rationale dialog comes before the system request when Android asks for one,
 * and that UniTool's permission and location commands reply through axon_extools.
 */
package com.garneto.axonlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.garneto.host.Engine;
import com.garneto.host.Start;
import com.garneto.xialan.XialanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PermissionBridgeTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private XialanActivity activity;

    @Before
    public void launch() throws Exception {
        // The record is cleared after launch, so each test sees only the calls it causes, as the
        // first test's isEmpty check requires.
        activity = Start.launch().get();
        Engine.clear();
    }

    /**
     * Call then settle, so the step's Lua calls are recorded before the next assertion; the
     * GL-thread test calls Start.call alone where it must not settle yet.
     */
    private void run(String line) throws Exception {
        Start.call(line);
        Start.settle(activity);
    }

    private void grant(String... permissions) {
        // Grants through the shadow application, whose permissions the activity's checks then see.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void checkPermissionByNameTellsLuaGrantedOrNot() throws Exception {
        // Before initPermissonUtils names the Lua module and callbacks, a check tells Lua nothing
        // and only logs the not-initialized message.
        run("PermissionUtils.checkPermissionByName " + CAMERA);
        assertTrue(Engine.heard().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("axon3d").stream().anyMatch(l -> l.msg.contains("未初始化参数")));

        run("PermissionUtils.initPermissonUtils perm onCheck onRequest");
        // glBusy completes on its own after 5 seconds, so a failing test cannot hold the GL thread
        // forever.
        CompletableFuture<Void> glBusy = new CompletableFuture<Void>().completeOnTimeout(null, 5, TimeUnit.SECONDS);
        // Blocks the GL thread on glBusy, so anything queued for it waits.
        activity.runOnGLThread(glBusy::join);
        Start.call("PermissionUtils.checkPermissionByName " + CAMERA);
        // All main-looper work runs, yet Lua still hears nothing because its call waits on the
        // blocked GL thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Engine.heard().isEmpty()); // Lua hears the answer on the GL thread, not the UI thread
        // Releasing the GL thread lets the queued answer through, and settle then delivers it.
        glBusy.complete(null);
        Start.settle(activity);
        grant(CAMERA);
        run("PermissionUtils.checkPermissionByName " + CAMERA);
        // The 0 comes from the check made while blocked, before the grant; the 1 follows the
        // grant. Each reply is permission;result.
        assertEquals("[AxonSurfaceView.nativeCallLua(perm, onCheck, android.permission.CAMERA;0), "
                + "AxonSurfaceView.nativeCallLua(perm, onCheck, android.permission.CAMERA;1)]", Engine.heard().toString());
    }

    @Test
    public void requestPermissionByNameHandsTheUsersAnswerToLua() throws Exception {
        run("PermissionUtils.initPermissonUtils perm onCheck onRequest");
        // The argument is requestCode;permission;rationale text, and the reply echoes
        // requestCode;permission;result.
        run("PermissionUtils.requestPermissionByName 7;" + CAMERA + ";need");
        assertTrue(Engine.heard().contains("AxonSurfaceView.nativeCallLua(perm, onRequest, 7;android.permission.CAMERA;1)"));

        Engine.clear();
        // Results handed straight to the activity also reach Lua: code 8 denied gives 0.
        activity.onRequestPermissionsResult(8, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // An empty result gives -1, and the reply still names android.permission.CAMERA.
        activity.onRequestPermissionsResult(9, new String[0], new int[0]);
        Start.settle(activity);
        assertEquals("[AxonSurfaceView.nativeCallLua(perm, onRequest, 8;android.permission.CAMERA;0), "
                + "AxonSurfaceView.nativeCallLua(perm, onRequest, 9;android.permission.CAMERA;-1)]", Engine.heard().toString());
    }

    @Test
    public void requestPermissionShowsTheRationaleFirstWhenAndroidAsksForIt() throws Exception {
        // Makes Android ask for a rationale for CAMERA, so the dialog must come first.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionUtils.initPermissonUtils("perm", "onCheck", "onRequest");
        PermissionUtils._requestPermissionByName(3, CAMERA, "camera needed");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("camera needed", shadowOf(dialog).getMessage().toString());
        // No system request yet; it goes out only after the dialog's positive button.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle(activity);
        // The request made after the dialog keeps the original code 3.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void hasPermissionAndMultipleRequests() {
        assertFalse(PermissionUtils.hasPermission(CAMERA));
        grant(CAMERA);
        assertTrue(PermissionUtils.hasPermission(CAMERA));

        // Both permissions go out in one request under code 5, in the order given.
        PermissionUtils.requestMultyPermissions(5, new String[]{CAMERA, Manifest.permission.RECORD_AUDIO});
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        assertArrayEquals(new String[]{CAMERA, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
    }

    @Test
    public void uniToolCheckPermissionRequestsOnlyTheMissingOnes() throws Exception {
        // CAMERA is granted but RECORD_AUDIO is not, so only the second check needs a request, and
        // it asks only for RECORD_AUDIO.
        grant(CAMERA);
        // The argument is tag:permissions with ';' between permissions; the reply is tag:Open when
        // all are granted.
        run("UniTool.checkPermission camera:" + CAMERA);
        // Not settled; the pending request is inspected directly below.
        Start.call("UniTool.checkPermission mic:" + CAMERA + ";" + Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // An argument without a colon gets no reply, as the count of two below confirms.
        run("UniTool.checkPermission nocolon");

        assertEquals("AxonSurfaceView.nativeCallLua(axon_extools, OnCheckPermission, camera:Open)", Engine.heard().get(0));
        // mic reports UnOpen because one of its permissions is missing, even though a request for
        // it has gone out.
        assertEquals("AxonSurfaceView.nativeCallLua(axon_extools, OnCheckPermission, mic:UnOpen)", Engine.heard().get(1));
        assertEquals(2, Engine.heard().stream().filter(c -> c.contains("OnCheckPermission")).count());
    }

    @Test
    public void startBDLocationReportsTheFixToLua() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The argument is an empty Lua string; with both location permissions granted, the fix
        // reaches Lua as latitude,longitude under axon_extools OnLocation.
        run("UniTool.startBDLocation \"\"");
        assertTrue(Engine.heard().contains("AxonSurfaceView.nativeCallLua(axon_extools, OnLocation, 39.9042,116.4074)"));
    }
}

/*
 * Bridges Android runtime permission checks and requests to Lua scripts. The public entry points
 * record the permission in sCurrentPermission and post a Message to sHandler. The handler's
 * handleMessage, installed by initPermissonUtils, then makes the platform call on the handler's
 * thread. Results go back to Lua through AxonSurfaceView.nativeCallLua, queued on the GL thread.
 * initPermissonUtils must run first: until it stores non-empty Lua names, checkLuaParamsInited
 * rejects every call and sHandler is still null. Request outcomes arrive later through
 * onPermissonRequestCallback, which the activity forwards from onRequestPermissionsResult.
 */
package com.garneto.axonlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.base.AxonSurfaceView;

public class PermissionUtils
{
    /**
     * These are the Message.what codes that handleMessage switches on; a message with any other
     * value is ignored.
     */
    static final int CHECK_PERMISSION = 1;
    static final int REQUEST_PERMISSION = 2;

    /**
     * Created in initPermissonUtils and bound to the Looper of the thread that calls it; it stays
     * null until then.
     */
    static Handler sHandler;

    static String sLuaModuleName = "";
    static String sLuaCheckFuncName = "";
    static String sLuaRequestFuncName = "";

    /**
     * Holds the last permission passed to a check or request; it is read only to fill the Lua
     * payload when a request result comes back with no grant results.
     */
    static String sCurrentPermission = "";

    /**
     * Returns true only when all three Lua names are non-empty, which happens after
     * initPermissonUtils; otherwise it logs an error and the calling entry point does nothing.
     */
    static boolean checkLuaParamsInited()
    {
        boolean init = !sLuaModuleName.equals("") && !sLuaCheckFuncName.equals("") && !sLuaRequestFuncName.equals("");
        if(!init)
        {
            LogUtils.e("未初始化参数,请检查initPermissonUtils方法是否调用");
        }
        return init;
    }

    /**
     * Maps the grant state to 1 (granted) or 0 and sends "permission;result" to the Lua check
     * function, e.g. a granted camera check sends "android.permission.CAMERA;1". The call is
     * queued on the GL thread, so it is dropped if the activity has no surface view.
     */
    static void _checkPermissionByName(final String permission)
    {
        int checkResult = ActivityCompat.checkSelfPermission(AxonBaseActivity.gActivity ,permission);
        final int result = checkResult == PackageManager.PERMISSION_GRANTED ? 1 : 0;

        LogUtils.e("_checkPermissionByName-------------" + checkResult + "::::"+result);
        AxonBaseActivity.gActivity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                AxonSurfaceView.nativeCallLua(sLuaModuleName,sLuaCheckFuncName, permission + ";"+result);
            }
        });
    }

    /**
     * When the system says a rationale should be shown, the request waits until the user taps OK
     * in showPermissionDialog; otherwise the system prompt opens at once. In both cases the result
     * returns through onPermissonRequestCallback with permissionCode as the request code.
     */
    public static void _requestPermissionByName(int permissionCode, String permissionName, String msgToShow)
    {
        if(ActivityCompat.shouldShowRequestPermissionRationale(AxonBaseActivity.gActivity, permissionName))
        {
            showPermissionDialog(permissionCode,permissionName, msgToShow);
        }
        else
        {
            ActivityCompat.requestPermissions(AxonBaseActivity.gActivity, new String[]{permissionName}, permissionCode);
        }
    }

    static void showPermissionDialog(final int permissionCode, final String permission, final String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(AxonBaseActivity.gActivity)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(AxonBaseActivity.gActivity, new String[]{permission}, permissionCode);
                    }
                })
                .create();
        // The dialog is not cancelable, so OK is the only way to dismiss it, and dismissing it
        // always issues the request.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public static void onPermissonRequestCallback(final int permissionCode,
                                                  String[] permissions, int[] checkResults)
    {
      // Null or empty grant results are reported as "code;sCurrentPermission;-1", which lets Lua
      // tell them apart from a denial (0).
      if(checkResults == null || checkResults.length == 0)
        {
            AxonBaseActivity.gActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AxonSurfaceView.nativeCallLua(sLuaModuleName,sLuaRequestFuncName, permissionCode + ";"+sCurrentPermission+";"+-1);
                }
            });
          return;
        }

        // Only the first permission and its result are reported, e.g. code 5 with the camera
        // granted sends "5;android.permission.CAMERA;1". Further entries, such as those from
        // requestMultyPermissions, never reach Lua.
        String permissionName = permissions[0];
        int checkResult = checkResults[0];
        final int result = checkResult == PackageManager.PERMISSION_GRANTED ? 1 : 0;

        final String params = permissionCode+";"+permissionName+";"+result;

        LogUtils.e("_onPermissonRequestCallback-------------" + checkResult + "::::"+result);

        AxonBaseActivity.gActivity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                AxonSurfaceView.nativeCallLua(sLuaModuleName,sLuaRequestFuncName,params);
            }
        });
    }

    /**
     * Requests directly on the caller's thread, with no handler and no init check; the results
     * still pass through onPermissonRequestCallback.
     */
    public static void requestMultyPermissions(int requestCode,String[] permissions)
    {
        ActivityCompat.requestPermissions(AxonBaseActivity.gActivity, permissions, requestCode);
    }

    /**
     * The platform check runs later on sHandler's thread, not inline, so Lua receives the answer
     * asynchronously.
     */
    public static void checkPermissionByName(String permission)
    {
        if(checkLuaParamsInited())
        {
            sCurrentPermission = permission;
            Message msg = new Message();
            msg.what = CHECK_PERMISSION;
            msg.obj = permission;
            sHandler.sendMessage(msg);
        }

    }

    public static void requestPermissionByName(String strParams)
    {
        if(checkLuaParamsInited())
        {
            LogUtils.e("requestPermissionByName---------------"+strParams);
            // strParams must be "code;permission;message", e.g. "3;android.permission.CAMERA;Need
            // camera" gives code 3. A non-numeric code throws NumberFormatException, fewer than
            // three fields throw ArrayIndexOutOfBoundsException, and any text after a further ';'
            // in the message is dropped.
            String[] params = strParams.split(";");
            int permissionCode = Integer.parseInt(params[0]);
            String permissionName = params[1];
            String msgToShow = params[2];

            sCurrentPermission = permissionName;

            Message msg = new Message();
            msg.what = REQUEST_PERMISSION;
            // The code is boxed to an Integer here and unboxed by the (int) cast in handleMessage.
            msg.obj = new Object[]{permissionCode, permissionName, msgToShow};
            sHandler.sendMessage(msg);
        }
    }

    /**
     * Checks synchronously, with no Lua callback and no init requirement; the activity uses it
     * during onCreate.
     */
    public static boolean hasPermission(String permission)
    {
        return ActivityCompat.checkSelfPermission(AxonBaseActivity.gActivity ,permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void initPermissonUtils(String luaModuleName, String luaCheckFuncName, String luaRequestFuncName)
    {
        sLuaModuleName = luaModuleName;
        sLuaCheckFuncName = luaCheckFuncName;
        sLuaRequestFuncName = luaRequestFuncName;

        // Calling this again replaces both the names and the handler, while messages already
        // queued on the old handler still run there.
        sHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case CHECK_PERMISSION:
                        _checkPermissionByName((String) msg.obj);
                        break;

                    case REQUEST_PERMISSION:
                        Object[] params = (Object[]) msg.obj;
                        int permissionCode = (int) params[0];
                        String permissionName = (String) params[1];
                        String msgToShow = (String) params[2];

                        _requestPermissionByName(permissionCode, permissionName, msgToShow);
                        break;

                    default :

                        break;
                }
            }
        };
    }


}

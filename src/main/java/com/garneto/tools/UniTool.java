/*
 * Exposes static entry points taking string arguments that act on the stored activity: starting
 * location updates and checking runtime permissions. checkPermission checks each listed
 * permission, requests the denied ones, and reports "Open" or "UnOpen" back through
 * AxonSurfaceView.nativeCallLua. init must store the activity through getInstance() before either
 * entry point is used.
 */
package com.garneto.tools;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.base.AxonSurfaceView;
import com.garneto.xialan.XialanActivity;

import java.util.ArrayList;

public class UniTool {
    private static UniTool instance;
    public static XialanActivity mActivity;
    public static final String TAG = "axon3d";


    public void init(XialanActivity activity){
        mActivity = activity;
    }
    //开启定位服务
    public static void startBDLocation(String str){
        Log.d(TAG, "startBDLocation ...");
        // The argument is ignored; mActivity must already be set through init.
        mActivity.locationStart();
    }

    //判断权限
    public static void checkPermission(String str){
        Log.d(TAG, "checkPermission, param:" + str);
        // Format "callType:perm1;perm2", for example "cam:android.permission.CAMERA" reports
        // "cam:Open" when the camera permission is granted.
        String[] param = str.split(":");
        if(param.length < 2) {
            Log.e(TAG, "param error");
            return;
        } else {
            String callType =  param[0];
            String callPermissions =  param[1];
            String[] permissions = callPermissions.split(";");
            // Reached for input such as "cam:;", where splitting on ";" leaves no permission
            // names.
            if(permissions.length< 1) {
                Log.e(TAG, "param error");
                return;
            }
            ArrayList<String> deniedPermissions = new ArrayList<>();
            boolean isAllOpen =  true;
            for (int i=0 ; i<permissions.length; i++) {
                String permission = permissions[i];
                int permissionState = 0;
                try {
                    permissionState = ContextCompat.checkSelfPermission(mActivity, permission);
                }catch ( RuntimeException e ){
                    LogUtils.e("获取权限接口 错误...");
                    return;
                }catch ( Error er ){
                    LogUtils.e("获取权限接口不兼容 没有接口...");
                    return;
                }
                if(permissionState != PackageManager.PERMISSION_GRANTED) {
                    isAllOpen = false;
                    deniedPermissions.add(permission);
                }
            }

            if(isAllOpen){
                AxonSurfaceView.nativeCallLua("axon_extools", "OnCheckPermission",callType+":Open");
            }else{
                // Only the denied permissions are requested, with request code 1; "UnOpen" is sent
                // right after the request is issued, before the user answers.
                ActivityCompat.requestPermissions(mActivity,deniedPermissions.toArray(new String[0]), 1);
                AxonSurfaceView.nativeCallLua("axon_extools", "OnCheckPermission",callType+":UnOpen");
            }
        }
     }

    public static UniTool getInstance() {
        if(instance == null) {
            instance = new UniTool();
        }
        return instance;
    }

}

package com.garneto.tools;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.base.AxonSurfaceView;
import com.garneto.xialan.XialanActivity;

import java.util.ArrayList;

/**
 * Static bridge for requests from Lua. Results go back through AxonSurfaceView.nativeCallLua on
 * "axon_extools".
 */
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
        mActivity.locationStart();
    }

    //判断权限
    public static void checkPermission(String str){
        Log.d(TAG, "checkPermission, param:" + str);
        // Input is "type:perm1;perm2", e.g. "camera:android.permission.CAMERA". The type is echoed
        // back as "camera:Open" or "camera:UnOpen".
        String[] param = str.split(":");
        if(param.length < 2) {
            Log.e(TAG, "param error");
            return;
        } else {
            String call_type =  param[0];
            String call_per =  param[1];
            String[] perlist = call_per.split(";");
            if(perlist.length< 1) {
                Log.e(TAG, "param error");
                return;
            }
            ArrayList<String> ary = new ArrayList<String>();
            boolean isAllOpen =  true;
            for (int i=0 ; i<perlist.length; i++) {
                String action = perlist[i];
                int mpermission = 0;
                // If the permission check throws, the method returns without calling back into
                // Lua.
                try {
                    mpermission = ContextCompat.checkSelfPermission(mActivity, action);
                }catch ( java.lang.RuntimeException e ){
                    LogUtils.e("获取权限接口 错误...");
                    return;
                }catch ( java.lang.Error er ){
                    LogUtils.e("获取权限接口不兼容 没有接口...");
                    return;
                }
                if(mpermission != PackageManager.PERMISSION_GRANTED) {
                    isAllOpen = false;
                    ary.add(action);
                }
            }

            if(isAllOpen == true){
                String str2 = (call_type+":Open");
                AxonSurfaceView.nativeCallLua("axon_extools", "OnCheckPermission",str2);
            }else{
                int sz = ary.size();
                String[] cary = ary.toArray(new String[sz]);
                // Only the missing permissions are requested, with request code 1. "UnOpen" is
                // reported at once, before the user answers the dialog.
                ActivityCompat.requestPermissions(mActivity,cary, 1);
                String str2 = (call_type+":UnOpen");
                AxonSurfaceView.nativeCallLua("axon_extools", "OnCheckPermission",str2);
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

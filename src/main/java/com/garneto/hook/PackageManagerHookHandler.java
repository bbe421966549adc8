/*
 * Intercepts method calls on a proxied object and rewrites the native library directory in the
 * ActivityInfo that getActivityInfo returns; every other method's result from HookHandler's invoke
 * is returned as is.
 */
package com.garneto.hook;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;

import java.lang.reflect.Method;

public class PackageManagerHookHandler extends HookHandler {
    String originalLibDir = null;
    boolean isDisable = false;
    public Context mContext;
    public PackageManagerHookHandler(Object base, Context ctx) {
        super(base);
        mContext = ctx;
    }
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String hookedLibDir = mContext.getFilesDir().getPath()+"/libs/armeabi";
        if (method.getName().equals("getActivityInfo")){
            ActivityInfo info = (ActivityInfo) super.invoke(proxy, method, args);
            // First call saves the real nativeLibraryDir and points it at filesDir/libs/armeabi;
            // the second restores the saved path and sets isDisable, after which results pass
            // through untouched.
            if (!isDisable){
                if(originalLibDir == null){
                    originalLibDir = info.applicationInfo.nativeLibraryDir;
                    info.applicationInfo.nativeLibraryDir = hookedLibDir;
                }else{
                    info.applicationInfo.nativeLibraryDir = originalLibDir;
                    isDisable = true;
                }
                Log.e("INVOKE!","--------------------------------"+info.applicationInfo.nativeLibraryDir);
            }
            return info;
        }
        return super.invoke(proxy, method, args);
    }
}

/*
 * Routes SDK requests from static entry points to a pluggable SDKCallback through one shared
 * instance and a Handler. Each static request posts a numbered message. SDKHandler receives it and
 * calls the matching do or on method of the callback, passing the stored Activity. init must run
 * before any request, because it creates the Handler, which is null until then. The Handler is
 * built without a Looper argument, so dispatch runs on the looper of the thread that called init.
 * The lifecycle methods pass Activity events straight to the callback when one is set, and the
 * native methods declared below carry results to native code.
 */
package com.garneto.axonlib.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garneto.axonlib.AxonUtils;

public class AxonSdkHelper {
    /**
     * Created lazily by getInstance. All static entry points and SDKHandler go through this
     * instance, so the activity and callback given to init are seen everywhere.
     */
    private static AxonSdkHelper sInstance;
    public SDKCallback mCallback;
    public Activity mActivity;

    /**
     * Stays null until init; sendSdkMessage and sendSdkEmptyMessage dereference it.
     */
    private SDKHandler mHandler;

    public static String userInfo = "";
    public static String sdkInfo = "";
    /**
     * When false, an exit request shows showDefaultExitMenu instead of calling the callback's
     * doExit; it is set through setSdkDebugFlag.
     */
    public static boolean NEED_SDK = true;

    public static AxonSdkHelper getInstance() {
        if(sInstance == null) {
            sInstance = new AxonSdkHelper();
        }
        return sInstance;
    }

    public void doInitInGame() {
    }

    /**
     * Overwrites any what already set on msg, so callers put their data in obj or the arg fields
     * and pass the type here.
     */
    public  void sendSdkMessage(int msgType, Message msg){
        msg.what = msgType;
        mHandler.sendMessage(msg);
    }

    public  void sendSdkEmptyMessage(int msgType){
        mHandler.sendEmptyMessage(msgType);
    }

    /**
     * Calling init again replaces the activity, callback and Handler. Messages already queued on
     * the old Handler still dispatch, because handleMessage reads the current callback and
     * activity at delivery time.
     */
    public void init(Activity activity, SDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        mHandler = new SDKHandler();
    }

    public SDKCallback getCallback() {
        return mCallback;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Reads the file through AxonUtils using the activity from init, then splits it with
     * splitParamsFromString. A null or empty read yields an empty array, not null.
     */
    public static String[] getParamsFromFile(String filepath, String splitflag) {
        String content = AxonUtils.readStringFromFile(AxonSdkHelper.getInstance().getActivity(), filepath);
        if(content != null && !content.equals("")) {
            return splitParamsFromString(content, splitflag);
        }

        return new String[] {};
    }

    /**
     * The flag is a regular expression, as String.split takes one, so a literal such as "|" must
     * be escaped. For example, content "1001,abc," with "," gives {"1001", "abc"}, with the
     * trailing empty piece dropped. A null or empty content or flag gives an empty array.
     */
    public static String[] splitParamsFromString(String content, String splitflag) {
        if(content != null && !content.equals("") && splitflag != null && !splitflag.equals("")) {
            return content.split(splitflag);
        }

        return new String[] {};
    }

    /**
     * Request types are odd numbers: 1 init, 3 login, 5 logout, 7 exit, 9 pay, 11 user center, 13
     * charge, 15 extended data. The next even number is the matching completion, which this class
     * never posts itself, and 17 and 19 have no static sender here.
     */
    public static void initSdk() {
        Log.e("axon3d", "calling initsdk...");
        getInstance().sendSdkEmptyMessage(1);
    }

    public static void login() {
        Log.e("axon3d", "calling login...");
        getInstance().sendSdkEmptyMessage(3);
    }

    public static void logout() {
        Log.e("axon3d", "calling logout...");
        getInstance().sendSdkEmptyMessage(5);
    }

    public static void exit() {
        Log.e("axon3d", "calling exit...");
        getInstance().sendSdkEmptyMessage(7);
    }
    public static void userEnterGameScene() {
    }

    /**
     * The params file path travels in msg.obj for the callback's doPay. charge and
     * submitExtendData pass theirs the same way under types 13 and 15.
     */
    public static void pay(String paramsfile) {
        Log.e("axon3d", "calling pay...");
        Message msg = new Message();
        msg.obj = paramsfile;
        getInstance().sendSdkMessage(9, msg);
    }

    public static void charge(String paramsfile) {
        Log.e("axon3d", "calling charge...");
        Message msg = new Message();
        msg.obj = paramsfile;
        getInstance().sendSdkMessage(13, msg);
    }

    public static void enterUserCenter() {
        Log.e("axon3d", "calling enterUserCenter...");
        getInstance().sendSdkEmptyMessage(11);
    }

    public static void submitExtendData(String paramsfile) {
        Log.e("axon3d", "calling submitExtendData...");
        Message msg = new Message();
        msg.obj = paramsfile;
        getInstance().sendSdkMessage(15, msg);
    }

    public static void setSdkDebugFlag(boolean flag) {
        NEED_SDK = flag;
    }

    /**
     * Each lifecycle method forwards only when a callback is set, so before init they do nothing.
     */
    public  void onStart() {
        if(mCallback != null) {
            mCallback.onStart();
        }
    }

    public  void onDestroy() {
        if(mCallback != null)
            mCallback.onDestroy();
    }

    public void onStop() {
        if(mCallback != null)
         mCallback.onStop();
    }

    public void onResume() {
        if(mCallback != null)
            mCallback.onResume();
    }

    public void onPause() {
        if(mCallback != null)
            mCallback.onPause();
    }

    public void onRestart() {
        if(mCallback != null)
            mCallback.onRestart();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mCallback != null)
            mCallback.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        if(mCallback != null)
            mCallback.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if(mCallback != null)
            mCallback.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if(mCallback != null)
            mCallback.onRequestPermissionsResult(requestCode, permissions, results);
    }

    // Odd message types request an SDK action, even ones report its completion.
    static class SDKHandler extends Handler {
        /**
         * Callback and activity are read at delivery, not at send time. If either is null the
         * message is dropped silently, and unknown types are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            SDKCallback callback = AxonSdkHelper.getInstance().getCallback();
            if(callback != null) {

                Activity gameActivity = AxonSdkHelper.getInstance().getActivity();
                if (gameActivity == null) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        callback.doInit(gameActivity, msg);
                        break;
                    case 2:
                        // onInit and onLogin also receive the callback's own getSdkInfo and
                        // getSdkUserInfo values, fetched when the completion message arrives.
                        callback.onInit(gameActivity, msg, callback.getSdkInfo());
                        break;
                    case 3:
                        callback.doLogin(gameActivity, msg);
                        break;
                    case 4:
                        callback.onLogin(gameActivity, msg, callback.getSdkUserInfo());
                        break;
                    case 5:
                        callback.doLogout(gameActivity, msg);
                        break;
                    case 6:
                        callback.onLogout(gameActivity, msg);
                        break;
                    case 7:
                        // With NEED_SDK off, the exit request never reaches the callback, and the
                        // default dialog asks the player instead.
                        if(!NEED_SDK) {
                            showDefaultExitMenu();
                        }else {
                            callback.doExit(gameActivity, msg);
                        }
                        break;

                    case 8:
                        callback.onExit(gameActivity, msg);
                        break;
                    case 9:
                        callback.doPay(gameActivity, msg);
                        break;
                    case 10:
                        callback.onPay(gameActivity, msg);
                        break;
                    case 11:
                        callback.doUserCenter(gameActivity, msg);
                        break;
                    case 12:
                        callback.onUserCenter(gameActivity, msg);
                        break;
                    case 13:
                        callback.doCharge(gameActivity, msg);
                        break;
                    case 14:
                        callback.onCharge(gameActivity, msg);
                        break;
                    case 15:
                        callback.doSubmitExtendData(gameActivity, msg);
                        break;
                    case 16:
                        callback.onSubmitExtendData(gameActivity, msg);
                        break;
                    case 17:
                        callback.doSetRoleData(gameActivity, msg);
                        break;
                    case 18:
                        callback.onSetRoleData(gameActivity, msg);
                        break;
                    case 19:
                        callback.doSwitchUser(gameActivity, msg);
                        break;
                    case 20:
                        callback.onSwitchUser(gameActivity, msg);
                        break;
                }
            }
        }
    }

    /**
     * The dialog is built on the activity from init. Yes ends the whole process with
     * System.exit(0), and No only dismisses the dialog.
     */
    private static void showDefaultExitMenu() {
        new AlertDialog.Builder(AxonSdkHelper.getInstance().getActivity()).setTitle("确认离开游戏?")
                .setPositiveButton("是",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                }).setNegativeButton("否",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }


    //jni回调
    public static native void sdkCallback_nativeInitSuccess(String sdkInfo);
    /**
     * Implemented in native code. Nothing in this class calls them, so callback implementations or
     * other Java code must invoke them to report results.
     */
    public static native void sdkCallback_nativeInitFail();
    public static native void sdkCallback_nativeLoginSuccess(String uid, String token);
    public static native void sdkCallback_nativeLoginFail();
    public static native void sdkCallback_nativeLogout(int last);
    public static native void sdkCallback_nativePaySuccess();
    public static native void sdkCallback_nativePayFail();
    public static native void sdkCallback_nativeChargeSuccess();
    public static native void sdkCallback_nativeChargeFail();
    public static native void sdkCallback_nativeSubmitExtendData(int last);



    /**
     * Implementations pair each request with a do method, called for odd message types, and each
     * completion with an on method, called for the next even type. Both receive the activity from
     * init and the delivered Message.
     */
    public interface SDKCallback {

        String getSdkUserInfo();
        String getSdkInfo();
        void doInit(Activity activity, Message msg);
        void onInit(Activity activity, Message msg, String sdkinfo);
        void doLogin(Activity activity, Message msg);
        void onLogin(Activity activity, Message msg, String sdkUserInfo);
        void doLogout(Activity activity, Message msg);
        void onLogout(Activity activity, Message msg);
        void doExit(Activity activity, Message msg);
        void onExit(Activity activity, Message msg);
        void doPay(Activity activity, Message msg);
        void onPay(Activity activity, Message msg);
        void doCharge(Activity activity, Message msg);
        void onCharge(Activity activity, Message msg);
        void doUserCenter(Activity activity, Message msg);
        void onUserCenter(Activity activity, Message msg);
        void doSubmitExtendData(Activity activity, Message msg);
        void onSubmitExtendData(Activity activity, Message msg);
        void doSetRoleData(Activity activity, Message msg);
        void onSetRoleData(Activity activity, Message msg);
        void doSwitchUser(Activity activity, Message msg);
        void onSwitchUser(Activity activity, Message msg);

        /**
         * Lifecycle hooks, reached only through AxonSdkHelper's forwarding methods of the same
         * names when a callback is set.
         */
        void onStart();
        void onDestroy();
        void onStop();
        void onResume();
        void onPause();

        void onRestart();
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void onNewIntent(Intent intent);
        void onConfigurationChanged(Configuration newConfig);
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results);
    }
}

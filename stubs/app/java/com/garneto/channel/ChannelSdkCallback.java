package com.garneto.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;

import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.sdk.AxonSdkHelper;

/**
 * STAND-IN for the channel's sign-in and billing SDK, which is not rebuilt here. It answers each
 * request the way a channel SDK does when it finishes, through AxonSdkHelper's even codes. It holds
 * no signed-in account and marks nothing paid: only a test's own call (signIn, markPaid) may.
 */
public class ChannelSdkCallback implements AxonSdkHelper.SDKCallback {
    static String sSignedInAccount = "";
    static boolean sPaid = false;

    /** Test only: signs an account in, as "uid;token". */
    static void signIn(String uid, String token) {
        sSignedInAccount = uid + ";" + token;
    }

    /** Test only: marks the next payments paid or not. */
    static void markPaid(boolean paid) {
        sPaid = paid;
    }

    private static void answer(int code, int arg1) {
        Message msg = Message.obtain();
        msg.arg1 = arg1;
        AxonSdkHelper.getInstance().sendSdkMessage(code, msg);
    }

    private static int readParams(String name, Message msg) {
        String[] params = AxonSdkHelper.getParamsFromFile((String) msg.obj, ",");
        LogUtils.d("channel sdk " + name + " params: " + String.join(",", params));
        return sPaid ? 1 : 0;
    }

    @Override
    public String getSdkUserInfo() {
        return AxonSdkHelper.userInfo;
    }

    @Override
    public String getSdkInfo() {
        return AxonSdkHelper.sdkInfo;
    }

    @Override
    public void doInit(Activity activity, Message msg) {
        answer(2, 0);
    }

    @Override
    public void onInit(Activity activity, Message msg, String sdkinfo) {
        AxonSdkHelper.sdkCallback_nativeInitSuccess(sdkinfo);
    }

    @Override
    public void doLogin(Activity activity, Message msg) {
        AxonSdkHelper.userInfo = sSignedInAccount;
        answer(4, 0);
    }

    @Override
    public void onLogin(Activity activity, Message msg, String sdkUserInfo) {
        if (sdkUserInfo == null || sdkUserInfo.equals("")) {
            AxonSdkHelper.sdkCallback_nativeLoginFail();
            return;
        }
        String[] account = sdkUserInfo.split(";");
        AxonSdkHelper.sdkCallback_nativeLoginSuccess(account[0], account.length > 1 ? account[1] : "");
    }

    @Override
    public void doLogout(Activity activity, Message msg) {
        answer(6, msg.arg1);
    }

    @Override
    public void onLogout(Activity activity, Message msg) {
        AxonSdkHelper.sdkCallback_nativeLogout(msg.arg1);
    }

    @Override
    public void doExit(Activity activity, Message msg) {
        answer(8, 0);
    }

    @Override
    public void onExit(Activity activity, Message msg) {
        activity.finish();
    }

    @Override
    public void doPay(Activity activity, Message msg) {
        answer(10, readParams("pay", msg));
    }

    @Override
    public void onPay(Activity activity, Message msg) {
        if (msg.arg1 == 1) {
            AxonSdkHelper.sdkCallback_nativePaySuccess();
        } else {
            AxonSdkHelper.sdkCallback_nativePayFail();
        }
    }

    @Override
    public void doCharge(Activity activity, Message msg) {
        answer(14, readParams("charge", msg));
    }

    @Override
    public void onCharge(Activity activity, Message msg) {
        if (msg.arg1 == 1) {
            AxonSdkHelper.sdkCallback_nativeChargeSuccess();
        } else {
            AxonSdkHelper.sdkCallback_nativeChargeFail();
        }
    }

    @Override
    public void doUserCenter(Activity activity, Message msg) {
        answer(12, 0);
    }

    @Override
    public void onUserCenter(Activity activity, Message msg) {
        LogUtils.d("channel sdk: user center closed");
    }

    @Override
    public void doSubmitExtendData(Activity activity, Message msg) {
        readParams("submitExtendData", msg);
        answer(16, msg.arg1);
    }

    @Override
    public void onSubmitExtendData(Activity activity, Message msg) {
        AxonSdkHelper.sdkCallback_nativeSubmitExtendData(msg.arg1);
    }

    @Override
    public void doSetRoleData(Activity activity, Message msg) {
    }

    @Override
    public void onSetRoleData(Activity activity, Message msg) {
    }

    @Override
    public void doSwitchUser(Activity activity, Message msg) {
    }

    @Override
    public void onSwitchUser(Activity activity, Message msg) {
    }

    private static void lifecycle(String name) {
        LogUtils.d("channel sdk: " + name);
    }

    @Override
    public void onStart() {
        lifecycle("onStart");
    }

    @Override
    public void onDestroy() {
        lifecycle("onDestroy");
    }

    @Override
    public void onStop() {
        lifecycle("onStop");
    }

    @Override
    public void onResume() {
        lifecycle("onResume");
    }

    @Override
    public void onPause() {
        lifecycle("onPause");
    }

    @Override
    public void onRestart() {
        lifecycle("onRestart");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lifecycle("onActivityResult " + requestCode + " " + resultCode);
    }

    @Override
    public void onNewIntent(Intent intent) {
        lifecycle("onNewIntent");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        lifecycle("onConfigurationChanged");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        lifecycle("onRequestPermissionsResult " + requestCode);
    }
}

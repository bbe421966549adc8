/*
 * Collects device details (screen size, CPU, telephony ids, network address, operator, locale)
 * into the private "phone_info" preferences, and tracks the network class, signal level and
 * battery level for the native side. Callers go through the singleton, which takes its activity
 * from the global activity when it is first created. gatherInfos calls the getters, hashes their
 * concatenation into PHONE_IMEI, commits all keys in one batch, marks USER_HAS_LOGIN and dumps the
 * store to a text file. getNetInfo sets the static sConnectType and sSignalStrength, then calls
 * the native update hook, either directly or from a one-shot signal listener. getIPAddress reads
 * sConnectType, so it returns a non-empty address only after getNetInfo has run.
 */
package com.garneto.axonlib.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.jni.AxonSystemHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 引擎手机信息管理
 *
 */
public class PhoneInfoManager {
    public static final long UPDATE_INTERVAL = 30000;
    public static final int TYPE_WIFI = 1;// wifi
    public static final int TYPE_NO_CONNECT = -1;// 没有网络连接
    private int carrierType = -1;
    /**
     * Holds -1 for no connection, 1 for wifi, or the mobile class 2, 3 or 4 from NetworkHelper (0
     * when the mobile type is unknown); any value above TYPE_WIFI is treated as mobile.
     */
    public static int sConnectType = TYPE_NO_CONNECT;// 网络信号类型
    private static PhoneInfoManager instance;
    private int batteryPercent = 0;
    private AxonBaseActivity mActivity;
    private int signalPercent = 0;
    private TelephonyManager mTelephonyManager;
    private int networkType = -1;
    private StateReceiver mReceiver;
    private GamePhoneStateListener mStateListener;
    private IntentFilter mIntentFilter;
    private static final int NETWORK_CLASS_2_G = 2;
    private static final int NETWORK_CLASS_3_G = 3;
    private static final int NETWORK_CLASS_4_G = 4;
    /**
     * Set by getNetInfo: -1 with no connection, 0 before a reading, a wifi level of 0 to 4, or the
     * mobile level delivered later by the listener.
     */
    public static int sSignalStrength = 0;

    /**
     * 懒汉模式，如果没有实例化则，new一个。
     *
     * @return PhoneInfoManager 实例
     */
    public static PhoneInfoManager getInstance() {
        // The first call fixes mActivity, so AxonBaseActivity.gActivity must already be set by
        // then.
        if (instance == null) {
            instance = new PhoneInfoManager();
        }
        return instance;
    }

    private PhoneInfoManager() {
        mActivity = AxonBaseActivity.gActivity;
    }

    /**
     * 获取分辨率.
     */
    public static DisplayMetrics getRawDisplayMetrics(Context activity) {
        final WindowManager windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics is looked up by reflection; if the lookup or call fails the exception is
        // printed and the metrics are returned as constructed, so the width and height stay zero.
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, outMetrics);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outMetrics;
    }

    public static DisplayMetrics getDisplayMetrics(Context activity) {
        final WindowManager windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics gives the area available to the app, which can be smaller than the raw size
        // from getRawDisplayMetrics when system bars take space.
        display.getMetrics(outMetrics);
        return outMetrics;
    }

    /***
     * 获取屏幕宽高（真实分辨率）
     */
    public int[] getScreenWidthHeight() {
        DisplayMetrics metric = getRawDisplayMetrics(mActivity);
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        // Each call also stores the size as strings through writeInfo, with one commit per key.
        writeInfo("PHONE_WIDTH", width);
        writeInfo("PHONE_HEIGHT", height);
        LogUtils.d(String.format("屏幕 宽  %d 高  %d", width, height));
        return new int[]{width, height};
    }

    /**
     * 收集手机信息并保存
     */
    public void gatherInfos() {

        TelephonyManager tm = (TelephonyManager) mActivity
                .getSystemService(Context.TELEPHONY_SERVICE);

        StringBuilder sb = new StringBuilder();
        String language = getLanguage();
        LogUtils.e("language=============" + language);

        String imsi = getIMSI(tm);
        String deviceId = getDeviceId(tm);
        String macAddr = getMacAddr();
        // getCpuInfo, getScreenWidthHeight and getPackageName also write their own keys; the batch
        // below rewrites cpu with model plus frequency.
        String[] cpu = getCpuInfo();
        String cpuModel = cpu[0];
        String cpuFrequency = cpu[1];
        int[] widthHeight = getScreenWidthHeight();
        String width = widthHeight[0] + "";
        String height = widthHeight[1] + "";
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String sdkVersion = Build.VERSION.SDK;
        String ver = Build.VERSION.RELEASE;
        String packageName = getPackageName();
        String operatorInfo = getSimOperatorInfo();
        // Empty unless getNetInfo has already set sConnectType to wifi or to a mobile class.
        String ipAddress = getIPAddress();

        // The hash input is a plain concatenation with no separators, so changing the order or set
        // of appended fields changes PHONE_IMEI for the same device.
        sb.append(imsi);
        sb.append(deviceId);
        sb.append(macAddr);
        sb.append(cpuFrequency);
        // cpuFrequency is appended once on its own and again here; both copies are part of the hash
        // input.
        sb.append(cpuModel + " " + cpuFrequency);
        sb.append(width);
        sb.append(height);
        sb.append(model);
        sb.append(brand);
        sb.append(operatorInfo);
        sb.append(ipAddress);

        // PHONE_IMEI is derived rather than read from the device: it is the MD5 of the
        // concatenated fields.
        String imei = AxonUtils.MD5(sb.toString());

        Map<String, String> infos = new HashMap<>();
        infos.put("PHONE_MODEL", model);
        infos.put("PHONE_BRAND", brand);
        infos.put("PHONE_SYS_VER", ver);
        infos.put("PHONE_SDK_VER", sdkVersion);
        infos.put("PHONE_IMSI", imsi);
        infos.put("PHONE_SIM_OPERA", operatorInfo);
        infos.put("cpu", cpuModel + " " + cpuFrequency);
        infos.put("PACKAGE_NAME", packageName);
        infos.put("IP_ADDRESS", ipAddress);
        infos.put("PHONE_WIDTH", width);
        infos.put("PHONE_HEIGHT", height);
        // Written as a fixed "0", so getIsEmulator must run after gatherInfos for its result to
        // stay in the store.
        infos.put("IS_EMULATOR", "0");
        infos.put("PHONE_IMEI", imei);
        infos.put("PHONE_LANGUAGE", language);
        // The batch commit comes before writeHasLogin and the text dump, so the file includes
        // every key just written.
        writeInfos(infos);
        writeHasLogin();
        genPhoneInfoTxt();
    }

    private void writeInfos(Map<String, String> infos) {
        Set<Map.Entry<String, String>> entrys = infos.entrySet();
        Iterator<Map.Entry<String, String>> it = entrys.iterator();
        SharedPreferences pre = mActivity.getSharedPreferences("phone_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // All keys go through one editor and a single commit.
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // Null values are stored as empty strings.
            String valueStr = value != null ? value : "";
            editor.putString(key, valueStr);
            LogUtils.e("key  " + key + "   value " + valueStr);
        }
        editor.commit();
    }

    private String getLanguage() {
        // Returns the default locale's language code, such as "zh". It is stored as PHONE_LANGUAGE.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取mac地址,无wifi则取不到
     */
    private String getMacAddr() {
        String macAddr = null;
        WifiManager wm = (WifiManager) mActivity
                .getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo info = wm.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                // Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; without wifi
                // connection info the result is the empty string.
                macAddr = info.getMacAddress().replaceAll(":", "");
            }
        }
        if (macAddr == null) {
            macAddr = "";
        }
        return macAddr;
    }

    private String getDeviceId(TelephonyManager tm) {
        String deviceId = null;
        if (tm != null) {
            // A null manager or a null id both yield "", which keeps StringBuilder from appending
            // the text "null" to the hash input.
            deviceId = tm.getDeviceId();
        }
        if (deviceId == null) {
            deviceId = "";
        }
        return deviceId;
    }

    private String getIMSI(TelephonyManager tm) {
        String imsi = null;
        if (tm != null) {
            // Same null handling as getDeviceId, for the subscriber id.
            imsi = tm.getSubscriberId();
        }
        if (imsi == null) {
            imsi = "";
        }
        return imsi;
    }

    /**
     * 将手机信息写到手机的txt 目的把手机信息保存到本地
     */
    private void genPhoneInfoTxt() {
        SharedPreferences mySharedPreferences = mActivity.getSharedPreferences(
                "phone_info", Context.MODE_PRIVATE);
        // Reads back every key in the store, including ones written by other methods, and writes
        // one key = "value" line per key in the returned map's iteration order.
        Map<String, ?> infoAll = mySharedPreferences.getAll();
        Set<String> keys = infoAll.keySet();
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key + " = \"" + infoAll.get(key) + "\"\n");
        }
        File file = new File(mActivity.getFilesDir() + "/phoneinfo.txt");
        // Any previous file is removed, so the file reflects only the current store.
        if (file.exists()) {
            file.delete();
        }
        BufferedWriter out = null;
        // Write failures are only printed; the preferences keep the data either way.
        try {
            out = new BufferedWriter(new FileWriter(file));
            out.write(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally { // Always close the file
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 无权限时用随机UUID生成标识
     */
    public void getOtherInfoWithoutPermission() {
        // A random UUID with its dashes removed gives 32 hex characters, which are hashed again
        // with MD5; each call stores a different PHONE_IMEI.
        String imei = UUID.randomUUID().toString().replaceAll("-", "");
        LogUtils.e("getIMEI==========" + "       4   " + imei);
        writeInfo("PHONE_IMEI", AxonUtils.MD5(imei));
        writeHasLogin();
        genPhoneInfoTxt();
    }

    /**
     * 获取包名
     */
    private String getPackageName() {
        // Also stores PACKAGE_NAME on every call.
        String packageName = AxonBaseActivity.gActivity.getPackageName();
        writeInfo("PACKAGE_NAME", packageName);
        return packageName;
    }

    /**
     * 是否是模拟器
     */
    public void getIsEmulator() {
        boolean isEmulator = AxonUtils.isEmulator();
        int ret = isEmulator ? 1 : 0;
        // The result is also published on AxonBaseActivity.gIsEmulator, and the store gets "1" or
        // "0".
        AxonBaseActivity.gIsEmulator = isEmulator;

        writeInfo("IS_EMULATOR", ret);
    }

    /**
     * 操作系统类型
     */
    public String getOSInfo() {
        LogUtils.d("手机型号: " + Build.MODEL + ",\nSDK版本:"
                + Build.VERSION.SDK + ",\n系统版本:"
                + Build.VERSION.RELEASE);
        return "手机型号: " + Build.MODEL + ",\nSDK版本:"
                + Build.VERSION.SDK + ",\n系统版本:"
                + Build.VERSION.RELEASE;
    }

    /**
     * CPU信息
     */
    public String[] getCpuInfo() {
        String path = "/proc/cpuinfo";
        // Both fields start empty, so a read that throws IOException returns empty strings rather
        // than null.
        String[] cpuInfo = {"", ""};
        String[] tokens;
        try {
            FileReader fr = new FileReader(path);
            BufferedReader reader = new BufferedReader(fr, 8192);
            String line = reader.readLine();
            // Splits the first line on whitespace and keeps the tokens from index 2 on, skipping
            // the label and the colon; "Processor : ARMv7 rev 1" gives the model "ARMv7 rev 1 "
            // with a trailing space.
            tokens = line.split("\\s+");
            for (int i = 2; i < tokens.length; i++) {
                cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
            }
            line = reader.readLine();
            // The third token of the second line is taken as the frequency, so "BogoMIPS : 38.40"
            // gives "38.40".
            tokens = line.split("\\s+");
            cpuInfo[1] += tokens[2];
            reader.close();
        } catch (IOException e) {
        }
        LogUtils.d("cpuinfo:" + cpuInfo[0] + " " + cpuInfo[1]);
        // Only the model is stored under cpu here; gatherInfos later overwrites that key with
        // model and frequency.
        writeInfo("cpu", cpuInfo[0]);
        return cpuInfo;
    }

    /**
     * 获取IP地址
     */
    public String getIPAddress() {
        String ipAddress = "";
        // Any mobile class above TYPE_WIFI uses the interface scan; no connection or an unknown
        // class gives "".
        if (sConnectType == TYPE_WIFI) {
            ipAddress = getWifiAddress();
        } else if (sConnectType > TYPE_WIFI) {
            // gsm
            ipAddress = getGSMAddress();
        }
        return ipAddress;
    }

    /**
     * 获取WIFI类型的IP地址
     */
    public String getWifiAddress() {
        WifiManager wifiManager = (WifiManager) mActivity
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getIpAddress packs the first octet in the low byte, so 0x0101A8C0 is printed as
        // 192.168.1.1.
        int ipAddress = wifiInfo.getIpAddress();
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
    }

    /**
     * 获取GSM类型的IP地址
     */
    public String getGSMAddress() {
        try {
            // Returns the first non-loopback address found across all interfaces in enumeration
            // order, which may be IPv6; returns "" if there is none or on SocketException.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("axon3d", String.format("WifiPreference IpAddress: %s",
                    ex.toString()));
        }
        return "";
    }

    /**
     * 获取是否已登录标记
     */
    public String getHasLogin() {
        SharedPreferences mySharedPreferences = mActivity.getSharedPreferences(
                "phone_info", Context.MODE_PRIVATE);
        // The default "ERROR" means the key was never written.
        return mySharedPreferences.getString("USER_HAS_LOGIN",
                "ERROR");
    }

    /**
     * 写入是否已经登录
     */
    public void writeHasLogin() {
        String hasLogin = getHasLogin();
        // Only the first call writes, so USER_HAS_LOGIN is set once and never changed here.
        if (hasLogin == null || hasLogin.equals("ERROR")) {
            writeInfo("USER_HAS_LOGIN", "has_login");
        }
    }

    /**
     * Each call opens its own editor and commits synchronously; null becomes "" and other values
     * go through toString, so numbers are read back as strings.
     */
    public void writeInfo(String key, Object value) {
        String valueStr = "";
        if (value != null) {
            valueStr = value.toString();
        }
        SharedPreferences pre = mActivity.getSharedPreferences("phone_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(key, valueStr);
        editor.commit();
    }

    /**
     * 获取sim卡运营商信息
     */
    public String getSimOperatorInfo() {
        TelephonyManager telManager = (TelephonyManager) mActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operatorString = telManager.getSimOperator();
        String res = "未知";
        // Known operator codes map to fixed carrier labels; any other code, or a null code, yields
        // the unknown label.
        if (telManager != null && operatorString != null) {
            if (operatorString.equals("46000") || operatorString.equals("46002")) {
                res = "中国移动";
            } else if (operatorString.equals("46001")) {
                res = "中国联通 ";
            } else if (operatorString.equals("46003")) {
                res = "中国电信";
            } else {
                res = "未知";
            }
        }
        return res;
    }

    /**
     * 获取网络信息
     */
    public void getNetInfo() {
        ConnectivityManager manager = null;
        // The lookup is wrapped so that any failure takes the same path as a missing manager: no
        // connection, signal -1, then the native update.
        try {
            manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {

        }
        if (manager == null) {
            LogUtils.e("=====getNetInfo  ConnectivityManager null!");
            sConnectType = TYPE_NO_CONNECT;
            sSignalStrength = -1;
            AxonSystemHelper.nativeUpdateNetworkInfo();
            return;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        LogUtils.d("=====getNetInfo  ni:===" + networkInfo);
        // Only an available active network is classified; otherwise the else branch reports no
        // connection.
        if (networkInfo != null && networkInfo.isAvailable()) {
            LogUtils.d("NetworkInfo      " + networkInfo.getTypeName());
            String typeName = networkInfo.getTypeName();
            // Type names other than WIFI and MOBILE leave sConnectType at its previous value.
            if (typeName == null) {
                sConnectType = TYPE_NO_CONNECT;
            } else if (typeName.equalsIgnoreCase("WIFI")) {
                sConnectType = TYPE_WIFI;
            } else if (typeName.equalsIgnoreCase("MOBILE")) {
                mTelephonyManager = (TelephonyManager) mActivity
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (mTelephonyManager != null) {
                    networkType = mTelephonyManager.getNetworkType();// 2G 等
                    // Maps the telephony type to 2, 3 or 4; an unknown type gives 0, which matches
                    // neither branch below, so this call sends no native update.
                    sConnectType = NetworkHelper.getNetworkClassByType(networkType);
                    LogUtils.d("=====网络类型   "
                            + mTelephonyManager.getNetworkType() + "  " + sConnectType);
                }
            }
            // Reset before a new reading, so a mobile connection reports 0 until the listener
            // fires.
            sSignalStrength = 0;

            if (sConnectType == TYPE_WIFI) {// wifi
                WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
                // With five levels, calculateSignalLevel returns 0 to 4.
                int numberOfLevel = 5;
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null) {
                    // wifi强度
                    sSignalStrength = WifiManager.calculateSignalLevel(info.getRssi(), numberOfLevel);
                }
                AxonSystemHelper.nativeUpdateNetworkInfo();
            }
            // For mobile the level is not read here; the listener stores it and calls the native
            // update when the first signal-strength event arrives.
            if (sConnectType > TYPE_WIFI) {// 2G 3G等移动网络
                if (mStateListener == null) {
                    mStateListener = new GamePhoneStateListener();
                }
                mTelephonyManager.listen(mStateListener,
                        PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);// 监听移动信号强度变化
            }
        } else {
            sConnectType = TYPE_NO_CONNECT;
            sSignalStrength = -1;
            AxonSystemHelper.nativeUpdateNetworkInfo();
        }
    }

    /**
     * Converts each reading through CCSignalStrength and notifies native code; it uses
     * mTelephonyManager, which getNetInfo's mobile branch sets before registering it.
     */
    class GamePhoneStateListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength ss) {
            CCSignalStrength cSignalStrength = new CCSignalStrength(ss);
            sSignalStrength = cSignalStrength.getLevel();// 信号强度发生了变化
            LogUtils.d("========移动信号改变！！！！！      " + sSignalStrength);

            LogUtils.d(String.format("外网信号   %d   %d", sConnectType, cSignalStrength.getLevel()));
            AxonSystemHelper.nativeUpdateNetworkInfo();
            // 只取一次信号强度，随后停止监听
            mTelephonyManager.listen(mStateListener, PhoneStateListener.LISTEN_NONE);

        }
    }

    /**
     * 注册电量状态
     */
    public void registerStates() {
        // The filter and receiver are created lazily and reused until unregisterStates clears
        // them, so a later register starts with new objects.
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
        }
        if (mReceiver == null) {
            mReceiver = new StateReceiver();
        }
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The battery broadcast is sticky, so registering also delivers the current level to
        // onReceive right away.
        mActivity.registerReceiver(mReceiver, mIntentFilter);
        LogUtils.d("=====registerStates");
    }

    public void unregisterStates() {
        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
            // Clearing the field means a second unregister call does nothing.
            mReceiver = null;
        }
        if (mIntentFilter != null) {
            mIntentFilter = null;
        }
    }

    class StateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // The division is done in float before truncating, so level 45 of scale 200 gives
                // 22; missing extras default to 100 of 100, which gives 100.
                int percent = (int) (((float) level / scale) * 100);
                batteryPercent = percent;
                // The native notification is posted to the GL thread; percent is effectively
                // final, so the runnable can capture it.
                mActivity.runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        AxonSystemHelper.stopGetBattery();
                        AxonSystemHelper.nativeNotifyBatteryStateChange(percent);
                    }
                });
            }
        }
    }

    /**
     * Local copies of the telephony network type numbers, used by getNetworkClassByType to turn a
     * type into the outer class's connection value.
     */
    static class NetworkHelper {
        /**
         * Network type is unknown
         */
        public static final int NETWORK_TYPE_UNKNOWN = 0;
        /**
         * Current network is GPRS
         */
        public static final int NETWORK_TYPE_GPRS = 1;
        /**
         * Current network is EDGE
         */
        public static final int NETWORK_TYPE_EDGE = 2;
        /**
         * Current network is UMTS
         */
        public static final int NETWORK_TYPE_UMTS = 3;
        /**
         * Current network is CDMA: Either IS95A or IS95B
         */
        public static final int NETWORK_TYPE_CDMA = 4;
        /**
         * Current network is EVDO revision 0
         */
        public static final int NETWORK_TYPE_EVDO_0 = 5;
        /**
         * Current network is EVDO revision A
         */
        public static final int NETWORK_TYPE_EVDO_A = 6;
        /**
         * Current network is 1xRTT
         */
        public static final int NETWORK_TYPE_1xRTT = 7;
        /**
         * Current network is HSDPA
         */
        public static final int NETWORK_TYPE_HSDPA = 8;
        /**
         * Current network is HSUPA
         */
        public static final int NETWORK_TYPE_HSUPA = 9;
        /**
         * Current network is HSPA
         */
        public static final int NETWORK_TYPE_HSPA = 10;
        /**
         * Current network is iDen
         */
        public static final int NETWORK_TYPE_IDEN = 11;
        /**
         * Current network is EVDO revision B
         */
        public static final int NETWORK_TYPE_EVDO_B = 12;
        /**
         * Current network is LTE
         */
        public static final int NETWORK_TYPE_LTE = 13;
        /**
         * Current network is eHRPD
         */
        public static final int NETWORK_TYPE_EHRPD = 14;
        /**
         * Current network is HSPA+
         */
        public static final int NETWORK_TYPE_HSPAP = 15;
        /**
         * -1 and -101 are not telephony types; they map to TYPE_NO_CONNECT and TYPE_WIFI.
         */
        private static final int NETWORK_TYPE_UNAVAILABLE = -1;
        private static final int NETWORK_TYPE_WIFI = -101;
        private static final int NETWORK_CLASS_UNKNOWN = 0;

        public static final int CARRIER_MOBILE = 1;// 移动
        public static final int CARRIER_UNICOM = 2;// 联通
        public static final int CARRIER_TELECOM = 3;// 电信

        /**
         * Returns -1, 1, 2, 3 or 4, or 0 for any unlisted number such as 16.
         */
        static int getNetworkClassByType(int networkType) {

            switch (networkType) {
                case NETWORK_TYPE_UNAVAILABLE:
                    return TYPE_NO_CONNECT;
                case NETWORK_TYPE_WIFI:
                    return TYPE_WIFI;
                case NETWORK_TYPE_GPRS:
                case NETWORK_TYPE_EDGE:
                case NETWORK_TYPE_CDMA:
                case NETWORK_TYPE_1xRTT:
                case NETWORK_TYPE_IDEN:
                    return NETWORK_CLASS_2_G;
                case NETWORK_TYPE_UMTS:
                case NETWORK_TYPE_EVDO_0:
                case NETWORK_TYPE_EVDO_A:
                case NETWORK_TYPE_HSDPA:
                case NETWORK_TYPE_HSUPA:
                case NETWORK_TYPE_HSPA:
                case NETWORK_TYPE_EVDO_B:
                case NETWORK_TYPE_EHRPD:
                case NETWORK_TYPE_HSPAP:
                    return NETWORK_CLASS_3_G;
                case NETWORK_TYPE_LTE:
                    return NETWORK_CLASS_4_G;
                default:
                    return NETWORK_CLASS_UNKNOWN;
            }
        }

    }
}

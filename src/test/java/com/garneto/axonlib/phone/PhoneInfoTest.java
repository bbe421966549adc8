/*
 * Robolectric tests for PhoneInfoManager and WakeLockManager, driven through the game activity
 * that Start.launch starts. Each test sets device state first with shadows of the telephony,
 * connectivity and Wi-Fi services. It then reads the effects from four places: the "phone_info"
 * shared preferences, a phoneinfo.txt file, static fields of PhoneInfoManager, and the calls that
 * Engine records. Engine.clear runs after launch, so the checks see only the calls caused by the
 * step under test.
 */
package com.garneto.axonlib.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.host.Engine;
import com.garneto.host.Start;
import com.garneto.xialan.XialanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest {

    /**
     * Returns every entry stored in the private "phone_info" preferences, so a key that was never
     * written reads back as absent rather than empty.
     */
    private static Map<String, ?> phoneInfo(Context context) {
        return context.getSharedPreferences("phone_info", Context.MODE_PRIVATE).getAll();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * A negative type leaves no active network at all, which the no-network test relies on; any
     * other type gets a network info built by Start.network from the type, name and subtype.
     */
    private static void connect(int type, String name, int subtype) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(type < 0 ? null : Start.network(type, name, subtype));
    }

    @Test
    public void phoneInfoWithThePermissionHoldsTheRightValues() throws Exception {
        // This generic fingerprint is what makes IS_EMULATOR "1" and gIsEmulator true; the test
        // without it expects "0".
        ShadowBuild.setFingerprint("generic/sdk/generic:15");
        // READ_PHONE_STATE is granted before launch because device details such as PHONE_MODEL are
        // stored only when it is held, as the next test shows by their absence.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        XialanActivity activity = Start.launch().get();

        Map<String, ?> info = phoneInfo(activity);
        assertEquals(Build.MODEL, info.get("PHONE_MODEL"));
        assertEquals(Build.BRAND, info.get("PHONE_BRAND"));
        assertEquals(Build.VERSION.RELEASE, info.get("PHONE_SYS_VER"));
        assertEquals(Build.VERSION.SDK, info.get("PHONE_SDK_VER"));
        assertEquals(Locale.getDefault().getLanguage(), info.get("PHONE_LANGUAGE"));
        assertEquals("com.garneto.xialan", info.get("PACKAGE_NAME"));
        assertTrue(Integer.parseInt((String) info.get("PHONE_WIDTH")) > 0);
        // Even with the permission, PHONE_IMEI holds a 32-digit lowercase hex string.
        assertTrue(((String) info.get("PHONE_IMEI")).matches("[0-9a-f]{32}"));
        assertEquals("has_login", info.get("USER_HAS_LOGIN"));
        assertEquals("1", info.get("IS_EMULATOR"));
        assertTrue(AxonBaseActivity.gIsEmulator);
        // The same values are also written to phoneinfo.txt in the files dir as lines of the form
        // KEY = "value", read back here as UTF-8.
        String txt = new String(Files.readAllBytes(new File(activity.getFilesDir(), "phoneinfo.txt").toPath()), "UTF-8");
        assertTrue(txt.contains("PHONE_SYS_VER = \"" + Build.VERSION.RELEASE + "\""));
        assertTrue(txt.contains("PHONE_LANGUAGE = \"" + Locale.getDefault().getLanguage() + "\""));
    }

    @Test
    public void phoneInfoWithoutThePermissionIsARandomIdOnly() throws Exception {
        XialanActivity activity = Start.launch().get();
        Map<String, ?> info = phoneInfo(activity);
        String first = (String) info.get("PHONE_IMEI");
        assertTrue(first.matches("[0-9a-f]{32}"));
        assertEquals("has_login", info.get("USER_HAS_LOGIN"));
        // Without the permission only the generated id, the login state and the emulator flag are
        // stored.
        assertFalse(info.containsKey("PHONE_MODEL"));
        assertEquals("0", info.get("IS_EMULATOR"));

        // Each call generates a new random id and writes it over the stored one, so the value read
        // back differs from the first.
        PhoneInfoManager.getInstance().getOtherInfoWithoutPermission();
        assertNotEquals(first, phoneInfo(activity).get("PHONE_IMEI"));
    }

    @Test
    public void netInfoOnWifiGivesTheLevelAndTheAddress() throws Exception {
        Start.launch();
        // The Wi-Fi info is installed after launch and Engine is cleared, so the single command
        // below is the only source of what is heard.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-60);
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.0.200"));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Engine.clear();

        // On Wi-Fi, sConnectType becomes 1 and the RSSI of -60 is bucketed into one of five levels
        // by WifiManager.calculateSignalLevel. That level must be above 0, and the engine hears
        // exactly one network update.
        Start.call("PhoneInfoManager.getNetInfo");
        assertEquals(1, PhoneInfoManager.sConnectType);
        assertEquals(WifiManager.calculateSignalLevel(-60, 5), PhoneInfoManager.sSignalStrength);
        assertTrue(PhoneInfoManager.sSignalStrength > 0);
        assertEquals("[AxonSystemHelper.nativeUpdateNetworkInfo()]", Engine.heard().toString());
        // getIPAddress returns the Wi-Fi address in dotted form.
        assertEquals("192.168.0.200", PhoneInfoManager.getInstance().getIPAddress());
    }

    @Test
    public void netInfoOnLteTakesOneSignalReading() throws Exception {
        Start.launch();
        connect(ConnectivityManager.TYPE_MOBILE, "MOBILE", TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony()).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        Engine.clear();

        // On LTE, getNetInfo sets sConnectType to 4 but tells the engine nothing yet; the update
        // waits for a signal reading.
        PhoneInfoManager.getInstance().getNetInfo();
        assertEquals(4, PhoneInfoManager.sConnectType);
        assertTrue(Engine.heard().isEmpty());
        SignalStrength signal = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRssi(-70).build())).build();
        // The same LTE strength (RSRP -95, RSSI -70) is delivered twice, but the engine hears one
        // update, so only the first reading is acted on.
        shadowOf(telephony()).setSignalStrength(signal);
        shadowOf(telephony()).setSignalStrength(signal);
        assertEquals(signal.getLevel(), PhoneInfoManager.sSignalStrength);
        assertTrue(PhoneInfoManager.sSignalStrength > 0);
        assertEquals("[AxonSystemHelper.nativeUpdateNetworkInfo()]", Engine.heard().toString());
    }

    @Test
    public void netInfoWithoutANetworkReportsMinusOne() throws Exception {
        Start.launch();
        // With no active network, both fields become -1 and the update still reaches the engine.
        connect(-1, null, 0);
        Engine.clear();
        PhoneInfoManager.getInstance().getNetInfo();
        assertEquals(-1, PhoneInfoManager.sConnectType);
        assertEquals(-1, PhoneInfoManager.sSignalStrength);
        assertEquals("[AxonSystemHelper.nativeUpdateNetworkInfo()]", Engine.heard().toString());
    }

    @Test
    public void batteryLevelReachesTheEngineOnce() throws Exception {
        XialanActivity activity = Start.launch().get();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Swaps the action for an equal but separate String object, so delivery cannot rest on the
        // action being the very same instance as the constant.
        ReflectionHelpers.setField(battery, "mAction", new String(Intent.ACTION_BATTERY_CHANGED.toCharArray()));
        // Level 37 of scale 50 reaches the engine as 37 * 100 / 50 = 74.
        app().sendStickyBroadcast(battery.putExtra("level", 37).putExtra("scale", 50));
        Start.settle(activity);
        // The same intent is reused with only the level changed to 20 (40 with scale still 50).
        // The count below still expects one notification, so this second change never reaches the
        // engine.
        app().sendStickyBroadcast(battery.putExtra("level", 20));
        Start.settle(activity);
        assertEquals(1, Engine.heard().stream().filter(c -> c.startsWith("AxonSystemHelper.nativeNotifyBatteryStateChange")).count());
        assertTrue(Engine.heard().contains("AxonSystemHelper.nativeNotifyBatteryStateChange(74)"));

        // Unregistering a second time must not throw.
        PhoneInfoManager.getInstance().unregisterStates();
        PhoneInfoManager.getInstance().unregisterStates();
    }

    @Test
    public void accelerometerReadingsReachTheEngineUntilPause() throws Exception {
        ActivityController<XialanActivity> controller = Start.launch();
        Engine.clear();
        // The x, y and z values reach the engine as the first three arguments; only that prefix is
        // matched because further arguments follow.
        Start.accelerometerReading(controller.get(), 1f, 2f, 3f);
        assertTrue(Engine.heard("AxonSensorHelper.nativeOnSensorChanged(1.0, 2.0, 3.0, "));

        // After pause, readings are no longer forwarded.
        controller.pause();
        Engine.clear();
        Start.accelerometerReading(controller.get(), 1f, 2f, 3f);
        assertFalse(Engine.heard("AxonSensorHelper.nativeOnSensorChanged"));
    }

    @Test
    public void simOperatorsAndNetworkClasses() throws Exception {
        Start.launch();
        // Each pair is a SIM operator code and the exact string getSimOperatorInfo must return for
        // it; a code not in the list gets the last string.
        String[][] operators = {{"46000", "中国移动"}, {"46001", "中国联通 "}, {"46003", "中国电信"}, {"31026", "未知"}};
        for (String[] operator : operators) {
            shadowOf(telephony()).setSimOperator(operator[0]);
            assertEquals(operator[1], PhoneInfoManager.getInstance().getSimOperatorInfo());
        }
        // GPRS, UMTS and LTE map to classes 2, 3 and 4, while NR falls outside the mapping and
        // gives 0.
        assertEquals(2, PhoneInfoManager.NetworkHelper.getNetworkClassByType(TelephonyManager.NETWORK_TYPE_GPRS));
        assertEquals(3, PhoneInfoManager.NetworkHelper.getNetworkClassByType(TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals(4, PhoneInfoManager.NetworkHelper.getNetworkClassByType(TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(0, PhoneInfoManager.NetworkHelper.getNetworkClassByType(TelephonyManager.NETWORK_TYPE_NR));
    }

    @Test
    public void wakeLockModesHoldOneLockAndReleaseAllDropsBoth() {
        // TYPE_DIM acquires only the dim lock; onWakeLock stays null.
        WakeLockManager.setCurrentMode(app(), WakeLockManager.TYPE_DIM);
        assertTrue(WakeLockManager.dimWakeLock.isHeld());
        assertNull(WakeLockManager.onWakeLock);

        // Switching mode releases the other lock and nulls its field, so only one mode lock is
        // held at a time.
        WakeLockManager.setCurrentMode(app(), WakeLockManager.TYPE_ON);
        assertTrue(WakeLockManager.onWakeLock.isHeld());
        assertNull(WakeLockManager.dimWakeLock);

        // getWakeLockByType creates a dim lock again without touching the on lock, so both fields
        // are set. The references are captured first because releaseAllLocks nulls the fields.
        WakeLockManager.getWakeLockByType(app(), WakeLockManager.TYPE_DIM);
        PowerManager.WakeLock on = WakeLockManager.onWakeLock, dim = WakeLockManager.dimWakeLock;
        WakeLockManager.releaseAllLocks();
        assertFalse(on.isHeld() || dim.isHeld());
        assertNull(WakeLockManager.onWakeLock);
        assertNull(WakeLockManager.dimWakeLock);
    }
}

/*
 * Holds at most one screen-on and one screen-dim wake lock in static fields and switches between
 * them by mode. setCurrentMode records the mode, acquires that mode's lock if it is absent, then
 * releases the other lock, so the screen stays locked throughout a switch. releaseAllLocks drops
 * both.
 */
package com.garneto.axonlib.phone;

import android.content.Context;
import android.os.PowerManager;

import com.garneto.axonlib.LogUtils;

public class WakeLockManager {
    /**
     * Starts in TYPE_ON; a mode other than 1 or 2 acquires nothing but still releases the on lock.
     */
    public static int sCurrentMode = 1;

    public static final int TYPE_ON = 1;
    public static final int TYPE_DIM = 2;

    static PowerManager.WakeLock onWakeLock, dimWakeLock;

    public static void setCurrentMode(Context ctx, int mode) {
        sCurrentMode = mode;
        getCurrentLock(ctx);
    }

    /**
     * Get current lock by current mode
     */
    public static void getCurrentLock(Context ctx) {
        getWakeLockByType(ctx, sCurrentMode);
        if (sCurrentMode == TYPE_ON) {
            releaseWakeLockByType(TYPE_DIM);
        } else {
            releaseWakeLockByType(TYPE_ON);
        }
    }


    public static void releaseAllLocks() {
        releaseWakeLockByType(TYPE_DIM);
        releaseWakeLockByType(TYPE_ON);
    }

    /**
     * 根据指定的type获取wake lock实例
     */
    @SuppressWarnings("deprecation")
    public static void getWakeLockByType(Context ctx, int type) {
        PowerManager pm = (PowerManager) ctx
                .getSystemService(Context.POWER_SERVICE);
        // A lock is created and acquired only while its field is null, so repeated calls do not
        // stack acquisitions.
        if (type == TYPE_ON && onWakeLock == null) {
            LogUtils.d("wakelock on!");
            onWakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CCGAME_LOCK_ON");
            onWakeLock.acquire();
        } else if (type == TYPE_DIM && dimWakeLock == null) {
            dimWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                    "CCGAME_LOCK_DIM");
            LogUtils.d("wakelock dim!");
            dimWakeLock.acquire();
        }
    }

    /**
     * 根据指定的type释放wake lock
     */
    public static void releaseWakeLockByType(int type) {
        // Only a held lock is released and cleared; any type other than TYPE_ON falls into the dim
        // branch.
        if (type == TYPE_ON) {
            if (onWakeLock != null && onWakeLock.isHeld()) {
                onWakeLock.release();
                onWakeLock = null;
            }
        } else {
            if (dimWakeLock != null && dimWakeLock.isHeld()) {
                dimWakeLock.release();
                dimWakeLock = null;
            }
        }
    }

}

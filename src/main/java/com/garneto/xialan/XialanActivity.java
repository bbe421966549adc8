/*
 * Extends AxonBaseActivity with start-up of the game's tool singletons and channel SDK, and
 * forwards resume and destroy to the tool that tracks them. It also offers a one-shot location
 * lookup whose result Lua receives on the GL thread.
 */
package com.garneto.xialan;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.base.AxonSurfaceView;
import com.garneto.axonlib.sdk.AxonSdkHelper;
import com.garneto.channel.ChannelSdkCallback;
import com.garneto.tools.DataEye;
import com.garneto.tools.UniTool;

/**
 * The launcher: the engine's activity with the game's tools and channel SDK joined in.
 */
public class XialanActivity extends AxonBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The base onCreate runs first, so the engine's activity state exists before the tools and
        // SDK receive this activity.
        super.onCreate(savedInstanceState);
        UniTool.getInstance().init(this);
        DataEye.getInstance().init(this);
        AxonSdkHelper.getInstance().init(this, new ChannelSdkCallback());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        DataEye.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Reported before the base class tears down the engine.
        DataEye.onDestroy();
        super.onDestroy();
    }

    /**
     * Takes one location fix and reports it to Lua as "latitude,longitude".
     */
    public void locationStart()
    {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The network provider is picked without checking that it is enabled.
        String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try
        {
            // At most one fix is delivered, and it arrives on the main looper passed below.
            lm.requestSingleUpdate(provider, new LocationListener()
            {
                @Override
                public void onLocationChanged(Location location)
                {
                    // Default double text, e.g. 12.5 and -3.25 give "12.5,-3.25".
                    final String params = location.getLatitude() + "," + location.getLongitude();
                    // The fix arrives on the main looper, but nativeCallLua is made on the GL
                    // thread, so Lua is never entered from the UI thread.
                    runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AxonSurfaceView.nativeCallLua("axon_extools", "OnLocation", params);
                        }
                    });
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras)
                {
                }

                @Override
                public void onProviderEnabled(String provider)
                {
                }

                @Override
                public void onProviderDisabled(String provider)
                {
                }
            }, Looper.getMainLooper());
        }
        catch (SecurityException e)
        {
            // Without location permission the request throws; it is only logged, so Lua gets no
            // OnLocation call at all.
            LogUtils.e("定位权限未开启: " + e.getMessage());
        }
    }
}

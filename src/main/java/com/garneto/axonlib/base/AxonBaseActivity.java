/*
 * Hosts the engine in a single fullscreen activity. It loads the native libraries, creates the
 * OpenGL surface view and the helper modules, and relays lifecycle, permission, activity-result
 * and back-key events to the SDK helper, the native layer and the other helpers. onCreate runs a
 * chain of gates (network dialog, version dialog, library load) and skips all remaining setup as
 * soon as one fails. GL pause and resume are driven by two flags: mHasMinimizedAndPaused, set in
 * onPause, and mHasFocus, set from window focus. Rendering therefore resumes only once the window
 * is both resumed and focused. The static gActivity and gContext give other classes access to the
 * current instance.
 */
package com.garneto.axonlib.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.PermissionUtils;
import com.garneto.axonlib.R;
import com.garneto.axonlib.jni.AxonImageHelper;
import com.garneto.axonlib.jni.AxonSensorHelper;
import com.garneto.axonlib.jni.AxonShareHelper;
import com.garneto.axonlib.jni.AxonSystemHelper;
import com.garneto.axonlib.jni.AxonVideoViewHelper;
import com.garneto.axonlib.jni.AxonVoiceHelper;
import com.garneto.axonlib.jni.AxonWebViewHelper;
import com.garneto.axonlib.opengl.AxonRenderer;
import com.garneto.axonlib.phone.PhoneInfoManager;
import com.garneto.axonlib.phone.WakeLockManager;
import com.garneto.axonlib.sdk.AxonSdkHelper;
import com.garneto.axonlib.voice.AxonAudioManager;
import com.garneto.axonlib.voice.speex.Speex;

import java.io.File;

public class AxonBaseActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Assigned first thing in onCreate; PermissionUtils and the helpers read it, so they must not
     * run before an instance exists.
     */
    public static AxonBaseActivity gActivity = null;
    public static Context gContext = null;

    public static boolean gIsEmulator = false;                    // 是否模拟器的标记
    public static boolean gNeedCheckFirstInstallation = true;   //是否在主界面判断首次安装

    private PhoneInfoManager mPhoneInfoManager;

    static final String TAG = "BASE_ACTIVITY";

    public RelativeLayout mRootContainer;
    public AxonSurfaceView mAxonSurfaceView;
    public FrameLayout mAxonSurfaceViewContainer;
    public AxonEditText mAxonEditText;

    private FrameLayout mExtraContainer;
    private FrameLayout mFrontContainer;            // VideoView 就放在这里

    /**
     * Holds the latest window focus state, which gates both resumeIfHasFocus and reloadOpenGL.
     */
    private boolean mHasFocus;
    /**
     * Set by onPause and cleared by the first focused resumeIfHasFocus, so GL is resumed once per
     * pause rather than on every focus change.
     */
    private boolean mHasMinimizedAndPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        gContext = this;
        gActivity = this;
        mHasMinimizedAndPaused = false;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreen();   // 全面屏

        // Each check returns false when it has shown a blocking dialog instead. Because the ifs
        // are nested, nothing below runs in that case, including setContentView.
        boolean bValidNetwork = AxonUtils.showNetAccessDialog(this);
        if (bValidNetwork)
        {
            boolean bValidVersion = AxonUtils.showGameVersionDialog(this);
            if (bValidVersion)
            {
                // The native libraries must be loaded before any native call, such as
                // nativeSupportES3 below.
                boolean checkLibs = loadCustomLibraries();
                if (checkLibs)
                {
                    try{
                        AxonSurfaceView.nativeSupportES3(false);
                    }
                    catch (Exception e)
                    {
                        LogUtils.e("nativesupportes3 error!!!!!");
                    }

                    readPhoneInfo();

                    initAllHelpers();

                    initBaseView();

                    // Must come after initBaseView, which assigns mFrontContainer; called earlier,
                    // it would pass null to the video helper.
                    initVideoHelper();

                    getCurrentNetworkInfo();
                    AxonUtils.getLaunchIntentParams();
                }
            }
        }
    }

    public void getCurrentNetworkInfo()
    {
        PhoneInfoManager.getInstance().getNetInfo();
    }

    private void initAllHelpers()
    {
        AxonUtils.initInActivity(this);
        AxonImageHelper.init();
        AxonSensorHelper.init();
        AxonSystemHelper.init();
        AxonWebViewHelper.init();
        AxonSurfaceView.nativeInitAssetManager(this.getAssets());
        AxonVoiceHelper.init();
        AxonShareHelper.init();
        Speex.init();
    }

    private void initVideoHelper()
    {
        AxonVideoViewHelper.init(mFrontContainer);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mHasFocus = hasFocus;
        LogUtils.e("BaseAxon onWindowFocusChanged  focus  "+hasFocus);
        resumeIfHasFocus();
    }

    @Override
    protected void onPause()
    {
        LogUtils.e("BaseAxon onPause");
        // GL rendering and sensors are paused here and are resumed only through resumeIfHasFocus;
        // the flag set below is what permits that resume.
        AxonVideoViewHelper.enterBackground();
        AxonSystemHelper.onPause();
        AxonVoiceHelper.onPause();
        AxonSdkHelper.getInstance().onPause();
        pauseOpenGL();
        mHasMinimizedAndPaused = true;
        AxonSensorHelper.pauseSensor();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        LogUtils.e("BaseAxon onResume");
        super.onResume();
        AxonVideoViewHelper.enterForeground();
        AxonSdkHelper.getInstance().onResume();

        // Takes a wake lock on every resume; onStop releases all of them.
        WakeLockManager.getCurrentLock(this);
        fullScreen();

        // GL resumes here only if focus has already arrived; otherwise onWindowFocusChanged does
        // it when focus comes.
        resumeIfHasFocus();
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults)
    {
        // Both receivers get the same arrays, and the SDK helper is notified first.
        AxonSdkHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onPermissonRequestCallback(requestCode, permissions, grantResults);
    }

    private void resumeIfHasFocus()
    {
        // Without focus nothing happens and the flag stays set, so a later focus gain still
        // resumes.
        if(mHasFocus)
        {
            LogUtils.e("BaseAxon gain focus");
            fullScreen();

            // While the video helper reports suspended, GL stays paused. The flag is still cleared
            // below, so this focus gain will not resume GL later.
            if(mHasMinimizedAndPaused && !AxonVideoViewHelper.isSuspended())
            {
                LogUtils.e("BaseAxon  resumeAll");
                resumeAll();
            }
            mHasMinimizedAndPaused = false;
        }
    }

    private void resumeAll()
    {
        resumeOpenGL();
        AxonSensorHelper.resumeSensor();
    }

    public void pauseOpenGL()
    {
        if(mAxonSurfaceView != null)
            mAxonSurfaceView.onPause();
    }

    public void resumeOpenGL()
    {
        if(mAxonSurfaceView != null)
        {
            mAxonSurfaceView.setVisibility(View.VISIBLE);
            mAxonSurfaceView.onResume();
            // Re-applied on every resume so the GL surface stays on top of the other views in the
            // layout.
            mAxonSurfaceView.setZOrderOnTop(true);
            mAxonSurfaceView.requestFocus();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        AxonSdkHelper.getInstance().onStart();
    }

    @Override
    protected void onStop()
    {
        LogUtils.e("BaseAxon onStop");
        WakeLockManager.releaseAllLocks();
        AxonSdkHelper.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        Log.d("axon3d", "BaseActivity onDestroy");

        // Releases the surface view, audio, SDK and phone-state listeners, then System.exit(0)
        // ends the whole process, so no static state carries over into a new launch.
        if(mAxonSurfaceView != null)
            mAxonSurfaceView.handleOnDestroy();
        if(AxonAudioManager.isInstanced())
            AxonAudioManager.getInstance().release();

        AxonSdkHelper.getInstance().onDestroy();

        PhoneInfoManager.getInstance().unregisterStates();
        System.exit(0);
        super.onDestroy();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        AxonSdkHelper.getInstance().onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("BaseAxon onactivityResult");
        AxonSdkHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        AxonSdkHelper.getInstance().onNewIntent(intent);
    }

    /*
	* this implements for onConfigurationChanged SDK calls
	 */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        AxonSdkHelper.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is never called: back either closes the edit box or goes to native
        // code, which decides what happens next.
        if(isShowingEdit())
        {
            hideAxonEdit();
        }
        else
        {
            AxonSurfaceView.nativeOnBackPress();
        }
    }

    public void addView2ExtraContainer(View view)
    {
        mExtraContainer.addView(view, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // After a new view is added, the GL surface is set on top again.
        if(mAxonSurfaceView != null)
            mAxonSurfaceView.setZOrderOnTop(true);
    }

    @SuppressLint("NewApi")
    public void fullScreen()
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Builds the system UI flags by API level; on API 18 and above the result is
        // HIDE_NAVIGATION | FULLSCREEN | LAYOUT_STABLE | LAYOUT_FULLSCREEN | IMMERSIVE_STICKY.
        // They are re-applied in onCreate, onResume, every focused resume and reloadOpenGL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            View decorView = getWindow().getDecorView();

            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                uiOptions =   uiOptions | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN ;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * A runnable posted before initSurfaceView, or after onCreate stopped early, is silently
     * dropped; this includes the Lua callbacks from PermissionUtils.
     */
    public void runOnGLThread(final Runnable r) {
        if (mAxonSurfaceView != null) {
            mAxonSurfaceView.queueEvent(r);
        }
    }

    public void showBottomView(boolean bShow)
    {
        if(mAxonSurfaceView != null)
            mAxonSurfaceView.showBottomView(bShow);
    }

    private void initBaseView()
    {
        // Inflated with no parent and filled in first; only then is it set as the content view.
        mRootContainer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.axon_root_layout, null);
        mExtraContainer = mRootContainer.findViewById(R.id.extraContainer);
        mFrontContainer = mRootContainer.findViewById(R.id.frontContainer);

        initSurfaceView();
        setContentView(mRootContainer);
    }

    /**
     * 初始化openGL界面
     */
    public void initSurfaceView()
    {
        Log.e(TAG, "initSurfaceView !!!!!!!!!!!!");
        mAxonSurfaceViewContainer = mRootContainer.findViewById(R.id.axonGLViewContainer);
        mAxonSurfaceView = new AxonSurfaceView(this);
        // Requests 8-bit RGBA with 16-bit depth and 8-bit stencil. The alpha channel, together
        // with the TRANSLUCENT holder format, lets transparent pixels show the views behind the
        // surface.
        mAxonSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        mAxonSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT); // 透明处理
        mAxonSurfaceView.showBottomView(true);
        mAxonSurfaceView.setAxonRenderer(new AxonRenderer());
        mAxonSurfaceView.setZOrderOnTop(true);
        mAxonSurfaceViewContainer.addView(mAxonSurfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mAxonSurfaceView.requestFocus();
    }

    public void addEditText()
    {
        // Created once and added hidden (GONE); any later call does nothing.
        if (mAxonEditText == null)
        {
            mAxonEditText = new AxonEditText(this);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            mRootContainer.addView(mAxonEditText, layoutParams);
            mAxonEditText.setVisibility(View.GONE);
        }
    }

    private void _readPhoneInfoNormal()
    {
        mPhoneInfoManager = PhoneInfoManager.getInstance();
        mPhoneInfoManager.gatherInfos();
    }

    private void _readPhoneInfoWithoutPermission()
    {
        mPhoneInfoManager = PhoneInfoManager.getInstance();
        mPhoneInfoManager.getOtherInfoWithoutPermission();
    }

    private void readPhoneInfo()
    {
        // Without READ_PHONE_STATE only the permission-free details are gathered. Both branches
        // assign mPhoneInfoManager before the emulator check below.
        boolean hasPermisson = PermissionUtils.hasPermission(Manifest.permission.READ_PHONE_STATE);
        if(hasPermisson)
        {
            _readPhoneInfoNormal();
        }
        else
        {
            _readPhoneInfoWithoutPermission();
        }
        mPhoneInfoManager.getIsEmulator();
    }

    public boolean loadCustomLibraries()
    {
        // Loads the libraries in this order. The first Error, such as UnsatisfiedLinkError, stops
        // the rest, shows the close dialog and returns false, so onCreate skips the rest of setup.
        try {
            loadCustomLibrary("fmod");
            loadCustomLibrary("fmodstudio");
            loadCustomLibrary("xgame");
            return true;
        } catch (Error e) {
            LogUtils.e(e.getMessage());
            AxonUtils.showAppCloseDialog(this, "加载游戏引擎出错");
            return false;
        }
    }

    public boolean loadCustomLibrary(String libName)
        throws Error
    {
        boolean flag = false;
        // For libName "xgame" the paths are <writable>/libs/armeabi/libxgameRes.so and
        // .../libxgame.so. A pending Res file replaces the lib file. The lib file is then loaded
        // by absolute path if it exists, otherwise the bundled library is loaded by name. Returns
        // true only for the writable-path load. If the rename fails after the delete, no lib file
        // remains and the bundled copy is loaded.
        String resPath = AxonUtils.getAxonWritablePath() + "/libs/armeabi/lib" + libName + "Res.so";
        String libPath = AxonUtils.getAxonWritablePath() + "/libs/armeabi/lib" + libName + ".so";
        File resFile = new File(resPath);
        File libFile = new File(libPath);
        if(resFile.exists()) {
            if(libFile.exists()) {
                libFile.delete();
            }

            resFile.renameTo(libFile);
            Log.d("axon3d LOADLIB", "rename " + libPath);
        }

        if(libFile.exists()) {
            System.load(libPath);
            flag = true;
            Log.d("axon3d LOADLIB", "load custom " + libPath);
        } else {
            System.loadLibrary(libName);
            flag = false;
            Log.d("axon3d LOADLIB", "load self");
        }

        return flag;
    }

    public void restartApp()
    {
        AxonUtils.restartAPP(this, 300L);
    }

    /**
     * Ends the process at once, without running onPause, onStop or onDestroy.
     */
    public void killApp(boolean force)
    {
        Process.killProcess(Process.myPid());
    }

    public void reloadOpenGL()
    {
        LogUtils.e("reloadOpenGL");

        // Skipped when the window lacks focus.
        if(mHasFocus) {
            pauseOpenGL();
            fullScreen();
            resumeOpenGL();
        }
    }

    private boolean isShowingEdit()
    {
        // Only a created and VISIBLE edit box counts as showing; a GONE or never-created one does
        // not.
        return mAxonEditText != null && mAxonEditText.getVisibility() == View.VISIBLE;
    }

    private void hideAxonEdit()
    {
        if(isShowingEdit())
            mAxonEditText.hideEdit(false);
    }

}

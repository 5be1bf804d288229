/*
 * Shows the splash layout, then after SPLASH_DELAY ms picks one of three screens from the stored
 * settings, starts it and finishes itself. The route runs on the main thread through a Handler,
 * and onDestroy removes it so a splash closed early starts nothing. The static mContext is set in
 * onCreate and cleared in onDestroy only if it still points at this instance.
 */
package com.bravalia.band;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bravalia.band.Init.SKBInitConnectReadyActivity;
import com.bravalia.band.Init.SKBInitProfileActivity;
import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.Util.BaseActivity;
import com.bravalia.band.Util.Language;
import com.bravalia.band.Util.LogUtil;
import com.bravalia.band.Util.SKBSettingsDatabase;
import com.bravalia.band.Util.SyncProgressActivity;

/**
 * Launcher. After a short pause it routes: no profile yet -> profile entry; profile but no band
 * (empty serial number) -> connect-ready; otherwise -> sync of the registered band (type 1).
 */
public class SKBSplashActivity extends BaseActivity {
    private static final String TAG_CLASS = SKBSplashActivity.class.getSimpleName() + "> ";
    private static final long SPLASH_DELAY = 1000;

    /** Non-null while this screen exists (PhoneStateReceiver keeps the link up then). */
    public static Context mContext = null;
    private Handler mHandler;

    private final Runnable mRouteRunnable = new Runnable() {
        @Override
        public void run() {
            // Settings are read when the route runs, not when the screen is created.
            SKBSettingsDatabase.init(getApplicationContext());
            ListViewItem.ListTypeSetting settings = SKBSettingsDatabase.getAll();
            Intent intent = new Intent();
            if (!settings.getProfileReg()) {
                intent.setClass(SKBSplashActivity.this, SKBInitProfileActivity.class);
            } else if (settings.getSerialNum() == null || settings.getSerialNum().length() == 0) {
                intent.setClass(SKBSplashActivity.this, SKBInitConnectReadyActivity.class);
            } else {
                intent.putExtra("progressType", 1);
                intent.setClass(SKBSplashActivity.this, SyncProgressActivity.class);
            }
            // getComponent is non-null here because every branch called setClass.
            LogUtil.i("SKB", TAG_CLASS + "route -> " + intent.getComponent().getShortClassName());
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Language.getInstance().changeConfiguration(this);
        setContentView(R.layout.activity_splash);
        mHandler = new Handler();
        // new Handler() binds to the main looper because onCreate runs on the main thread.
        mHandler.postDelayed(mRouteRunnable, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mRouteRunnable);
        // The check keeps an older instance being destroyed from clearing a newer splash that
        // already set mContext.
        if (mContext == this) mContext = null;
        super.onDestroy();
    }
}

/*
 * Shows an instruction screen with Back and Next buttons. onCreate finishes any open
 * SyncProgressActivity and drops the static handle to the connect-fail screen. It then applies the
 * language, loads settings and publishes itself in mInitReadyActivity until onDestroy clears it.
 * Next always opens SyncProgressActivity with progressType 2, while the Back button and the back
 * key both return to SKBInitProfileActivity; each path finishes this screen.
 */
package com.bravalia.band.Init;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.R;
import com.bravalia.band.Util.BaseActivity;
import com.bravalia.band.Util.Language;
import com.bravalia.band.Util.SKBSettingsDatabase;
import com.bravalia.band.Util.ScreenConfig;
import com.bravalia.band.Util.SyncProgressActivity;

import java.util.Locale;

public class SKBInitConnectReadyActivity extends BaseActivity {
    private static final String TAG_CLASS = SKBInitConnectReadyActivity.class.getSimpleName() + "> ";
    ListViewItem.ListTypeSetting mSettings;
    private Language mLanguage;
    /**
     * Static reference to the running instance, non-null only between onCreate and onDestroy.
     */
    public static SKBInitConnectReadyActivity mInitReadyActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes a sync screen that is still open so it does not stay beneath this one.
        if( SyncProgressActivity.mSyncActivity != null )
            SyncProgressActivity.mSyncActivity.finish();
        // Only the static reference is cleared; the connect-fail activity itself is not finished
        // here.
        if( SKBInitConnectFailActivity.mInitConnectFailActivity != null )
            SKBInitConnectFailActivity.mInitConnectFailActivity = null;

        mLanguage = Language.getInstance();
        mLanguage.changeConfiguration(SKBInitConnectReadyActivity.this);
        setContentView(R.layout.activity_init_connectready);
        // Runs right after setContentView since it needs the inflated views.
        LayoutReload();

        mInitReadyActivity = this;

        // SKBSettingsDatabase needs init with a context before getAll() returns the stored
        // settings.
        SKBSettingsDatabase.init(this);
        mSettings = SKBSettingsDatabase.getAll();
        TextView titleView = (TextView) findViewById(R.id.connectReadyTitle);
        titleView.setText(getString(R.string.Beforestart));



        TextView connectReadyMsg_1 = (TextView) findViewById(R.id.connectReadyMsg_1);
        TextView connectReadyMsg_2 = (TextView) findViewById(R.id.connectReadyMsg_2);

        // Message text is 17dip for Chinese and Korean and 15dip for all other languages.
        if (mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh") || mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko")) {
            connectReadyMsg_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            connectReadyMsg_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        } else {
            connectReadyMsg_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            connectReadyMsg_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }

        Button mPrevBtn = (Button) findViewById(R.id.connectPrev);
        Button mNextBtn = (Button) findViewById(R.id.connectNext);


        mNextBtn.setText(getString(R.string.Next));
        mNextBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // Unlike the connect-fail screen, Next always sends 2, whatever serial number is
                // stored.
                intent.putExtra("progressType", 2);
                intent.setClass(SKBInitConnectReadyActivity.this, SyncProgressActivity.class);
                startActivity(intent);
                // Finished so this screen is removed from the back stack once the sync screen
                // starts.
                finish();
            }
        });
        mPrevBtn.setText(getString(R.string.Back));
        mPrevBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // The Back button and the hardware back key share this target, so both lead to the
                // profile screen.
                intent.setClass(SKBInitConnectReadyActivity.this, SKBInitProfileActivity.class);
                startActivity(intent);
                finish();
            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        mInitReadyActivity = null;
        super.onDestroy();
    }

    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(SKBInitConnectReadyActivity.this, SKBInitProfileActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forces the JVM default and the new configuration to English before
        // mLanguage.changeConfiguration is applied and the framework processes the change.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        newConfig.locale = locale;
        mLanguage.changeConfiguration(SKBInitConnectReadyActivity.this);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shifts weight equal to the status bar height from the empty spacer to the main layout; e.g.
     * 20 and 80 with a value of 4 become 16 and 84, keeping the total.
     */
    private void LayoutReload() {
        ScreenConfig screenConfig = new ScreenConfig(this);

        LinearLayout connectReadyEmpty = (LinearLayout) findViewById(R.id.connectReadyEmpty);
        LinearLayout.LayoutParams connectReadyEmptyParm = (LinearLayout.LayoutParams) connectReadyEmpty.getLayoutParams();
        connectReadyEmptyParm.weight -= screenConfig.getStatusBarHeight();

        LinearLayout connectReadyLayout = (LinearLayout) findViewById(R.id.connectReadyLayout);
        LinearLayout.LayoutParams connectReadyLayoutLayoutParm = (LinearLayout.LayoutParams) connectReadyLayout.getLayoutParams();
        connectReadyLayoutLayoutParm.weight += screenConfig.getStatusBarHeight();
    }
}

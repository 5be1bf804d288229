/*
 * Shows the screen reached when connecting fails and lets the user retry through
 * SyncProgressActivity. On creation it finishes any running SyncProgressActivity held in that
 * class's static field. It then applies the language, loads the stored settings and publishes
 * itself in mInitConnectFailActivity until onDestroy clears it. The retry button picks a
 * progressType from the stored serial number, while Back returns to SKBInitConnectReadyActivity;
 * both paths finish this screen.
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

public class SKBInitConnectFailActivity extends BaseActivity {
    private static final String TAG_CLASS = SKBInitConnectFailActivity.class.getSimpleName() + "> ";
    ListViewItem.ListTypeSetting mSettings;
    private Language mLanguage;
    /**
     * Static handle to the live instance so other screens can reach it; set in onCreate and reset
     * to null in onDestroy.
     */
    public static SKBInitConnectFailActivity mInitConnectFailActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes a still-open SyncProgressActivity so it does not remain beneath this screen.
        if( SyncProgressActivity.mSyncActivity != null )
            SyncProgressActivity.mSyncActivity.finish();
        mLanguage = Language.getInstance();
        mLanguage.changeConfiguration(SKBInitConnectFailActivity.this);
        // The database is initialised with a context before getAll() is read; mSettings is used
        // later by the retry button.
        SKBSettingsDatabase.init(this);
        mSettings = SKBSettingsDatabase.getAll();
        setContentView(R.layout.activity_init_connectfail);
        // Must run after setContentView because it looks up views in the inflated layout.
        LayoutReload();

        mInitConnectFailActivity = SKBInitConnectFailActivity.this;
        TextView titleView = (TextView) findViewById(R.id.connectFailTitle);
        titleView.setText(getString(R.string.deviceLoginFail));

        TextView connectReadyMsg_1 = (TextView) findViewById(R.id.connectReadyMsg_1);
        TextView connectReadyMsg_2 = (TextView) findViewById(R.id.connectReadyMsg_2);

        // Chinese and Korean get 17dip message text, every other language 15dip.
        if (mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("zh") || mLanguage.getLanguage(getApplicationContext()).equalsIgnoreCase("ko")) {
            connectReadyMsg_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            connectReadyMsg_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        } else {
            connectReadyMsg_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            connectReadyMsg_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }

        final Button reSearching = (Button) findViewById(R.id.reSearching);
        reSearching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A stored serial number means the device was registered before: resync, otherwise run initial setup
                if( mSettings.getSerialNum().length() > 0 ) {
                    // progressType 1 is sent for any non-empty serial; only an empty string leads
                    // to 2, and getSerialNum() must be non-null for length() to work.
                    intent.putExtra("progressType", 1);
                    intent.setClass(SKBInitConnectFailActivity.this, SyncProgressActivity.class);
                } else {
                    intent.putExtra("progressType", 2);
                    intent.setClass(SKBInitConnectFailActivity.this, SyncProgressActivity.class);
                }
                startActivity(intent);
                // Finishing keeps this screen off the back stack once the sync screen starts.
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Sets both the JVM default locale and the incoming configuration to English before
        // mLanguage.changeConfiguration runs, then passes the modified config to the framework.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        newConfig.locale = locale;
        mLanguage.changeConfiguration(SKBInitConnectFailActivity.this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        mInitConnectFailActivity = null;
        super.onDestroy();
    }

    /**
     * Back explicitly opens the ready screen instead of relying on the back stack, then finishes
     * this one.
     */
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(SKBInitConnectFailActivity.this, SKBInitConnectReadyActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Moves weight equal to the status bar height from the empty spacer to the content layout;
     * e.g. weights 10 and 90 with a value of 3 become 7 and 93, so their sum stays the same.
     */
    private void LayoutReload() {
        ScreenConfig screenConfig = new ScreenConfig(this);

        LinearLayout connectFailEmpty = (LinearLayout) findViewById(R.id.connectFailEmpty);
        LinearLayout.LayoutParams connectFailEmptyParm = (LinearLayout.LayoutParams) connectFailEmpty.getLayoutParams();
        connectFailEmptyParm.weight -= screenConfig.getStatusBarHeight();

        LinearLayout connectFailLayout = (LinearLayout) findViewById(R.id.connectFailLayout);
        LinearLayout.LayoutParams connectFailLayoutParm = (LinearLayout.LayoutParams) connectFailLayout.getLayoutParams();
        connectFailLayoutParm.weight += screenConfig.getStatusBarHeight();
    }
}

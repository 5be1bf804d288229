/*
 * Shows the settings menu and routes each entry to its screen through one click handler keyed on
 * view id. The incoming-call alert flag is read once from the settings database into mIncomingNoti
 * in onCreate. Each tap flips the cached value, writes it back at once and redraws the switch.
 * Each time the screen comes to the front, it hands itself to the BLE service manager, when there
 * is one.
 */
package com.bravalia.band.Setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bravalia.band.R;
import com.bravalia.band.Service.SKBServiceCallBack;
import com.bravalia.band.Setting.Information.SKBSettingInformationActivity;
import com.bravalia.band.Setting.Notification.SKBSettingAlarmActivity;
import com.bravalia.band.Setting.Profile.SKBSettingProfileActivity;
import com.bravalia.band.Util.ApplicationStateChecker;
import com.bravalia.band.Util.BaseActivity;
import com.bravalia.band.Util.Language;
import com.bravalia.band.Util.LogUtil;
import com.bravalia.band.Util.SKBSettingsDatabase;

import java.util.Locale;

/**
 * Settings menu: Profile, Alarm, the incoming-call alert switch (IncomingNoti 1/0, read by
 * PhoneStateReceiver) and Information.
 */
public class SKBSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG_CLASS = SKBSettingActivity.class.getSimpleName() + "> ";

    private Language mLanguage;
    /**
     * Shared service manager fetched once in onCreate; onResume checks it for null before use.
     */
    private SKBServiceCallBack mBleServiceMgr;
    private Button mIncomingSwitch;
    /**
     * Cached copy of the stored flag; only 1 counts as on.
     */
    private int mIncomingNoti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actList.add(this);
        mLanguage = Language.getInstance();
        mLanguage.changeConfiguration(this);
        mBleServiceMgr = SKBServiceCallBack.getInstance();
        setContentView(R.layout.activity_setting);

        findViewById(R.id.prev).setOnClickListener(this);
        findViewById(R.id.profileItem).setOnClickListener(this);
        findViewById(R.id.alarmItem).setOnClickListener(this);
        findViewById(R.id.infoItem).setOnClickListener(this);
        mIncomingSwitch = (Button) findViewById(R.id.incomingSwitch);
        mIncomingSwitch.setOnClickListener(this);

        // Initialised here, before getAll reads the flag through it.
        SKBSettingsDatabase.init(getApplicationContext());
        mIncomingNoti = SKBSettingsDatabase.getAll().getIncomingNoti();
        showIncomingSwitch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationStateChecker.view_resumed();
        if (mBleServiceMgr != null) {
            mBleServiceMgr.setBleDisconncetDialog(SKBSettingActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationStateChecker.view_paused();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // As on the other settings screens, English is forced, then the app's language reapplied.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        // The forced locale is written into the configuration that super receives below.
        newConfig.locale = locale;

        mLanguage.changeConfiguration(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Every clickable view on the screen shares this handler, told apart by id; any other id
        // falls to default and is ignored.
        switch (v.getId()) {
            case R.id.prev:
                finish();
                break;
            case R.id.profileItem:
                startActivity(new Intent(this, SKBSettingProfileActivity.class));
                break;
            case R.id.alarmItem:
                startActivity(new Intent(this, SKBSettingAlarmActivity.class));
                break;
            case R.id.infoItem:
                startActivity(new Intent(this, SKBSettingInformationActivity.class));
                break;
            case R.id.incomingSwitch:
                // Any value other than 1 becomes 1, and 1 becomes 0: a stored 0 turns on, a stored
                // 1 turns off.
                mIncomingNoti = (mIncomingNoti == 1) ? 0 : 1;
                // Written before the redraw, so the database and the switch agree even if the
                // screen closes right after.
                SKBSettingsDatabase.updateIncomingNoti(mIncomingNoti);
                LogUtil.i("SKB", TAG_CLASS + "IncomingNoti " + mIncomingNoti);
                showIncomingSwitch();
                break;
            default:
                break;
        }
    }

    // switch_g07 = on, switch_g06 = off, as on the alarm list.
    private void showIncomingSwitch() {
        // Treats only 1 as on, matching the toggle in onClick.
        boolean on = (mIncomingNoti == 1);
        mIncomingSwitch.setBackgroundResource(on ? R.drawable.switch_g07 : R.drawable.switch_g06);
        mIncomingSwitch.setText(on ? R.string.health_on : R.string.health_off);
    }
}

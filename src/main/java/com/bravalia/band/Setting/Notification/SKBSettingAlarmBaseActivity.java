/*
 * Base for the alarm screens that keeps the service manager and passes alarm changes on after each
 * edit.
 */
package com.bravalia.band.Setting.Notification;

import android.content.Intent;
import android.os.Bundle;

import com.bravalia.band.Service.AlarmServiceReceiver;
import com.bravalia.band.Service.SKBServiceCallBack;
import com.bravalia.band.Util.BaseActivity;

public class SKBSettingAlarmBaseActivity extends BaseActivity {
    private final static String TAG_CLASS = SKBSettingAlarmBaseActivity.class.getSimpleName() + "> ";

    /**
     * Package-visible so subclasses can read or reassign it; it is null until onCreate runs.
     */
    SKBServiceCallBack mBleServiceMgr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBleServiceMgr = SKBServiceCallBack.getInstance();
    }


    /**
     * Notifies the alarm receiver and, when the BLE service is enabled, sends the alarm settings to the band.
     */
    protected void callAlarmScheduleService() {
        // Sends an explicit broadcast to AlarmServiceReceiver every time. The band command follows
        // only when the manager exists and reports its BLE service as enabled.
        final Intent alarmServiceIntent = new Intent(SKBSettingAlarmBaseActivity.this, AlarmServiceReceiver.class);
        sendBroadcast(alarmServiceIntent, null);

        if (mBleServiceMgr != null &&  mBleServiceMgr.IsEnableBleService() == true) {
            mBleServiceMgr.getBleProtocolMgrService().cmdAction_ALARM_SETTING(SKBSettingAlarmBaseActivity.this);
        }
    }
}

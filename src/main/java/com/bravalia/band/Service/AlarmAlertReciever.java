/*
 * Handles a fired alarm broadcast: it first sends a broadcast to AlarmServiceReceiver so the next
 * alarm gets scheduled, then turns off every stored one-time alarm whose time equals the fired
 * alarm's time. An alarm with an empty day list counts as one-time. Its off state is written to
 * SKBSettingAlarmDatabase and, when the alarm settings screen exists, is also set on that screen's
 * list adapter at the same index.
 */
package com.bravalia.band.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravalia.band.List.ListViewAdapterAlarm;
import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.Setting.Notification.SKBSettingAlarmActivity;
import com.bravalia.band.Setting.Notification.SKBSettingAlarmDatabase;
import com.bravalia.band.Util.LogUtil;

import java.util.List;

public class AlarmAlertReciever extends BroadcastReceiver {
    private static final String TAG_CLASS = AlarmAlertReciever.class.getSimpleName() + "> ";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alarmServiceIntent = new Intent(
                context,
                AlarmServiceReceiver.class);

        // The rescheduling broadcast is sent before any database work, so it has already been
        // requested even if the loop below fails.
        context.sendBroadcast(alarmServiceIntent, null);

        LogUtil.i(TAG_CLASS,  "AlarmAlertReciever");
        Bundle bundle = intent.getExtras();
        // The alarm id comes from the "alarmID" extra; Bundle.getInt yields 0 when that key is
        // absent.
        int alarmID = bundle.getInt("alarmID");

        SKBSettingAlarmDatabase.init(context);
        ListViewItem.ListTypeAlarm setting = SKBSettingAlarmDatabase.getAlarm(alarmID);
        List<ListViewItem.ListTypeAlarm> mAlarmDatabase = SKBSettingAlarmDatabase.getAll();
        int size = mAlarmDatabase.size();

        for (int i = 0; i < size; i++) { // 알람업데이트(off)
            // Matching is by time, not by id, so every stored alarm set to the same time as the
            // fired one is considered, not only the fired one itself.
            if (mAlarmDatabase.get(i).getAlarmTime().compareTo(setting.getAlarmTime()) == 0) { // 한번 울리는 알람 해제
                if (mAlarmDatabase.get(i).getDays().length == 0) {
                    mAlarmDatabase.get(i).setOnoff(false);
                    SKBSettingAlarmDatabase.updateOnOff(false, mAlarmDatabase.get(i).getId());

                    if (SKBSettingAlarmActivity.mAlarmActivity != null) {
                        SKBSettingAlarmActivity mSKBSettingAlarmActivity = ((SKBSettingAlarmActivity) SKBSettingAlarmActivity.mAlarmActivity);
                        ListViewAdapterAlarm mAlarmAdapter = mSKBSettingAlarmActivity.getAlarmAdapter();
                        // The adapter item is taken at the same index i as the database list, so
                        // this relies on the adapter holding alarms in the same order as getAll().
                        ListViewItem.ListTypeAlarm updatealarm = mAlarmAdapter.getItem(i);
                        updatealarm.setOnoff(false);

                        mAlarmAdapter.notifyDataSetChanged();
                    }
                }
            }
        }


    }
}

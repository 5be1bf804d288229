/*
 * Short-lived service that picks the earliest enabled alarm from SKBSettingAlarmDatabase and hands
 * it to that alarm's own schedule method. When no alarm is enabled, it cancels the pending
 * broadcast to AlarmAlertReciever instead. onStartCommand does the work and then stops the
 * service, after which onDestroy deactivates the database that getNext initialised.
 * AlarmServiceReceiver starts it.
 */
package com.bravalia.band.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.Setting.Notification.SKBSettingAlarmDatabase;
import com.bravalia.band.Util.LogUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AlarmService extends Service {
    private static final String TAG_CLASS = AlarmService.class.getSimpleName() + "> ";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.i(getClass().getSimpleName(), "onCreate()");
        super.onCreate();
    }

    private ListViewItem.ListTypeAlarm getNext() {
        // Ordered by alarm time in milliseconds, earliest first. A TreeSet drops elements its
        // comparator calls equal, so of two enabled alarms with the same time only the first added
        // is kept.
        Set<ListViewItem.ListTypeAlarm> sortedAlarms = new TreeSet<>(new Comparator<ListViewItem.ListTypeAlarm>() { // 알람 시간 순으로 정렬 (가장 가까운 알람이 맨 앞)
            @Override public int compare(ListViewItem.ListTypeAlarm object1, ListViewItem.ListTypeAlarm object2) {
                long diff = object1.getAlarmTime().getTimeInMillis() - object2.getAlarmTime().getTimeInMillis();

                // Reducing the long difference to its sign avoids int overflow: a gap of
                // 5,000,000,000 ms cast to int would wrap to a wrong sign.
                return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
            }
        });

        SKBSettingAlarmDatabase.init(getApplicationContext());
        List<ListViewItem.ListTypeAlarm> mAlarmDatabase = SKBSettingAlarmDatabase.getAll();

        for(ListViewItem.ListTypeAlarm alarm : mAlarmDatabase) {
            // Disabled alarms are left out, so getNext returns null when every alarm is off or the
            // table is empty.
            if (alarm.getOnoff()) {
                sortedAlarms.add(alarm);
            }
        }

        // The first element of the sorted set is the enabled alarm with the earliest time.
        return sortedAlarms.iterator().hasNext() ? sortedAlarms.iterator().next() : null;
    }

    @Override
    public void onDestroy() {

        // Releases the database opened by init in getNext; this runs after stopSelf in
        // onStartCommand.
        SKBSettingAlarmDatabase.deactivate();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(getClass().getSimpleName(), "onStartCommand()");

        final ListViewItem.ListTypeAlarm alarmToSchedule = getNext();

        if(alarmToSchedule != null) {
            alarmToSchedule.schedule(getApplicationContext(),alarmToSchedule);
            LogUtil.i(getClass().getSimpleName(),alarmToSchedule.getTimeUntilNextAlarmMessage());
        }

        else {
            LogUtil.i(TAG_CLASS,  "alarm null");
            // cancel any pending alarms
            final Intent alarmReceiver = new Intent(getApplicationContext(), AlarmAlertReciever.class);
            // PendingIntent matching ignores extras, so only the target component and request code
            // 0 decide which pending broadcast is found and cancelled.
            alarmReceiver.putExtra("alarm", new ListViewItem.ListTypeAlarm());

            // FLAG_CANCEL_CURRENT cancels any matching PendingIntent and creates a fresh one with
            // the same identity, which AlarmManager.cancel then uses to remove matching alarms.
            final PendingIntent recurringAlarm = PendingIntent.getBroadcast(
                    getApplicationContext(),
                    0,
                    alarmReceiver,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            final AlarmManager myAlarmManager = (AlarmManager)getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);
            myAlarmManager.cancel(recurringAlarm);
        }
        // The work is done, so the service stops and onDestroy releases the database. If the
        // process is killed before that, the system restarts the service and delivers the last
        // intent again.
        stopSelf();
        return START_REDELIVER_INTENT;
    }
}

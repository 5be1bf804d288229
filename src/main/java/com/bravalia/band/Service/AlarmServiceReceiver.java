/*
 * Each broadcast received, whatever its action or extras, starts AlarmService with a fresh
 * explicit intent, which schedules the next alarm or cancels the pending one.
 */
package com.bravalia.band.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravalia.band.Util.LogUtil;

//going to call an Intent call AlarmService
public class AlarmServiceReceiver extends BroadcastReceiver {
    private static final String TAG_CLASS = AlarmServiceReceiver.class.getSimpleName() + "> ";
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG_CLASS,  "AlarmServiceReceiver onReceive()");
        final Intent alarmServiceIntent = new Intent(
                context,
                AlarmService.class);
        // Uses plain startService, with no foreground variant for Android 8.0 and later.
        context.startService(alarmServiceIntent);
    }
}

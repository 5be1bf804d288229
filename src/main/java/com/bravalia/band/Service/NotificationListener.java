/*
 * Notification listener that only logs: it writes a warning-level line when created and whenever
 * any notification is posted or removed, without reading the notification's contents.
 * getActiveNotifications simply returns the base class result.
 */
package com.bravalia.band.Service;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.bravalia.band.Util.LogUtil;

public class NotificationListener extends NotificationListenerService {

    Intent mPersistentServiceIntent;

    @Override
    public void onCreate() {
        LogUtil.w("ssooki", "Notification Listener created!");
        super.onCreate();
    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        return super.getActiveNotifications();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {


        LogUtil.w("ssooki", "onNotificationPosted");

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        LogUtil.w("ssooki", "onNotificationRemoved");
    }
}

/*
 * IntentService that ties the BLE link to phone call state, read from the "callState" extra of
 * each intent. On creation it puts itself in the foreground on Android 8.0 and later. While
 * ringing, it sets the start flag, starts SKBIntentStartService and waits half a second. It then
 * connects to the stored device address if no main activity context is set and the protocol
 * manager is not connected. For any other state it waits 100 ms and tears down the protocol
 * manager's BLE link if a manager exists.
 */
package com.bravalia.band.Service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.R;
import com.bravalia.band.SKBMainActivity;
import com.bravalia.band.Util.LogUtil;
import com.bravalia.band.Util.SKBSettingsDatabase;

public class IncomingCallService extends IntentService {
    private static final String TAG_CLASS = IncomingCallService.class.getSimpleName() + "> ";
    /**
     * Refetched from the SKBServiceCallBack singleton at the top of every onHandleIntent, before
     * either branch reads it.
     */
    private SKBServiceCallBack mBleServiceMgr = null;
    /**
     * Notification id passed to startForeground, which rejects an id of 0.
     */
    private static final int NOTIF_ID = 1;

    public IncomingCallService() {
        super("IncomingCallService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, before any intent reaches onHandleIntent on the worker
        // thread.
        startForegroundService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        mBleServiceMgr = SKBServiceCallBack.getInstance();
        Bundle bundle = intent.getExtras();
        // getInt returns 0 when the extra is absent, and 0 is TelephonyManager.CALL_STATE_IDLE, so
        // a missing state takes the teardown branch.
        int state = bundle.getInt("callState");
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            try {
                SKBSettingsDatabase.init(getApplicationContext());
                // 데이터 취득
                ListViewItem.ListTypeSetting setting = SKBSettingsDatabase.getAll();

                if (mBleServiceMgr != null) {
                    mBleServiceMgr.setStartService(true);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        startForegroundService(new Intent(getApplicationContext(), SKBIntentStartService.class));
                    }else{
                        startService(new Intent(getApplicationContext(), SKBIntentStartService.class));
                    }
                    // The checks below run 500 ms after the start request; the sleep blocks only
                    // the IntentService worker thread, not the main thread.
                    Thread.sleep(500);

                    if (mBleServiceMgr.getBleProtocolMgrService() != null) {
                        // 연결
                        if (SKBMainActivity.mContext == null) {
                            // Connects only while no main activity context is set and the link is
                            // down, using the device address read from settings above.
                            if (!mBleServiceMgr.getBleProtocolMgrService().mConnected) {

                                boolean bResult = mBleServiceMgr.getBleProtocolMgrService().connect(setting.getDeviceName());
                                LogUtil.i("SKB", TAG_CLASS + "deviceAddress =" + setting.getDeviceName());
                                LogUtil.i("SKB", TAG_CLASS + "Connect request result=" + bResult);
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupted sleep skips the connect step entirely and is only logged.
                LogUtil.i("SKB", TAG_CLASS + "onHandleIntent : (2) " + e.toString());

            }
        } else {
            try {
                if (mBleServiceMgr != null) {
                    Thread.sleep(100);

                    if (mBleServiceMgr.getBleProtocolMgrService() != null) {
                        // Same teardown order as BTReceiver uses on Bluetooth off (clear, refresh
                        // GATT cache, disconnect, mark disconnected, close), but here it runs
                        // without checking mConnected first.
                        mBleServiceMgr.getBleProtocolMgrService().clear();
                        mBleServiceMgr.getBleProtocolMgrService().refreshDeviceCache(mBleServiceMgr.getBleProtocolMgrService().getBluetoothGatt());
                        mBleServiceMgr.getBleProtocolMgrService().disconnect();
                        mBleServiceMgr.getBleProtocolMgrService().mConnected = false;
                        mBleServiceMgr.getBleProtocolMgrService().close();
                    }
                }

            } catch (InterruptedException e) {
                LogUtil.w("SKB", TAG_CLASS + e.toString());

            }

        }
    }

    @Override
    public void onDestroy() {

        LogUtil.i("SKB", TAG_CLASS + "onHandleIntent onDestroy");
        super.onDestroy();
    }

    /**
     * From Android 8.0, creates a silent channel and puts this service in the foreground with
     * notification id 1. Below 8.0 it does nothing. Tapping the notification sends the
     * "com.bravalia.band.Notification" broadcast.
     */
    private void startForegroundService() {
        Intent intent_ = new Intent("com.bravalia.band.Notification");

        NotificationManager notificationManager =  (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "hbandapp";
            String channelName = "hbandapp";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            // Creating a channel whose id already exists only updates its name and description, so
            // calling this from every onCreate leaves a single channel.
            notificationManager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, chan.getId());

            // FLAG_UPDATE_CURRENT with request code 0 reuses any matching PendingIntent and
            // replaces its extras instead of making a new one.
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(false)
                    .setContent(getComplexNotificationView())
                    .setContentIntent(PendingIntent.getBroadcast(this, 0, intent_, PendingIntent.FLAG_UPDATE_CURRENT));
            startForeground(NOTIF_ID, notificationBuilder.build());
        }

    }

    /**
     * Fills the custom notification layout with the launcher icon, the app name as title and the
     * NotiContents string as body text.
     */
    private RemoteViews getComplexNotificationView() {



        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.custom_notification);

        notificationView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        notificationView.setTextViewText(R.id.title, getString(R.string.app_name));
        notificationView.setTextViewText(R.id.text, getString(R.string.NotiContents));


        return notificationView;
    }
}

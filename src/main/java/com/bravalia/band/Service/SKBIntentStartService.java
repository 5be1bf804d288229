/*
 * Keeps the band's Bluetooth LE link alive in a started service. onCreate fetches the shared
 * SKBServiceCallBack singleton and, on Android O and later, posts an ongoing notification so the
 * service runs in the foreground. Each start binds to SKBBleProtocolManagerService and registers
 * the GATT update receiver using the callback's connection and filter, then initializes the
 * callback; onDestroy undoes the binding and registration.
 */
package com.bravalia.band.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bravalia.band.BLE.SKBBleProtocolManagerService;
import com.bravalia.band.R;
import com.bravalia.band.Util.LogUtil;

public class SKBIntentStartService extends Service {
	
	private static final String TAG_CLASS = SKBIntentStartService.class.getSimpleName() + "> ";
	
	private SKBServiceCallBack mServiceCallBack = null;
	/**
	 * startForeground requires a non-zero notification id.
	 */
	private static final int NOTIF_ID = 1;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i("SKB", TAG_CLASS + "onCreate");
		
		mServiceCallBack = SKBServiceCallBack.getInstance();
		
		startForegroundService();
	}
	
	@Override
    public void onDestroy() {
		LogUtil.i("SKB", TAG_CLASS + "onDestroy");
		
        // Assumes onStartCommand ran, since unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        unregisterReceiver(mServiceCallBack.getGattUpdateReceiver());
    	unbindService(mServiceCallBack.getServiceConnection());
        
        super.onDestroy();
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i("SKB", TAG_CLASS + "onStartCommand");
		
		Intent gattServiceIntent = new Intent(this, SKBBleProtocolManagerService.class);
		bindService(gattServiceIntent, mServiceCallBack.getServiceConnection(), BIND_AUTO_CREATE);
		
		registerReceiver(mServiceCallBack.getGattUpdateReceiver(), mServiceCallBack.makeGattUpdateIntentFilter());
		
		mServiceCallBack.initialize(getApplicationContext());

		// Asks the system to restart the service after it is killed and redeliver the last intent,
		// which repeats the bind and registration.
		return START_REDELIVER_INTENT;
	}
	
	private void startForegroundService() {
        LogUtil.d("ssooki", "Start foreground service.");		
		
        // Tapping the notification sends a broadcast with this action rather than opening an
        // activity.
        Intent intent_ = new Intent("com.bravalia.band.Notification");  
		 
		
		// Notification -> click -> refrash
    	NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	
    	LogUtil.d("ssooki", "Build.VERSION.SDK_INT  " + Build.VERSION.SDK_INT);
    	
		// Below Android O no channel or notification is created, and the service stays a
		// background service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			
	    	LogUtil.d("ssooki", "icon display  ");
	    	// IMPORTANCE_NONE keeps this channel's notifications out of the notification shade.
	    	NotificationChannel mChannel = 
	    			new NotificationChannel("hbandapp", "hbandapp", NotificationManager.IMPORTANCE_NONE);
	    	
	    	// Register the channel with the system. You can't change the importance
	    	// or other notification behaviors after this.
	    	
	    	
	    	notificationManager.createNotificationChannel(mChannel);
	    	
	    	NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, mChannel.getId());
	    	notificationBuilder
		                .setSmallIcon(R.mipmap.ic_launcher)
		                .setAutoCancel(false)
		                .setContent(getComplexNotificationView())
		                .setContentIntent(PendingIntent.getBroadcast(this, 0, intent_, PendingIntent.FLAG_UPDATE_CURRENT));// Listen for notification taps.
			
			startForeground(NOTIF_ID, notificationBuilder.build());

		}
		
	}
	
	
	   /**
	    * Fills the custom_notification layout with the launcher icon, the app name and the
	    * notification text.
	    */
	   private RemoteViews getComplexNotificationView() {
	        // Using RemoteViews to bind custom layouts into Notification
			RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.custom_notification);
	        
	        // Set icon and text
			contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
			contentView.setTextViewText(R.id.title, getString(R.string.app_name));
			contentView.setTextViewText(R.id.text, getString(R.string.NotiContents));
			
			return contentView;
	   }
}

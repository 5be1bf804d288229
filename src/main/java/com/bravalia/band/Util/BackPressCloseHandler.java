/*
 * Implements double-press-to-exit for a host activity. A first back press shows a toast and stamps
 * the time; a second press within 2000 ms tears things down. Teardown stops the sync screen's init
 * thread and, when the BLE service is enabled or the link is still connecting, clears, refreshes,
 * disconnects and closes the link. It then finishes the sync screen, or the host activity if there
 * is none, and restarts the start service if it is not running.
 */
package com.bravalia.band.Util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.bravalia.band.BLE.Services.SKBBleStateDefine;
import com.bravalia.band.R;
import com.bravalia.band.Service.SKBIntentStartService;
import com.bravalia.band.Service.SKBServiceCallBack;

public class BackPressCloseHandler {
	private static final String TAG_CLASS = BackPressCloseHandler.class.getSimpleName() + "> ";
	
	/**
	 * Time of the last guiding press in ms; starting at 0 makes the first press always take the
	 * toast branch.
	 */
	private long backKeyPressedTime = 0;
	private Toast toast;
	private Activity activity;

	public BackPressCloseHandler(Activity context) {
		activity = context;
	}

	SKBServiceCallBack mBleServiceMgr = null;

	// A second back press within 2 seconds closes the screen.
	public void onBackPressed() {
		// Example: a press at t=10000 stamps 10000 and shows the toast; a press at 11500 is within
		// 12000 and exits; a press at 12500 only shows the toast again.
		if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
			backKeyPressedTime = System.currentTimeMillis();
			showGuide();
	
		} else {
			if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
				mBleServiceMgr = SKBServiceCallBack.getInstance();
				if (mBleServiceMgr != null) {

					if(SyncProgressActivity.mSyncActivity != null)
					{
						if (SyncProgressActivity.mSyncActivity.initRun != null) { 
							SyncProgressActivity.mSyncActivity.initRun.interrupt();
							} 
						// The thread reference is dropped and the static stop flag is raised
						// before any link teardown.
						SyncProgressActivity.mSyncActivity.initRun = null;
						SyncProgressActivity.mIsStopProgress = true;
						
						LogUtil.i("ssooki", "mBleServiceMgr.IsEnableBleService()" + mBleServiceMgr.IsEnableBleService());
					if (mBleServiceMgr.IsEnableBleService()) {
						LogUtil.i("SKB", TAG_CLASS + "onBackPressed - BLE Connected : "
								+ mBleServiceMgr.getBleProtocolMgrService().mConnected);
						// The link is left up while getIncomingCallRun reports true.
						if(!mBleServiceMgr.getIncomingCallRun())
						{
							// Teardown order: clear, refresh the GATT cache, disconnect, mark as
							// not connected, then close.
							mBleServiceMgr.getBleProtocolMgrService().clear();
							mBleServiceMgr.getBleProtocolMgrService().refreshDeviceCache(mBleServiceMgr.getBleProtocolMgrService().getBluetoothGatt());
							mBleServiceMgr.getBleProtocolMgrService().disconnect();					
							mBleServiceMgr.getBleProtocolMgrService().mConnected = false;		
							mBleServiceMgr.getBleProtocolMgrService().close();
						}
						
					} else {
				
						if (mBleServiceMgr.getBleProtocolMgrService() != null) {
							// When the service is disabled, only a link still connecting or
							// reconnecting is torn down.
							if (SKBBleStateDefine.STATE_RECONNECTING == mBleServiceMgr.getBleProtocolMgrService().mConnectionState
									|| SKBBleStateDefine.STATE_CONNECTING == mBleServiceMgr.getBleProtocolMgrService().mConnectionState) {
								mBleServiceMgr.getBleProtocolMgrService().clear();
								mBleServiceMgr.getBleProtocolMgrService().refreshDeviceCache(mBleServiceMgr.getBleProtocolMgrService().getBluetoothGatt());
								mBleServiceMgr.getBleProtocolMgrService().disconnect();					
								mBleServiceMgr.getBleProtocolMgrService().mConnected = false;		
								mBleServiceMgr.getBleProtocolMgrService().close();						
								
								}
								
							}
						}
					SyncProgressActivity.mSyncActivity.finish();
					}else
					{
						activity.finish();
					}

					// toast is non-null here, because reaching this branch needs an earlier press
					// that ran showGuide.
					toast.cancel();
					
					// The start flag is set before the service starts again.
					if(mBleServiceMgr.IsServiceRunning(activity.getApplicationContext()) == false)
					{
						mBleServiceMgr.setStartService(true);
						activity.startService(new Intent(activity.getApplicationContext(), SKBIntentStartService.class));
					}
					
				}
			}
	
		}

	}

	private void showGuide() {
		toast = Toast.makeText(activity,activity.getString(R.string.backToExit), Toast.LENGTH_SHORT);
		toast.show();
	}
}

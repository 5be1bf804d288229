/*
 * Relays phone call state to a paired Bluetooth LE band. The first broadcast received registers
 * one process-wide call-state listener bound to that receiver instance, and every later broadcast
 * only records the SIM id extra in a static field. On each call-state change the listener checks
 * that Bluetooth LE is on and a band is registered, reloads settings, then chooses the firmware-1
 * or firmware-2 path. Both paths share the SKBServiceCallBack singleton's flags and handler.
 * Ringing arms a notification (delayed, or sent at once on firmware 2 when connected) and starts
 * IncomingCallService or a reconnect, while idle or off-hook cancels pending messages and stops
 * the band's LED and motor.
 */
package com.bravalia.band.Service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.SKBMainActivity;
import com.bravalia.band.SKBSplashActivity;
import com.bravalia.band.Util.LogUtil;
import com.bravalia.band.Util.SKBSettingsDatabase;
import com.bravalia.band.Util.SyncProgressActivity;

public class PhoneStateReceiver extends BroadcastReceiver {
	private static final String TAG_CLASS = PhoneStateReceiver.class.getSimpleName() + "> ";

	/**
	 * Refreshed from SKBServiceCallBack.getInstance() on every call-state change before either
	 * band method runs; the band methods and the retry handler rely on it being set by that step.
	 */
	private static SKBServiceCallBack mBleServiceMgr = null;	
	/**
	 * Holds the "simId" extra from the latest broadcast as text: "-1" when the extra is absent,
	 * otherwise the integer as a string. It only picks a log message, since every SIM branch calls
	 * the same band method.
	 */
	private static String mCallingSimID = "";

	/**
	 * Reloaded from SKBSettingsDatabase on each call-state change; the band methods and the retry
	 * handler read the notify switch, delay, firmware version and device name from the instance
	 * the listener belongs to.
	 */
	private ListViewItem.ListTypeSetting settings;


	/**
	 * Set by the listener's constructor, so it is the context passed to the onReceive that created
	 * the listener; later receiver instances leave it null.
	 */
	private Context 				mContext;
	/**
	 * Static so the listener is created and registered with TelephonyManager only once per
	 * process; it stays tied to the receiver instance that built it, whose fields it writes and
	 * reads.
	 */
	private static SKBPhoneStateListener phoneListener;

	public class SKBPhoneStateListener extends PhoneStateListener {


		public SKBPhoneStateListener(Context context) {
			mContext = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			LogUtil.i("SKB", TAG_CLASS + " state"+ state);
			LogUtil.i("SKB", TAG_CLASS + " incomingNumber"+ incomingNumber);
			LogUtil.i("SKB", TAG_CLASS + " incomingNumberlength()"+ incomingNumber.length());
			// RINGING, IDLE and OFFHOOK share one path; the state is passed on to the band method,
			// which decides between arming and cancelling the band notification.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_IDLE:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				LogUtil.i(TAG_CLASS,"Receiver  CALL_STATE_RINGING");

				try {
					// Stops unless the device has Bluetooth LE and an enabled adapter; an empty
					// serial number below means no band has been registered.
					if (IsUseBluetooth() == false) {
						LogUtil.i("SKB", TAG_CLASS + " - not support BLE device");						
						return;
					}

					SKBSettingsDatabase.init(mContext);										
					settings = SKBSettingsDatabase.getAll();

					if (settings.getSerialNum().length() == 0) {
						LogUtil.i("SKB", TAG_CLASS + " - not registry BLE device");						
						return;
					}

				} catch (Exception e) {
					// A failure here is only logged, and processing continues with whatever
					// settings holds.
					LogUtil.i("SKB", TAG_CLASS + " - error : " + e.toString());
				}


				try {
					mBleServiceMgr = SKBServiceCallBack.getInstance();
					// Clearing the run flag on RINGING makes each ringing event pass the
					// not-already-running check in the band methods.
					if ((TelephonyManager.CALL_STATE_RINGING == state) && (mBleServiceMgr != null)) {
						mBleServiceMgr.setIncomingCallRun(false);
					}                
				} catch (Exception e) {
				}

				// A firmware version starting with '1', e.g. "1.2", selects the first protocol;
				// any other version, or an empty one, selects the second.
				if (settings.getFirmVersion().length() > 0 && settings.getFirmVersion().charAt(0) == '1') {

					// The SIM branches differ only in their log text.
					if ("0".equals(mCallingSimID)) {

						LogUtil.i("SKB", TAG_CLASS + "1.0 App Incoming call from SIM1 ");
						IncomingCallToBand_1(mContext, state);

					} else if ("1".equals(mCallingSimID)) {
						LogUtil.i("SKB", TAG_CLASS + "1.0 App Incoming call from SIM2 ");

						IncomingCallToBand_1(mContext, state);

					} else {

						LogUtil.i("SKB", TAG_CLASS + "1.0 App Incoming call from SIM 1only ");
						IncomingCallToBand_1(mContext, state);
					}


				}
				else {
					if ("0".equals(mCallingSimID)) {

						LogUtil.i("SKB", TAG_CLASS + "2.0 App Incoming call from SIM1 ");
						IncomingCallToBand_2(mContext, state);

					} else if ("1".equals(mCallingSimID)) {

						LogUtil.i("SKB", TAG_CLASS + "2.0 App Incoming call from SIM2 ");
						IncomingCallToBand_2(mContext, state);

					} else {

						LogUtil.i("SKB", TAG_CLASS + "2.0 App Incoming call from SIM 1only ");
						IncomingCallToBand_2(mContext, state);
					}

				}



				break;
			}
		}

	}




	@Override
	public void onReceive(Context context, Intent intent) {          


		// A missing "simId" int yields -1, stored as "-1".
		mCallingSimID = String.valueOf(intent.getExtras().getInt("simId", -1));

		TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the first broadcast registers a listener, and that listener keeps this broadcast's
		// context.
		if(phoneListener == null){
			LogUtil.d("SKB", "listener listener ");
			phoneListener = new SKBPhoneStateListener(context);
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	/**
	 * On RINGING with notification enabled, marks the call as running and schedules message 0 on
	 * the shared handler after the configured delay. It then either starts IncomingCallService or
	 * asks the protocol service to connect to the stored device. On IDLE or OFFHOOK it clears the
	 * sending flags and, if a ringing notification was armed, cancels it.
	 */
	private void IncomingCallToBand_1(Context context, int state) {

		try {

			LogUtil.i("SKB", TAG_CLASS + "onCallStateChanged : " + state);

			if (TelephonyManager.CALL_STATE_RINGING == state) {
				LogUtil.i("SKB", TAG_CLASS + "CALL_STATE_RINGING : call state ringing...");

				if (mBleServiceMgr.getIncomingCallRun() == false) {
					mBleServiceMgr.setSendingIncomingCall(false);
					if(settings.getIncomingNoti() == 1){
						mBleServiceMgr.setIncomingCallRun(true);
						// The delay is stored as text in seconds, e.g. "3" becomes 3000 ms below;
						// a non-numeric value throws NumberFormatException, caught at the end, so
						// nothing after this runs.
						int nIncomingCallNotiTime = Integer.parseInt(settings.getIncomingDelay());
						mBleServiceMgr.mHandler.sendEmptyMessageDelayed(0,nIncomingCallNotiTime * 1000);

						// Starts the service only when it is neither running nor already being
						// started; on Android O and later a background start must use
						// startForegroundService.
						if (mBleServiceMgr.IsServiceRunning(context)==false && mBleServiceMgr.getStartService()==false) {

							Intent intentICS = new Intent(mContext, IncomingCallService.class);
							Bundle bundle = new Bundle();
							bundle.putInt("callState", TelephonyManager.CALL_STATE_RINGING);
							intentICS.putExtras(bundle);
							
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								mContext.startForegroundService(intentICS);
							} else {
								mContext.startService(intentICS);
							}

						} else {
							// With no main activity context, an existing but disconnected protocol
							// service is asked to connect using the stored device name.
							if (SKBMainActivity.mContext == null && mBleServiceMgr.getBleProtocolMgrService() != null && mBleServiceMgr.getBleProtocolMgrService().mConnected == false) {

								boolean bResult;
								bResult = mBleServiceMgr.getBleProtocolMgrService().connect(settings.getDeviceName());
								LogUtil.i("SKB",TAG_CLASS + "deviceAddress =" + settings.getDeviceName());
								LogUtil.i("SKB",TAG_CLASS + "Connect request result=" + bResult);
							}
							else{
								if (SKBMainActivity.mContext == null) {
									if (mBleServiceMgr.getBleProtocolMgrService() != null) {
										LogUtil.i("SKB","1111111111111111111");
										boolean bResult;
										bResult = mBleServiceMgr.getBleProtocolMgrService().connect(settings.getDeviceName());
										LogUtil.i("SKB",TAG_CLASS + "Connect request result=" + bResult);
									} else {
										LogUtil.i("SKB","22222222222222222222");
										// With no protocol service yet, the connect is retried
										// once after 200 ms through mIncomingSerivceHandler.
										mIncomingSerivceHandler.sendEmptyMessageDelayed(0 ,200);									
									}
									LogUtil.i("SKB",TAG_CLASS + "deviceAddress =" + settings.getDeviceName());
								}
							}

						}
					}
				}
			} else if ((TelephonyManager.CALL_STATE_IDLE == state) || (TelephonyManager.CALL_STATE_OFFHOOK == state)) {
				LogUtil.i("SKB", TAG_CLASS + "CALL_STATE_OFFHOOK/IDLE : call state ringing...");
				// The sending flags are cleared on every idle or off-hook event, whether or not
				// notification is enabled.
				mBleServiceMgr.setSendingIncomingCall(false);
				mBleServiceMgr.setSendingDiscoverdIncomingCall(false);
				if(settings.getIncomingNoti() == 1){
					LogUtil.i(TAG_CLASS,"Receiver  mBleServiceMgr.getIncomingCallRun() " + mBleServiceMgr.getIncomingCallRun());
					if (mBleServiceMgr.getIncomingCallRun()) {
						mBleServiceMgr.setIncomingCallRun(false);
						// Removing all callbacks and messages from both handlers cancels the
						// delayed band notification and any pending reconnect left by the ringing
						// step.
						mBleServiceMgr.mHandler.removeCallbacksAndMessages(null);
						mIncomingSerivceHandler.removeCallbacksAndMessages(null);

						if (mBleServiceMgr.getBleProtocolMgrService() != null) {

							mBleServiceMgr.getBleProtocolMgrService().cmdAction_STOP_LED_MOTOR(); // Stop
						}
						// IncomingCallService is told the call ended only when none of the main,
						// splash or sync screens holds a context.
						if (SKBMainActivity.mContext == null && SKBSplashActivity.mContext == null &&  SyncProgressActivity.mContext == null) {
							Intent intentICS = new Intent(mContext, IncomingCallService.class);
							Bundle bundle = new Bundle();
							bundle.putInt("callState", TelephonyManager.CALL_STATE_OFFHOOK);
							intentICS.putExtras(bundle);
							mContext.startService(intentICS);
						}

					}
				}
			}
		} catch (Exception e) {
			LogUtil.i("SKB", TAG_CLASS + "error : " + e.toString());
		}


		LogUtil.i("SKB", TAG_CLASS + "finsh << ");

	}




	/**
	 * Same flow as IncomingCallToBand_1 except on RINGING. If the protocol service is connected,
	 * the incoming-call command is sent at once and marked as sending. Otherwise message 0 is
	 * posted after a fixed 500 ms, then the service start or reconnect follows, without the
	 * disconnected-only branch.
	 */
	private void IncomingCallToBand_2(Context context, int state) {
		LogUtil.i("ssooki", "IncomingCallToBand_2");
		try {
			LogUtil.i("ssooki", "state" + state);
			if (TelephonyManager.CALL_STATE_RINGING == state) {// 벨이 울림
				LogUtil.i("SKB", TAG_CLASS + "CALL_STATE_RINGING : call state ringing...");
				if (mBleServiceMgr != null) {
					LogUtil.i("SKB", TAG_CLASS + "mBleServiceMgr.getIncomingCallRun()..." + mBleServiceMgr.getIncomingCallRun());
				} else {
					LogUtil.i("SKB", TAG_CLASS + "mBleServiceMgr.null");
				}
				
				if (mBleServiceMgr.getIncomingCallRun() == false) {
					mBleServiceMgr.setSendingIncomingCall(false);
					if(settings.getIncomingNoti() == 1) {
						mBleServiceMgr.setIncomingCallRun(true);						
						if (mBleServiceMgr.getBleProtocolMgrService() != null && mBleServiceMgr.getBleProtocolMgrService().mConnected == true) {
							mBleServiceMgr.setSendingIncomingCall(true);
							LogUtil.i("ssooki", "Receiver  incoming call");
							mBleServiceMgr.getBleProtocolMgrService().cmdAction_INCOMING_CALL(); // Set Vibration							
						}
						else{
							// A non-numeric delay throws here, and the catch below skips the rest
							// of this branch.
							int nIncomingCallNotiTime = Integer.parseInt(settings.getIncomingDelay());
							// The delay here is a fixed 500 ms, not the configured setting.
							mBleServiceMgr.mHandler.sendEmptyMessageDelayed(0, 500);
							
							if (mBleServiceMgr.IsServiceRunning(context)==false && mBleServiceMgr.getStartService()==false) {
								LogUtil.i("ssooki", "33333333333333");
								Intent intentICS = new Intent(mContext, IncomingCallService.class);
								Bundle bundle = new Bundle();
								bundle.putInt("callState", TelephonyManager.CALL_STATE_RINGING);
								
								intentICS.putExtras(bundle);
								
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									mContext.startForegroundService(intentICS);
								} else {
									mContext.startService(intentICS);
								}
								
							} else {
								if (SKBMainActivity.mContext == null) {
									if (mBleServiceMgr.getBleProtocolMgrService() != null) {
										LogUtil.i("SKB","1111111111111111111");
										boolean bResult;
										bResult = mBleServiceMgr.getBleProtocolMgrService().connect(settings.getDeviceName());
										LogUtil.i("SKB",TAG_CLASS + "Connect request result=" + bResult);
									} else {
										LogUtil.i("SKB","22222222222222222222");
										mIncomingSerivceHandler.sendEmptyMessageDelayed(0 ,200);									
									}
									LogUtil.i("SKB",TAG_CLASS + "deviceAddress =" + settings.getDeviceName());
								}
							}
						}
							
					}
				}
			} else if ((TelephonyManager.CALL_STATE_IDLE == state) || (TelephonyManager.CALL_STATE_OFFHOOK == state) ) {
				LogUtil.i("SKB", TAG_CLASS + "CALL_STATE_OFFHOOK/IDLE : call state ringing...");
				mBleServiceMgr.setSendingIncomingCall(false);
				mBleServiceMgr.setSendingDiscoverdIncomingCall(false);
				if(settings.getIncomingNoti() == 1){
					LogUtil.i(TAG_CLASS,"Receiver  mBleServiceMgr.getIncomingCallRun() " + mBleServiceMgr.getIncomingCallRun());
					if (mBleServiceMgr.getIncomingCallRun()) {
						mBleServiceMgr.setIncomingCallRun(false);
						mBleServiceMgr.mHandler.removeCallbacksAndMessages(null);
						mIncomingSerivceHandler.removeCallbacksAndMessages(null);
						if (mBleServiceMgr.getBleProtocolMgrService() != null) {
							mBleServiceMgr.getBleProtocolMgrService().cmdAction_STOP_LED_MOTOR(); // Stop
						}
						if (SKBMainActivity.mContext == null && SKBSplashActivity.mContext == null &&  SyncProgressActivity.mContext == null) {
							Intent intentICS = new Intent(mContext, IncomingCallService.class);
							Bundle bundle = new Bundle();
							bundle.putInt("callState", TelephonyManager.CALL_STATE_OFFHOOK);
							intentICS.putExtras(bundle);
							mContext.startService(intentICS);
						}
					}
				}
			}
		} catch(Exception e) {
			LogUtil.i("SKB", TAG_CLASS + "error : " + e.toString());
		}		
		LogUtil.i("SKB", TAG_CLASS + "finsh << ");
	}
	/**
	 * Bound to the looper of the thread that constructs the receiver. Each message makes one
	 * connect attempt to the stored device if the protocol service exists by then, with no further
	 * retry.
	 */
	public Handler mIncomingSerivceHandler = new Handler() { 
		@Override 
		public void handleMessage(Message msg) {
			if (mBleServiceMgr.getBleProtocolMgrService() != null) {
				LogUtil.i("SKB","444444444444444");
				mBleServiceMgr.getBleProtocolMgrService().connect(settings.getDeviceName());
			}
		}
	};


	/**
	 * Returns true only when the BLE system feature is present and the adapter exists and is
	 * enabled; a device without BLE returns false before the adapter is read.
	 */
	private boolean IsUseBluetooth() {
		final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		boolean bSupportBLE = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		if (bSupportBLE == true) {
			BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

}

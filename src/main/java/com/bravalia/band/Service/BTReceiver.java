/*
 * Reacts to the system Bluetooth state broadcast by stopping or starting SKBIntentStartService.
 * When Bluetooth turns off and the service is running, it clears the start flag in the
 * SKBServiceCallBack singleton, tears down a connected BLE link and stops the service. When
 * Bluetooth turns on and the service is neither running nor flagged as started, it sets the flag
 * and starts it. BootReceiver and IncomingCallService use the same flag.
 */
package com.bravalia.band.Service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bravalia.band.Util.LogUtil;

/*
- 블루투스 상태 브로드 캐스트 리시버
*/

public class BTReceiver extends BroadcastReceiver {
    private static final String TAG_CLASS = BTReceiver.class.getSimpleName() + "> ";

    /**
     * Refetched from the singleton on every broadcast, so this field carries nothing from one call
     * to the next.
     */
    private SKBServiceCallBack bleservice = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("SKB", TAG_CLASS + "onReceive() intent : " + intent);

        if (intent != null) {
            bleservice = SKBServiceCallBack.getInstance();

            final String action = intent.getAction();
            LogUtil.i("SKB", TAG_CLASS + " - action : " + intent.getAction());
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // BluetoothAdapter.ERROR is the fallback when the extra is missing; it matches no
                // case below, so nothing happens.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF: {
                        LogUtil.i("SKB", TAG_CLASS + " - state : BT STATE_OFF");
                        if (bleservice.IsServiceRunning(context)){
                            bleservice.setStartService(false);
                            if (bleservice.getBleProtocolMgrService() != null) {
                                // Teardown runs only for a connected link, in the order clear,
                                // refresh the GATT cache, disconnect, mark not connected, and
                                // close last.
                                if (bleservice.getBleProtocolMgrService().mConnected) {
                                    bleservice.getBleProtocolMgrService().clear();
                                    bleservice.getBleProtocolMgrService().refreshDeviceCache(bleservice.getBleProtocolMgrService().getBluetoothGatt());
                                    bleservice.getBleProtocolMgrService().disconnect();
                                    bleservice.getBleProtocolMgrService().mConnected = false;
                                    bleservice.getBleProtocolMgrService().close();
                                }
                            }

                            // The service is stopped even when there was no protocol manager or no
                            // live connection.
                            context.stopService(new Intent(context, SKBIntentStartService.class));
                        }
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_OFF: {
                        LogUtil.i("SKB", TAG_CLASS + " - state : BT STATE_TURNING_OFF");
                        break;
                    }
                    case BluetoothAdapter.STATE_ON: {
                        LogUtil.i("SKB", TAG_CLASS + " - state : BT STATE_ON");
                        if (!bleservice.IsServiceRunning(context) && !bleservice.getStartService()) {
                            bleservice.setStartService(true);
                            // From Android 8.0 a service started from the background must use
                            // startForegroundService, and it then has to call startForeground
                            // shortly after starting.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                context.startForegroundService(new Intent(context, SKBIntentStartService.class));
                            }else{
                                context.startService(new Intent(context, SKBIntentStartService.class));
                            }
                        }
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_ON: {
                        LogUtil.i("SKB", TAG_CLASS + " - state : BT STATE_TURNING_ON");
                        break;
                    }
                }
            }
        }
    }
}

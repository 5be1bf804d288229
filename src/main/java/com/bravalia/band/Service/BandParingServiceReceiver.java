/*
 * Answers a Bluetooth pairing request for the band whose address is stored in the settings
 * database. It takes the adapter from the BLE protocol manager held by SKBServiceCallBack and
 * looks up the stored device. If that device is already bonded it only logs; otherwise it starts
 * bonding and confirms the pairing. Any exception along the way is caught and only printed.
 */
package com.bravalia.band.Service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.Util.LogUtil;
import com.bravalia.band.Util.SKBSettingsDatabase;

public class BandParingServiceReceiver extends BroadcastReceiver {
    private static final String TAG_CLASS = BandParingServiceReceiver.class.getSimpleName() + "> ";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
            SKBSettingsDatabase.init(context);
            // 데이터 취득
            ListViewItem.ListTypeSetting setting = SKBSettingsDatabase.getAll();
            SKBServiceCallBack mBleServiceMgr = SKBServiceCallBack.getInstance();
            BluetoothAdapter mBluetoothAdapter = null;
            if (mBleServiceMgr.getBleProtocolMgrService() != null) {
                mBluetoothAdapter = mBleServiceMgr.getBleProtocolMgrService().getBluetoothAdapter();
            }

            BluetoothDevice mBluetoothDevice = null;
            try {
                if (mBluetoothAdapter != null) {
                    // The stored value is passed to getRemoteDevice, which expects a hardware
                    // address and throws IllegalArgumentException for an invalid one; that is
                    // caught below.
                    mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(setting.getDeviceName());
                }

                // With no adapter the device stays null, and the exception raised here is caught
                // below, where only its stack trace is printed.
                if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    LogUtil.i("SKB", TAG_CLASS + "Pairing result : Paired");
                } else {
                    // createBond returns false when bonding cannot be started, and
                    // setPairingConfirmation is attempted in either case; a SecurityException from
                    // it lands in the catch below.
                    Boolean result = mBluetoothDevice.createBond();
                    mBluetoothDevice.setPairingConfirmation(true);
                    if (result) {
                        LogUtil.i("SKB", TAG_CLASS + "Pairing result : Pairing complete");
                    } else {
                        LogUtil.i("SKB", TAG_CLASS + "Pairing result : not Paired");

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Runs a bound Android service that holds one GATT client connection to a BLE device and passes
 * connection, discovery, read and notification events to the rest of the app as broadcasts limited
 * to this package. A client binds and gets the service through LocalBinder. It then calls
 * IsUseingBluetoothLE and initBluetoothLE to obtain the adapter, and then connect. From there
 * mGattCallback drives the shared mBluetoothGatt and mConnectionState fields: it starts service
 * discovery once connected and turns reads and notifications into intents. The no-argument read,
 * write and notification helpers look up the custom service by UUID, and getService only finds it
 * after discovery, so they should follow ACTION_GATT_SERVICES_DISCOVERED. Unbinding closes the
 * GATT client.
 */
package com.bravalia.band.BLE.Services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.bravalia.band.R;
import com.bravalia.band.Util.LogUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

public class SKBBleService extends Service {

    private static final String TAG_CLASS = SKBBleService.class.getSimpleName() + "> ";

    protected BluetoothManager  mBluetoothManager;
    protected BluetoothAdapter  mBluetoothAdapter;
    /**
     * The single GATT client. connect replaces it, while close and the callback's disconnected
     * branch close it and set it to null, so most methods below check it for null before use.
     */
    protected BluetoothGatt     mBluetoothGatt;

    /** SKB Default : Default Connection state **/
    public boolean              mConnected      = false;
    /**
     * Holds one of the SKBBleStateDefine values: 0 disconnected, 1 connecting, 2 connected, 5
     * reconnecting. It is written both by connect and disconnect and by mGattCallback.
     */
    public int                  mConnectionState = SKBBleStateDefine.STATE_DISCONNECTED;
    /**
     * connect compares the requested address with this value to decide whether to reuse the
     * existing GATT client or open a new one.
     */
    public String               mBleDeviceAddress = "";

    /**
     * Android delivers these callbacks on a binder thread, not the main thread, so each handler
     * only updates fields, logs and sends broadcasts.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction;
            // Any non-success status goes to the else branch whatever newState is, so an error
            // disconnect never reaches the close-and-null step of the disconnected branch.
            if( status == BluetoothGatt.GATT_SUCCESS )
            {
                if (BluetoothProfile.STATE_CONNECTED == newState) {
                    intentAction = "com.bravalia.band.BLE.ACTION_GATT_CONNECTED";
                    // The state is set before the broadcast so that a receiver which queries the
                    // service right away sees STATE_CONNECTED.
                    mConnectionState = SKBBleStateDefine.STATE_CONNECTED;
                    broadcastUpdate(intentAction);
                    LogUtil.w("SKB",TAG_CLASS + "onConnectionStateChange received: " + status + " : " + "STATE_CONNECTED" );

                    LogUtil.i("SKB",TAG_CLASS + "Connected to GATT server.");
                    LogUtil.i("SKB",TAG_CLASS + "Attempts to discover services after successful connection.");

                    // This uses the field rather than the gatt parameter, and the field is null if
                    // close() ran before this callback arrived.
                    if (mBluetoothGatt != null) {
                        LogUtil.i("SKB", TAG_CLASS + "Attempting to start service discovery:" +
                                mBluetoothGatt.discoverServices());
                    }
                    else
                    {
                        LogUtil.i("SKB", TAG_CLASS + "Fail : Null point BluetoothGatt");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    intentAction = "com.bravalia.band.BLE.ACTION_GATT_DISCONNECTED";
                    mConnectionState = SKBBleStateDefine.STATE_DISCONNECTED;

                    // Closing and setting the client to null here means the next connect takes the
                    // new-connection path instead of reusing a dead client. The catch absorbs the
                    // NullPointerException that occurs when close() already cleared the field.
                    try {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    } catch (Exception e) {
                        LogUtil.w("SKB",TAG_CLASS + e.toString() );
                    }

                    LogUtil.w("SKB",TAG_CLASS + "onConnectionStateChange received: " + status + " : " + "STATE_DISCONNECTED" );
                    LogUtil.i("SKB",TAG_CLASS + "Disconnected from GATT server.");
                    // The broadcast is sent after cleanup, so a receiver that reconnects in
                    // response finds no old client in place.
                    broadcastUpdate(intentAction);
                }
            } else {
                LogUtil.w("SKB", TAG_CLASS + "onConnectionStateChange received: " + status + " : " + newState);
                mConnectionState = SKBBleStateDefine.STATE_DISCONNECTED;
                // This one action is sent for every non-success status, whatever its value, and
                // the GATT client is left open in this branch.
                intentAction = "com.bravalia.band.BLE.ACTION_GATT_STATUS_133";

                broadcastUpdate(intentAction);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only a successful discovery is broadcast; a failed discovery is just logged, so
            // listeners waiting for services get no event.
            if (status == BluetoothGatt.GATT_SUCCESS)
                broadcastUpdate("com.bravalia.band.BLE.ACTION_GATT_SERVICES_DISCOVERED");

            LogUtil.w("SKB",TAG_CLASS + "onServicesDiscovered received: " + status + " : " + "ACTION_GATT_SERVICES_DISCOVERED" );
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // A successful read is handed to broadcastUpdate, which tags the intent according to
            // the characteristic's UUID.
            if (status == BluetoothGatt.GATT_SUCCESS)
                broadcastUpdate("com.bravalia.band.BLE.ACTION_DATA_AVAILABLE", characteristic);

            LogUtil.w("SKB",TAG_CLASS + "onCharacteristicRead received: " + status + " : " + "ACTION_DATA_AVAILABLE" );
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Notifications reach this method only after setCharacteristicNotification has enabled
            // them, and each one is broadcast with no status check.
            broadcastUpdate("com.bravalia.band.BLE.ACTION_NOTIFYDATA_AVAILABLE", characteristic);

            LogUtil.w("SKB",TAG_CLASS + "onCharacteristicChanged received: " + " : " + "ACTION_NOTIFYDATA_AVAILABLE" );
        }
    };

    /**
     * Works only within one process: getService returns a direct reference, so client calls run on
     * the caller's own thread.
     */
    public class LocalBinder extends Binder {
        public SKBBleService getService() {
            return SKBBleService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Set to true in onBind and false in onUnbind; nothing else in this class reads it.
     */
    public boolean isBind = false;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i("SKB",TAG_CLASS + "onbind");
        // Element 0 of a new Throwable's stack trace is onBind itself, so this logs the source
        // line number of this statement.
        LogUtil.i("SKB",TAG_CLASS + "(" + new Throwable().getStackTrace()[0].getLineNumber() + ")");
        isBind = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i("SKB",TAG_CLASS + "onUnbind");
        LogUtil.i("SKB",TAG_CLASS + "(" + new Throwable().getStackTrace()[0].getLineNumber() + ")");
        isBind = false;
        // Closing here keeps the GATT client from outliving the last bound client. The base
        // onUnbind returns false, so a later bind calls onBind again rather than onRebind.
        close();

        return super.onUnbind(intent);
    }

    /**
     * Caches the BluetoothManager on the first successful call but reads the adapter again on
     * every call. It returns false with no toast when the manager is missing, and false with a
     * toast when the adapter is missing.
     */
    public boolean initBluetoothLE(Context iContext)
    {
        boolean iReturn = true;

        if (mBluetoothManager == null) {
            // The manager comes from the passed context, not from the service itself, so a null
            // iContext throws here.
            mBluetoothManager = (BluetoothManager)iContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogUtil.e("SKB",TAG_CLASS + "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LogUtil.e("SKB",TAG_CLASS + "Unable to obtain a BluetoothAdapter.");
            iReturn = false;
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
        }

        return iReturn;
    }

    /**
     * Returns true only when iContext is non-null and the package manager reports the BLE feature.
     * A null context returns false without showing a toast.
     */
    public boolean IsUseingBluetoothLE(Context iContext)
    {
        boolean iReturn = false;

        if(null != iContext)
        {
            if (!iContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                LogUtil.e("SKB",TAG_CLASS + getString(R.string.ble_not_supported));
                Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            } else {
                iReturn = true;
            }
        }

        return iReturn;
    }

    public boolean IsEnabledLeAdapter()
    {
        // Returns false until initBluetoothLE has found an adapter, as well as when Bluetooth is
        // switched off.
        return (mBluetoothAdapter == null ? false : mBluetoothAdapter.isEnabled());
    }

    public BluetoothAdapter getBluetoothAdapter()
    {
        return mBluetoothAdapter;
    }

    public BluetoothGatt getBluetoothGatt()
    {
        return mBluetoothGatt;
    }

    /**
     * Changes only the address and leaves mBluetoothGatt alone, so a later connect with this same
     * address reuses whichever client is currently held.
     */
    public void setBluetoothMacAddress(String bleAddress){ mBleDeviceAddress = bleAddress; }

    public String getPhoneBluetoothMacAddress()
    {
        // Returns an empty string when there is no adapter, so callers never receive null.
        if(null != mBluetoothAdapter)
            return mBluetoothAdapter.getAddress();
        else
            return "";
    }

    /**
     * Returns true when a connection request was started, not when the link is up; the result
     * arrives in onConnectionStateChange. An address that is not a valid MAC string makes
     * getRemoteDevice throw IllegalArgumentException, which is not caught here.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null) {
            LogUtil.w("SKB",TAG_CLASS + "SKB BLE SERVICE CONNECT :  BluetoothAdapter not initialized.");
            return false;
        }

        if (address == null) {
            LogUtil.w("SKB",TAG_CLASS + "unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (mBleDeviceAddress != null && address.equals(mBleDeviceAddress)
                && mBluetoothGatt != null) {
            LogUtil.i("SKB",TAG_CLASS + "Trying to use an existing mBluetoothGatt for connection.");
            // BluetoothGatt.connect() reconnects the existing client object, which keeps its
            // cached services and callback.
            if (mBluetoothGatt.connect()) {
                mConnectionState = SKBBleStateDefine.STATE_RECONNECTING;
                LogUtil.i("SKB","SKBBleGattAttributes.STATE_RECONNECTING");
                return true;
            } else {
                LogUtil.i("SKB","SKBBleGattAttributes.STATE_NOT_CONNECTING");
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtil.w("SKB",TAG_CLASS + "Device not found.  Unable to connect.");
            return false;
        }

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        if (mBluetoothGatt != null) {
            // The old client is closed before a new one is made, so the service never holds two
            // GATT clients at once.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        // connectGatt returns immediately. The state stays STATE_CONNECTING until the callback
        // reports connected or disconnected.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        // Storing the address makes a later connect to the same device take the reuse path above.
        mBleDeviceAddress = address;
        mConnectionState = SKBBleStateDefine.STATE_CONNECTING;
        LogUtil.i("SKB",TAG_CLASS + "Trying to create a new connection.");
        return true;
    }

    /**
     * Does the same as connect(String) but takes a device object, so no address is parsed and a
     * null device returns false.
     */
    public boolean connect(final BluetoothDevice iBluetoothDevice) {
        if (mBluetoothAdapter == null) {
            LogUtil.w("SKB",TAG_CLASS + "SKB BLE SERVICE CONNECT :  BluetoothAdapter not initialized.");
            return false;
        }

        if (iBluetoothDevice == null) {
            LogUtil.w("SKB",TAG_CLASS + "Device not found.  Unable to connect.");
            return false;
        }

        // The device address is compared with the stored one in the same way as the string
        // overload does.
        if (mBleDeviceAddress != null && iBluetoothDevice.getAddress().equals(mBleDeviceAddress)
                && mBluetoothGatt != null) {
            LogUtil.i("SKB",TAG_CLASS + "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                mConnectionState = SKBBleStateDefine.STATE_RECONNECTING;
                LogUtil.i("SKB","SKBBleGattAttributes.STATE_RECONNECTING");
                return true;
            } else {
                LogUtil.i("SKB","SKBBleGattAttributes.STATE_NOT_CONNECTING");
                return false;
            }
        }

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mBluetoothGatt = iBluetoothDevice.connectGatt(this, false, mGattCallback);
        mBleDeviceAddress = iBluetoothDevice.getAddress();
        mConnectionState = SKBBleStateDefine.STATE_CONNECTING;
        LogUtil.i("SKB",TAG_CLASS + "Trying to create a new connection.");
        return true;
    }


    /**
     * Sets the state to disconnected at once but only requests the disconnect. The client stays
     * open until the callback's disconnected branch closes it or close() is called.
     */
    public void disconnect() {
        LogUtil.i("SKB",TAG_CLASS + "disconnect");
        mConnectionState = SKBBleStateDefine.STATE_DISCONNECTED;
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }else {
            if(mBluetoothAdapter == null)
            {
                LogUtil.w("SKB",TAG_CLASS + "disconnect : BluetoothAdapter null");
            }
            if(mBluetoothGatt == null)
            {
                LogUtil.w("SKB",TAG_CLASS + "disconnect : mBluetoothGatt null");
            }
        }
    }

    /**
     * Returns true only when a client existed and closed without an exception. The finally block
     * sets the field to null in every case, so the next connect always creates a new client.
     */
    public boolean close() {
        LogUtil.i("SKB", TAG_CLASS + "close");
        boolean bReturn = false;
        try{
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                bReturn = true;
            }
        }catch(Exception e) {
            LogUtil.i("SKB", TAG_CLASS + "close : " + e.toString());
        } finally {
            mBluetoothGatt = null;
        }
        return bReturn;
    }


    /**
     * Looks up a public no-argument method named refresh on the gatt object's class by reflection.
     * If it is missing, getMethod throws NoSuchMethodException. A null result makes the Boolean
     * unboxing throw. The catch handles both cases and the method returns false.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt){
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                return (Boolean) refresh.invoke(gatt);
            }
        }
        catch (Exception e) {
            LogUtil.e("SKB",TAG_CLASS + "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * Returns null when there is no client. Before discovery finishes, the list that getServices
     * returns is empty.
     */
    private List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());

        // The value is read before the UUID branches, so every branch that adds EXTRA_DATA sends
        // the bytes exactly as they were when the callback fired.
        final byte[] data = characteristic.getValue();

        // The response characteristic is tagged CHARACTERISTIC_READ (1), the notify characteristic
        // CHARACTERISTIC_NOTIFY (2), and any other UUID CHARACTERISTIC_UNKNOW (9). The heart-rate
        // branch adds no extras.
        if (SKBBleGattAttributes.UUID_SKB_CHARACTERISTIC_RESPONE.equals(characteristic.getUuid())) {
            intent.putExtra("com.bravalia.band.BLE.EXTRA_CODE1", SKBBleStateDefine.CHARACTERISTIC_READ);
            intent.putExtra("com.bravalia.band.BLE.EXTRA_DATA", data);
        } else if (SKBBleGattAttributes.UUID_SKB_CHARACTERISTIC_NOTIFY.equals(characteristic.getUuid())) {
            intent.putExtra("com.bravalia.band.BLE.EXTRA_CODE1", SKBBleStateDefine.CHARACTERISTIC_NOTIFY);
            intent.putExtra("com.bravalia.band.BLE.EXTRA_DATA", data);
        } else if (SKBBleGattAttributes.UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
            // This is special handling for the Heart Rate Measurement profile. Data
            // parsing is carried out as per profile specifications.
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format = -1;
            // Bit 0 of the flags byte selects the width of the value. For example, bytes 0x00 0x48
            // read as UINT8 72, and bytes 0x01 0x48 0x00 read as little-endian UINT16 72.
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                LogUtil.i("SKB",TAG_CLASS + "Heart rate format UINT16.");
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                LogUtil.i("SKB",TAG_CLASS + "Heart rate format UINT8.");
            }
            // Offset 1 skips the flags byte. The heart rate is only logged and is not added to the
            // intent.
            final int heartRate = characteristic.getIntValue(format, 1);
            LogUtil.i("SKB",TAG_CLASS + String.format("Received heart rate: %d", heartRate));
        } else {
            intent.putExtra("com.bravalia.band.BLE.EXTRA_CODE1", SKBBleStateDefine.CHARACTERISTIC_UNKNOW);
            intent.putExtra("com.bravalia.band.BLE.EXTRA_DATA", data);
        }

        // A broadcast goes out for every branch. For heart rate it carries only the action, with
        // no code or data extras.
        sendBroadcast(intent);
    }

    /**
     * The boolean returned by readCharacteristic is ignored. Any data comes back through
     * onCharacteristicRead and its ACTION_DATA_AVAILABLE broadcast.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            mBluetoothGatt.readCharacteristic(characteristic);
        }else {
            LogUtil.w("SKB",TAG_CLASS + "readCharacteristic: BluetoothAdapter not initialized");
        }
    }

    /**
     * If the characteristic is absent, getProperties() throws and the catch logs it.
     */
    public void readCharacteristic() {
        // Reads the response characteristic of the custom service. If the characteristic lacks
        // PROPERTY_READ, nothing is read and nothing is logged.
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            BluetoothGattService mSKBBleService = mBluetoothGatt.getService(SKBBleGattAttributes.UUID_SKB_CUSTOM_SERVICE);
            if (mSKBBleService == null) {
                LogUtil.w("SKB",TAG_CLASS + "readCharacteristic: Custom BLE Service not found");
            } else {
                try {
                    BluetoothGattCharacteristic mCharacteristic = mSKBBleService.getCharacteristic(SKBBleGattAttributes.UUID_SKB_CHARACTERISTIC_RESPONE);
                    int charaProp = mCharacteristic.getProperties();

                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                        if (!mBluetoothGatt.readCharacteristic(mCharacteristic)) {
                            LogUtil.w("SKB",TAG_CLASS + "Failed to read characteristic");
                        }
                    }
                } catch (Exception e) {
                    LogUtil.w("SKB",TAG_CLASS + "readCharacteristic: " + e.toString());
                }
            }
        }else {
            LogUtil.w("SKB",TAG_CLASS + "readCharacteristic: BluetoothAdapter not initialized");
        }
    }

    /**
     * Works like readCharacteristic() but reads the ACK characteristic. A missing characteristic
     * fails at getProperties and is caught. The result is tagged in broadcastUpdate by whichever
     * UUID branch it matches.
     */
    public void readAckCharacteristic() {
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            BluetoothGattService mSKBBleService = mBluetoothGatt.getService(SKBBleGattAttributes.UUID_SKB_CUSTOM_SERVICE);
            if (mSKBBleService == null) {
                LogUtil.w("SKB",TAG_CLASS + "readAckCharacteristic: Custom BLE Service not found");
            } else {
                try {
                    BluetoothGattCharacteristic mCharacteristic = mSKBBleService.getCharacteristic(SKBBleGattAttributes.UUID_SKB_CHARACTERISTIC_ACK);
                    int charaProp = mCharacteristic.getProperties();

                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                        if (!mBluetoothGatt.readCharacteristic(mCharacteristic)) {
                            LogUtil.w("SKB",TAG_CLASS + "Failed to read Ack characteristic");
                        }
                    }
                } catch (Exception e) {
                    LogUtil.w("SKB",TAG_CLASS + "readAckCharacteristic: " + e.toString());
                }
            }
        }else {
            LogUtil.w("SKB",TAG_CLASS + "readAckCharacteristic: BluetoothAdapter not initialized");
        }
    }

    /**
     * Makes one write attempt and ignores the result. mGattCallback does not override
     * onCharacteristicWrite, so no broadcast reports that a write has finished.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic mCharacteristic, byte[] mData){
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            mCharacteristic.setValue( mData );
            mBluetoothGatt.writeCharacteristic(mCharacteristic);
        }else {
            if (mBluetoothAdapter == null)
            {
                LogUtil.w("SKB", TAG_CLASS + " writeCharacteristic BluetoothAdapter null");
            }
            if (mBluetoothGatt == null)
            {
                LogUtil.w("SKB", TAG_CLASS + " writeCharacteristic mBluetoothGatt null");
            }
        }
    }

    /**
     * Writes mData to the request characteristic of the custom service. A missing service is
     * logged, while a missing characteristic does nothing and logs nothing.
     */
    public void writeCharacteristic(byte[] mData) {
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            try {
                BluetoothGattService mSKBBleService = mBluetoothGatt.getService(SKBBleGattAttributes.UUID_SKB_CUSTOM_SERVICE);
                if (mSKBBleService == null) {
                    LogUtil.w("SKB",TAG_CLASS + "writeCharacteristic: Custom BLE Service not found");
                } else{
                    BluetoothGattCharacteristic mCharacteristic = null;
                    mCharacteristic = mSKBBleService.getCharacteristic(SKBBleGattAttributes.UUID_SKB_CHARACTERISTIC_REQUEST);
                    if (mCharacteristic != null) {
                        int charaProp = mCharacteristic.getProperties();
                        // Only PROPERTY_WRITE is checked, so a characteristic that supports
                        // nothing but write-without-response takes the else branch and is not
                        // written.
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                            mCharacteristic.setValue( mData );
                            // Retry the write up to 10 times, 100 ms apart
                            for( int i =0 ; i<10 ;i++){
                                LogUtil.i("bandlog","index ==> "+ i);
                                // Android allows one GATT operation at a time and returns false
                                // while another is pending. A false result therefore leads to the
                                // sleep and another attempt.
                                if(mBluetoothGatt.writeCharacteristic(mCharacteristic))
                                {
                                    LogUtil.i("SKB",TAG_CLASS + "Success : writeCharacteristic");
                                    LogUtil.i("bandlog","Success : writeCharacteristic");
                                    return;
                                } else {
                                    LogUtil.i("bandlog","fail : writeCharacteristic");
                                    try {
                                        // The sleep runs on the caller's thread. If all ten
                                        // attempts fail, the method sleeps 10 × 100 ms = 1000 ms
                                        // before it returns, and it does so without reporting the
                                        // failure to the caller.
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        // Restores the interrupt flag and stops retrying, so the
                                        // write is abandoned.
                                        Thread.currentThread().interrupt();
                                        return;
                                    }
                                    LogUtil.i("SKB",TAG_CLASS + "Fail : writeCharacteristic");
                                }
                            }
                        }else {
                            LogUtil.i("bandlog","None : writeCharacteristic");
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.w("SKB", TAG_CLASS + " writeCharacteristic : " + e.toString());
            }
        }else {
            if (mBluetoothAdapter == null)
            {
                LogUtil.w("SKB", TAG_CLASS + " writeCharacteristic BluetoothAdapter null");
            }
            if (mBluetoothGatt == null)
            {
                LogUtil.w("SKB", TAG_CLASS + " writeCharacteristic mBluetoothGatt null");
            }
        }
    }

    /**
     * Enables or disables local delivery of notifications. For the custom notify characteristic it
     * also writes that characteristic's descriptor, which is needed before the peripheral starts
     * sending notifications.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            try {
                // This call only changes how Android routes notifications locally; the peripheral
                // is not told anything until the descriptor is written.
                if(mBluetoothGatt.setCharacteristicNotification(characteristic, enabled))
                {
                    LogUtil.i("SKB",TAG_CLASS + "Success : setCharacteristicNotification");
                }else {
                    LogUtil.i("SKB",TAG_CLASS + "Fail : setCharacteristicNotification");
                }

                // For the custom notify characteristic, enable notifications on its client config descriptor.
                if (SKBBleGattAttributes.UUID_SKB_CHARACTERISTIC_NOTIFY.equals(characteristic.getUuid())) {
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    if( descriptor != null) {
                        // The value written is always ENABLE_NOTIFICATION_VALUE; the enabled flag
                        // only reaches the local call above.
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // Writing the descriptor is another GATT operation, so it returns false if
                        // a read or write is still pending. Its completion is not broadcast.
                        if (mBluetoothGatt.writeDescriptor(descriptor)) {
                            LogUtil.i("SKB",TAG_CLASS + "Success : setCharacteristicNotification : writeDescriptor");
                        }else{
                            LogUtil.i("SKB",TAG_CLASS + "Fail : setCharacteristicNotification : writeDescriptor");
                        }
                    }else {
                        LogUtil.i("bandlog",TAG_CLASS + "descriptor Null");
                    }
                }
            } catch (Exception e) {
                LogUtil.w("SKB", TAG_CLASS + " setCharacteristicNotification : " + e.toString());
            }
        }else {
            if (mBluetoothAdapter == null)
            {
                LogUtil.w("SKB", TAG_CLASS + " setCharacteristicNotification BluetoothAdapter null");
            }
            if (mBluetoothGatt == null)
            {
                LogUtil.w("SKB", TAG_CLASS + " setCharacteristicNotification mBluetoothGatt null");
            }
        }
    }

    /**
     * Looks up the custom notify characteristic and passes it to the two-argument overload only if
     * it has PROPERTY_NOTIFY. A missing characteristic or a missing property does nothing and logs
     * nothing.
     */
    public void setCharacteristicNotification(boolean enabled) {
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            try{
                BluetoothGattService mSKBBleService = mBluetoothGatt.getService(SKBBleGattAttributes.UUID_SKB_CUSTOM_SERVICE);
                if (mSKBBleService != null) {
                    BluetoothGattCharacteristic mCharacteristic = null;
                    mCharacteristic = mSKBBleService.getCharacteristic(SKBBleGattAttributes.UUID_SKB_CHARACTERISTIC_NOTIFY);
                    if (mCharacteristic != null) {
                        int charaProp = mCharacteristic.getProperties();
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            setCharacteristicNotification( mCharacteristic, enabled );
                        }
                    }
                }else {
                    LogUtil.w("SKB",TAG_CLASS + "Custom BLE Service not found");
                }
            } catch (Exception e) {
                LogUtil.w("SKB", TAG_CLASS + " setCharacteristicNotification : " + e.toString());
            }
        }else {
            if (mBluetoothAdapter == null)
            {
                LogUtil.w("SKB", TAG_CLASS + " setCharacteristicNotification BluetoothAdapter null");
            }
            if (mBluetoothGatt == null)
            {
                LogUtil.w("SKB", TAG_CLASS + " setCharacteristicNotification mBluetoothGatt null");
            }
        }
    }
}

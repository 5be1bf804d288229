package com.bravalia.band.BLE.Services;

/**
 * Shared constants: the scan period in ms, request codes, connection-state values and the
 * EXTRA_CODE1 codes.
 */
public class SKBBleStateDefine {

    /* SKB Custom parameter define */

    private static final String TAG_CLASS = SKBBleStateDefine.class.getSimpleName() + "> ";


    // Stops scanning after 15 seconds.
    public static final long SCAN_PERIOD = 15000;

    // Permission request code
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    public static final int PERMISSION_REQUEST_FINE_LOCATION = 2;
    public static final int PERMISSION_REQUEST_INCOMING_CALL = 3;
    public static final int REQUEST_ENABLE_BT = 1;

    /** SKB Default : Default Connection Device Name **/
    public static final String DEFAULT_DEVICE_NAME = "VERNA";

    /** SKB Default : Default Connection state **/
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    /**
     * Set when connect() reuses an existing handle for the same address, instead of
     * STATE_CONNECTING.
     */
    public static final int STATE_RECONNECTING = 5;

    /** SKB Default : GATT Characteristic state **/
    public static final int CHARACTERISTIC_WRITE = 0;
    public static final int CHARACTERISTIC_READ = 1;
    public static final int CHARACTERISTIC_NOTIFY = 2;
    /**
     * Sent as EXTRA_CODE1 for any characteristic other than the response, notify or heart-rate
     * ones.
     */
    public static final int CHARACTERISTIC_UNKNOW = 9;
}

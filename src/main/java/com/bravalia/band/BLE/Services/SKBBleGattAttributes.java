package com.bravalia.band.BLE.Services;

import java.util.UUID;

/**
 * GATT layout of the band: one custom service with request (write), notify, response (read) and
 * ack (read) characteristics, plus the standard heart-rate measurement.
 */
public class SKBBleGattAttributes {

    public static final UUID UUID_SKB_CUSTOM_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SKB_CHARACTERISTIC_REQUEST = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SKB_CHARACTERISTIC_NOTIFY = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SKB_CHARACTERISTIC_RESPONE = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SKB_CHARACTERISTIC_ACK = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
}

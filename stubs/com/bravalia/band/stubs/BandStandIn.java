package com.bravalia.band.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN FOR THE BAND, NOT APP CODE. A plain stand-in for the "VERNA" fitness band, on the test class
 * path only, plugged into Robolectric's Bluetooth shadows. install() turns on the phone's adapter and
 * BLE feature and puts the band in range: an LE scan finds its advertisement, a GATT connection to its
 * address is reported connected and offers service fff0 (REQUEST fff1 write, NOTIFY fff2 notify +
 * CCCD 2902, RESPONE fff3 read, ACK fff4 read). Each valid request frame (0xA5, cmd,
 * len, payload, xor) written to REQUEST is answered from the band's own state on NOTIFY,
 * once the app has enabled NOTIFY through its CCCD; a wrong frame is ignored. Its state is what a run
 * changes as input: walk, walkDay, sleep, setBattery, goOutOfRange / backInRange.
 * Connection reports and answers are posted to the main looper, as the radio would deliver them later.
 */
public class BandStandIn {

    public static final String NAME = "VERNA";      // what the app scans for (SKBBleStateDefine.DEFAULT_DEVICE_NAME)
    public static final String DEFAULT_ADDRESS = "C0:4B:A5:0D:00:01";

    static final UUID SERVICE = uuid("fff0"), REQUEST = uuid("fff1"), NOTIFY = uuid("fff2"),
            RESPONE = uuid("fff3"), ACK = uuid("fff4"), CCCD = uuid("2902");

    public static final int DEVICE_INFO = 0x01, STEP_TODAY = 0x02, STEP_DAY = 0x03, BATTERY = 0x04,
            SLEEP_DAY = 0x05, INCOMING_CALL = 0x10, STOP_LED_MOTOR = 0x11, ALARM_SETTING = 0x12;

    /** GATT_ERROR, what a failed connect attempt reports (the app's "status 133" path). */
    static final int GATT_ERROR = 133;

    /** One alarm as received in ALARM_SETTING. days: bit0 Mon .. bit6 Sun, 0 = once. */
    public static final class Alarm {
        public final int hour, minute, days;
        public final boolean on;

        Alarm(int hour, int minute, int days, boolean on) {
            this.hour = hour; this.minute = minute; this.days = days; this.on = on;
        }

        @Override
        public String toString() {
            return String.format("%02d:%02d days=%d %s", hour, minute, days, on ? "on" : "off");
        }
    }

    private final String address, serial, firmware;
    private final Map<Integer, Integer> steps = new HashMap<>();     // day offset (0 = today) -> steps
    private final Map<Integer, int[]> nights = new HashMap<>();      // night offset -> sh, sm, eh, em, deep, light
    private int batteryPercent = 100, batteryState = 0;
    private final List<Alarm> alarms = new ArrayList<>();
    private final List<Integer> requests = new ArrayList<>();
    private final List<Link> links = new ArrayList<>();
    private boolean vibrating, inRange = true;

    private Handler main;
    private ShadowBluetoothLeScanner scanner;
    private ScanResult advert;

    public BandStandIn(String serial, String firmware) {
        this(DEFAULT_ADDRESS, serial, firmware);
    }

    public BandStandIn(String address, String serial, String firmware) {
        this.address = address; this.serial = serial; this.firmware = firmware;
    }

    /** Call in the Robolectric test (or run) before the app starts; returns this. */
    public BandStandIn install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        main = new Handler(Looper.getMainLooper());

        // getRemoteDevice is cached per address, so the app's getRemoteDevice(address) gets this same device.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice sd = shadowOf(device);
        sd.setName(NAME);
        sd.setType(BluetoothDevice.DEVICE_TYPE_LE);
        sd.setCreatedBond(true);
        sd.setGattConnectionInterceptor(gatt -> {
            Link l = new Link(gatt);
            synchronized (this) { links.add(l); }
            l.attempt();
        });

        // Advertisement: flags, 16-bit service fff0, complete local name.
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer adv = ByteBuffer.allocate(9 + name.length);
        adv.put(new byte[] {2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF, (byte) (name.length + 1), 0x09}).put(name);
        advert = new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), -60, SystemClock.elapsedRealtimeNanos());
        scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(advert);
        return this;
    }

    // ---- state changes a run uses as input ----

    public synchronized void walk(int count) {
        steps.put(0, steps(0) + count);
    }

    /** Sets the steps of day "offset" (0 = today, 1 = yesterday ...). */
    public synchronized void walkDay(int offset, int count) {
        steps.put(offset, count);
    }

    /** Night "offset" (0 = last night): from startH:startM to endH:endM, deep and light minutes. */
    public synchronized void sleep(int offset, int startH, int startM, int endH, int endM, int deepMin, int lightMin) {
        nights.put(offset, new int[] {startH, startM, endH, endM, deepMin, lightMin});
    }

    /** state: 0 on battery, 1 charging, 2 full. */
    public synchronized void setBattery(int percent, int state) {
        batteryPercent = percent; batteryState = state;
    }

    /** The band leaves: open links report a disconnect, scans no longer find it, connects fail (133). */
    public void goOutOfRange() {
        List<Link> open;
        synchronized (this) {
            inRange = false;
            scanResults().remove(advert);
            open = new ArrayList<>(links);
        }
        for (Link l : open) {
            if (l.up && l.live()) l.report(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** The band is back: scans find it and new connects succeed (nothing reconnects by itself). */
    public synchronized void backInRange() {
        inRange = true;
        scanner.addScanResult(advert);
    }

    // ---- what the band holds ----

    public String address() { return address; }
    public synchronized int steps(int offset) { Integer s = steps.get(offset); return s == null ? 0 : s; }
    public synchronized int batteryPercent() { return batteryPercent; }
    public synchronized boolean isVibrating() { return vibrating; }
    public synchronized List<Alarm> alarms() { return new ArrayList<>(alarms); }
    /** Commands of the valid request frames received, in order. */
    public synchronized List<Integer> requests() { return new ArrayList<>(requests); }
    public synchronized boolean isInRange() { return inRange; }

    /** True while some app GATT link is connected and not closed. */
    public synchronized boolean isConnected() {
        for (Link l : links) if (l.up && l.live()) return true;
        return false;
    }

    public static int metres(int steps) { return (steps * 7 + 5) / 10; }           // steps x 0.7 m
    public static int tenthKcal(int steps) { return (steps * 4 + 5) / 10; }        // steps x 0.04 kcal, in 0.1 kcal

    // ---- protocol ----

    /** Builds a frame: 0xA5, cmd, len, payload, xor of cmd, len and payload. */
    public static byte[] frame(int cmd, byte... payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xA5; f[1] = (byte) cmd; f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 3, payload.length);
        int x = 0;
        for (int i = 1; i < f.length - 1; i++) x ^= f[i];
        f[f.length - 1] = (byte) x;
        return f;
    }

    /** Handles one request frame; returns the answer frame, or null if the frame is dropped. */
    synchronized byte[] answer(byte[] f) {
        if (f == null || f.length < 4 || (f[0] & 0xFF) != 0xA5 || (f[2] & 0xFF) != f.length - 4) return null;
        int x = 0;
        for (int i = 1; i < f.length - 1; i++) x ^= f[i];
        if ((byte) x != f[f.length - 1]) return null;
        int cmd = f[1] & 0xFF, len = f[2] & 0xFF, p0 = len > 0 ? f[3] & 0xFF : -1;
        ByteBuffer out = ByteBuffer.allocate(255);    // big-endian
        switch (cmd) {
            case DEVICE_INFO:
                byte[] s = serial.getBytes(StandardCharsets.US_ASCII);
                out.put((byte) s.length).put(s).put(firmware.getBytes(StandardCharsets.US_ASCII));
                break;
            case STEP_TODAY:
                putSteps(out, 0);
                break;
            case STEP_DAY:
                if (p0 < 0) return null;
                putSteps(out.put((byte) p0), p0);
                break;
            case BATTERY:
                out.put((byte) batteryPercent).put((byte) batteryState);
                break;
            case SLEEP_DAY:
                if (p0 < 0) return null;
                int[] n = nights.containsKey(p0) ? nights.get(p0) : new int[6];
                out.put((byte) p0).put((byte) n[0]).put((byte) n[1]).put((byte) n[2]).put((byte) n[3])
                        .putShort((short) n[4]).putShort((short) n[5]);
                break;
            case INCOMING_CALL:
            case STOP_LED_MOTOR:
                vibrating = cmd == INCOMING_CALL;
                out.put((byte) 0);
                break;
            case ALARM_SETTING:
                if (p0 < 0 || p0 > 3 || len != 1 + 4 * p0) return null;
                alarms.clear();
                for (int i = 0, o = 4; i < p0; i++, o += 4) {
                    alarms.add(new Alarm(f[o] & 0xFF, f[o + 1] & 0xFF, f[o + 2] & 0xFF, f[o + 3] != 0));
                }
                out.put((byte) 0);
                break;
            default:
                return null;
        }
        requests.add(cmd);
        return frame(cmd, Arrays.copyOf(out.array(), out.position()));
    }

    private void putSteps(ByteBuffer out, int offset) {
        int n = steps(offset);
        out.putInt(n).putInt(metres(n)).putInt(tenthKcal(n));
    }

    @SuppressWarnings("unchecked")
    private Set<ScanResult> scanResults() {
        try {   // ShadowBluetoothLeScanner has no remove; its result set is private (Robolectric 4.18.1).
            Field f = ShadowBluetoothLeScanner.class.getDeclaredField("scanResults");
            f.setAccessible(true);
            return (Set<ScanResult>) f.get(scanner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * One BluetoothGatt the app opened to the band. It takes the app's callback's place in the GATT
     * shadow, passes the shadow's calls on to it, and sees the app's writes.
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;
        volatile boolean up, notifying;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            ShadowBluetoothGatt sg = shadowOf(gatt);
            app = sg.getGattCallback();
            BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            s.addCharacteristic(new BluetoothGattCharacteristic(REQUEST,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(notify);
            s.addCharacteristic(new BluetoothGattCharacteristic(RESPONE,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
            s.addCharacteristic(new BluetoothGattCharacteristic(ACK,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
            sg.addDiscoverableService(s);
            sg.allowCharacteristicNotification(notify);
            sg.setGattCallback(this);
        }

        boolean live() {
            return !shadowOf(gatt).isClosed();
        }

        /** A connect attempt: later, connected if the band is in range, else failed (133). */
        void attempt() {
            main.post(() -> {
                if (!live() || up) return;
                if (isInRange()) report(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
                else report(GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
            });
        }

        void report(int status, int state) {
            up = status == BluetoothGatt.GATT_SUCCESS && state == BluetoothProfile.STATE_CONNECTED;
            if (!up) notifying = false;
            // Keeps the shadow's own link flag in step (so gatt.disconnect() calls back); its echo changes nothing.
            if (up) shadowOf(gatt).notifyConnection(address); else shadowOf(gatt).notifyDisconnection(address);
            app.onConnectionStateChange(gatt, status, state);
        }

        // Calls from the GATT shadow: gatt.connect() on a kept handle, gatt.disconnect().
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!up) attempt();
            } else if (up) {
                up = false;
                notifying = false;
                // As on a phone: the app hears of its own disconnect later, unless it closed the gatt first.
                main.post(() -> {
                    if (live()) app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, newState);
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid()) && NOTIFY.equals(d.getCharacteristic().getUuid())) {
                notifying = up && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (!REQUEST.equals(c.getUuid()) || !up || !isInRange()) return;
            final byte[] reply = answer(c.getValue());
            if (reply == null) return;
            main.post(() -> {
                if (!up || !notifying || !live()) return;
                notify.setValue(reply);
                app.onCharacteristicChanged(gatt, notify, reply);   // SDK 33+ form; calls the 2-argument one
            });
        }
    }
}

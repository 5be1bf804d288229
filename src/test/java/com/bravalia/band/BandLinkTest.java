package com.bravalia.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bravalia.band.BLE.DataStructure.UserSetpsInformation;
import com.bravalia.band.BLE.DataStructure.UserSleepInformation;
import com.bravalia.band.BLE.Database.SKBProtocolDatabase;
import com.bravalia.band.BLE.Protocol.SKBProtocolStep;
import com.bravalia.band.BLE.SKBBleProtocolManagerService;
import com.bravalia.band.List.ListViewItem.ListTypeAlarm;
import com.bravalia.band.Service.PackageReceiver;
import com.bravalia.band.Service.SKBIntentStartService;
import com.bravalia.band.Service.SKBServiceCallBack;
import com.bravalia.band.Setting.Notification.SKBSettingAlarmDatabase;
import com.bravalia.band.Util.BLEDisconnectDialog;
import com.bravalia.band.Util.SKBSettingsDatabase;
import com.bravalia.band.Util.SyncProgressActivity;
import com.bravalia.band.stubs.BandStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The band link: answer frames (bad ones dropped), each
 * command's effect on the band, the background host on boot and Bluetooth off/on, pairing, and the
 * lost-band dialog on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BandLinkTest {

    /**
     * JUnit builds a new instance for each test, so every test gets an unlinked band with no
     * stored data.
     */
    private final BandStandIn band = new BandStandIn("VN0001", "1.0.3");
    private AppHost host;

    /** A registered user on a fresh process, with no screen started. */
    private void registered() {
        // The band is installed before the AppHost is created, as in startToMain().
        band.install();
        host = new AppHost();
        host.registeredUser(band);
    }

    /** Splash -> sync type 1 -> main screen, the band linked. */
    private void startToMain() {
        band.install();
        host = new AppHost();
        host.startToMain(band);
        assertTrue(band.isConnected());
    }

    /**
     * Goes through the callback singleton, so it only works after something has bound the service,
     * for example the start-up sync.
     */
    private SKBBleProtocolManagerService svc() {
        return SKBServiceCallBack.getInstance().getBleProtocolMgrService();
    }

    /**
     * Payload values are written as ints so bytes such as 0xF0 need no casts. The cast keeps only
     * the low 8 bits.
     */
    private static byte[] frame(int cmd, int... payload) {
        byte[] p = new byte[payload.length];
        for (int i = 0; i < p.length; i++) p[i] = (byte) payload[i];
        return BandStandIn.frame(cmd, p);
    }

    @Test
    public void answerFramesWithWrongStartLengthOrXorAreDroppedAndGoodOnesApply() {
        registered();
        SKBBleProtocolManagerService svc = host.protocol.get();
        // Fields are big-endian pairs after two zero bytes: 0x0FA0 = 4000, 0x0AF0 = 2800, 0x0640 =
        // 1600.
        byte[] today = frame(0x02, 0, 0, 0x0F, 0xA0, 0, 0, 0x0A, 0xF0, 0, 0, 0x06, 0x40);  // 4000 steps, 2800 m, 160.0 kcal
        byte[] badXor = today.clone();
        // Flipping the lowest bit of the last byte breaks only the XOR check.
        badXor[badXor.length - 1] ^= 1;
        byte[] badStart = today.clone();
        badStart[0] = 0x5A;
        byte[] badLength = today.clone();
        // The good frame carries 12 payload bytes, so 11 in byte 2 contradicts its real size.
        badLength[2] = 11;
        // A battery frame needs two payload bytes, as in the good one further down; this one has
        // only one.
        byte[] shortBattery = frame(0x04, 80);
        for (byte[] bad : new byte[][] {badXor, badStart, badLength, Arrays.copyOf(today, 10), shortBattery})
            assertEquals(-1, svc.onNotifyData(bad));
        // None of the five bad frames changed anything: steps stay 0, the success flag stays
        // false, and the battery keeps its unread value 0xFF.
        assertEquals(0, svc.getTodaySteps());
        assertFalse(svc.isSuccessNotifyData());
        assertEquals((byte) 0xFF, svc.getBetteryRemanin_Percentvalue());
        assertTrue(SKBProtocolDatabase.getAllStepData().isEmpty());

        // A good frame returns its command code instead of -1.
        assertEquals(0x02, svc.onNotifyData(today));
        assertEquals(4000, svc.getTodaySteps());
        // 2800 m reads back in km as 2.8.
        assertEquals(2.8f, svc.getTodayDistance(), 1e-4);
        // 1600 in tenths gives 160.0 kcal.
        assertEquals(160f, svc.getTodayCalorie(), 1e-4);
        assertTrue(svc.isSuccessNotifyData());
        UserSetpsInformation row = SKBProtocolDatabase.getTodayStepData().get(0);
        assertEquals(4000, row.mSteps);
        assertEquals(2.8f, row.mDistance, 1e-4);

        // The two payload bytes are the percentage and the charge state.
        svc.onNotifyData(frame(0x04, 35, 1));
        assertEquals(35, svc.getBetteryRemanin_Percentvalue());
        assertEquals(1, svc.getBetteryChargeState());

        // Last night (offset 0), 23:30 to 06:45, is stored under this morning's date; an empty night is not.
        svc.onNotifyData(frame(0x05, 0, 23, 30, 6, 45, 0, 150, 1, 0x0E));
        // Offset 1 with all-zero times and minutes is the empty night.
        svc.onNotifyData(frame(0x05, 1, 0, 0, 0, 0, 0, 0, 0, 0));   // no sleep: nothing stored
        List<UserSleepInformation> nights = SKBProtocolDatabase.getAllSleepData();
        assertEquals(1, nights.size());
        assertEquals(SKBProtocolStep.getDate(0), nights.get(0).mDate);
        assertEquals("23:30", nights.get(0).mStart);
        assertEquals("06:45", nights.get(0).mEnd);
        assertEquals(150, nights.get(0).mDeepMin);
        // Light minutes come from the pair 0x01, 0x0E: 256 + 14 = 270.
        assertEquals(270, nights.get(0).mLightMin);
    }

    @Test
    public void eachCommandActsOnTheBand() {
        startToMain();
        SKBBleProtocolManagerService svc = svc();
        band.walk(1000);
        band.walkDay(2, 5000);
        band.sleep(1, 22, 50, 6, 10, 100, 300);
        band.setBattery(57, 1);
        ListTypeAlarm alarm = new ListTypeAlarm();
        alarm.setAlarmTime("07:30");
        alarm.setDays(new ListTypeAlarm.Day[] {ListTypeAlarm.Day.MONDAY, ListTypeAlarm.Day.WEDNESDAY});
        alarm.setOnoff(true);
        // The alarm database is opened before the alarm is added, since the alarm command reads
        // from it.
        SKBSettingAlarmDatabase.init(host.app);
        SKBSettingAlarmDatabase.add(alarm);

        // The commands go out back to back, and a single idle then lets the band's answers arrive
        // and be applied.
        svc.cmdStep_ChartTODAY();
        svc.cmdStep_DAY(2);
        svc.cmdSleep_DAY(1);
        svc.cmdBattery_REMAIN();
        svc.cmdAction_ALARM_SETTING(host.app);
        svc.cmdAction_INCOMING_CALL();
        host.idle(100);
        assertEquals(1000, svc.getTodaySteps());
        assertEquals(0.7f, svc.getTodayDistance(), 1e-4);
        assertEquals(40f, svc.getTodayCalorie(), 1e-4);
        // The test expects the list index to match the day offset asked for, here 2.
        assertEquals(5000, SKBProtocolDatabase.getAllStepData().get(2).mSteps);
        assertEquals(SKBProtocolStep.getDate(2), SKBProtocolDatabase.getAllStepData().get(2).mDate);
        UserSleepInformation night = SKBProtocolDatabase.getAllSleepData().get(0);
        assertEquals(SKBProtocolStep.getDate(1) + " 22:50-06:10 deep 100 light 300", night.toString());
        assertEquals(57, svc.getBetteryRemanin_Percentvalue());
        assertEquals(1, svc.getBetteryChargeState());
        // Monday gives 1 and Wednesday gives 4, so the days mask is 5.
        assertEquals("[07:30 days=5 on]", band.alarms().toString());   // bit0 Monday, bit2 Wednesday
        // The incoming-call command leaves the band vibrating until the stop command below.
        assertTrue(band.isVibrating());

        svc.cmdAction_STOP_LED_MOTOR();
        host.idle(50);
        assertFalse(band.isVibrating());
    }

    /**
     * Changes the adapter's enabled flag to match the state before broadcasting, so a receiver
     * that checks the adapter sees the same thing as the intent says.
     */
    private void bluetooth(int state) {
        BluetoothAdapter adapter = ((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(state == BluetoothAdapter.STATE_ON);
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        host.idle(200);
    }

    @Test
    public void bootStartsTheHostAndBluetoothOffStopsItAndOnStartsIt() {
        registered();
        SKBServiceCallBack cb = SKBServiceCallBack.getInstance();
        // Before boot, nothing has started the host.
        assertFalse(cb.IsServiceRunning(host.app));

        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.idle(200);
        assertTrue(host.isRunning(SKBIntentStartService.class));
        assertTrue(cb.IsServiceRunning(host.app));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first notification is checked; its channel must already exist in the
        // notification manager.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);     // the host's, in a channel the app made
        assertNotNull(nm.getNotificationChannel(shown.getChannelId()));
        // assertSame proves the callback received the very binder instance AppHost registered for
        // binding the protocol service.
        assertSame(host.protocol.get(), cb.getBleProtocolMgrService());
        assertTrue(cb.getBleProtocolMgrService().IsEnabledLeAdapter());

        bluetooth(BluetoothAdapter.STATE_OFF);
        assertFalse(host.isRunning(SKBIntentStartService.class));
        assertFalse(cb.IsServiceRunning(host.app));
        // With Bluetooth off, the callback also drops its reference to the protocol service.
        assertNull(cb.getBleProtocolMgrService());

        bluetooth(BluetoothAdapter.STATE_ON);
        assertTrue(host.isRunning(SKBIntentStartService.class));
        assertTrue(cb.IsServiceRunning(host.app));
        // After Bluetooth comes back on, the same service instance is bound again rather than a
        // new one.
        assertSame(host.protocol.get(), cb.getBleProtocolMgrService());
    }

    /**
     * An update of this app starts the host; another app's event leaves it; this app's removal stops
     * it. Delivered as the system would: Robolectric's manifest receivers ignore the data scheme.
     */
    @Test
    public void ownPackageReplacedStartsTheHostAndRemovedStopsIt() {
        registered();
        // The Uri's part after "package:" carries the package name the receiver compares with its
        // own.
        packageEvent(Intent.ACTION_PACKAGE_REPLACED, "other.app");
        assertFalse(host.isRunning(SKBIntentStartService.class));
        packageEvent(Intent.ACTION_PACKAGE_REPLACED, host.app.getPackageName());
        assertTrue(host.isRunning(SKBIntentStartService.class));
        packageEvent(Intent.ACTION_PACKAGE_REMOVED, host.app.getPackageName());
        assertFalse(host.isRunning(SKBIntentStartService.class));
    }

    private void packageEvent(String action, String pkg) {
        new PackageReceiver().onReceive(host.app, new Intent(action, Uri.parse("package:" + pkg)));
        host.idle(200);
    }

    @Test
    public void pairingRequestBondsTheStoredBand() {
        registered();
        // Boot first, so the host is up before the pairing request arrives.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.idle(200);
        // The device has the stored band's address, which is what the receiver compares against.
        BluetoothDevice device = ((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(band.address());
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        Intent request = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        SKBSettingsDatabase.updateDeviceName("");       // no band stored: the request is let go
        host.app.sendBroadcast(request);
        host.idle(50);
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        // With the address stored again, the same request now bonds the device.
        SKBSettingsDatabase.updateDeviceName(band.address());
        host.app.sendBroadcast(request);
        host.idle(50);
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
    }

    /** The band leaves while the main screen is in front: the dialog opens; Yes -> sync type 0, No -> main. */
    @Test
    public void bandLostOnMainScreenAsksToReconnect() {
        startToMain();
        band.goOutOfRange();
        // The disconnect dialog is an activity, so the host's next() waits for the app to start
        // it.
        Activity dialog = host.next();
        assertTrue(dialog instanceof BLEDisconnectDialog);

        // The band is back in range before Yes, so the sync started by Yes can link it again.
        band.backInRange();
        dialog.findViewById(R.id.DisconnectRightBtn).performClick();   // Yes
        Activity sync = host.next();
        assertTrue(sync instanceof SyncProgressActivity);
        // Progress type 0 here, against type 1 for the start from the launcher.
        assertEquals(0, sync.getIntent().getIntExtra("progressType", -1));
        assertTrue(host.next() instanceof SKBMainActivity);
        assertTrue(band.isConnected());

        // This time the band stays out of range, and the No button returns to the main screen
        // without any sync.
        band.goOutOfRange();
        dialog = host.next();
        assertTrue(dialog instanceof BLEDisconnectDialog);
        dialog.findViewById(R.id.DisconnectLeftBtn).performClick();
        assertTrue(host.next() instanceof SKBMainActivity);
    }
}

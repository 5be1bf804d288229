package com.bravalia.band;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.bravalia.band.Service.IncomingCallService;
import com.bravalia.band.Service.PhoneStateReceiver;
import com.bravalia.band.Service.SKBIntentStartService;
import com.bravalia.band.Service.SKBServiceCallBack;
import com.bravalia.band.stubs.BandStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** An incoming call makes the band vibrate until the call is answered or ends (PhoneStateReceiver). */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private BandStandIn band;
    private AppHost host;

    @Before
    public void newProcess() throws ReflectiveOperationException {
        Field f = PhoneStateReceiver.class.getDeclaredField("phoneListener");   // one per process
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The phone's part: the PHONE_STATE broadcast, and the call state given to the registered listener. */
    private void phone(int state) {
        TelephonyManager tm = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        String extra = state == TelephonyManager.CALL_STATE_RINGING ? TelephonyManager.EXTRA_STATE_RINGING
                : state == TelephonyManager.CALL_STATE_OFFHOOK ? TelephonyManager.EXTRA_STATE_OFFHOOK : TelephonyManager.EXTRA_STATE_IDLE;
        // A listener registered by the first broadcast hears the state at once.
        if (state == TelephonyManager.CALL_STATE_RINGING) shadowOf(tm).setCallState(state, "0123456789");
        host.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra));
        host.idle(20);
        // Android passes "" as the number outside ringing (the shadow would pass null).
        if (state != TelephonyManager.CALL_STATE_RINGING) shadowOf(tm).getListener().onCallStateChanged(state, "");
    }

    /** Runs the app until done or ms of the app's clock passed (it never runs ahead of real time). */
    private boolean within(long ms, BooleanSupplier done) {
        long end = SystemClock.uptimeMillis() + ms;
        while (!done.getAsBoolean() && SystemClock.uptimeMillis() < end) host.idle(20);
        return done.getAsBoolean();
    }

    /** Firmware 1.x, host already up since boot: the alert goes out after the stored delay, hang-up stops it. */
    @Test
    public void firmware1BandVibratesAfterTheDelayAndStopsOnHangUp() throws Exception {
        band = BandLinkTest.registered("1.0.3", 1, "2");
        host = new AppHost();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.idle(200);
        assertTrue(host.isRunning(SKBIntentStartService.class));
        assertFalse(band.isConnected());

        phone(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(within(1000, band::isConnected));
        assertFalse(band.isVibrating());   // 2 s stored delay
        assertTrue(within(4000, band::isVibrating));

        phone(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(band.isVibrating());
        assertTrue(within(2000, () -> !band.isConnected()));   // IncomingCallService lets the band go
    }

    /** Firmware 2.x, nothing running: IncomingCallService starts the host, the alert goes out without the delay. */
    @Test
    public void firmware2BandVibratesFromAColdStartAndStopsOnAnswer() throws Exception {
        band = BandLinkTest.registered("2.1.0", 1, "2");
        host = new AppHost();

        phone(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(host.isRunning(IncomingCallService.class));
        assertTrue(within(1500, band::isVibrating));   // before the 2 s a 1.x band waits
        assertTrue(host.isRunning(SKBIntentStartService.class));
        assertTrue(SKBServiceCallBack.getInstance().IsServiceRunning(host.app));

        phone(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(band.isVibrating());
    }

    @Test
    public void noAlertWhenItIsSwitchedOff() throws Exception {
        band = BandLinkTest.registered("2.1.0", 0, "0");
        host = new AppHost();
        phone(TelephonyManager.CALL_STATE_RINGING);
        host.idle(1000);
        assertFalse(host.isRunning(SKBIntentStartService.class));
        assertFalse(band.isVibrating());
    }
}

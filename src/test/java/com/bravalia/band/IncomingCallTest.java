package com.bravalia.band;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bravalia.band.Service.IncomingCallService;
import com.bravalia.band.Service.SKBIntentStartService;
import com.bravalia.band.Service.SKBServiceCallBack;
import com.bravalia.band.Util.SKBSettingsDatabase;
import com.bravalia.band.stubs.BandStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Incoming call: PhoneStateReceiver makes the band vibrate until the call is
 * answered or ends, on the firmware 1.x path (after the stored delay) and the 2.x path (cold start,
 * no delay); switched off, nothing starts.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private BandStandIn band;
    private AppHost host;

    /** A registered user whose band has this firmware, the alert on (delay 3 s) or off; nothing started. */
    private void registered(String firmware, int incomingNoti) {
        band = new BandStandIn("VN0001", firmware).install();
        host = new AppHost();
        host.registeredUser(band);
        SKBSettingsDatabase.updateFirmVersion(firmware);
        SKBSettingsDatabase.updateIncomingNoti(incomingNoti);
        SKBSettingsDatabase.updateIncomingDelay("3");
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

    /** Firmware 1.x, host already up since boot: the alert goes out after the stored delay, hang-up stops it. */
    @Test
    public void firmware1BandVibratesAfterTheDelayAndStopsOnHangUp() {
        registered("1.0.3", 1);
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.idle(200);
        assertTrue(host.isRunning(SKBIntentStartService.class));
        assertFalse(band.isConnected());

        phone(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(host.within(2000, band::isConnected));
        assertFalse(band.isVibrating());   // 3 s stored delay
        assertTrue(host.within(5000, band::isVibrating));

        phone(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(band.isVibrating());
        assertTrue(host.within(5000, () -> !band.isConnected()));   // IncomingCallService lets the band go
    }

    /** Firmware 2.x, nothing running: IncomingCallService starts the host, the alert goes out without the delay. */
    @Test
    public void firmware2BandVibratesFromAColdStartAndStopsOnAnswer() {
        registered("2.1.0", 1);

        phone(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(host.isRunning(IncomingCallService.class));
        assertTrue(host.within(2500, band::isVibrating));   // before the 3 s a 1.x band waits
        assertTrue(host.isRunning(SKBIntentStartService.class));
        assertTrue(SKBServiceCallBack.getInstance().IsServiceRunning(host.app));

        phone(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(band.isVibrating());
    }

    @Test
    public void noAlertWhenItIsSwitchedOff() {
        registered("2.1.0", 0);
        phone(TelephonyManager.CALL_STATE_RINGING);
        host.idle(1000);
        assertFalse(host.isRunning(SKBIntentStartService.class));
        assertFalse(band.isVibrating());
    }
}

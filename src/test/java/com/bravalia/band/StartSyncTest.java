/*
 * Robolectric tests drive the app from the splash screen through band registration and the
 * start-up sync, against a BandStandIn band installed before each launch. Each test first sets the
 * band's state (steps, battery, range) and the stored settings, then launches the splash screen
 * and walks the screens that host.next() yields, checking each one's class. It ends by checking
 * what was stored and what the main screen shows. The helpers check screen classes, read the step
 * ring through reflection and wait for the connect-fail dialog.
 */
package com.bravalia.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.bravalia.band.BLE.DataStructure.UserSetpsInformation;
import com.bravalia.band.BLE.Database.SKBProtocolDatabase;
import com.bravalia.band.BLE.Protocol.SKBProtocolStep;
import com.bravalia.band.Init.SKBInitConnectFailActivity;
import com.bravalia.band.Init.SKBInitConnectReadyActivity;
import com.bravalia.band.Init.SKBInitProfileActivity;
import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.Util.CustomDialog;
import com.bravalia.band.Util.SKBSettingsDatabase;
import com.bravalia.band.Util.SyncProgressActivity;
import com.bravalia.band.stubs.BandStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Start, band registration and sync, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class StartSyncTest {

    /**
     * The band reports these in its DEVICE_INFO answer, and registration is expected to store
     * them.
     */
    private static final String SERIAL = "VN0001", FIRMWARE = "1.0.3";

    /**
     * Compares exact classes, so a subclass fails, and a null activity fails with the expected
     * class in the message; returns the activity already cast.
     */
    static <T extends Activity> T expect(Class<T> cls, Activity a) {
        assertEquals(cls, a == null ? null : a.getClass());
        return cls.cast(a);
    }

    /** The steps the main screen's ring shows (it draws them on its surface). */
    static int shownSteps() {
        // The ring draws its value instead of holding it in a TextView, so the value is read from
        // private fields by name; renaming either field breaks every step check.
        Object ring = ReflectionHelpers.getField(SKBMainActivity.mTodayStepSV, "mSetpsProgressbar");
        // The stored value is a Float, so it is rounded before comparing; for example 4999.6
        // becomes 5000.
        return Math.round((Float) ReflectionHelpers.getField(ring, "mRealStepValue"));
    }

    /** The main screen shows (at once or when the band's answer arrives) these steps, distance, calorie, battery. */
    static void assertShows(AppHost host, Activity main, int steps, String km, String kcal, String battery) {
        // Waits because the steps may come from a band answer posted later; the assertion after it
        // gives the failure message if the value never arrives.
        host.within(20000, () -> shownSteps() == steps);
        assertEquals(steps, shownSteps());
        // Checks all three texts as one list, so a failure shows all three; the battery text keeps
        // its leading space (" 80%").
        assertEquals(Arrays.asList(km, kcal, battery),
                Arrays.asList(text(main, R.id.distanceValue), text(main, R.id.calorieValue), text(main, R.id.batteryValue)));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The connect-fail dialog a sync of the stored band ends with; no screen starts. */
    private static Dialog failDialog(AppHost host) {
        // The dialog appears only after the failed connect is reported on the main looper, so a
        // plain lookup could find nothing yet.
        host.within(AppHost.WAIT, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        // Only the start of the text is fixed; more text may follow the message.
        assertTrue(((TextView) dialog.findViewById(R.id.dialogContent)).getText().toString()
                .startsWith(host.app.getString(R.string.syncFailedMsg_1)));
        // A failed stored-band sync must open no screen, only the dialog.
        assertNull(host.next(0));
        return dialog;
    }

    @Test
    public void newUserRegistersTheBandAndSeesItsData() {
        BandStandIn band = new BandStandIn(SERIAL, FIRMWARE).install();
        band.walk(5000);
        band.setBattery(80, 0);
        AppHost host = new AppHost();
        host.launch(SKBSplashActivity.class);
        // With no stored profile, the splash screen opens profile entry first.
        expect(SKBInitProfileActivity.class, host.next());
        // the profile entry is another screen's job: store what it stores, then start again
        SKBSettingsDatabase.updateProfileReg(true);
        host.launch(SKBSplashActivity.class);
        expect(SKBInitConnectReadyActivity.class, host.next()).findViewById(R.id.connectNext).performClick();
        // progressType 2 marks a registration sync; the stored-band sync in the third test uses 1.
        assertEquals(2, expect(SyncProgressActivity.class, host.next()).getIntent().getIntExtra("progressType", -1));
        Activity main = expect(SKBMainActivity.class, host.next());
        ListViewItem.ListTypeSetting s = SKBSettingsDatabase.getAll();
        // The stored device name is the band's address, not its advertised name.
        assertEquals(Arrays.asList(SERIAL, FIRMWARE, band.address(), 1),
                Arrays.asList(s.getSerialNum(), s.getFirmVersion(), s.getDeviceName(), s.getBandReg()));
        // 5000 steps: (5000*7+5)/10 = 3500 m shows as "3.50 km", and (5000*4+5)/10 = 2000 tenths
        // shows as "200.00 kcal".
        assertShows(host, main, 5000, "3.50 km", "200.00 kcal", " 80%");
    }

    @Test
    public void noBandInRangeEndsOnTheFailScreenAndReSearchRegistersIt() {
        BandStandIn band = new BandStandIn(SERIAL, FIRMWARE).install();
        // Removes the advert from scan results, so the registration scan finds nothing.
        band.goOutOfRange();
        AppHost host = new AppHost();
        SKBSettingsDatabase.init(host.app);
        SKBSettingsDatabase.updateProfileReg(true);     // the profile entered, no band yet
        host.launch(SKBSplashActivity.class);
        expect(SKBInitConnectReadyActivity.class, host.next()).findViewById(R.id.connectNext).performClick();
        expect(SyncProgressActivity.class, host.next());
        Activity fail = expect(SKBInitConnectFailActivity.class, host.next());   // after one scan period
        // Nothing from the band was stored, so the serial is still empty.
        assertEquals("", SKBSettingsDatabase.getAll().getSerialNum());
        // Must come before the click, because the new scan only finds the band once its advert is
        // back.
        band.backInRange();
        fail.findViewById(R.id.reSearching).performClick();
        assertEquals(2, expect(SyncProgressActivity.class, host.next()).getIntent().getIntExtra("progressType", -1));
        expect(SKBMainActivity.class, host.next());
        assertEquals(band.address(), SKBSettingsDatabase.getAll().getDeviceName());
    }

    @Test
    public void registeredUserSyncsTheStoredBandAtStart() {
        BandStandIn band = new BandStandIn(SERIAL, "1.0.4").install();
        band.walk(1000);
        band.setBattery(50, 0);
        AppHost host = new AppHost();
        host.registeredUser(band);
        host.launch(SKBSplashActivity.class);
        Activity sync = expect(SyncProgressActivity.class, host.next());
        assertEquals(1, sync.getIntent().getIntExtra("progressType", -1));
        Activity main = expect(SKBMainActivity.class, host.next());
        assertEquals("100%", text(sync, R.id.syncPercent));
        // DEVICE_INFO, STEP_DAY 1..6, STEP_TODAY, SLEEP_DAY 0..6, BATTERY, ALARM_SETTING; then the main screen's
        assertEquals(Arrays.asList(1, 3, 3, 3, 3, 3, 3, 2, 5, 5, 5, 5, 5, 5, 5, 4, 0x12), band.requests().subList(0, 17));
        // The band reports "1.0.4", and the stored firmware must show that value.
        assertEquals("1.0.4", SKBSettingsDatabase.getAll().getFirmVersion());
        assertShows(host, main, 1000, "0.70 km", "40.00 kcal", " 50%");
    }

    @Test
    public void registeredBandOutOfRangeOffersRetryAndOffline() {
        BandStandIn band = new BandStandIn(SERIAL, FIRMWARE).install();
        band.goOutOfRange();
        AppHost host = new AppHost();
        host.registeredUser(band);
        SKBProtocolDatabase.init(host.app);     // today's data from an earlier sync
        // Saved as today's record, so the offline main screen has 700 steps, 0.49 km and 28 kcal
        // to show without the band.
        SKBProtocolDatabase.putStep(new UserSetpsInformation(SKBProtocolStep.getDate(0), 700, 0.49f, 28f));
        host.launch(SKBSplashActivity.class);
        expect(SyncProgressActivity.class, host.next());
        Dialog dialog = failDialog(host);
        dialog.findViewById(R.id.dialogButton_2).performClick();     // Retry, still out of range
        Dialog again = failDialog(host);
        // Retry fails again and opens a new dialog instead of showing the old one.
        assertNotSame(dialog, again);
        again.findViewById(R.id.dialogButton_1).performClick();      // Offline
        Activity main = expect(SKBMainActivity.class, host.next());
        assertEquals(host.app.getString(R.string.BTDisConnect), text(main, R.id.btConnect));
        // No battery answer arrived, so the battery text is a single space.
        assertShows(host, main, 700, "0.49 km", "28.00 kcal", " ");
    }
}

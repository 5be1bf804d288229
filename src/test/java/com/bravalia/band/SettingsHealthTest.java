package com.bravalia.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bravalia.band.BLE.Protocol.SKBProtocolStep;
import com.bravalia.band.Health.SKBSleepActivity;
import com.bravalia.band.Health.SKBStepsActivity;
import com.bravalia.band.Setting.Information.SKBSettingInformationActivity;
import com.bravalia.band.Setting.Information.SKBSettingTermsofUseActivity;
import com.bravalia.band.Setting.Notification.SKBSettingAlarmActivity;
import com.bravalia.band.Setting.Profile.SKBSettingProfileActivity;
import com.bravalia.band.Setting.SKBSettingActivity;
import com.bravalia.band.Util.SKBSettingsDatabase;
import com.bravalia.band.stubs.BandStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Settings menu, steps and sleep history, profile goal, incoming-call switch and information
 * screens, each reached from the app's start by a registered user on the band stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHealthTest {

    /**
     * Created with the test instance, so a test can add steps or nights before start installs the
     * band and the sync reads them.
     */
    private final BandStandIn band = new BandStandIn("VN0001", "1.0.3");
    private AppHost host;

    /** A registered user: splash -> sync 1 -> main, the band's data synced. */
    private SKBMainActivity start() {
        band.install();
        host = new AppHost();
        return host.startToMain(band);
    }

    /**
     * The class is checked before the cast, so a wrong or missing screen fails with both class
     * names instead of a ClassCastException or a null.
     */
    private <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        Activity next = host.next();
        assertEquals(cls, next == null ? null : next.getClass());
        return cls.cast(next);
    }

    /** The app's back arrow finishes the screen; Android brings back the one below. */
    private void back(Activity screen) {
        screen.findViewById(R.id.prev).performClick();
        // isFinishing is checked before host.back, which proves that the arrow itself finished the
        // screen.
        assertTrue(screen.isFinishing());
        host.back();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ViewGroup list(Activity screen) {
        return (ViewGroup) screen.findViewById(R.id.healthList);
    }

    @Test
    public void stepsAndSleepScreensListTheSyncedDaysNewestFirst() {
        // Each day index matches SKBProtocolStep.getDate(i) for row i below, which puts index 0 in
        // the first row.
        band.walkDay(0, 4321);
        band.walkDay(1, 12000);
        band.walkDay(2, 800);
        // Night 0 runs from 23:30 to 07:05 with 95 deep and 240 light minutes, which are exactly
        // the values the first sleep row shows.
        band.sleep(0, 23, 30, 7, 5, 95, 240);
        band.sleep(1, 1, 0, 6, 45, 60, 285);
        SKBMainActivity main = start();

        Activity steps = open(main, R.id.activityBtn, SKBStepsActivity.class);
        assertEquals(View.GONE, steps.findViewById(R.id.healthEmpty).getVisibility());
        ViewGroup days = list(steps);
        assertEquals(7, days.getChildCount());     // today and the six days the sync asks for
        int[] walked = {4321, 12000, 800};
        for (int i = 0; i < 3; i++) {
            View row = days.getChildAt(i);
            assertEquals(SKBProtocolStep.getDate(i), text(row, R.id.rowDate));
            // The expected text uses the same grouping format as the row, so under an English
            // locale 12000 appears as 12,000 Steps.
            assertEquals(String.format("%,d Steps", walked[i]), text(row, R.id.rowValue1));
            assertEquals(String.format("%,.2f km", BandStandIn.metres(walked[i]) / 1000f), text(row, R.id.rowValue2));
            assertEquals(String.format("%,.2f kcal", BandStandIn.tenthKcal(walked[i]) / 10f), text(row, R.id.rowValue3));
        }
        // Nothing was walked on day 6, and its row still appears with 0 Steps.
        assertEquals("0 Steps", text(days.getChildAt(6), R.id.rowValue1));
        back(steps);

        Activity sleep = open(main, R.id.sleepBtn, SKBSleepActivity.class);
        ViewGroup nights = list(sleep);
        // Only the two nights set on the band become rows. Unlike the steps list, days with no
        // sleep get no row.
        assertEquals(2, nights.getChildCount());
        View last = nights.getChildAt(0), before = nights.getChildAt(1);
        assertEquals(SKBProtocolStep.getDate(0), text(last, R.id.rowDate));
        assertEquals("23:30 - 07:05", text(last, R.id.rowValue1));
        assertEquals("Deep 95 min", text(last, R.id.rowValue2));
        assertEquals("Light 240 min", text(last, R.id.rowValue3));
        assertEquals(SKBProtocolStep.getDate(1), text(before, R.id.rowDate));
        assertEquals("01:00 - 06:45", text(before, R.id.rowValue1));
    }

    @Test
    public void sleepScreenWithoutNightsShowsNoData() {
        Activity sleep = open(start(), R.id.sleepBtn, SKBSleepActivity.class);
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.healthEmpty).getVisibility());
        assertEquals("No data", ((TextView) sleep.findViewById(R.id.healthEmpty)).getText().toString());
        assertEquals(0, list(sleep).getChildCount());
    }

    @Test
    public void settingsMenuOpensEachSettingsScreen() {
        Activity menu = open(start(), R.id.settingAction, SKBSettingActivity.class);
        // Each screen is closed with back before the next tap, so the menu is in front again when
        // it is tapped.
        back(open(menu, R.id.profileItem, SKBSettingProfileActivity.class));
        back(open(menu, R.id.alarmItem, SKBSettingAlarmActivity.class));
        open(menu, R.id.infoItem, SKBSettingInformationActivity.class);
    }

    @Test
    public void incomingCallVibratesTheBandOnlyOnceTheAlertIsSwitchedOn() {
        SKBMainActivity main = start();
        ring();
        // The incoming-call setting is still its default 0, so a ring must not vibrate the band.
        assertFalse(band.isVibrating());
        // The call ends (as a phone reports it; Robolectric's setCallState would pass a null number).
        shadowOf(phone()).getListener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");

        Activity menu = open(main, R.id.settingAction, SKBSettingActivity.class);
        // The switch tap stores 1 at once, before the menu is left.
        menu.findViewById(R.id.incomingSwitch).performClick();
        assertEquals(1, SKBSettingsDatabase.getAll().getIncomingNoti());
        ring();
        // within waits up to 5000 ms for the band to report that it is vibrating.
        assertTrue(host.within(5000, band::isVibrating));
    }

    private TelephonyManager phone() {
        return host.app.getSystemService(TelephonyManager.class);
    }

    /** A call rings: the phone's state, then its PHONE_STATE broadcast. */
    private void ring() {
        // setCallState sets the state the phone listener sees. The broadcast then carries
        // EXTRA_STATE for PHONE_STATE receivers, and idle(500) gives both time to be handled.
        shadowOf(phone()).setCallState(TelephonyManager.CALL_STATE_RINGING, "01012345678");
        host.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        host.idle(500);
    }

    @Test
    public void stepGoalSetInProfileBecomesTheMainGaugeGoal() {
        SKBMainActivity main = start();
        assertEquals(10000f, gaugeGoal(), 0f);
        Activity menu = open(main, R.id.settingAction, SKBSettingActivity.class);
        Activity profile = open(menu, R.id.profileItem, SKBSettingProfileActivity.class);
        profile.findViewById(R.id.goalItem).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((NumberPicker) wheel.findViewById(R.id.slidePopupPicker_2)).setValue(7);   // 8000
        wheel.findViewById(R.id.slidePopupRightBtn).performClick();
        assertFalse(wheel.isShowing());
        assertEquals("8000 Steps/day", ((TextView) profile.findViewById(R.id.goalValue)).getText().toString());
        back(profile);
        back(menu);
        // The gauge is read after returning to the main screen, so it must take up the stored goal
        // when that screen comes back in front.
        assertEquals(8000f, gaugeGoal(), 0f);
    }

    private static float gaugeGoal() {
        Object arc = ReflectionHelpers.getField(SKBMainActivity.mTodayStepSV, "mSetpsProgressbar");
        // mMaxValues holds the ring's goal. Its starting 10000 matches the default step setting.
        return ReflectionHelpers.getField(arc, "mMaxValues");
    }

    @Test
    public void informationShowsTheBandAndTermsShowTheLicence() throws IOException {
        Activity menu = open(start(), R.id.settingAction, SKBSettingActivity.class);
        Activity info = open(menu, R.id.infoItem, SKBSettingInformationActivity.class);
        assertEquals("VN0001", ((TextView) info.findViewById(R.id.serialValue)).getText().toString());
        assertEquals("1.0.3", ((TextView) info.findViewById(R.id.firmValue)).getText().toString());
        assertEquals("1.0", ((TextView) info.findViewById(R.id.appValue)).getText().toString());
        Activity terms = open(info, R.id.useItem, SKBSettingTermsofUseActivity.class);
        String shown = ((TextView) terms.findViewById(R.id.TermsofUseContents)).getText().toString();
        assertTrue(shown.startsWith(terms.getString(R.string.terms_intro)));
        byte[] licence = terms.getResources().openRawResource(R.raw.license).readAllBytes();
        // The terms text must be the terms_intro string followed by the raw licence decoded as
        // UTF-8. Together the two checks pin down both ends of the text.
        assertTrue(shown.endsWith(new String(licence, StandardCharsets.UTF_8)));
    }
}

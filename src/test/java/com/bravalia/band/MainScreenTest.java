package com.bravalia.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;

import com.bravalia.band.Health.SKBSleepActivity;
import com.bravalia.band.Health.SKBStepsActivity;
import com.bravalia.band.Service.SKBIntentStartService;
import com.bravalia.band.Setting.SKBSettingActivity;
import com.bravalia.band.stubs.BandStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen (issue 4, DESIGN job 5) of a registered user, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private BandStandIn band;
    private AppHost host;

    @Before
    public void setUp() {
        StartSyncTest.reset();
        band = new BandStandIn(StartSyncTest.SERIAL, StartSyncTest.FIRMWARE).install();
        band.walk(1000);
    }

    private SKBMainActivity main(int battery) {
        band.setBattery(battery, 0);
        host = StartSyncTest.start(band, true);
        host.launch(SKBSplashActivity.class);
        StartSyncTest.next(host);
        return StartSyncTest.expect(SKBMainActivity.class, StartSyncTest.next(host));
    }

    /** The user's pull: the spinner shows and the layout calls its listener; the app asks the band 3 s later. */
    private void pull(SKBMainActivity main) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        for (int i = 0; i < 300 && swipe.isRefreshing(); i++) host.idle(100);
        assertFalse(swipe.isRefreshing());
    }

    /** The system brings the main screen back to the front (the user left the screen it opened). */
    private void comeBack(Activity main) {
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        system.callActivityOnRestart(main);
        system.callActivityOnStart(main);
        system.callActivityOnResume(main);
        host.idle(300);
    }

    private void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pullToRefreshShowsTheBandsNewSteps() {
        SKBMainActivity main = main(80);
        StartSyncTest.assertShows(host, main, 1000, "0.70 km", "40.00 kcal", " 80%");
        band.walk(1500);
        pull(main);
        StartSyncTest.assertShows(host, main, 2500, "1.75 km", "100.00 kcal", " 80%");
    }

    @Test
    public void lowBatteryWarnsOnce() {
        SKBMainActivity main = main(20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == SKBMainActivity.getBatteryCustomDialog() && dialog.isShowing());
        assertEquals(" 20%", StartSyncTest.text(main, R.id.batteryValue));
        dialog.findViewById(R.id.dialogButton_1).performClick();
        assertFalse(dialog.isShowing());
        int shown = ShadowDialog.getShownDialogs().size();
        pull(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(main);
        comeBack(main);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        SKBMainActivity main = main(80);
        back(main);
        assertEquals(main.getString(R.string.backToExit), ShadowToast.getTextOfLatestToast());
        host.idle(2100);
        back(main);                     // too late: only the hint again
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        back(main);
        assertTrue(main.isFinishing());
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
        host.idle(300);
        assertFalse(band.isConnected());
        assertTrue(host.isRunning(SKBIntentStartService.class));     // the background host stays
    }

    @Test
    public void buttonsOpenStepsSleepAndSettings() {
        SKBMainActivity main = main(80);
        main.findViewById(R.id.activityBtn).performClick();
        main.findViewById(R.id.sleepBtn).performClick();        // a second tap before coming back opens nothing
        assertEquals(SKBStepsActivity.class, host.next(500).getClass());
        assertNull(host.next(0));
        comeBack(main);
        main.findViewById(R.id.sleepBtn).performClick();
        assertEquals(SKBSleepActivity.class, host.next(500).getClass());
        comeBack(main);
        main.findViewById(R.id.settingAction).performClick();
        assertEquals(SKBSettingActivity.class, host.next(500).getClass());
    }
}

package com.bravalia.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.bravalia.band.Health.SKBStepsActivity;
import com.bravalia.band.Service.SKBIntentStartService;
import com.bravalia.band.Setting.SKBSettingActivity;
import com.bravalia.band.Util.ApplicationStateChecker;
import com.bravalia.band.Util.ScreenConfig;
import com.bravalia.band.Util.TodayStepsSurfaceView;
import com.bravalia.band.stubs.BandStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen of a registered user, reached from the launcher:
 * pull-to-refresh, the low-battery warning, back twice to exit, one screen per button tap.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private BandStandIn band;
    private AppHost host;

    private SKBMainActivity main(int battery) {
        band = new BandStandIn("VN0001", "1.0.3").install();
        band.walk(1000);
        band.setBattery(battery, 0);
        host = new AppHost();
        return host.startToMain(band);
    }

    /** The user's pull: the spinner shows and the layout calls its listener; the app asks the band 3 s later. */
    private void pull(SKBMainActivity main) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(host.within(30000, () -> !swipe.isRefreshing()));
    }

    private void backKey(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The ring as the main layout builds it keeps its attribute widths, and takes its surface before any step update with no band. */
    @Test
    public void ringFromTheLayoutKeepsItsWidthsAndTakesItsSurfaceBeforeAnyStepUpdate() {
        host = new AppHost();
        ApplicationStateChecker.view_resumed();
        TodayStepsSurfaceView ring = (TodayStepsSurfaceView) LayoutInflater.from(host.app)
                .inflate(R.layout.activity_skbmain, null).findViewById(R.id.TodayStepsSV);
        Object arc = ReflectionHelpers.getField(ring, "mSetpsProgressbar");
        assertEquals(new ScreenConfig(host.app).DipToPixel(2.0f), (float) ReflectionHelpers.getField(arc, "mProgressBarWidth"), 0f);
        ring.surfaceChanged(ring.getHolder(), PixelFormat.TRANSLUCENT, 1080, 900);
        assertNull(ReflectionHelpers.getField(arc, "mProgressAnimator"));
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
        int shown = ShadowDialog.getShownDialogs().size();
        pull(main);                        // the band answers 20% again: no second warning
        main.findViewById(R.id.activityBtn).performClick();     // nor after the steps screen and back
        host.next().findViewById(R.id.prev).performClick();
        host.back();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        dialog.findViewById(R.id.dialogButton_1).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        SKBMainActivity main = main(80);
        backKey(main);
        assertEquals(main.getString(R.string.backToExit), ShadowToast.getTextOfLatestToast());
        host.within(2500, () -> false);    // 2.5 s later by the app's clock and by real time
        backKey(main);                     // too late: only the hint again
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        backKey(main);
        assertTrue(main.isFinishing());
        host.back();
        assertFalse(band.isConnected());
        assertTrue(host.isRunning(SKBIntentStartService.class));     // the background host stays
    }

    /** The buttons share one guard: a second tap opens nothing until the main screen is back in front. */
    @Test
    public void secondButtonTapOpensNothingUntilTheMainScreenComesBack() {
        SKBMainActivity main = main(80);
        main.findViewById(R.id.activityBtn).performClick();
        main.findViewById(R.id.sleepBtn).performClick();
        main.findViewById(R.id.settingAction).performClick();
        Activity steps = host.next();
        assertEquals(SKBStepsActivity.class, steps.getClass());
        assertNull(host.next(0));
        steps.findViewById(R.id.prev).performClick();
        host.back();
        main.findViewById(R.id.settingAction).performClick();
        assertEquals(SKBSettingActivity.class, host.next().getClass());
    }
}

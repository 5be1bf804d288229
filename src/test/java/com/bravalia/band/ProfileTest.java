package com.bravalia.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bravalia.band.Init.SKBInitConnectReadyActivity;
import com.bravalia.band.Init.SKBInitProfileActivity;
import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.Util.SKBSettingsDatabase;
import com.bravalia.band.Util.ScreenConfig;
import com.bravalia.band.Util.SyncProgressActivity;
import com.bravalia.band.stubs.BandStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * From the app's start: the first-use dialog, profile entry with its
 * slide-up wheels and empty-item warning, connect-ready, and the zh locale's dialog and birth wheels.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Wheel ids in dialog order. pick maps its i-th label to WHEELS[i], so a call passes at most
     * three labels. A null entry skips that wheel, as the height row does with its first one.
     */
    private static final int[] WHEELS = {R.id.slidePopupPicker_1, R.id.slidePopupPicker_2, R.id.slidePopupPicker_3};
    /**
     * Set by startFresh and used by every test to reach the screen started next, or to launch the
     * splash again.
     */
    private AppHost host;

    @Test
    public void profileEnteredFromStartIsStoredAndNextGoesToConnectReady() {
        Activity profile = agreed(startFresh());
        commitName(profile, "Alice");
        profile.findViewById(R.id.femaie).performClick();
        // Wheels are turned by displayed label. The store keeps the dotted form 1990.6.15, while
        // the row shows the month-abbreviated form checked below.
        pick(profile, R.id.birthItem, "1990", "June", "15");
        pick(profile, R.id.heightItem, null, "175");
        // Two labels go to the two weight wheels, and the store joins them: "72" and ".5" give
        // "72.5".
        pick(profile, R.id.weightItem, "72", ".5");

        ListViewItem.ListTypeSetting s = SKBSettingsDatabase.getAll();
        assertTrue(s.getProfileReg());
        assertEquals("Alice", s.getProfileName());
        // Tapping femaie stores 1. In the next test no gender is tapped and 0 is stored.
        assertEquals(1, s.getProfileGender());
        assertEquals("1990.6.15", s.getProfileBirth());
        assertEquals("175", s.getProfileHeight());
        assertEquals("72.5", s.getProfileWeight());
        assertEquals("Jun/15/1990", text(profile, R.id.birthValue));
        assertEquals("72.5 kg", text(profile, R.id.weightValue));
        // the Next area keeps its own layout weight, less at most the status bar (pixel-scale weights)
        View designed = LayoutInflater.from(profile).inflate(R.layout.activity_init_profile, null);
        // The designed view is a fresh inflation of the same layout, so it carries the XML weight.
        // The live weight may only be lower by up to the status-bar height: a designed 900 with a
        // 75-pixel bar accepts any live weight from 825 up.
        assertTrue(weight(profile.findViewById(R.id.initProfileLayout2))
                >= weight(designed.findViewById(R.id.initProfileLayout2)) - new ScreenConfig(profile).getStatusBarHeight());

        // Every row is filled, so Next opens connect-ready at once, without the empty-item warning
        // seen in the next test.
        profile.findViewById(R.id.next).performClick();
        assertTrue(host.next() instanceof SKBInitConnectReadyActivity);
    }

    @Test
    public void nextCommitsAnOpenNameThenWarnsOfEmptyItemsAndStoresDefaults() {
        Activity profile = agreed(startFresh());
        ((EditText) profile.findViewById(R.id.nameEditValue)).setText("Bob");
        profile.findViewById(R.id.next).performClick();     // only commits the name
        assertEquals("Bob", SKBSettingsDatabase.getAll().getProfileName());
        // The editor is hidden once the name is committed. host.next(0) returning null shows that
        // this press started no screen.
        assertEquals(View.GONE, profile.findViewById(R.id.nameEditValue).getVisibility());
        assertNull(host.next(0));

        // Birth, height and weight are still empty, so this press opens the warning dialog and
        // does not move on.
        profile.findViewById(R.id.next).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.profileWaringPopup), text(warning, R.id.dialogContent));
        warning.findViewById(R.id.dialogButton_1).performClick();      // Cancel: stay, rows usable
        assertFalse(warning.isShowing());
        pick(profile, R.id.heightItem, null, "182");
        // The pick itself starts no screen, and the profile screen stays in front after the
        // warning was cancelled.
        assertNull(host.next(0));

        profile.findViewById(R.id.next).performClick();
        // Birth and weight are still empty, so the warning opens again. Its second button accepts
        // and moves on.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButton_2).performClick();
        assertTrue(host.next() instanceof SKBInitConnectReadyActivity);
        // Rows that were skipped are stored with defaults: gender 0, birth 1980.1.1, weight 50.0.
        // The picked height 182 is kept.
        ListViewItem.ListTypeSetting s = SKBSettingsDatabase.getAll();
        assertEquals("Bob", s.getProfileName());
        assertEquals(0, s.getProfileGender());
        assertEquals("1980.1.1", s.getProfileBirth());
        assertEquals("182", s.getProfileHeight());
        assertEquals("50.0", s.getProfileWeight());
    }

    @Test
    public void disagreeLeavesAndCancelledPopupsSaveNothing() {
        Activity first = startFresh();
        // The first button of the first-use dialog declines, and the profile screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButton_1).performClick();
        assertTrue(first.isFinishing());
        host.launch(SKBSplashActivity.class);       // the next start asks again
        // host.next gives the screen the new splash started: the profile screen again, opening
        // with the same dialog.
        Activity profile = host.next();
        commitName(agreed(profile), "Carol");

        for (int way = 0; way < 3; way++) {     // Cancel button, tap above the panel, back key
            profile.findViewById(R.id.weightItem).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            // The weight dialog uses only two wheels, and the third is hidden.
            assertEquals(View.GONE, d.findViewById(R.id.slidePopupPicker_3).getVisibility());
            ((NumberPicker) d.findViewById(R.id.slidePopupPicker_1)).setValue(60);
            if (way == 0) d.findViewById(R.id.slidePopupLeftBtn).performClick();
            if (way == 1) d.findViewById(R.id.slidePopupWeightEmpty).performClick();
            if (way == 2) d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(d.isShowing());
        }
        // After all three dismissals the weight is still the empty default.
        assertEquals("", SKBSettingsDatabase.getAll().getProfileWeight());
        pick(profile, R.id.weightItem, "61", ".0");
        assertEquals("61.0", SKBSettingsDatabase.getAll().getProfileWeight());
    }

    @Test
    public void connectReadyBackReturnsToProfileAndNextStartsRegistrationSync() {
        Activity profile = agreed(startFresh());
        commitName(profile, "Dan");
        profile.findViewById(R.id.maie).performClick();
        pick(profile, R.id.heightItem, null, "170");
        pick(profile, R.id.weightItem, "65", ".0");
        pick(profile, R.id.birthItem, "1985", "March", "3");

        host.launch(SKBSplashActivity.class);       // the next start: profile done, no band yet
        Activity ready = host.next();
        assertTrue(ready instanceof SKBInitConnectReadyActivity);
        // connectPrev returns to the profile screen, which must show the stored values rather than
        // empty rows.
        ready.findViewById(R.id.connectPrev).performClick();
        profile = host.next();
        assertTrue(profile instanceof SKBInitProfileActivity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());     // confirmed once: no first-use dialog
        assertEquals("Dan", text(profile, R.id.nameValue));
        assertEquals("Mar/3/1985", text(profile, R.id.birthValue));
        assertEquals("170 cm", text(profile, R.id.heightValue));

        // Every row is filled this time, so Next goes straight to connect-ready with no warning.
        profile.findViewById(R.id.next).performClick();
        ready = host.next();
        ready.findViewById(R.id.connectNext).performClick();
        // peekNextStartedActivity reads the intent without removing it, so the sync screen is
        // never created here.
        Intent sync = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(SyncProgressActivity.class.getName(), sync.getComponent().getClassName());
        // A fallback of -1 makes a missing extra fail this check instead of matching.
        assertEquals(2, sync.getIntExtra("progressType", -1));
        assertTrue(ready.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLocaleGivesChineseDialogAndSuffixedBirthWheels() {
        Activity profile = startFresh();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // contains is used because the check needs only this string to appear somewhere in the
        // dialog content.
        assertTrue(text(confirm, R.id.dialogContent).contains(profile.getString(R.string.useconfirmContentTitle_1)));
        profile = agreed(profile);
        commitName(profile, "Li");
        // In this locale the birth wheels carry suffixes, so labels must be passed exactly as
        // displayed. The stored birth does not include them.
        pick(profile, R.id.birthItem, "1990年", "6月", "15日");
        assertEquals("1990.6.15", SKBSettingsDatabase.getAll().getProfileBirth());
        // Unlike the default locale, the birth row shows the stored dotted form.
        assertEquals("1990.6.15", text(profile, R.id.birthValue));
    }

    /** Fresh database, launcher start; returns the screen the splash routes to. */
    private Activity startFresh() {
        new BandStandIn("VN0001", "1.0.3").install();
        host = new AppHost();
        host.launch(SKBSplashActivity.class);
        Activity profile = host.next();
        // With no stored profile the splash must route to the profile screen, and any other first
        // screen fails here.
        assertTrue(profile instanceof SKBInitProfileActivity);
        return profile;
    }

    /** Agrees to the first-use dialog the profile screen opens with. */
    private static Activity agreed(Activity profile) {
        // The dialog is found as the latest one shown, so agreed must run before anything else
        // opens a dialog on this screen.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(profile.getString(R.string.useconfirmTitle), text(confirm, R.id.dialogTitle));
        // The second button agrees. The first one declines, as the third test shows.
        confirm.findViewById(R.id.dialogButton_2).performClick();
        assertFalse(confirm.isShowing());
        return profile;
    }

    /** Types into the name editor that opens after Agree and presses Done. */
    private static void commitName(Activity profile, String name) {
        EditText edit = (EditText) profile.findViewById(R.id.nameEditValue);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText(name);
        // Sends the Done action the way the keyboard would, which commits the typed name to the
        // name row.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(name, text(profile, R.id.nameValue));
    }

    /** Taps a row, turns each wheel to the given label (null: leave it) and presses the right button. */
    private static void pick(Activity profile, int row, String... labels) {
        profile.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] == null) continue;
            NumberPicker wheel = (NumberPicker) d.findViewById(WHEELS[i]);
            // The label's index in getDisplayedValues is used as the wheel value, which requires
            // the wheel's minimum to be 0. A label that is not found fails with the label as the
            // message.
            int at = Arrays.asList(wheel.getDisplayedValues()).indexOf(labels[i]);
            assertTrue(labels[i], at >= 0);
            wheel.setValue(at);
        }
        // Only the right button saves. The third test shows that the other ways out store nothing.
        d.findViewById(R.id.slidePopupRightBtn).performClick();
        assertFalse(d.isShowing());
    }

    /**
     * The cast requires a LinearLayout parent. A view under any other layout fails here.
     */
    private static float weight(View v) {
        return ((LinearLayout.LayoutParams) v.getLayoutParams()).weight;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same as the Activity overload, but it looks the id up among the dialog's own views.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}

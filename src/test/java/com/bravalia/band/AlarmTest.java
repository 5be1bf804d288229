/*
 * Robolectric tests that operate the alarm screens only through views, as a user would, and check
 * each change in three places: the list rows (rows, assertRow), the band's alarm list (band
 * strings compared with band.alarms()), and the single pending AlarmManager alarm
 * (assertScheduled). openAlarmsWithTwo builds every test's starting state through add and save,
 * which fill the add or edit screen and tap Save. Expected times come from minutesFromNow and
 * nextWeekday, both set on the minute, so they can be compared with exact trigger milliseconds.
 */
package com.bravalia.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bravalia.band.Service.AlarmAlertReciever;
import com.bravalia.band.Setting.Notification.SKBSettingAlarmActivity;
import com.bravalia.band.Setting.Notification.SKBSettingAlarmDatabase;
import com.bravalia.band.stubs.BandStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Alarms from the app's start on the band stand-in: splash -> sync type 1 ->
 * main -> settings -> Alarm list, then add, edit, switch, delete and a fired alarm. Each test starts
 * with two alarms added through the add screen: "Work" (Mon-Fri, a minute ago, so it next rings a day
 * or more ahead) and "Once" (no repeat day, in two minutes, so the earliest).
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Ticked in save to repeat an alarm Monday to Friday; the band string for this repeat is
     * expected with days=0x1F, printed as "days=31".
     */
    private static final int[] WEEKDAYS = {R.id.alarmDayMon, R.id.alarmDayTue, R.id.alarmDayWed,
            R.id.alarmDayThu, R.id.alarmDayFri};

    private BandStandIn band;
    private AppHost host;
    private SKBSettingAlarmActivity list;
    /**
     * Expected next rings; work is replaced by nextWeekday after it is added, since its clock time
     * is already past today.
     */
    private Calendar work, once;       // their next rings

    @Test
    public void addTwo_listShowsBoth_bandHoldsBoth_earliestScheduled() {
        openAlarmsWithTwo();
        assertEquals(2, rows().size());
        // Work stays row 0 although Once rings first, so row order here is not ring order.
        assertRow(0, work, "Work", list.getString(R.string.Weekday), true);
        assertRow(1, once, "Once", list.getString(R.string.NotUsedRepeat), true);
        // Both alarms reach the band in list order, formatted as "[a, b]".
        assertEquals("[" + band(work, 0x1F, true) + ", " + band(once, 0, true) + "]", band.alarms().toString());
        // Only the earliest ring, Once, is scheduled with the system.
        assertScheduled(once, 1);
    }

    @Test
    public void editTime_opensStoredValues_updatesRowAndBand() {
        openAlarmsWithTwo();
        // A row tap opens the edit screen, which must show the stored time, label and days.
        listView().performItemClick(rows().get(0), 0, 0);
        Activity pref = host.next();
        TimePicker picker = (TimePicker) pref.findViewById(R.id.alarmTimePicker);
        assertEquals(work.get(Calendar.HOUR_OF_DAY), (int) picker.getHour());
        assertEquals(work.get(Calendar.MINUTE), (int) picker.getMinute());
        assertEquals("Work", ((EditText) pref.findViewById(R.id.alarmLabel)).getText().toString());
        assertTrue(((CheckBox) pref.findViewById(R.id.alarmDayFri)).isChecked());
        assertFalse(((CheckBox) pref.findViewById(R.id.alarmDaySun)).isChecked());

        Calendar earlier = minutesFromNow(-2);
        // No label and no day clicks, so the label and the Monday-to-Friday ticks stay as stored
        // and only the time changes.
        save(pref, earlier, null);
        assertEquals(2, rows().size());
        assertRow(0, earlier, "Work", list.getString(R.string.Weekday), true);
        // The band's first entry takes the new time and keeps the weekday repeat.
        assertEquals(band(earlier, 0x1F, true), band.alarms().get(0).toString());
    }

    @Test
    public void switchOff_updatesBandAndReschedules_allOffCancels() {
        openAlarmsWithTwo();
        // With Once off, Work is the only alarm on, so the pending alarm moves to Work's ring for
        // row 0.
        rows().get(1).findViewById(R.id.alarm_onoff).performClick();
        host.idle(300);
        assertFalse(SKBSettingAlarmDatabase.getAlarm(idOf(1)).getOnoff());
        assertEquals(band(once, 0, false), band.alarms().get(1).toString());
        assertScheduled(work, 0);

        rows().get(0).findViewById(R.id.alarm_onoff).performClick();
        host.idle(300);
        assertEquals(band(work, 0x1F, false), band.alarms().get(0).toString());
        // With both off, no system alarm is pending at all.
        assertNull(alarmManager().peekNextScheduledAlarm());

        rows().get(1).findViewById(R.id.alarm_onoff).performClick();
        host.idle(300);
        // Switching Once back on restores it as the earliest pending alarm.
        assertEquals(band(once, 0, true), band.alarms().get(1).toString());
        assertScheduled(once, 1);
    }

    @Test
    public void addRefusedAtThree_deleteConfirmed_addAgain() {
        openAlarmsWithTwo();
        Calendar third = minutesFromNow(3);
        int onceId = idOf(1);
        // The third alarm fills the list, after which the add button is disabled.
        add(third, "Third");
        View addButton = list.findViewById(R.id.alarm_add);
        assertFalse(addButton.isEnabled());
        // tap sends real touch events, so the disabled state decides as it would for a user;
        // host.next(300) being null shows no add screen opened.
        tap(addButton);
        assertNull(host.next(300));

        list.findViewById(R.id.alarm_delete).performClick();
        Activity delete = host.next();
        ListView marks = (ListView) delete.findViewById(R.id.alarmDeleteList);
        host.idle(100);
        // Once is marked with its mark control, while Work is toggled twice by row taps and ends
        // unmarked, so only Once is deleted.
        marks.getChildAt(1).findViewById(R.id.alarmDelete).performClick();     // mark "Once" on its mark
        marks.performItemClick(marks.getChildAt(0), 0, 0);     // a row tap marks "Work", a second unmarks it
        marks.performItemClick(marks.getChildAt(0), 0, 0);
        delete.findViewById(R.id.alarmDeleteOk).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm dialog's message and second button label are checked before that button
        // confirms the delete.
        assertEquals(delete.getString(R.string.AlarmDelete), text(dialog.getWindow().getDecorView(), R.id.dialogContent));
        assertEquals(delete.getString(R.string.lbl_delete), text(dialog.getWindow().getDecorView(), R.id.dialogButton_2));
        dialog.findViewById(R.id.dialogButton_2).performClick();
        host.back();

        // Third takes row 1 after Once is gone, and the add button is enabled again below three
        // alarms.
        assertEquals(2, rows().size());
        assertNull(SKBSettingAlarmDatabase.getAlarm(onceId));
        assertRow(1, third, "Third", list.getString(R.string.NotUsedRepeat), true);
        assertEquals("[" + band(work, 0x1F, true) + ", " + band(third, 0, true) + "]", band.alarms().toString());
        assertScheduled(third, 1);
        assertTrue(addButton.isEnabled());
    }

    @Test
    public void firedOneShot_switchedOffInListAndDatabase_repeatingStaysOn() {
        openAlarmsWithTwo();
        ShadowAlarmManager am = alarmManager();
        // The first pending alarm is Once's; firing a one-shot switches it off in the database and
        // the list, and the schedule moves to Work.
        am.fireAlarm(am.peekNextScheduledAlarm());
        host.idle(300);
        assertFalse(SKBSettingAlarmDatabase.getAlarm(idOf(1)).getOnoff());
        assertRow(1, once, "Once", list.getString(R.string.NotUsedRepeat), false);
        assertScheduled(work, 0);

        // Firing the repeating Work alarm leaves it on.
        am.fireAlarm(am.peekNextScheduledAlarm());
        host.idle(300);
        assertTrue(SKBSettingAlarmDatabase.getAlarm(idOf(0)).getOnoff());
        assertRow(0, work, "Work", list.getString(R.string.Weekday), true);
    }

    // ---- from the app's start to the alarm list ----

    private void openAlarmsWithTwo() {
        // Each test gets a new BandStandIn with serial "VN0001" and firmware "1.0.3", plus a new
        // AppHost.
        band = new BandStandIn("VN0001", "1.0.3").install();
        host = new AppHost();
        // Main screen, then settings, then the alarm list.
        host.startToMain(band).findViewById(R.id.settingAction).performClick();
        host.next().findViewById(R.id.alarmItem).performClick();
        list = (SKBSettingAlarmActivity) host.next();
        // The list must start empty so the row indexes below are the two added alarms.
        assertTrue(rows().isEmpty());

        work = minutesFromNow(-1);
        once = minutesFromNow(2);
        add(work, "Work", WEEKDAYS);
        add(once, "Once");
        // The saved alarm keeps only hour and minute, so its expected ring is the next weekday of
        // that clock time.
        work = nextWeekday(work);
    }

    private void add(Calendar time, String label, int... days) {
        list.findViewById(R.id.alarm_add).performClick();
        save(host.next(), time, label, days);
    }

    /** Sets time, label and days as a user would, taps Save, and returns to the list. */
    private void save(Activity pref, Calendar time, String label, int... days) {
        // Only hour and minute reach the picker; minutesFromNow already zeroes seconds, so
        // expectations stay on the minute.
        TimePicker picker = (TimePicker) pref.findViewById(R.id.alarmTimePicker);
        picker.setHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(time.get(Calendar.MINUTE));
        if (label != null) ((EditText) pref.findViewById(R.id.alarmLabel)).setText(label);
        // Each click toggles one day checkbox; with no day ids the repeat stays as the screen
        // shows it.
        for (int id : days) pref.findViewById(id).performClick();
        pref.findViewById(R.id.alarmSave).performClick();
        // Save must finish the screen before the test returns to the list.
        assertTrue(pref.isFinishing());
        host.back();
    }

    /** A finger tap: down and up on the view. */
    private static void tap(View v) {
        // Down and up share a down time, the up follows 50 ms later, both at (1, 1) inside the
        // view.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    // ---- reading what the user, the band and the system see ----

    private ListView listView() {
        return (ListView) list.findViewById(R.id.alarmItemList);
    }

    private List<View> rows() {
        // Lets posted list updates run before the rows are read.
        host.idle(50);
        List<View> rows = new ArrayList<>();
        ListView lv = listView();
        // A hidden list or a list whose parent is not shown counts as no rows, even if old
        // children remain.
        if (lv.getVisibility() != View.VISIBLE || !((View) lv.getParent()).isShown()) return rows;
        for (int i = 0; i < lv.getChildCount(); i++) rows.add(lv.getChildAt(i));
        return rows;
    }

    private int idOf(int row) {
        // Maps a list row to its database id by the order of getAll, which the tests take to match
        // the list order.
        return SKBSettingAlarmDatabase.getAll().get(row).getId();
    }

    private void assertRow(int row, Calendar time, String label, String repeat, boolean on) {
        View v = rows().get(row);
        int h = time.get(Calendar.HOUR_OF_DAY);
        // 12-hour text with an AM/PM word in front; e.g. 13:05 gives "PM 01:05" and 00:30 gives
        // "AM 12:30".
        assertEquals(String.format("%s %02d:%02d", list.getString(h < 12 ? R.string.AM : R.string.PM),
                h % 12 == 0 ? 12 : h % 12, time.get(Calendar.MINUTE)), text(v, R.id.alarmTime));
        assertEquals(label, text(v, R.id.alarm_label));
        assertEquals(repeat, text(v, R.id.alarm_repeat));
        // On and off are told apart by the switch background: switch_g07 on, switch_g06 off.
        assertEquals(on ? R.drawable.switch_g07 : R.drawable.switch_g06,
                shadowOf(v.findViewById(R.id.alarm_onoff).getBackground()).getCreatedFromResId());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String band(Calendar t, int days, boolean on) {
        // E.g. 07:30 with no repeat, switched on, gives "07:30 days=0 on".
        return String.format("%02d:%02d days=%d %s", t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), days, on ? "on" : "off");
    }

    private ShadowAlarmManager alarmManager() {
        // Robolectric's shadow of the app's AlarmManager, which records scheduled alarms instead
        // of setting them.
        return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The one pending alarm rings at time (on the minute) and fires the alarm of that list row. */
    private void assertScheduled(Calendar time, int row) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager().getScheduledAlarms();
        // Exactly one pending alarm, whose trigger time must equal the expected ring to the
        // millisecond.
        assertEquals(1, alarms.size());
        assertEquals(time.getTimeInMillis(), alarms.get(0).triggerAtTime);
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        // The pending intent must target AlarmAlertReciever and carry that row's database id as
        // "alarmID"; -1 means the extra is missing.
        assertEquals(AlarmAlertReciever.class.getName(), fired.getComponent().getClassName());
        assertEquals(idOf(row), fired.getIntExtra("alarmID", -1));
    }

    /** The next Monday-to-Friday ring of c's clock time after now. */
    private static Calendar nextWeekday(Calendar c) {
        // Works on a copy so the caller's Calendar stays as it is.
        c = (Calendar) c.clone();
        // Adds whole days until the time is in the future and not a weekend; e.g. a time one
        // minute ago on a Friday skips Saturday and Sunday and lands on Monday at the same clock
        // time.
        while (c.getTimeInMillis() <= System.currentTimeMillis()
                || c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c;
    }

    /** Now + min minutes, on the minute. */
    private static Calendar minutesFromNow(int min) {
        Calendar c = Calendar.getInstance();
        // Seconds and milliseconds are zeroed before adding, so the result lies on the minute; add
        // crosses day boundaries, e.g. 23:59 plus 2 gives 00:01 the next day.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, min);
        return c;
    }
}

/*
 * Tests the two static stores directly, with no screen: SKBSettingsDatabase holds one settings row
 * and SKBSettingAlarmDatabase holds alarm rows. Each test calls init with the application context,
 * writes through the store's update, add and delete calls, then calls init again after
 * AppHost.newProcess and reads back. The values checked are therefore the ones that last across
 * that restart, followed by further edits on the alarm rows.
 */
package com.bravalia.band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bravalia.band.List.ListViewItem.ListTypeAlarm;
import com.bravalia.band.List.ListViewItem.ListTypeAlarm.Day;
import com.bravalia.band.List.ListViewItem.ListTypeSetting;
import com.bravalia.band.Setting.Notification.SKBSettingAlarmDatabase;
import com.bravalia.band.Util.SKBSettingsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** Stored data: the settings row and alarm rows, defaults, updates, and what a new process reads back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDataTest {

    /**
     * Each test passes this context to init before it touches a store.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsDefaultsAndUpdatesSurviveAReopen() {
        SKBSettingsDatabase.init(app);
        ListTypeSetting s = SKBSettingsDatabase.getAll();
        assertFalse(s.getProfileReg());
        // Joining the seven string fields into one equality check asserts that all of them default
        // to empty at once. Any non-empty default fails it.
        assertEquals("", s.getProfileName() + s.getProfileBirth() + s.getProfileHeight() + s.getProfileWeight()
                + s.getSerialNum() + s.getFirmVersion() + s.getDeviceName());
        // Gender defaults to -1, which differs from the 0 and 1 that the profile screens store.
        assertEquals(-1, s.getProfileGender());
        assertEquals("10000", s.getProfileSteps());
        assertEquals(0, s.getIncomingNoti());
        assertEquals("0", s.getIncomingDelay());
        assertEquals(0, s.getBandReg());

        SKBSettingsDatabase.updateProfileReg(true);
        // The apostrophe checks that a text value containing a quote is written and read back
        // unchanged.
        SKBSettingsDatabase.updateProfileName("Eve O'Neil");
        SKBSettingsDatabase.updateProfileGender(1);
        SKBSettingsDatabase.updateProfileBirth("1990.12.24");
        SKBSettingsDatabase.updateProfileHeight("168");
        SKBSettingsDatabase.updateProfileWeight("55.5");
        SKBSettingsDatabase.updateProfileSteps("8000");
        SKBSettingsDatabase.updateIncomingNoti(1);
        SKBSettingsDatabase.updateIncomingDelay("5");
        SKBSettingsDatabase.updateSerialNum("VN0001");
        SKBSettingsDatabase.updateFirmVersion("1.0.3");
        SKBSettingsDatabase.updateBandReg(1);
        SKBSettingsDatabase.updateDeviceName("C0:4B:A5:0D:00:01");

        AppHost.newProcess();      // a restart of the app's process
        SKBSettingsDatabase.init(app);
        s = SKBSettingsDatabase.getAll();
        assertTrue(s.getProfileReg());
        // Joining all twelve fields with | compares them in one assertion. The order follows the
        // getter chain below.
        assertEquals("Eve O'Neil|1|1990.12.24|168|55.5|8000|1|5|VN0001|1.0.3|1|C0:4B:A5:0D:00:01",
                s.getProfileName() + "|" + s.getProfileGender() + "|" + s.getProfileBirth() + "|" + s.getProfileHeight()
                        + "|" + s.getProfileWeight() + "|" + s.getProfileSteps() + "|" + s.getIncomingNoti()
                        + "|" + s.getIncomingDelay() + "|" + s.getSerialNum() + "|" + s.getFirmVersion()
                        + "|" + s.getBandReg() + "|" + s.getDeviceName());
    }

    @Test
    public void alarmRowsRoundTripWithDaysAndOneShotTime() {
        SKBSettingAlarmDatabase.init(app);
        // add returns the new row's id, which later calls use to address this alarm.
        int weekly = SKBSettingAlarmDatabase.add(alarm("07:05", "Gym", Day.MONDAY, Day.WEDNESDAY, Day.SUNDAY));
        ListTypeAlarm once = alarm("23:40", "");
        // The time is 30 hours back plus 123 ms, so the one-shot is already past. The equality
        // checks below also need the stored value to keep milliseconds.
        Date expired = new Date(System.currentTimeMillis() - 3600_000L * 30 + 123);
        once.setFullTime(expired);
        int oneShot = SKBSettingAlarmDatabase.add(once);

        AppHost.newProcess();
        SKBSettingAlarmDatabase.init(app);
        List<ListTypeAlarm> all = SKBSettingAlarmDatabase.getAll();
        assertEquals(2, all.size());
        assertEquals(weekly, all.get(0).getId());
        assertEquals("07:05", all.get(0).getDBAlarmTimeString());
        // Days come back in week order starting from Sunday, not in the order they were given to
        // add.
        assertArrayEquals(new Day[]{Day.SUNDAY, Day.MONDAY, Day.WEDNESDAY}, all.get(0).getDays());
        assertEquals("Gym", all.get(0).getLabel());
        assertTrue(all.get(0).getOnoff());
        assertEquals("23:40", all.get(1).getDBAlarmTimeString());
        // An alarm built with no days reads back as an empty array, not null.
        assertEquals(0, all.get(1).getDays().length);
        assertEquals(expired, all.get(1).getFullTime());

        // switched off it keeps its time; switched back on, an expired one-shot rings next at 23:40
        SKBSettingAlarmDatabase.updateOnOff(false, oneShot);
        assertFalse(SKBSettingAlarmDatabase.getAlarm(oneShot).getOnoff());
        assertEquals(expired, SKBSettingAlarmDatabase.getAlarm(oneShot).getFullTime());
        // The two checks below place the new time within the coming 24 hours, which holds
        // whichever side of 23:40 the clock is on when the test runs.
        SKBSettingAlarmDatabase.updateOnOff(true, oneShot);
        ListTypeAlarm back = SKBSettingAlarmDatabase.getAlarm(oneShot);
        assertTrue(back.getOnoff());
        assertTrue(back.getFullTime().after(new Date()));
        assertTrue(back.getFullTime().getTime() - System.currentTimeMillis() <= 24 * 3600_000L);

        ListTypeAlarm edited = alarm("06:30", "Run", Day.SATURDAY);
        // The id chooses which row update rewrites. Here it is the weekly alarm, which keeps its
        // position as the only row left.
        edited.setId(weekly);
        SKBSettingAlarmDatabase.update(edited);
        SKBSettingAlarmDatabase.delete(oneShot);
        all = SKBSettingAlarmDatabase.getAll();
        assertEquals(1, all.size());
        assertEquals("06:30 Run", all.get(0).getDBAlarmTimeString() + " " + all.get(0).getLabel());
        assertArrayEquals(new Day[]{Day.SATURDAY}, all.get(0).getDays());
        // After delete, getAlarm returns null for that id.
        assertNull(SKBSettingAlarmDatabase.getAlarm(oneShot));
    }

    /**
     * Builds an alarm that is switched on. An empty days argument gives a one-shot alarm.
     */
    private static ListTypeAlarm alarm(String time, String label, Day... days) {
        ListTypeAlarm a = new ListTypeAlarm();
        a.setAlarmTime(time);
        a.setDays(days);
        a.setLabel(label);
        a.setOnoff(true);
        return a;
    }
}

/*
 * Fills the time picker, label and day boxes from the stored alarm when the intent names an
 * existing id; otherwise the screen starts blank. Saving builds a new alarm object from the
 * widgets, switched on, with both its time and its fulltime set to the next future occurrence. It
 * then adds or rewrites the row depending on mId, and asks for rescheduling before finishing. The
 * database helper is initialised in onCreate before the lookup.
 */
package com.bravalia.band.Setting.Notification;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.R;
import com.bravalia.band.Util.ApplicationStateChecker;
import com.bravalia.band.Util.Language;
import com.bravalia.band.Util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adds (extra "ID" = -1) or edits (extra "ID" = DB id) one alarm: time, label and repeat days.
 * No repeat day means a one-shot alarm; its fulltime is then the next occurrence of the time.
 */
public class SKBSettingAlarmPreferenceActivity extends SKBSettingAlarmBaseActivity {
    private final static String TAG_CLASS = SKBSettingAlarmPreferenceActivity.class.getSimpleName() + "> ";

    // Check boxes in the order of ListTypeAlarm.Day (SUNDAY .. SATURDAY)
    private static final int[] DAY_IDS = {R.id.alarmDaySun, R.id.alarmDayMon, R.id.alarmDayTue,
            R.id.alarmDayWed, R.id.alarmDayThu, R.id.alarmDayFri, R.id.alarmDaySat};

    /**
     * Database id being edited, or -1 for a new alarm; save() chooses add or update from it.
     */
    private int mId;
    private TimePicker mTimePicker;
    private EditText mLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actList.add(this);
        Language.getInstance().changeConfiguration(this);
        SKBSettingAlarmDatabase.init(getApplicationContext());
        setContentView(R.layout.activity_settings_alarm_preference);

        // A missing extra also gives -1, so the screen opens in add mode.
        mId = getIntent().getIntExtra("ID", -1);
        mTimePicker = (TimePicker) findViewById(R.id.alarmTimePicker);
        mLabel = (EditText) findViewById(R.id.alarmLabel);

        ListViewItem.ListTypeAlarm alarm = mId == -1 ? null : SKBSettingAlarmDatabase.getAlarm(mId);
        LogUtil.i("SKB", TAG_CLASS + "ID " + mId + (alarm == null ? " new" : " edit"));
        if (alarm != null) {
            Calendar time = alarm.getAlarmTime();
            mTimePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(time.get(Calendar.MINUTE));
            mLabel.setText(alarm.getLabel());
            // Only days set in the stored mask get ticked, so a one-shot alarm shows every box
            // empty.
            for (ListViewItem.ListTypeAlarm.Day d : alarm.getDays()) {
                ((CheckBox) findViewById(DAY_IDS[d.ordinal()])).setChecked(true);
            }
        } else {
            // An id with no stored row falls back to -1, so saving inserts a new alarm instead of
            // updating a row that is not there.
            mId = -1;
        }

        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.alarmSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationStateChecker.view_resumed();
        if (mBleServiceMgr != null) {
            mBleServiceMgr.setBleDisconncetDialog(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationStateChecker.view_paused();
    }

    private void save() {
        ListViewItem.ListTypeAlarm alarm = new ListViewItem.ListTypeAlarm();
        alarm.setId(mId);
        alarm.setLabel(mLabel.getText().toString());
        // Saving always switches the alarm on, even if it was off before editing.
        alarm.setOnoff(true);

        List<ListViewItem.ListTypeAlarm.Day> days = new ArrayList<ListViewItem.ListTypeAlarm.Day>();
        for (ListViewItem.ListTypeAlarm.Day d : ListViewItem.ListTypeAlarm.Day.values()) {
            if (((CheckBox) findViewById(DAY_IDS[d.ordinal()])).isChecked()) {
                days.add(d);
            }
        }
        alarm.setDays(days.toArray(new ListViewItem.ListTypeAlarm.Day[days.size()]));

        // Next occurrence of HH:mm from now: today if still ahead, else tomorrow.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
        next.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Seconds and milliseconds are zeroed, so picking the current minute counts as past. At
        // 14:30:20, a pick of 14:30 moves to 14:30 tomorrow, while a pick of 14:31 stays today.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarm.setAlarmTime(next.getTime());
        alarm.setFullTime(next.getTime());

        if (mId == -1) {
            // add also stores the generated id on the object. update rewrites every column of row
            // mId, including label, days and fulltime.
            SKBSettingAlarmDatabase.add(alarm);
        } else {
            SKBSettingAlarmDatabase.update(alarm);
        }
        LogUtil.i("SKB", TAG_CLASS + "saved " + alarm.getDBAlarmTimeString() + " days " + days.size());

        // Called after the write, so the rebuilt schedule reads the saved row.
        callAlarmScheduleService();
        finish();
    }
}

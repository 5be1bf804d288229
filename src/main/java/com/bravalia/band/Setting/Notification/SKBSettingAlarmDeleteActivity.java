/*
 * Loads every stored alarm into memory, marks none, and lets the user toggle marks row by row
 * before deleting. A row position shown by the adapter is also the index into mListArray.
 * deleteChecked relies on this to map the adapter's checked positions back to database ids. The
 * alarm database must be initialised in onCreate before getAll is read. The confirmation dialog is
 * kept in a field so that both its buttons and onDestroy can dismiss it.
 */
package com.bravalia.band.Setting.Notification;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravalia.band.List.ListViewAdapterAlarm;
import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.R;
import com.bravalia.band.Util.ApplicationStateChecker;
import com.bravalia.band.Util.CustomDialog;
import com.bravalia.band.Util.Language;
import com.bravalia.band.Util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the alarms with a delete mark each. Tapping a row or its mark toggles the mark; Delete
 * asks for confirmation, then removes the marked alarms, reschedules, sends the rest to the band
 * and finishes.
 */
public class SKBSettingAlarmDeleteActivity extends SKBSettingAlarmBaseActivity {
    private final static String TAG_CLASS = SKBSettingAlarmDeleteActivity.class.getSimpleName() + "> ";

    /**
     * Holds the alarms in getAll order, ascending id. A row position indexes this list, and
     * deleteChecked uses that to find each id.
     */
    private ArrayList<ListViewItem.ListTypeAlarm> mListArray = new ArrayList<ListViewItem.ListTypeAlarm>();
    private ListViewAdapterAlarm mAdapter;
    private CustomDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actList.add(this);
        Language.getInstance().changeConfiguration(this);
        // getAll below reads through the shared helper, so this call has to come first.
        SKBSettingAlarmDatabase.init(getApplicationContext());
        setContentView(R.layout.activity_settings_alarm_delete);

        List<ListViewItem.ListTypeAlarm> alarms = SKBSettingAlarmDatabase.getAll();
        for (ListViewItem.ListTypeAlarm alarm : alarms) {
            alarm.getAlarmTimeString(this);     // fills HHMM and Ampm
            alarm.setRepeat(alarm.getRepeatDaysString(this));
            // Every row starts unmarked, so Delete stays inert until the user taps one.
            alarm.setChecked(false);
            mListArray.add(alarm);
        }
        final ListView listView = (ListView) findViewById(R.id.alarmDeleteList);
        mAdapter = new ListViewAdapterAlarm(this, R.layout.activity_settings_alarm_delete_row, mListArray, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Maps the tapped mark back to its row, so a tap on the mark and a tap on
                        // the row go through the same toggle.
                        toggle(listView.getPositionForView(v));
                    }
                });
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(position);
            }
        });

        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.alarmDeleteOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing marked, Delete does nothing: no dialog opens and no row is removed.
                if (!mAdapter.geAllChecked().isEmpty()) {
                    showDeleteDialog();
                }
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

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still on screen before the activity goes away. deleteChecked nulls
        // the field after its own dismiss, so this is skipped in that case.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    private void toggle(int position) {
        // The row draws the item's own flag; the adapter's confirm array is kept in step.
        ListViewItem.ListTypeAlarm alarm = mListArray.get(position);
        alarm.setChecked(!alarm.getChecked());
        mAdapter.setChecked(position);
        mAdapter.notifyDataSetChanged();
    }

    private void showDeleteDialog() {
        // Two-button card of the profile warning; with the AlarmDelete content CustomDialog
        // puts these texts on its buttons.
        mDialog = new CustomDialog(this, R.layout.activity_customdialog_profile_warning, null,
                getString(R.string.AlarmDelete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteChecked();
                    }
                }, getString(R.string.Cancel), getString(R.string.lbl_delete));
        mDialog.show();
    }

    private void deleteChecked() {
        // Each checked position becomes an id through mListArray. For example, with alarms of ids
        // 4, 7 and 9, marks on rows 0 and 2 delete ids 4 and 9.
        for (int position : mAdapter.geAllChecked()) {
            int id = mListArray.get(position).getId();
            LogUtil.i("SKB", TAG_CLASS + "delete " + id);
            SKBSettingAlarmDatabase.delete(id);
        }
        mDialog.dismiss();
        // Cleared so that onDestroy, which follows finish, does not dismiss the dialog a second
        // time.
        mDialog = null;
        // Runs after all deletes, so the rebuilt schedule sees only the remaining rows.
        callAlarmScheduleService();
        finish();
    }
}

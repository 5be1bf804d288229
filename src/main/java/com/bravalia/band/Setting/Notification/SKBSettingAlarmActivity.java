/*
 * Lists the stored alarms, lets the user switch each one on or off, and opens the add, edit and
 * delete screens. onCreate inflates the layout, records the original layout weights and wires the
 * buttons. onResume rebuilds the list from SKBSettingAlarmDatabase each time, so changes made on
 * the child screens appear on return. Each rebuild restores the recorded weights before shifting
 * them by the status bar height, chooses between the empty and list layouts, and sets the button
 * states: delete needs at least one alarm, and add is allowed below three. Toggling an alarm
 * writes to the database and then calls callAlarmScheduleService.
 */
package com.bravalia.band.Setting.Notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravalia.band.List.ListViewAdapterAlarm;
import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.R;
import com.bravalia.band.Service.SKBServiceCallBack;
import com.bravalia.band.Util.ApplicationStateChecker;
import com.bravalia.band.Util.Language;
import com.bravalia.band.Util.LogUtil;
import com.bravalia.band.Util.ScreenConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SKBSettingAlarmActivity extends SKBSettingAlarmBaseActivity implements View.OnClickListener {
    private final static String TAG_CLASS = SKBSettingAlarmActivity.class.getSimpleName() + "> ";

    private Button mBtnAlarmDelete;
    private Button mBtnAlarmAdd;
    private Language mLanguage;

    /**
     * Holds the most recently created instance. It is set in onCreate and cleared in onDestroy.
     */
    public static Activity mAlarmActivity;

    /**
     * Holds a fresh copy from the database, replaced on each setupListView call; the rows on
     * screen are separate copies kept in mListArray.
     */
    private List<ListViewItem.ListTypeAlarm> alarms = null;

    private LinearLayout mAlarmNoneLayout = null;
    private LinearLayout mAlarmListLayout = null;
    private ListView mListview;
    private ListViewAdapterAlarm mAlarmAdapter;
    /**
     * Backing list shared with mAlarmAdapter. It is cleared and refilled in place so the adapter
     * keeps the same object, and row positions equal list indexes, which the on/off listener
     * relies on.
     */
    ArrayList<ListViewItem.ListTypeAlarm> mListArray;

    /**
     * Weights read once in onCreate from the inflated layout; setInitOriginalLayoutWeight restores
     * them before each status-bar adjustment.
     */
    private float mOriginalalarmListMainLayoutWeightSum;
    private float mOriginalListEmptyLayoutHeight;
    private float mOriginalalarmListLayoutLayoutHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actList.add(this);
        mLanguage = Language.getInstance();
        mLanguage.changeConfiguration(this);
        mBleServiceMgr = SKBServiceCallBack.getInstance();
        // init runs before any database access, including the getAll in setupListView on the first
        // onResume.
        SKBSettingAlarmDatabase.init(getApplicationContext());
        setContentView(R.layout.activity_settings_alarm);

        // Must follow setContentView, because it reads weights from the inflated views, and must
        // precede the first setupListView, which changes them.
        setOriginalLayoutWeight();
        setupPrev();
        // Buttons are bound here because setupListView, called from onResume, styles and enables
        // both of them.
        setupButton();

        mAlarmActivity = this;

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG_CLASS,"onResume");
        ApplicationStateChecker.view_resumed();
        // Rebuilt on every resume, so alarms added, edited or deleted on child screens show on
        // return; this also re-enables the add button that its own click disabled.
        setupListView();
        if(mBleServiceMgr != null){
            mBleServiceMgr.setBleDisconncetDialog(SKBSettingAlarmActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationStateChecker.view_paused();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while the static still points at this instance, so destroying an older
        // instance does not wipe a newer one set in its own onCreate.
        if (mAlarmActivity == this)
            mAlarmActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i(TAG_CLASS, "OnRestart");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Puts English into both the default locale and the new configuration before the base
        // class sees the change, then reapplies the Language configuration.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        newConfig.locale = locale;

        mLanguage.changeConfiguration(this);
        super.onConfigurationChanged(newConfig);
    }

    private void setupPrev() {
        Button prev = (Button) findViewById(R.id.prev);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen and reports the item as handled; any other item goes to the
        // base class, and its result is returned.
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    public static final int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    private void setupButton() {
        mBtnAlarmDelete = (Button) findViewById(R.id.alarm_delete);
        mBtnAlarmDelete.setOnClickListener(this);

        mBtnAlarmAdd = (Button) findViewById(R.id.alarm_add);
        mBtnAlarmAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_add:

                // Disabled at once so a repeated tap cannot open the editor twice; setupListView
                // re-enables it on resume when fewer than three alarms exist.
                mBtnAlarmAdd.setEnabled(false);
                Intent intent = new Intent(this, SKBSettingAlarmPreferenceActivity.class);
                // ID -1 opens the preference screen for a new alarm, while the item click below
                // passes a stored alarm's ID.
                intent.putExtra("ID", -1);
                startActivity(intent);

                break;
            case R.id.alarm_delete:
                Intent deleteintent = new Intent(this, SKBSettingAlarmDeleteActivity.class);
                startActivity(deleteintent);
                break;
            default:
                break;
        }
    }

    View.OnClickListener mOnOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Climbs exactly three parents from the switch to reach the ListView, so this depends
            // on how deeply the switch is nested in the row layout. The position found then
            // indexes mListArray directly.
            ListView listView = (ListView) v.getParent().getParent().getParent();
            int which = listView.getPositionForView(v);

            boolean alarmonoff = mListArray.get(which).getOnoff();

            if (alarmonoff) {
                v.setBackground(getResources().getDrawable(R.drawable.switch_g06));
                mListArray.get(which).setOnoff(false);
            } else {
                v.setBackground(getResources().getDrawable(R.drawable.switch_g07));
                mListArray.get(which).setOnoff(true);
            }

            // Stores the inverted old state, so a row that was on (true) is written as off
            // (false), matching the background and model changes above.
            SKBSettingAlarmDatabase.updateOnOff(!alarmonoff, (mListArray.get(which).getId()));

            // Runs after the database write, so the broadcast and the band command see the new
            // state.
            callAlarmScheduleService();
        }

    };

    private void setupListView() {
        alarms = SKBSettingAlarmDatabase.getAll();

        if(mAlarmNoneLayout == null) {
            mAlarmNoneLayout = (LinearLayout) findViewById(R.id.alarmNoneLayout);
        }
        if(mAlarmListLayout == null) {
            mAlarmListLayout = (LinearLayout) findViewById(R.id.alarmListLayout);
        }
        // Resets the weights to the onCreate values, so the status-bar shift below happens once
        // per call instead of adding up. For example, with an original empty weight of 10 and a
        // status bar value of 2, every resume gives 8, not 8 and then 6.
        setInitOriginalLayoutWeight();
        // A null or empty result shows the empty layout, disables delete, enables add and returns
        // before the ListView or adapter is touched. Those are first created on a call that finds
        // alarms.
        if (alarms == null || alarms.size() <= 0) {
            LayoutReloadNone();
            mAlarmNoneLayout.setVisibility(View.VISIBLE);
            mAlarmListLayout.setVisibility(View.GONE);
            mBtnAlarmDelete.setBackgroundResource(R.drawable.btn_disable_right);
            mBtnAlarmDelete.setTextColor(getResources().getColor(R.color.colorSettingsButtonDisable));

            mBtnAlarmAdd.setBackgroundResource(R.drawable.selector_setting_left_btn_click);
            mBtnAlarmAdd.setTextColor(getResources().getColor(R.color.colorWhiteFont));

            mBtnAlarmDelete.setEnabled(false);
            mBtnAlarmAdd.setEnabled(true);
            return;
        } else {
            LayoutReloadList();
            mAlarmNoneLayout.setVisibility(View.GONE);
            mAlarmListLayout.setVisibility(View.VISIBLE);
            mBtnAlarmDelete.setBackgroundResource(R.drawable.selector_setting_right_btn_click);
        }
        // Loading the list of alarms

        if(mListview == null) {
            // The ListView is looked up and given its item listener only on the first non-empty
            // rebuild; later calls reuse it.
            mListview = (ListView) findViewById(R.id.alarmItemList);
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(SKBSettingAlarmActivity.this, SKBSettingAlarmPreferenceActivity.class);
                    // Takes the row by adapter position; its ID tells the preference screen which
                    // stored alarm to edit.
                    ListViewItem.ListTypeAlarm alarm = mAlarmAdapter.getItem(position);
                    LogUtil.i(TAG_CLASS, "Alarm Select ID" + alarm.getId());
                    intent.putExtra("ID", alarm.getId());
                    startActivity(intent);
                }
            });
        }

        if(mListArray == null) {
            mListArray = new ArrayList<ListViewItem.ListTypeAlarm>();
        }

        if(mAlarmAdapter == null ) {
            // The adapter is built once around mListArray, with mOnOffClickListener handling the
            // row switches.
            mAlarmAdapter = new ListViewAdapterAlarm(this, R.layout.activity_settings_alarm_row, mListArray, mOnOffClickListener, null);
            mListview.setAdapter(mAlarmAdapter);
        }

        if(mListArray.size() > 0 ) {
            mListArray.clear();
        }
        // With one or two alarms add stays enabled, and three or more disable it; zero never
        // reaches here.
        if( alarms.size() >= 3 ) {
            mBtnAlarmAdd.setEnabled(false);
            mBtnAlarmAdd.setBackgroundResource(R.drawable.btn_disable_left);
            mBtnAlarmAdd.setTextColor(getResources().getColor(R.color.colorSettingsButtonDisable));
        } else {
            mBtnAlarmAdd.setEnabled(true);
            mBtnAlarmAdd.setBackgroundResource(R.drawable.selector_setting_left_btn_click);
            mBtnAlarmAdd.setTextColor(getResources().getColor(R.color.colorWhiteFont));

        }

        // At least one alarm exists at this point, so delete is always enabled here.
        mBtnAlarmDelete.setEnabled(true);
        mBtnAlarmDelete.setBackgroundResource(R.drawable.selector_setting_right_btn_click);

        mBtnAlarmDelete.setTextColor(getResources().getColor(R.color.colorWhiteFont));
// The list of alarms is converted into Items to set up the ListView.
        for (int i = 0; i < alarms.size(); i++) {

            // Each row is a new item copied field by field from the stored alarm, not the stored
            // object itself.
            final ListViewItem.ListTypeAlarm listType = new ListViewItem.ListTypeAlarm();

            alarms.get(i).getAlarmTimeString(this);

            listType.setHHMM(alarms.get(i).getHHMM());

            listType.setAmpm((alarms.get(i).getAmpm()));

            listType.setLabel((alarms.get(i).getLabel()));

            listType.setRepeat((alarms.get(i).getRepeatDaysString(this)));

            listType.setId(alarms.get(i).getId());
            listType.setOnoff(alarms.get(i).getOnoff());

            // 반복 요일이 없는 알람은 시간이 지났으면 꺼짐으로 바꾼다
            if(alarms.get(i).getDays().length == 0){
                long now = System.currentTimeMillis();
                Date curdate = new Date(now);
                Date fulltime = alarms.get(i).getFullTime();
                LogUtil.i(TAG_CLASS, "curdate"+curdate);
                LogUtil.i(TAG_CLASS, "fulltime"+fulltime);
        // When the current time is after getFullTime(), both the database and the row are switched
        // off, so the shown state matches what is stored.
        if(curdate.after(fulltime)) {
                    SKBSettingAlarmDatabase.updateOnOff(false, alarms.get(i).getId());
                    listType.setOnoff(false);
                }
            }

            listType.setDelete(null);
            listType.setSelect(null);
            // Pos is the row index i, the same index the item takes in mListArray.
            listType.setPos(i);

            mListArray.add(listType);

        }

        // One notification after the whole refill, because the adapter reads mListArray directly.
        mAlarmAdapter.notifyDataSetChanged();


    } // setupListView

    /**
     * Returns the adapter created in setupListView, which is null until the first rebuild that
     * finds alarms.
     */
    public ListViewAdapterAlarm getAlarmAdapter() {
        return mAlarmAdapter;
    }

    /**
     * For the empty state, subtracts the status bar height from the parent's weightSum (taken from
     * the recorded value) and from the empty area's weight (already reset), so the total shrinks
     * by that amount.
     */
    private void LayoutReloadNone() {
        ScreenConfig screenConfig = new ScreenConfig(this);

        LinearLayout alarmListMainLayout = (LinearLayout)findViewById(R.id.alarmListMainLayout);
        alarmListMainLayout.setWeightSum(getOriginalalarmMainLayoutWeightSum() - screenConfig.getStatusBarHeight());

        LinearLayout alarmListEmpty = (LinearLayout)findViewById(R.id.alarmListEmpty);
        LinearLayout.LayoutParams alarmListEmptyParm = (LinearLayout.LayoutParams)alarmListEmpty.getLayoutParams();
        alarmListEmptyParm.weight -= screenConfig.getStatusBarHeight();


    }

    /**
     * For the list state, moves the status bar height from the empty area's weight to the list's
     * weight and leaves the parent's weightSum at its original value. For example, weights of 10
     * and 20 with a value of 2 become 8 and 22.
     */
    private void LayoutReloadList() {
        ScreenConfig screenConfig = new ScreenConfig(this);

        LinearLayout alarmListEmpty = (LinearLayout)findViewById(R.id.alarmListEmpty);
        LinearLayout.LayoutParams alarmListEmptyParm = (LinearLayout.LayoutParams)alarmListEmpty.getLayoutParams();
        alarmListEmptyParm.weight -= screenConfig.getStatusBarHeight();


        LinearLayout alarmListLayout = (LinearLayout)findViewById(R.id.alarmListLayout);
        LinearLayout.LayoutParams alarmListLayoutParm = (LinearLayout.LayoutParams)alarmListLayout.getLayoutParams();
        alarmListLayoutParm.weight += screenConfig.getStatusBarHeight();
    }

    /**
     * Records the three weights while they are still as inflated; onCreate calls this once, before
     * any adjustment.
     */
    private void setOriginalLayoutWeight(){
        LinearLayout alarmListMainLayout = (LinearLayout)findViewById(R.id.alarmListMainLayout);
        mOriginalalarmListMainLayoutWeightSum = alarmListMainLayout.getWeightSum();

        LinearLayout alarmListEmpty = (LinearLayout)findViewById(R.id.alarmListEmpty);
        LinearLayout.LayoutParams alarmListEmptyParm = (LinearLayout.LayoutParams)alarmListEmpty.getLayoutParams();
        mOriginalListEmptyLayoutHeight = alarmListEmptyParm.weight;


        LinearLayout alarmListLayout = (LinearLayout)findViewById(R.id.alarmListLayout);
        LinearLayout.LayoutParams alarmListLayoutParm = (LinearLayout.LayoutParams)alarmListLayout.getLayoutParams();
        mOriginalalarmListLayoutLayoutHeight = alarmListLayoutParm.weight;
    }

    private float getOriginaListEmptyLayoutWeight(){
        return mOriginalListEmptyLayoutHeight;
    }
    private float getOriginalalarmListLayoutWeight(){
        return mOriginalalarmListLayoutLayoutHeight;
    }
    private float getOriginalalarmMainLayoutWeightSum(){
        return mOriginalalarmListMainLayoutWeightSum;
    }
    /**
     * Writes the recorded values back into the same three views, so each rebuild starts from the
     * inflated weights.
     */
    private void setInitOriginalLayoutWeight(){
        LinearLayout alarmListMainLayout = (LinearLayout)findViewById(R.id.alarmListMainLayout);
        alarmListMainLayout.setWeightSum(getOriginalalarmMainLayoutWeightSum());

        LinearLayout alarmListEmpty = (LinearLayout)findViewById(R.id.alarmListEmpty);
        LinearLayout.LayoutParams alarmListEmptyParm = (LinearLayout.LayoutParams)alarmListEmpty.getLayoutParams();
        alarmListEmptyParm.weight = getOriginaListEmptyLayoutWeight();


        LinearLayout alarmListLayout = (LinearLayout)findViewById(R.id.alarmListLayout);
        LinearLayout.LayoutParams alarmListLayoutParm = (LinearLayout.LayoutParams)alarmListLayout.getLayoutParams();
        alarmListLayoutParm.weight = getOriginalalarmListLayoutWeight();
    }






}

/*
 * Runs the main dashboard for a band reached through the SKBServiceCallBack singleton, showing
 * today's steps, distance, calories, battery level and Bluetooth link state. onCreate adjusts
 * layout weights to the screen height, binds views, opens the settings and protocol databases and
 * builds a low-battery dialog. onResume chooses between two paths: when the service is off it
 * draws the stored day record; when it is on it starts a worker thread that asks the band for
 * today's step chart and remaining battery, then draws the service's values. A pull-to-refresh
 * sends the same two requests after three seconds. onPause clears the shared update preferences so
 * the next resume fetches again, and onDestroy closes the GATT link unless an incoming-call flag
 * is set.
 */
package com.bravalia.band;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalia.band.BLE.DataStructure.UserSetpsInformation;
import com.bravalia.band.BLE.Database.SKBProtocolDatabase;
import com.bravalia.band.BLE.Protocol.SKBProtocolStep;
import com.bravalia.band.Health.SKBSleepActivity;
import com.bravalia.band.Health.SKBStepsActivity;
import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.Service.SKBServiceCallBack;
import com.bravalia.band.Setting.SKBSettingActivity;
import com.bravalia.band.Util.ApplicationStateChecker;
import com.bravalia.band.Util.BackPressCloseHandler;
import com.bravalia.band.Util.BaseActivity;
import com.bravalia.band.Util.CustomDialog;
import com.bravalia.band.Util.CustomImageView;
import com.bravalia.band.Util.Language;
import com.bravalia.band.Util.LogUtil;
import com.bravalia.band.Util.SKBSettingsDatabase;
import com.bravalia.band.Util.ScreenConfig;
import com.bravalia.band.Util.TodayStepsSurfaceView;

import java.util.List;
import java.util.Locale;

public class SKBMainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Prefix put in front of this class's log messages so its lines can be told apart from those
     * of other screens.
     */
    private static final String TAG_CLASS = SKBMainActivity.class.getSimpleName() + "> ";

    /**
     * Layout params of the Bluetooth status text, captured in setupBatteryAndBT and rewritten on
     * every resume by setLocaleReload before being set back on the view.
     */
    private LinearLayout.LayoutParams loparams;
    /***************************************************************************************
     Status data
     ****************************************************************************************/
    private boolean mSleepButonSelect, mStepButonSelect, mAsyncTask;
    /**
     * These static fields outlive an instance. onDestroy resets battery_warning, the dialog,
     * mContext and its own mTodayStepSV.
     */
    public static boolean battery_warning = false;
    /**
     * Created in loadBatteryCustomDialog and shown by updateIcon; its center button, the back key
     * and onDestroy each dismiss it and set the field to null, so getBatteryCustomDialog returns
     * null once it has been closed.
     */
    private static CustomDialog mRemainBatteryDlg;
    /**
     * The three spacer layouts sit beside the Bluetooth text; setLocaleReload changes the weights
     * of the first two through the params objects captured below.
     */
    private LinearLayout mainLayout, mLayoutEmptyText_1, mLayoutEmptyText_2, mLayoutEmptyText_3;
    private LinearLayout.LayoutParams mLayoutEmptyTextParm_1, mLayoutEmptyTextParm_2, mLayoutEmptyTextParm_3;
    /**
     * Set in onCreate and read by ConnectUpdateDisplayData, DisConnectUpdateDisplayData and
     * updateIcon while this screen is alive.
     */
    public static Context mContext = null;
    /**
     * Set from the layout in setupTodayStepView; the display methods pass it the step goal and
     * step count, and the resume and pause paths toggle its surface flag.
     */
    public static TodayStepsSurfaceView mTodayStepSV;
    /**
     * Singleton link to the Bluetooth service; every call that reaches getBleProtocolMgrService is
     * guarded by IsEnableService or a null check, except in commonDisplay, whose callers check
     * first.
     */
    private SKBServiceCallBack mBleServiceMgr = null;
    private SKBProtocolStep mStep = null;
    private TextView mBatteryValue, mBTConnectValue;
    private CustomImageView mBatteryImageView;
    private ImageView mConnectImageView, activitybtn, sleepbtn, mDistance, mCalorie;
    /**
     * Holds the main layout's weight sum as it was before LayoutReload subtracted the status bar
     * height.
     */
    private float weightSum = 0;
    private TextView mTvDist, mTvCal, todayText;
    /**
     * Tap guard shared by the settings, steps and sleep buttons: the first tap sets it, so further
     * taps on any of them are ignored until onResume clears it.
     */
    private boolean NoneDoubleEvent = false;
    /**
     * mBandDataThread is the worker started in onResume; mBandDataRunnable, mStepDataRunnable and
     * onPause interrupt it if it is still alive and drop the reference.
     */
    private Thread mBandDataThread, mRefreshDataThread;
    /**
     * Both handlers are built in onCreate on the main thread, so anything posted to them runs
     * there; onDestroy sets them to null.
     */
    private Handler mBandDataHandler, mRefreshDataHandler;
    private Language mLanguage;
    private BackPressCloseHandler backPressCloseHandler;
    private SwipeRefreshLayout mSwipeLayout;
    private ListViewItem.ListTypeSetting settings;
    /**
     * Today's records from SKBProtocolDatabase; only element 0 is ever read, and a null or empty
     * list makes the display fall back to zeros.
     */
    private List<UserSetpsInformation> mDaylist;
    private Handler mStepUpdateHandler;

    /**
     * Posted by the worker thread after its two band requests, so the cleanup runs on the main
     * thread. It leaves the field null, which tells onPause there is nothing left to stop.
     */
    private Runnable mBandDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBandDataThread != null && mBandDataThread.isAlive())
                mBandDataThread.interrupt();
            mBandDataThread = null;
        }
    };

    /**
     * Posted three seconds after a swipe. The band is asked for data only when the service is
     * enabled, but the spinner is stopped in every case, so a refresh with no service still ends.
     */
    private Runnable mRefreshDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (IsEnableService()) {
                mTodayStepSV.setSurfaceView(true);
                mBleServiceMgr.saveFlickingUpdatePreferences(getApplicationContext(), true);
                mBleServiceMgr.getBleProtocolMgrService().cmdStep_ChartTODAY();
                mBleServiceMgr.getBleProtocolMgrService().cmdBattery_REMAIN();
            }
            mSwipeLayout.setRefreshing(false);
        }
    };

    /**
     * Does the same cleanup as mBandDataRunnable and then opens the steps screen.
     */
    private Runnable mStepDataRunnable = new Runnable() {
        @Override
        public void run() {

            if (mBandDataThread != null && mBandDataThread.isAlive())
                mBandDataThread.interrupt();
            mBandDataThread = null;
            Intent intent = new Intent(SKBMainActivity.this, SKBStepsActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void onRefresh() {
        // Clearing the start-update preference here means the display methods read false from
        // getStartUpdatePreferences and pass false to updateProgressbar.
        mBleServiceMgr.saveStartUpdatePreferences(getApplicationContext(), false);
        // Delayed by 3000 ms; onPause removes this callback, so a pause within those three seconds
        // cancels the request.
        mRefreshDataHandler.postDelayed(mRefreshDataRunnable, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("ssooki", TAG_CLASS + "- create");
        actList.add(this);
        mLanguage = Language.getInstance();

        // Runs before setContentView, so whatever configuration it applies is in place when the
        // layout is inflated.
        mLanguage.changeConfiguration(this);
        setContentView(R.layout.activity_skbmain);
        mContext = this;


        // Must follow setContentView because it finds the layouts by id and edits their weights.
        LayoutReload();

        mBleServiceMgr = SKBServiceCallBack.getInstance();
        mStep = new SKBProtocolStep(this, 0);
        mBandDataThread = null;
        mBandDataHandler = new Handler();
        mRefreshDataHandler = new Handler();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Both databases are initialised before any read; the settings object read here supplies
        // the step goal and keeps today's step value for the rest of the screen.
        SKBSettingsDatabase.init(getApplicationContext());
        settings = SKBSettingsDatabase.getAll();
        SKBProtocolDatabase.init(getApplicationContext());
        setupSetting();
        // Order matters: this binds the battery and Bluetooth views that updateIcon uses, and
        // setupItemButton binds the two buttons that setLocaleReload later styles on every resume.
        setupBatteryAndBT();
        setupTodayStepView();
        loadBatteryCustomDialog();
        updateIcon();
        setupItemButton();
        // Runs after updateIcon, so it resets the distance and calorie texts to zero values even
        // if the low-battery branch of updateIcon had already written them.
        setupCalorieAndDistanceDisplayData();
        backPressCloseHandler = new BackPressCloseHandler(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i("ssooki", TAG_CLASS + "- onStart");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i("ssooki", "onConfigurationChanged");

        // On each configuration change the process default locale becomes English and is put into
        // the new configuration; mLanguage then reapplies its own setting before the change is
        // passed on.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        newConfig.locale = locale;

        mLanguage.changeConfiguration(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs first on every resume because it restyles views bound in onCreate and sets the
        // layout weights for the current language.
        setLocaleReload();
        LogUtil.i("ssooki", TAG_CLASS + "- onResume");
        ApplicationStateChecker.view_resumed();
        // Re-enables the settings, steps and sleep buttons after returning from whichever screen
        // the last tap opened.
        NoneDoubleEvent = false;

        // With no fetch in progress, the notify flag is cleared so the display methods fall back
        // to the stored day record until something sets the flag again.
        if (IsEnableService() && !mBleServiceMgr.getStartUpdatePreferences(SKBMainActivity.this)) {
            mBleServiceMgr.getBleProtocolMgrService().setSuccessNotifyData(false);
        }

        // No service: blank battery text, disconnected icons, and values taken from the stored day
        // record.
        if (!IsEnableService()) {
            mBatteryValue.setText(" ");
            mBatteryImageView.setImageResource(R.drawable.main_batt_disconn);
            mBTConnectValue.setText(getString(R.string.BTDisConnect));
            mConnectImageView.setImageResource(R.drawable.main_bt_disconn);
            DisConnectUpdateDisplayData();
        } else {
            mConnectImageView.setImageResource(R.drawable.main_bt_conn);
            mBTConnectValue.setText(getString(R.string.BTConnect));
            // onPause always clears the start-update preference, so a resume after a pause takes
            // this branch and fetches fresh data; otherwise ConnectUpdateDisplayData draws what
            // the service already holds.
            if (!mBleServiceMgr.getStartUpdatePreferences(SKBMainActivity.this)) {
                mBleServiceMgr.saveFlickingUpdatePreferences(getApplicationContext(), true);

                // Sends the band commands off the main thread, then hands cleanup back to the main
                // thread through the handler.
                mBandDataThread = new Thread(new Runnable() {
                    public void run() {
                        mBleServiceMgr.getBleProtocolMgrService().cmdStep_ChartTODAY();
                        mBleServiceMgr.getBleProtocolMgrService().cmdBattery_REMAIN();
                        // onDestroy nulls the handlers, so the handler is read once and checked
                        // before posting the cleanup back to the main thread.
                        Handler handler = mBandDataHandler;
                        if (handler != null)
                            handler.post(mBandDataRunnable);
                    }
                });

                if (mBandDataThread != null) mBandDataThread.start();
                // onPause leaves the surface flag false, so a resume that follows a pause sets it
                // to true; only when it is already true is it cleared and the progress bar
                // started.
                if (mTodayStepSV.getSurfaceView()) {
                    mTodayStepSV.setSurfaceView(false);
                    mTodayStepSV.setProgressBarStart();
                } else mTodayStepSV.setSurfaceView(true);
                // Draws the distance, calories and goal the service currently holds while the
                // requests are pending.
                commonDisplay();
            } else {
                ConnectUpdateDisplayData();
            }
        }

        // Registered again on every resume, with the application context rather than this
        // activity.
        if (mBleServiceMgr != null)
            mBleServiceMgr.setBleDisconncetDialog(getApplicationContext());

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i("ssooki", TAG_CLASS + "- onPause");
        ApplicationStateChecker.view_paused();
        // Clearing the flicker and start-update preferences here is what sends the next onResume
        // down the fetch path.
        mTodayStepSV.setSurfaceView(false);
        mBleServiceMgr.saveFlickingUpdatePreferences(getApplicationContext(), false);
        mBleServiceMgr.saveStartUpdatePreferences(getApplicationContext(), false);
        if (mBleServiceMgr.getBleProtocolMgrService() != null)
            mBleServiceMgr.getBleProtocolMgrService().setSuccessNotifyData(false);

        // Stops the worker, ends any spinner and removes pending runnables so nothing posted
        // earlier runs while the screen is paused.
        if (mBandDataThread != null && mBandDataThread.isAlive())
            mBandDataThread.interrupt();
        mBandDataThread = null;

        if (mRefreshDataThread != null && mRefreshDataThread.isAlive())
            mRefreshDataThread.interrupt();
        mRefreshDataThread = null;

        if (mSwipeLayout != null) mSwipeLayout.setRefreshing(false);
        if (mRefreshDataHandler != null)
            mRefreshDataHandler.removeCallbacks(mRefreshDataRunnable);
        if (mBandDataHandler != null)
            mBandDataHandler.removeCallbacks(mBandDataRunnable);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i("ssooki", TAG_CLASS + "- onDestroy");

        // Unless the incoming-call flag is set, the link is torn down in order: clear the protocol
        // state, refresh the GATT device cache, disconnect, mark it not connected, then close.
        if (!mBleServiceMgr.getIncomingCallRun() && IsEnableService()) {
            mBleServiceMgr.getBleProtocolMgrService().clear();
            mBleServiceMgr.getBleProtocolMgrService().refreshDeviceCache(mBleServiceMgr.getBleProtocolMgrService().getBluetoothGatt());

            mBleServiceMgr.getBleProtocolMgrService().disconnect();

            mBleServiceMgr.getBleProtocolMgrService().mConnected = false;
            mBleServiceMgr.getBleProtocolMgrService().close();
        }

        // Dismissed here so the static field does not keep a dialog bound to an activity that is
        // being destroyed.
        if (mRemainBatteryDlg != null) {
            mRemainBatteryDlg.dismiss();
            mRemainBatteryDlg = null;
        }

        // With the handlers null, a worker thread that finishes late finds no handler and posts
        // nothing; the warning flag is reset so it is armed again only by the next onCreate.
        mRefreshDataHandler = null;
        mBandDataHandler = null;
        battery_warning = false;

        mContext = null;
        // A main screen started before this one is destroyed has already put its own view here.
        if (mTodayStepSV == findViewById(R.id.TodayStepsSV))
            mTodayStepSV = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backPressCloseHandler.onBackPressed();
    }

    /**
     * Opens the settings screen on the first tap; NoneDoubleEvent blocks further taps until
     * onResume.
     */
    private void setupSetting() {
        Button btn = (Button) findViewById(R.id.settingAction);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoneDoubleEvent) {
                    NoneDoubleEvent = true;
                    startActivity(new Intent(SKBMainActivity.this, SKBSettingActivity.class));

                }
            }
        });
    }

    /**
     * Today's label is 30 dip for Chinese or Korean and 27.5 dip for every other language, matched
     * without regard to case.
     */
    private void setupTodayString() {
        todayText = (TextView) findViewById(R.id.Today);
        todayText.setText(getString(R.string.Today));

        if (!((mLanguage.getLanguage(getApplicationContext())).equalsIgnoreCase("zh"))
                && !((mLanguage.getLanguage(getApplicationContext())).equalsIgnoreCase("ko"))) {
            todayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27.5f);
        } else {
            todayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f);
        }
    }

    /**
     * Keeps the params objects themselves, not copies, so setLocaleReload can change their weights
     * in place.
     */
    private void setupBatteryAndBT() {
        mBatteryImageView = (CustomImageView) findViewById(R.id.batteryImg);
        mBatteryValue = (TextView) findViewById(R.id.batteryValue);
        mConnectImageView = (ImageView) findViewById(R.id.connectImg);
        mBTConnectValue = (TextView) findViewById(R.id.btConnect);
        mLayoutEmptyText_1 = (LinearLayout) findViewById(R.id.emptyText_1);
        mLayoutEmptyTextParm_1 = (LinearLayout.LayoutParams) mLayoutEmptyText_1.getLayoutParams();
        mLayoutEmptyText_2 = (LinearLayout) findViewById(R.id.emptyText_2);
        mLayoutEmptyTextParm_2 = (LinearLayout.LayoutParams) mLayoutEmptyText_2.getLayoutParams();
        mLayoutEmptyText_3 = (LinearLayout) findViewById(R.id.emptyText_3);
        mLayoutEmptyTextParm_3 = (LinearLayout.LayoutParams) mLayoutEmptyText_3.getLayoutParams();
        loparams = (LinearLayout.LayoutParams) mBTConnectValue.getLayoutParams();


    }

    /**
     * Chinese gets spacer weights 760 and 50 with a centered Bluetooth text of weight 110; other
     * languages get 660, 30 and a right-aligned 230. Both splits total 920, so only the width of
     * the status text trades against the first spacer.
     */
    private void setLocaleReload() {
        if (!((mLanguage.getLanguage(getApplicationContext())).equalsIgnoreCase("zh"))) {
            mLayoutEmptyTextParm_1.weight = 660;
            mLayoutEmptyTextParm_2.weight = 30;
            loparams.weight = 230;
            mBTConnectValue.setLayoutParams(loparams);
            mBTConnectValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        } else {
            mLayoutEmptyTextParm_1.weight = 760;
            mLayoutEmptyTextParm_2.weight = 50;
            loparams.weight = 110;
            loparams.gravity = Gravity.CENTER;
            mBTConnectValue.setLayoutParams(loparams);
            mBTConnectValue.setGravity(Gravity.CENTER);

            }

        // Connection icon and text follow the current service state; battery level itself is drawn
        // only by updateIcon.
        if (!IsEnableService()) {
            mBatteryValue.setText(" ");
            mBatteryImageView.setImageResource(R.drawable.main_batt_disconn);
            mBTConnectValue.setText(getString(R.string.BTDisConnect));
            mConnectImageView.setImageResource(R.drawable.main_bt_disconn);

        } else {
            mConnectImageView.setImageResource(R.drawable.main_bt_conn);
            mBTConnectValue.setText(getString(R.string.BTConnect));
        }

        setupTodayString();
        mDistance = (ImageView) findViewById(R.id.distance);
        mDistance.setImageResource(R.drawable.main_dist);

        mCalorie = (ImageView) findViewById(R.id.calorie);
        mCalorie.setImageResource(R.drawable.main_cal);

        // activitybtn and sleepbtn are bound by setupItemButton in onCreate, which must run before
        // the first resume reaches this line.
        activitybtn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_activity_btn_click));
        sleepbtn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_sleep_btn_click));

    }

    private void setupTodayStepView() {

        mTodayStepSV = (TodayStepsSurfaceView) findViewById(R.id.TodayStepsSV);


        LogUtil.i("ssooki", TAG_CLASS + "Oncreate Stop");
    }

    /**
     * Binds the distance and calorie texts and shows zero values. The format uses the default
     * locale's grouping and decimal marks, e.g. 1234.5 gives 1,234.50 in English. The span ends at
     * length minus unit length minus one, covering only the number: for a two-character unit,
     * "0.00 km" has length 7 and the span covers 0 to 4, drawn at 24 dip.
     */
    public void setupCalorieAndDistanceDisplayData() {

        mTvCal = (TextView) findViewById(R.id.calorieValue);
        mTvDist = (TextView) findViewById(R.id.distanceValue);

        // append adds to whatever text is there, so both views are emptied first.
        mTvDist.setText("");
        mTvCal.setText("");

        String distance = String.format("%,.2f %s", 0f, getString(R.string.unit_km));
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(distance);
        ssBuilder.setSpan(new AbsoluteSizeSpan(24, true), 0, distance.length() - getString(R.string.unit_km).length() - 1,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvDist.append(ssBuilder);

        String calorie = String.format("%,.2f %s", 0f, getString(R.string.unit_kcal));
        SpannableStringBuilder ssBuilder1 = new SpannableStringBuilder(calorie);
        ssBuilder1.setSpan(new AbsoluteSizeSpan(24, true), 0, calorie.length() - getString(R.string.unit_kcal).length() - 1,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvCal.append(ssBuilder1);
    }

    /**
     * Each button opens its screen only when the tap guard is clear and then sets it.
     */
    private void setupItemButton() {
        activitybtn = (ImageView) findViewById(R.id.activityBtn);
        sleepbtn = (ImageView) findViewById(R.id.sleepBtn);
        activitybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoneDoubleEvent) {
                    NoneDoubleEvent = true;
                    Intent intent = new Intent(SKBMainActivity.this, SKBStepsActivity.class);
                    startActivity(intent);
                }
            }
        });
        sleepbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoneDoubleEvent) {
                    if (!NoneDoubleEvent) {
                        NoneDoubleEvent = true;
                        Intent intent = new Intent(SKBMainActivity.this, SKBSleepActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Picks the step count from one of three sources: live service values when the service is
     * enabled and its notify flag is set, otherwise the first stored day record, otherwise zero.
     * The notify flag is cleared at the end, so each notification is drawn from live values only
     * once.
     */
    public void ConnectUpdateDisplayData() {
        LogUtil.i("ssooki", TAG_CLASS + "UpdateDisplayData");

        if (mBleServiceMgr.getBleProtocolMgrService() != null) {
            LogUtil.i("ssooki", "mBleServiceMgr.getBleProtocolMgrService().isSuccessNotifyData()" + mBleServiceMgr.getBleProtocolMgrService().isSuccessNotifyData());
            LogUtil.i("ssooki", "mBleServiceMgr.getBleProtocolMgrService().getTodaySteps()" + mBleServiceMgr.getBleProtocolMgrService().getTodaySteps());

        }

        LogUtil.i("ssooki", "SKBProtocolDatabase.getTodayStepData()" + SKBProtocolDatabase.getTodayStepData());
        mDaylist = SKBProtocolDatabase.getTodayStepData();
        if (mDaylist != null && mDaylist.size() != 0) {
            LogUtil.i("SKB", TAG_CLASS + " - Daylist get Steps : " + mDaylist.get(0).mSteps);
        }

        if (IsEnableService() && mBleServiceMgr.getBleProtocolMgrService().isSuccessNotifyData()) {
            settings.setTodayStepsValue(mBleServiceMgr.getBleProtocolMgrService().getTodaySteps());
        } else {
            if (mDaylist != null && mDaylist.size() != 0) {
                settings.setTodayStepsValue(mDaylist.get(0).mSteps);
            } else {
                settings.setTodayStepsValue(0);
            }
            // The goal is set here only on the fallback path; the live path sets it through
            // commonDisplay. A null profile value gives 10000, and a non-numeric one makes
            // parseInt throw NumberFormatException.
            mTodayStepSV.setStepGoal(settings.getProfileSteps() == null ? 10000 : Integer.parseInt(settings.getProfileSteps()));
        }

        if (IsEnableService() && mBleServiceMgr.getBleProtocolMgrService().isSuccessNotifyData()) {
            // A zero count clears the start-update preference and passes false; a nonzero count
            // passes the preference itself as the second argument to updateProgressbar.
            if (mBleServiceMgr.getBleProtocolMgrService().getTodaySteps() == 0) {
                mBleServiceMgr.saveStartUpdatePreferences(getApplicationContext(), false);
                mTodayStepSV.updateProgressbar(mBleServiceMgr.getBleProtocolMgrService().getTodaySteps(), false);
            } else {
                // Reads the preference through the static context, which is non-null while this
                // screen is alive.
                if (mBleServiceMgr.getStartUpdatePreferences(mContext))
                    mTodayStepSV.updateProgressbar(mBleServiceMgr.getBleProtocolMgrService().getTodaySteps(), true);
                else mTodayStepSV.updateProgressbar(mBleServiceMgr.getBleProtocolMgrService().getTodaySteps(), false);
            }

            commonDisplay();
        } else {
            // Emptied before appending, as in setupCalorieAndDistanceDisplayData.
            mTvDist.setText("");
            mTvCal.setText("");
            if (mDaylist != null && mDaylist.size() != 0) {
                if (mDaylist.get(0).mSteps == 0) {
                    mBleServiceMgr.saveStartUpdatePreferences(getApplicationContext(), false);
                    mTodayStepSV.updateProgressbar(mDaylist.get(0).mSteps, false);
                } else {
                    if (mBleServiceMgr.getStartUpdatePreferences(mContext))
                        mTodayStepSV.updateProgressbar(mDaylist.get(0).mSteps, true);
                    else mTodayStepSV.updateProgressbar(mDaylist.get(0).mSteps, false);
                }

                // Distance and calories come from the same stored record as the steps, so all
                // three values match.
                String distance = String.format("%,.2f %s", mDaylist.get(0).mDistance, getString(R.string.unit_km));
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(distance);
                ssBuilder.setSpan(new AbsoluteSizeSpan(24, true), 0, distance.length() - getString(R.string.unit_km).length() - 1,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvDist.append(ssBuilder);

                String calorie = String.format("%,.2f %s", mDaylist.get(0).mCalorie, getString(R.string.unit_kcal));
                SpannableStringBuilder ssBuilder1 = new SpannableStringBuilder(calorie);
                ssBuilder1.setSpan(new AbsoluteSizeSpan(24, true), 0, calorie.length() - getString(R.string.unit_kcal).length() - 1,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvCal.append(ssBuilder1);
            } else {
                // No stored record: the start-update preference is cleared and the bar and both
                // texts show zero.
                mBleServiceMgr.saveStartUpdatePreferences(getApplicationContext(), false);
                mTodayStepSV.updateProgressbar(0, false);

                String distance = String.format("%,.2f %s", 0f, getString(R.string.unit_km));
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(distance);
                ssBuilder.setSpan(new AbsoluteSizeSpan(24, true), 0, distance.length() - getString(R.string.unit_km).length() - 1,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvDist.append(ssBuilder);

                String calorie = String.format("%,.2f %s", 0f, getString(R.string.unit_kcal));
                SpannableStringBuilder ssBuilder1 = new SpannableStringBuilder(calorie);
                ssBuilder1.setSpan(new AbsoluteSizeSpan(24, true), 0, calorie.length() - getString(R.string.unit_kcal).length() - 1,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvCal.append(ssBuilder1);
            }
        }
        // Done on every call, so the next call uses stored data unless the flag has been set again
        // in between.
        if (mBleServiceMgr.getBleProtocolMgrService() != null)
            mBleServiceMgr.getBleProtocolMgrService().setSuccessNotifyData(false);
    }

    /**
     * Redraws the goal, distance and calories from the service. It calls getBleProtocolMgrService
     * without a null check, so callers reach it only after IsEnableService is true.
     */
    public void commonDisplay() {
        mTvDist.setText("");
        mTvCal.setText("");

        mTodayStepSV.setStepGoal(settings.getProfileSteps() == null ? 10000 : Integer.parseInt(settings.getProfileSteps()));

        String distance = String.format("%,.2f %s", mBleServiceMgr.getBleProtocolMgrService().getTodayDistance(),
                getString(R.string.unit_km));
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(distance);
        ssBuilder.setSpan(new AbsoluteSizeSpan(24, true), 0, distance.length() - getString(R.string.unit_km).length() - 1,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvDist.append(ssBuilder);

        String calorie = String.format("%,.2f %s", mBleServiceMgr.getBleProtocolMgrService().getTodayCalorie(),
                getString(R.string.unit_kcal));
        SpannableStringBuilder ssBuilder1 = new SpannableStringBuilder(calorie);
        ssBuilder1.setSpan(new AbsoluteSizeSpan(24, true), 0, calorie.length() - getString(R.string.unit_kcal).length() - 1,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvCal.append(ssBuilder1);
    }


    //app disconnect
    public void DisConnectUpdateDisplayData() {
        LogUtil.i("ssooki", TAG_CLASS + "UpdateDisplayData");

        if (mBleServiceMgr.getBleProtocolMgrService() != null) {
            LogUtil.i("ssooki", "mBleServiceMgr.getBleProtocolMgrService().isSuccessNotifyData()" + mBleServiceMgr.getBleProtocolMgrService().isSuccessNotifyData());
            LogUtil.i("ssooki", "mBleServiceMgr.getBleProtocolMgrService().getTodaySteps()" + mBleServiceMgr.getBleProtocolMgrService().getTodaySteps());
        }

        LogUtil.i("ssooki", "SKBProtocolDatabase.getTodayStepData()" + SKBProtocolDatabase.getTodayStepData());
        mDaylist = SKBProtocolDatabase.getTodayStepData();
        if (mDaylist != null && mDaylist.size() != 0) {
            LogUtil.i("SKB", TAG_CLASS + " - Daylist get Steps : " + mDaylist.get(0).mSteps);
        }

        if (mDaylist != null && mDaylist.size() != 0) {
            settings.setTodayStepsValue(mDaylist.get(0).mSteps);
        } else {
            settings.setTodayStepsValue(0);
        }
        mTodayStepSV.setStepGoal(settings.getProfileSteps() == null ? 10000 : Integer.parseInt(settings.getProfileSteps()));

        mTvDist.setText("");
        mTvCal.setText("");
        if (mDaylist != null && mDaylist.size() != 0) {
            if (mDaylist.get(0).mSteps == 0) {
                mBleServiceMgr.saveStartUpdatePreferences(getApplicationContext(), false);
                mTodayStepSV.updateProgressbar(mDaylist.get(0).mSteps, false);
            } else {
                if (mBleServiceMgr.getStartUpdatePreferences(mContext))
                    mTodayStepSV.updateProgressbar(mDaylist.get(0).mSteps, true);
                else mTodayStepSV.updateProgressbar(mDaylist.get(0).mSteps, false);
            }
            String distance = String.format("%,.2f %s", mDaylist.get(0).mDistance, getString(R.string.unit_km));
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(distance);
            ssBuilder.setSpan(new AbsoluteSizeSpan(24, true), 0, distance.length() - getString(R.string.unit_km).length() - 1,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvDist.append(ssBuilder);

            String calorie = String.format("%,.2f %s", mDaylist.get(0).mCalorie, getString(R.string.unit_kcal));
            SpannableStringBuilder ssBuilder1 = new SpannableStringBuilder(calorie);
            ssBuilder1.setSpan(new AbsoluteSizeSpan(24, true), 0, calorie.length() - getString(R.string.unit_kcal).length() - 1,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvCal.append(ssBuilder1);
        } else {
            mBleServiceMgr.saveStartUpdatePreferences(getApplicationContext(), false);
            mTodayStepSV.updateProgressbar(0, false);

            String distance = String.format("%,.2f %s", 0f, getString(R.string.unit_km));
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(distance);
            ssBuilder.setSpan(new AbsoluteSizeSpan(24, true), 0, distance.length() - getString(R.string.unit_km).length() - 1,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvDist.append(ssBuilder);

            String calorie = String.format("%,.2f %s", 0f, getString(R.string.unit_kcal));
            SpannableStringBuilder ssBuilder1 = new SpannableStringBuilder(calorie);
            ssBuilder1.setSpan(new AbsoluteSizeSpan(24, true), 0, calorie.length() - getString(R.string.unit_kcal).length() - 1,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvCal.append(ssBuilder1);
        }
        if (mBleServiceMgr.getBleProtocolMgrService() != null)
            mBleServiceMgr.getBleProtocolMgrService().setSuccessNotifyData(false);
    }

    /**
     * True only when the singleton exists and reports that its Bluetooth service is enabled.
     */
    private boolean IsEnableService() {
        return (mBleServiceMgr != null &&
                mBleServiceMgr.IsEnableBleService());
    }

    /**
     * Static so updateIcon can reach the dialog through this accessor; returns null after a
     * dismiss or onDestroy.
     */
    public static CustomDialog getBatteryCustomDialog() {
        return mRemainBatteryDlg;
    }

    /**
     * Arms battery_warning and builds the dialog once per onCreate; updateIcon shows it at most
     * once while the flag is armed.
     */
    private void loadBatteryCustomDialog() {
        mRemainBatteryDlg = null;

        battery_warning = true;

        if (mRemainBatteryDlg == null) {
            mRemainBatteryDlg = new CustomDialog(this, R.layout.activity_customdialog_lowbattery, getString(R.string.battery_warning),
                    mRemainBatteryDlg_CenterBtnListener);

            mRemainBatteryDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // The back key dismisses the dialog and returns true to consume the event; any
                    // other key returns false, so the dialog handles it as usual.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mRemainBatteryDlg != null) {
                            mRemainBatteryDlg.dismiss();
                            mRemainBatteryDlg = null;
                        }
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Dismissing also clears the static field, so the same dialog is not shown again until
     * onCreate builds a new one.
     */
    private View.OnClickListener mRemainBatteryDlg_CenterBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mRemainBatteryDlg != null) {
                mRemainBatteryDlg.dismiss();
                mRemainBatteryDlg = null;
            }
        }
    };

    /**
     * For screens whose ScreenConfig height is at most 1920, the status bar height is subtracted
     * from the main and graph weight sums and from the graph and today-step weights. For example,
     * a weight sum of 1000 and a bar of 63 leave 937. The spacer weight becomes 40 and the text
     * weight grows by 20; taller screens get 45 and 15 instead.
     */
    private void LayoutReload() {
        ScreenConfig screenConfig = new ScreenConfig(this);
        if (screenConfig.getScreenHeight() <= 1920) {

            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
            weightSum = mainLayout.getWeightSum();
            mainLayout.setWeightSum(weightSum - screenConfig.getStatusBarHeight());
            LogUtil.i("ssooki", "screenConfig.getStatusBarHeight()" + screenConfig.getStatusBarHeight());
            LogUtil.i("ssooki", "screenConfig.getScreenHeight()" + screenConfig.getScreenHeight());

            LinearLayout maingraph = (LinearLayout) findViewById(R.id.mainGraph);
            float mainGraphweightSum = maingraph.getWeightSum();
            maingraph.setWeightSum(mainGraphweightSum - screenConfig.getStatusBarHeight());
            LinearLayout.LayoutParams maingraphParm = (LinearLayout.LayoutParams) maingraph.getLayoutParams();
            maingraphParm.weight = maingraphParm.weight - screenConfig.getStatusBarHeight();

            LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout1);
            LinearLayout.LayoutParams emptyLayoutParm = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
            emptyLayoutParm.weight = 40;

            LinearLayout todayStepLayout = (LinearLayout) findViewById(R.id.todayStepLayout);
            LinearLayout.LayoutParams todayStepLayoutParm = (LinearLayout.LayoutParams) todayStepLayout.getLayoutParams();
            todayStepLayoutParm.weight = todayStepLayoutParm.weight - screenConfig.getStatusBarHeight();

            LinearLayout textLayout = (LinearLayout) findViewById(R.id.textLayout);
            LinearLayout.LayoutParams textLayoutParm = (LinearLayout.LayoutParams) textLayout.getLayoutParams();
            textLayoutParm.weight = textLayoutParm.weight + 20;
        } else {
            LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout1);
            LinearLayout.LayoutParams emptyLayoutParm = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
            emptyLayoutParm.weight = 45;

            LinearLayout textLayout = (LinearLayout) findViewById(R.id.textLayout);
            LinearLayout.LayoutParams textLayoutParm = (LinearLayout.LayoutParams) textLayout.getLayoutParams();
            textLayoutParm.weight = textLayoutParm.weight + 15;
        }
    }

    /**
     * Draws link and battery state. A charge state of 1 or 2 shows the charging icon without a
     * percentage. Otherwise a reading from 0 to 100 picks a level icon: 0 to 25 lv1, 26 to 50 lv2,
     * 51 to 75 lv3, 76 to 97 lv4, 98 to 100 lv5. %3d pads the number to three places, so 7 shows
     * as two spaces and 7%.
     */
    private void updateIcon() {
        if (IsEnableService()) {
            mConnectImageView.setImageResource(R.drawable.main_bt_conn);
            if (mBTConnectValue != null)
                mBTConnectValue.setText(getString(R.string.BTConnect));

            LogUtil.i("SKB", TAG_CLASS + " - getBetteryRemanin_Percentvalue(): " + mBleServiceMgr.getBleProtocolMgrService().getBetteryRemanin_Percentvalue());
            if (mBleServiceMgr.getBleProtocolMgrService().getBetteryChargeState() == 1 || mBleServiceMgr.getBleProtocolMgrService().getBetteryChargeState() == 2) {
                mBatteryImageView.setImageResource(R.drawable.main_batt_charging);
                mBatteryImageView.IsShowBetteryRemanin = false;
                mBatteryImageView.invalidate();
                mBatteryValue.setText("");

            } else {
                // The reading is a signed Java byte, so anything above 127 arrives negative and
                // lands in the out-of-range branch below.
                byte byPercentvalue = mBleServiceMgr.getBleProtocolMgrService().getBetteryRemanin_Percentvalue();
                LogUtil.i("SKB", TAG_CLASS + " - BetteryRemanin Percentvalue : " + byPercentvalue);
                LogUtil.i("ssooki", " - BetteryRemanin Percentvalue : " + byPercentvalue);
                if (byPercentvalue >= 0 && byPercentvalue <= 100) {

                    if (byPercentvalue == 0)
                        mBatteryImageView.setImageResource(R.drawable.main_batt_lv1);

                    else if (25 >= byPercentvalue && byPercentvalue > 0)
                        mBatteryImageView.setImageResource(R.drawable.main_batt_lv1);

                    else if (50 >= byPercentvalue && 25 < byPercentvalue)
                        mBatteryImageView.setImageResource(R.drawable.main_batt_lv2);

                    else if (75 >= byPercentvalue && 50 < byPercentvalue)
                        mBatteryImageView.setImageResource(R.drawable.main_batt_lv3);

                    else if (97 >= byPercentvalue && 75 < byPercentvalue)
                        mBatteryImageView.setImageResource(R.drawable.main_batt_lv4);

                    else if (100 >= byPercentvalue && 97 < byPercentvalue)
                        mBatteryImageView.setImageResource(R.drawable.main_batt_lv5);

                    else if (byPercentvalue > 100)
                        mBatteryImageView.setImageResource(R.drawable.main_batt_lv5);
                    else
                        mBatteryImageView.setImageResource(R.drawable.main_batt_disconn);

                    if (byPercentvalue == 0) {
                        // A zero reading is shown as 1% and raised to 1, so the low-battery block
                        // below, which needs a value above zero, still runs for it.
                        byPercentvalue = 1;
                        mBatteryValue.setText(String.format("%3d%%", 1));
                    } else if (byPercentvalue > 100) {
                        mBatteryValue.setText(String.format("%3d%%", 100));
                    } else if (byPercentvalue > 0) {
                        mBatteryValue.setText(String.format("%3d%%", mBleServiceMgr.getBleProtocolMgrService().getBetteryRemanin_Percentvalue()));
                    } else mBatteryValue.setText(" ");

                    mBatteryImageView.IsShowBetteryRemanin = true;
                    mBatteryImageView.invalidate();

                    // From 1 to 25 percent, the distance and calorie texts are redrawn from the
                    // service and the warning dialog is shown if still armed.
                    if (25 >= byPercentvalue && byPercentvalue > 0) {
                        String sDist = String.format("%,.2f %s",
                                mBleServiceMgr.getBleProtocolMgrService().getTodayDistance(), getString(R.string.unit_km));

                        // Only the calorie string is lower-cased; the distance string keeps its
                        // case.
                        String sCal = String.format("%,.2f %s",
                                mBleServiceMgr.getBleProtocolMgrService().getTodayCalorie(), getString(R.string.unit_kcal)).toLowerCase();

                        TextView tvDist = (TextView) findViewById(R.id.distanceValue);
                        if (tvDist != null) {
                            tvDist.setText("");
                            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(sDist);
                            ssBuilder.setSpan(new AbsoluteSizeSpan(24, true), 0,
                                    sDist.length() - mContext.getString(R.string.unit_km).length() - 1,
                                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvDist.append(ssBuilder);
                            tvDist.invalidate();
                        }

                        TextView tvCal = (TextView) findViewById(R.id.calorieValue);
                        if (tvCal != null) {
                            tvCal.setText("");
                            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(sCal);
                            ssBuilder.setSpan(new AbsoluteSizeSpan(24, true), 0,
                                    sCal.length() - getString(R.string.unit_kcal).length() - 1,
                                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvCal.append(ssBuilder);
                            tvCal.invalidate();
                        }
                        // Consumes the flag so the dialog appears once per onCreate, even though
                        // updateIcon may run again.
                        if (battery_warning == true) {
                            battery_warning = false;
                            if (getBatteryCustomDialog() != null)
                                getBatteryCustomDialog().show();
                        }
                    }
                } else {
                    if (mBatteryValue != null)
                        mBatteryValue.setText(" ");

                    mBatteryImageView.setImageResource(R.drawable.main_batt_disconn);
                    // (byte) 0xFF is -1, which fails the 0 to 100 check, so a later reading of the
                    // same value takes this branch again.
                    mBleServiceMgr.getBleProtocolMgrService().setBetteryRemanin_Percentvalue((byte) 0xFF);
                    mBatteryImageView.IsShowBetteryRemanin = false;
                    mBatteryImageView.invalidate();
                }
            }
        } else {
            if (mBTConnectValue != null)
                mBTConnectValue.setText(getString(R.string.BTDisConnect));

            if (mBatteryValue != null)
                mBatteryValue.setText(" ");

            mConnectImageView.setImageResource(R.drawable.main_bt_disconn);
            mBatteryImageView.setImageResource(R.drawable.main_batt_disconn);
            // Checked here because this branch is also reached when the service manager or its
            // protocol service is absent.
            if (mBleServiceMgr != null && mBleServiceMgr.getBleProtocolMgrService() != null)
                mBleServiceMgr.getBleProtocolMgrService().setBetteryRemanin_Percentvalue((byte) 0xFF);

            mBatteryImageView.IsShowBetteryRemanin = false;
            mBatteryImageView.invalidate();
        }
    }

}

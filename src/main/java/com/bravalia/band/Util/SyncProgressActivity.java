/*
 * Connects to the band and copies its data to the phone while a progress bar and percent text
 * follow each step. onCreate starts the BLE service when needed, asks for Bluetooth and location
 * and calls startSync, whose worker thread runs runSync: wait for the protocol service, reach the
 * band by scan or stored address, send DEVICE_INFO, then send each command of SYNC_CMDS. The
 * worker posts all view changes with runOnUiThread and, between waits, calls checkStop, so an
 * abort flag or interrupt ends the run quietly through InterruptedException. Success opens the
 * main screen. Failure closes the link and opens either the connect-fail screen (type 2) or a
 * dialog whose retry calls startSync again.
 */
package com.bravalia.band.Util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravalia.band.BLE.SKBBleProtocolManagerService;
import com.bravalia.band.BLE.Services.SKBBleStateDefine;
import com.bravalia.band.Init.SKBInitConnectFailActivity;
import com.bravalia.band.R;
import com.bravalia.band.SKBMainActivity;
import com.bravalia.band.Service.SKBIntentStartService;
import com.bravalia.band.Service.SKBServiceCallBack;

import static com.bravalia.band.BLE.SKBBleProtocolManagerService.CMD_ALARM_SETTING;
import static com.bravalia.band.BLE.SKBBleProtocolManagerService.CMD_BATTERY;
import static com.bravalia.band.BLE.SKBBleProtocolManagerService.CMD_DEVICE_INFO;
import static com.bravalia.band.BLE.SKBBleProtocolManagerService.CMD_SLEEP_DAY;
import static com.bravalia.band.BLE.SKBBleProtocolManagerService.CMD_STEP_DAY;
import static com.bravalia.band.BLE.SKBBleProtocolManagerService.CMD_STEP_TODAY;

/**
 * Connects to the band and pulls its data (extra "progressType": 2 = first registration by LE scan,
 * 1 = registered band, 0 = reconnect after a loss). The work runs on initRun; BackPressCloseHandler
 * stops it with interrupt() and mIsStopProgress.
 */
public class SyncProgressActivity extends BaseActivity {
    /**
     * Log prefix, e.g. "SyncProgressActivity> ".
     */
    private static final String TAG_CLASS = SyncProgressActivity.class.getSimpleName() + "> ";
    /**
     * The waits are in milliseconds and the loops sleep in 100 ms steps, so 10000 allows up to 100
     * polls.
     */
    private static final long SERVICE_WAIT = 10000;
    private static final long CONNECT_WAIT = 10000;
    private static final long ANSWER_WAIT = 3000;
    // After DEVICE_INFO: STEP_DAY 1..6, STEP_TODAY, SLEEP_DAY 0..6, BATTERY, ALARM_SETTING.
    private static final int[] SYNC_CMDS = {CMD_STEP_DAY, CMD_STEP_DAY, CMD_STEP_DAY, CMD_STEP_DAY,
            CMD_STEP_DAY, CMD_STEP_DAY, CMD_STEP_TODAY, CMD_SLEEP_DAY, CMD_SLEEP_DAY, CMD_SLEEP_DAY,
            CMD_SLEEP_DAY, CMD_SLEEP_DAY, CMD_SLEEP_DAY, CMD_SLEEP_DAY, CMD_BATTERY, CMD_ALARM_SETTING};
    /**
     * Paired by index with SYNC_CMDS, for example entry 7 sends SLEEP_DAY with 0; the loop walks
     * SYNC_CMDS.length entries, so both arrays must stay the same length (16).
     */
    private static final int[] SYNC_ARGS = {1, 2, 3, 4, 5, 6, 0, 0, 1, 2, 3, 4, 5, 6, 0, 0};
    // connect + DEVICE_INFO + the data commands
    private static final int STEPS = 2 + SYNC_CMDS.length;

    /** Live instance: set in onCreate, null after onDestroy. */
    public static SyncProgressActivity mSyncActivity = null;
    /** Non-null while the sync screen exists. */
    public static Context mContext = null;
    /** Set to abort a running sync. */
    public static boolean mIsStopProgress = false;
    /** Worker running the scan, connect and sync. */
    public Thread initRun = null;

    /**
     * From the intent extra; 1 when the extra is missing.
     */
    private int mProgressType;
    /**
     * Finished steps, out of STEPS = 2 + 16 = 18; reset by startSync and raised by the worker
     * after the link is up and after each command.
     */
    private int mDone;
    /**
     * volatile because the scan callback writes it while the worker thread polls it.
     */
    private volatile String mFoundAddress;
    private TextView mStatusView, mPercentView;
    private ProgressBar mProgressBar;
    /**
     * The failure dialog while shown; cleared on either button and in onDestroy.
     */
    private CustomDialog mFailDialog;
    private SKBServiceCallBack mBleServiceMgr;
    private BackPressCloseHandler backPressCloseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static references are set before anything else so code outside this class can reach
        // the running screen; onDestroy clears them only while they still point here.
        mSyncActivity = this;
        mContext = this;
        // Resets the resources to the system locale before the layout is inflated, so its strings
        // use that language.
        Language.getInstance().changeConfiguration(this);
        setContentView(R.layout.activity_sync_progress);
        mStatusView = (TextView) findViewById(R.id.syncStatus);
        mPercentView = (TextView) findViewById(R.id.syncPercent);
        mProgressBar = (ProgressBar) findViewById(R.id.syncProgressBar);
        mProgressType = getIntent().getIntExtra("progressType", 1);
        LogUtil.i("SKB", TAG_CLASS + "progressType " + mProgressType);
        backPressCloseHandler = new BackPressCloseHandler(this);
        // Settings must be open before the worker reads the stored address or writes the serial;
        // repeated init calls are harmless.
        SKBSettingsDatabase.init(getApplicationContext());

        mBleServiceMgr = SKBServiceCallBack.getInstance();
        // The service is started only when it is neither running nor already holding a protocol
        // service.
        if (!mBleServiceMgr.IsServiceRunning(getApplicationContext()) && mBleServiceMgr.getBleProtocolMgrService() == null) {
            mBleServiceMgr.setStartService(true);
            startService(new Intent(getApplicationContext(), SKBIntentStartService.class));
        }
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Turning Bluetooth on is only requested here; the sync starts at once and waitService
        // polls until the adapter reports enabled or SERVICE_WAIT runs out.
        if (manager != null && manager.getAdapter() != null && !manager.getAdapter().isEnabled())
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), SKBBleStateDefine.REQUEST_ENABLE_BT);
        // The scan needs location; the request does not block (a refused first scan ends on the fail screen).
        if (mProgressType == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, SKBBleStateDefine.PERMISSION_REQUEST_FINE_LOCATION);
        // Starts without waiting for the Bluetooth or permission answers.
        startSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen as in the foreground to ApplicationStateChecker; onPause reports the
        // opposite.
        ApplicationStateChecker.view_resumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationStateChecker.view_paused();
    }

    @Override
    protected void onDestroy() {
        // The interrupt wakes the worker from Thread.sleep, or its next checkStop sees it, so the
        // run ends through InterruptedException; goTo and the dialog post also refuse to act on a
        // destroyed screen.
        if (initRun != null) initRun.interrupt();
        initRun = null;
        if (mFailDialog != null) {
            mFailDialog.dismiss();
            mFailDialog = null;
        }
        // A newer sync screen may already have replaced the static references, and this keeps them
        // pointing at it.
        if (mSyncActivity == this) {
            mSyncActivity = null;
            mContext = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backPressCloseHandler.onBackPressed();
    }

    private void startSync() {
        // Clearing the flag and the count lets a retry from the failure dialog start again at 0%.
        mIsStopProgress = false;
        mDone = 0;
        showProgress(R.string.syncWaiting);
        // Each start makes a new thread; initRun always refers to the latest one.
        initRun = new Thread(new Runnable() {
            public void run() {
                runSync();
            }
        });
        initRun.start();
    }

    private void runSync() {
        SKBBleProtocolManagerService svc = null;
        try {
            svc = waitService();
            // A null service means SERVICE_WAIT ran out; fail skips the link teardown in that
            // case.
            if (svc == null || !connectBand(svc)) {
                fail(svc);
                return;
            }
            // The first of the 18 steps counts only once the link is ready.
            mDone++;
            showProgress(R.string.syncReceiving);
            // DEVICE_INFO must be answered and must yield a non-empty serial; unlike the data
            // commands, a missing answer here always fails.
            if (!request(svc, CMD_DEVICE_INFO, 0) || svc.getBandSerialNum().length() == 0) {
                fail(svc);
                return;
            }
            // The serial and firmware are saved on every successful info reply, while the address
            // and the registered flag are saved only on first registration, since the other types
            // already read the address from the settings.
            SKBSettingsDatabase.updateSerialNum(svc.getBandSerialNum());
            SKBSettingsDatabase.updateFirmVersion(svc.getBandFirmVersion());
            if (mProgressType == 2) {
                SKBSettingsDatabase.updateDeviceName(mFoundAddress);
                SKBSettingsDatabase.updateBandReg(1);
            }
            // A data command fails the run only when the link is gone; an unanswered command on a
            // live link is skipped and the loop goes on.
            for (int i = 0; i < SYNC_CMDS.length; i++) {
                if (!request(svc, SYNC_CMDS[i], SYNC_ARGS[i])) {
                    fail(svc);
                    return;
                }
            }
            LogUtil.i("SKB", TAG_CLASS + "sync done");
            goTo(SKBMainActivity.class);
        } catch (InterruptedException e) {
            LogUtil.i("SKB", TAG_CLASS + "sync stopped");
        }
    }

    private void checkStop() throws InterruptedException {
        // Thread.interrupted clears the interrupt flag as it reads it, so each interrupt ends the
        // run once.
        if (mIsStopProgress || Thread.interrupted()) throw new InterruptedException();
    }

    /** The bound protocol service once its adapter is on, or null after SERVICE_WAIT. */
    private SKBBleProtocolManagerService waitService() throws InterruptedException {
        for (long t = 0; t < SERVICE_WAIT; t += 100) {
            SKBBleProtocolManagerService svc = mBleServiceMgr.getBleProtocolMgrService();
            // Both the service and an enabled LE adapter are needed, which covers time spent on
            // the enable-Bluetooth prompt.
            if (svc != null && svc.IsEnabledLeAdapter()) return svc;
            checkStop();
            Thread.sleep(100);
        }
        return null;
    }

    /** Type 2 scans for the band, the others use the stored address; true once the link is ready. */
    private boolean connectBand(SKBBleProtocolManagerService svc) throws InterruptedException {
        if (mProgressType == 2) {
            showProgress(R.string.syncSearching);
            // Cleared before scanning so the callback's first-match test can accept a new device.
            mFoundAddress = null;
            scanBand(svc);
        } else {
            // A band never registered has the empty default from the settings row, so the length
            // check below fails the connect.
            mFoundAddress = SKBSettingsDatabase.getAll().getDeviceName();
        }
        String address = mFoundAddress;
        if (address == null || address.length() == 0) return false;
        showProgress(R.string.syncConnecting);
        // An existing link to the same address is reused; otherwise the connected flag is reset
        // and a new connection is started.
        if (!svc.mConnected || !address.equals(svc.mBleDeviceAddress)) {
            svc.mConnected = false;
            try {
                if (!svc.connect(address)) return false;
            } catch (IllegalArgumentException e) {
                LogUtil.w("SKB", TAG_CLASS + "bad address " + address);
                return false;
            }
        }
        // Polls up to CONNECT_WAIT; a state of disconnected while not connected ends the wait
        // early, so a refused link fails without waiting the full 10 s.
        for (long t = 0; !svc.mConnected && t < CONNECT_WAIT; t += 100) {
            checkStop();
            Thread.sleep(100);
            if (svc.mConnectionState == SKBBleStateDefine.STATE_DISCONNECTED && !svc.mConnected) return false;
        }
        // False on timeout.
        return svc.mConnected;
    }

    /** LE scan for DEFAULT_DEVICE_NAME up to SCAN_PERIOD; the first match sets mFoundAddress. */
    private void scanBand(SKBBleProtocolManagerService svc) throws InterruptedException {
        BluetoothAdapter adapter = svc.getBluetoothAdapter();
        // With no adapter or an adapter that is off there is no scanner; the scan is skipped,
        // mFoundAddress stays null and connectBand fails.
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) return;
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // The advertised name is preferred, falling back to the name the device object
                // reports.
                String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
                if (name == null) name = result.getDevice().getName();
                // Only the first device with the expected name is kept; later matches are ignored.
                if (mFoundAddress == null && SKBBleStateDefine.DEFAULT_DEVICE_NAME.equals(name))
                    mFoundAddress = result.getDevice().getAddress();
            }
        };
        scanner.startScan(callback);
        try {
            // Ends on the first match or after SCAN_PERIOD ms, in 100 ms steps.
            for (long t = 0; mFoundAddress == null && t < SKBBleStateDefine.SCAN_PERIOD; t += 100) {
                checkStop();
                Thread.sleep(100);
            }
        } finally {
            // stopScan runs in finally, so the scan also stops on an abort; its exceptions are
            // only logged, so they cannot replace a pending InterruptedException.
            try {
                scanner.stopScan(callback);
            } catch (Exception e) {
                LogUtil.w("SKB", TAG_CLASS + "stopScan " + e);
            }
        }
        LogUtil.i("SKB", TAG_CLASS + "scan found " + mFoundAddress);
    }

    /** Sends one command and waits for its answer; a missing answer fails only if the link is gone. */
    private boolean request(SKBBleProtocolManagerService svc, int cmd, int arg) throws InterruptedException {
        // Checked before sending so an aborted run issues no further command.
        checkStop();
        switch (cmd) {
            case CMD_DEVICE_INFO: svc.cmdDevice_INFO(); break;
            case CMD_STEP_DAY: svc.cmdStep_DAY(arg); break;
            case CMD_STEP_TODAY: svc.cmdStep_ChartTODAY(); break;
            case CMD_SLEEP_DAY: svc.cmdSleep_DAY(arg); break;
            case CMD_BATTERY: svc.cmdBattery_REMAIN(); break;
            // The default covers CMD_ALARM_SETTING and any other value; this call takes the
            // activity as its context.
            default: svc.cmdAction_ALARM_SETTING(this);
        }
        // Waits up to ANSWER_WAIT (3000 ms) for the reply to this command.
        boolean answered = svc.waitAnswer(cmd, ANSWER_WAIT);
        // Checked again so an abort during the wait is not counted as progress.
        checkStop();
        if (!answered) LogUtil.w("SKB", TAG_CLASS + "no answer to cmd " + cmd + " " + arg);
        mDone++;
        showProgress(R.string.syncReceiving);
        // Answered gives true, an unanswered DEVICE_INFO gives false, and any other unanswered
        // command gives true only while connected; e.g. a BATTERY timeout on a live link is
        // skipped, while on a dropped link it fails the run.
        return answered || (cmd != CMD_DEVICE_INFO && svc.mConnected);
    }

    private void fail(SKBBleProtocolManagerService svc) {
        // After an abort no teardown, screen or dialog follows.
        if (mIsStopProgress) return;
        LogUtil.i("SKB", TAG_CLASS + "sync failed, type " + mProgressType);
        // The link teardown is skipped while the service manager reports getIncomingCallRun;
        // otherwise it runs clear, cache refresh, disconnect and close in that order.
        if (svc != null && !mBleServiceMgr.getIncomingCallRun()) {
            svc.clear();
            svc.refreshDeviceCache(svc.getBluetoothGatt());
            svc.disconnect();
            svc.mConnected = false;
            svc.close();
        }
        // A failed first registration opens the connect-fail screen and finishes this one.
        if (mProgressType == 2) {
            goTo(SKBInitConnectFailActivity.class);
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                // The dialog is shown only on a screen still alive, since the worker may post this
                // after the user left.
                if (!isFinishing() && !isDestroyed()) showFailDialog();
            }
        });
    }

    private void showFailDialog() {
        // The Chinese layout is used for "zh" and the _en layout for every other language.
        boolean zh = Language.getInstance().getLanguage(getApplicationContext()).equalsIgnoreCase("zh");
        mFailDialog = new CustomDialog(this,
                zh ? R.layout.activity_customdialog_connect_fail : R.layout.activity_customdialog_connect_fail_en,
                getString(R.string.syncFailedTitle), getString(R.string.syncFailedMsg_1), getString(R.string.syncFailedHint),
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Offline: the main screen opens without the band data.
                        mFailDialog.dismiss();
                        mFailDialog = null;
                        goTo(SKBMainActivity.class);
                    }
                },
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Retry: the whole sequence restarts from 0% on a new worker thread.
                        mFailDialog.dismiss();
                        mFailDialog = null;
                        startSync();
                    }
                },
                getString(R.string.syncOffline), getString(R.string.syncRetry));
        // Not cancelable, so the user must choose offline or retry.
        mFailDialog.setCancelable(false);
        mFailDialog.show();
    }

    private void showProgress(final int textId) {
        // Integer percent computed before posting; e.g. after connect and DEVICE_INFO mDone is 2,
        // 2 * 100 / 18 = 11%, and after all 18 steps it reaches 100%.
        final int percent = mDone * 100 / STEPS;
        runOnUiThread(new Runnable() {
            public void run() {
                mStatusView.setText(textId);
                mProgressBar.setProgress(percent);
                mPercentView.setText(percent + "%");
            }
        });
    }

    private void goTo(final Class<?> next) {
        runOnUiThread(new Runnable() {
            public void run() {
                // A screen that is closing or destroyed starts nothing; finish removes this
                // screen, so back from the next one does not return here.
                if (isFinishing() || isDestroyed()) return;
                startActivity(new Intent(SyncProgressActivity.this, next));
                finish();
            }
        });
    }
}

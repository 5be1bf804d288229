/*
 * Process-wide singleton joining the screens, the background host and the bound
 * SKBBleProtocolManagerService. The ServiceConnection stores the service when it binds and calls
 * initBluetoothLE; the GATT receiver turns broadcasts into link state (services discovered enables
 * notifications and marks the link up, a disconnect or status 133 marks it down) and hands data
 * broadcasts to onNotifyData. An incoming-call alert is armed by setIncomingCallRun, becomes due
 * when a what-0 message reaches mHandler, and is sent once by sendIncomingCall when the link is
 * up, retried each second otherwise. hostGone clears the service and host flags whenever the
 * binding ends.
 */
package com.bravalia.band.Service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.bravalia.band.BLE.SKBBleProtocolManagerService;
import com.bravalia.band.BLE.Services.SKBBleService;
import com.bravalia.band.BLE.Services.SKBBleStateDefine;
import com.bravalia.band.SKBMainActivity;
import com.bravalia.band.Util.ApplicationStateChecker;
import com.bravalia.band.Util.BLEDisconnectDialog;
import com.bravalia.band.Util.LogUtil;
import com.bravalia.band.Util.SKBSettingsDatabase;
import com.bravalia.band.Util.SyncProgressActivity;

import java.lang.ref.WeakReference;

/**
 * App-wide link between the screens, the background host (SKBIntentStartService) and the bound
 * SKBBleProtocolManagerService: service connection, GATT broadcast receiver, incoming-call alert
 * and the main screen's update flags.
 */
public class SKBServiceCallBack {

    private static final String TAG_CLASS = SKBServiceCallBack.class.getSimpleName() + "> ";
    private static final String PREFS = "SKBServiceCallBack";
    private static final String ACTION = "com.bravalia.band.BLE.";
    /**
     * Each name is prefixed with ACTION both in the filter and in onReceive, so the broadcasts
     * must carry exactly that prefix to be handled.
     */
    private static final String[] GATT_ACTIONS = {"ACTION_GATT_CONNECTED", "ACTION_GATT_DISCONNECTED",
            "ACTION_GATT_STATUS_133", "ACTION_GATT_SERVICES_DISCOVERED", "ACTION_DATA_AVAILABLE",
            "ACTION_NOTIFYDATA_AVAILABLE"};

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile SKBServiceCallBack mInstance = null;

    private Context mContext = null;
    private volatile SKBBleProtocolManagerService mBleService = null;
    /** SKBIntentStartService has run onStartCommand and not gone away since. */
    private volatile boolean mHostRunning = false;
    private volatile boolean mStartService = false;
    private volatile boolean mIncomingCallRun = false;
    /** The ringing delay has elapsed: the alert may go out as soon as the link is up. */
    private volatile boolean mIncomingCallDue = false;
    private volatile boolean mSendingIncomingCall = false;
    private volatile boolean mSendingDiscoverdIncomingCall = false;
    /**
     * Weak, so a finished activity can still be collected while it is the dialog's context.
     */
    private WeakReference<Context> mDialogContext = null;

    /** what 0: the ringing delay has elapsed, alert the band (now, or once the link is up). */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the call was disarmed are ignored.
            if (msg.what == 0 && mIncomingCallRun) {
                mIncomingCallDue = true;
                sendIncomingCall(false);
            }
        }
    };

    private SKBServiceCallBack() {
    }

    public static SKBServiceCallBack getInstance() {
        if (mInstance == null) {
            synchronized (SKBServiceCallBack.class) {
                if (mInstance == null) mInstance = new SKBServiceCallBack();
            }
        }
        return mInstance;
    }

    public void initialize(Context context) {
        // Keeps the application context so the singleton holds no Activity; it is also what
        // connectStoredBand and initBluetoothLE prefer.
        mContext = context.getApplicationContext();
        mHostRunning = true;
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other binder leaves mBleService unchanged.
            if (!(service instanceof SKBBleService.LocalBinder)) {
                LogUtil.w("SKB", TAG_CLASS + "onServiceConnected: not the protocol service binder");
                return;
            }
            // getService must return an SKBBleProtocolManagerService for this cast to hold.
            SKBBleProtocolManagerService svc = (SKBBleProtocolManagerService) ((SKBBleService.LocalBinder) service).getService();
            mBleService = svc;
            // Falls back to the service's own application context when initialize has not run yet.
            svc.initBluetoothLE(mContext != null ? mContext : svc.getApplicationContext());
            LogUtil.i("SKB", TAG_CLASS + "onServiceConnected");
            // IncomingCallService waits only briefly for the bind, so an armed call connects here.
            if (mIncomingCallRun && !svc.mConnected) connectStoredBand(svc);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.i("SKB", TAG_CLASS + "onServiceDisconnected");
            // The service going away is treated like the host going away, so the host and start
            // flags are cleared too.
            hostGone();
        }
    };

    /** Called by the protocol service when its last client (the host) unbinds. */
    public void onBleServiceUnbound(SKBBleProtocolManagerService svc) {
        // Only the currently stored service counts; an unbind from any other instance changes
        // nothing.
        if (mBleService == svc) hostGone();
    }

    private void hostGone() {
        mBleService = null;
        mHostRunning = false;
        mStartService = false;
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read once into a local so a concurrent hostGone cannot null it in the middle of the
            // handler.
            SKBBleProtocolManagerService svc = mBleService;
            LogUtil.i("SKB", TAG_CLASS + "onReceive " + action);
            // Broadcasts before the bind or after hostGone are ignored.
            if (svc == null || action == null) return;

            if ((ACTION + "ACTION_GATT_SERVICES_DISCOVERED").equals(action)) {
                // Notifications are enabled and mConnected set before the pending call alert is
                // tried, since sendIncomingCall requires the link to be up.
                svc.setCharacteristicNotification(true);
                svc.mConnected = true;
                sendIncomingCall(true);
            } else if ((ACTION + "ACTION_GATT_DISCONNECTED").equals(action)
                    || (ACTION + "ACTION_GATT_STATUS_133").equals(action)) {
                // Only a drop from an up link calls onBandLost, so repeated disconnect or 133
                // broadcasts raise it once.
                boolean wasConnected = svc.mConnected;
                svc.mConnected = false;
                if (wasConnected) onBandLost();
            } else if ((ACTION + "ACTION_NOTIFYDATA_AVAILABLE").equals(action)
                    || (ACTION + "ACTION_DATA_AVAILABLE").equals(action)) {
                byte[] data = intent.getByteArrayExtra(ACTION + "EXTRA_DATA");
                // Every data frame is parsed; only a valid today-steps answer leads to a redraw.
                if (svc.onNotifyData(data) == SKBBleProtocolManagerService.CMD_STEP_TODAY) onTodayData(context);
            }
        }
    };

    public BroadcastReceiver getGattUpdateReceiver() {
        return mGattUpdateReceiver;
    }

    public ServiceConnection getServiceConnection() {
        return mServiceConnection;
    }

    public IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter filter = new IntentFilter();
        for (String a : GATT_ACTIONS) filter.addAction(ACTION + a);
        return filter;
    }

    public SKBBleProtocolManagerService getBleProtocolMgrService() {
        return mBleService;
    }

    /** True when the protocol service is bound and the band connected and ready. */
    public boolean IsEnableBleService() {
        SKBBleProtocolManagerService svc = mBleService;
        return svc != null && svc.mConnected;
    }

    /** Whether SKBIntentStartService runs. */
    public boolean IsServiceRunning(Context context) {
        // The flag answers at once; the running-services scan covers a host that runs while the
        // flag is unset in this process, and any exception there counts as not running.
        if (mHostRunning) return true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
                if (SKBIntentStartService.class.getName().equals(info.service.getClassName())) return true;
            }
        } catch (Exception e) {
            LogUtil.w("SKB", TAG_CLASS + e.toString());
        }
        return false;
    }

    public void setStartService(boolean start) {
        mStartService = start;
    }

    public boolean getStartService() {
        return mStartService;
    }

    public void setIncomingCallRun(boolean run) {
        mIncomingCallRun = run;
        // Arming or disarming clears due, so a new call waits for its own delay before alerting.
        mIncomingCallDue = false;
    }

    public boolean getIncomingCallRun() {
        return mIncomingCallRun;
    }

    public void setSendingIncomingCall(boolean sending) {
        mSendingIncomingCall = sending;
    }

    public void setSendingDiscoverdIncomingCall(boolean sending) {
        mSendingDiscoverdIncomingCall = sending;
    }

    /** Sends the alert once per call, when the call is armed, its delay elapsed and the link is up. */
    private void sendIncomingCall(boolean fromDiscovered) {
        SKBBleProtocolManagerService svc = mBleService;
        // Either sending flag blocks another send until the matching setter resets it, which gives
        // one alert per call.
        if (!mIncomingCallRun || !mIncomingCallDue || mSendingIncomingCall || mSendingDiscoverdIncomingCall)
            return;
        if (svc != null && svc.mConnected) {
            // Which flag is set records whether the send came from service discovery or from the
            // delayed message.
            if (fromDiscovered) mSendingDiscoverdIncomingCall = true;
            else mSendingIncomingCall = true;
            svc.cmdAction_INCOMING_CALL();
        } else if (!fromDiscovered) {
            // Not up yet: connect if idle and look again while the call is armed.
            if (svc != null && svc.mConnectionState == SKBBleStateDefine.STATE_DISCONNECTED) connectStoredBand(svc);
            // Only the timer path reschedules: e.g. due but link down, a new what-0 message after
            // 1000 ms sets due again and retries, for as long as the call stays armed.
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void connectStoredBand(SKBBleProtocolManagerService svc) {
        try {
            SKBSettingsDatabase.init(mContext != null ? mContext : svc.getApplicationContext());
            String address = SKBSettingsDatabase.getAll().getDeviceName();
            // The stored device name is passed to connect as the address; a null or empty value
            // skips connecting, and any exception is logged instead of thrown.
            if (address != null && address.length() > 0) svc.connect(address);
        } catch (Exception e) {
            LogUtil.w("SKB", TAG_CLASS + "connect: " + e.toString());
        }
    }

    public void setBleDisconncetDialog(Context context) {
        mDialogContext = new WeakReference<Context>(context);
    }

    /** The link dropped while it was up: refresh the main screen, ask the user if in front. */
    private void onBandLost() {
        LogUtil.i("SKB", TAG_CLASS + "band lost");
        // The main screen is refreshed even when the dialog is skipped below.
        if (SKBMainActivity.mContext instanceof SKBMainActivity)
            ((SKBMainActivity) SKBMainActivity.mContext).DisConnectUpdateDisplayData();
        Context ctx = mDialogContext != null ? mDialogContext.get() : null;
        // No dialog without a live context, in background mode, during a sync, or while a call
        // alert is armed.
        if (ctx == null || ApplicationStateChecker.getBackGroundMode()
                || SyncProgressActivity.mContext != null || mIncomingCallRun) return;
        Intent intent = new Intent(ctx, BLEDisconnectDialog.class);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** Today's steps arrived: redraw the main screen if it is waiting for them. */
    private void onTodayData(Context context) {
        // Acts only while FlickingUpdate is true; it then sets StartUpdate before asking the main
        // screen to redraw.
        if (SKBMainActivity.mContext instanceof SKBMainActivity && getFlickingUpdatePreferences(context)) {
            saveStartUpdatePreferences(context, true);
            ((SKBMainActivity) SKBMainActivity.mContext).ConnectUpdateDisplayData();
        }
    }

    public void saveStartUpdatePreferences(Context context, boolean value) {
        putFlag(context, "StartUpdate", value);
    }

    public boolean getStartUpdatePreferences(Context context) {
        // A null context or a missing key reads as false.
        return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("StartUpdate", false);
    }

    public void saveFlickingUpdatePreferences(Context context, boolean value) {
        putFlag(context, "FlickingUpdate", value);
    }

    private boolean getFlickingUpdatePreferences(Context context) {
        return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("FlickingUpdate", false);
    }

    private void putFlag(Context context, String key, boolean value) {
        // apply writes to disk asynchronously, but the getters see the new value at once; a null
        // context writes nothing.
        if (context != null)
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}

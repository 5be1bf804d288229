package com.bravalia.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.bravalia.band.BLE.Database.SKBProtocolDatabase;
import com.bravalia.band.BLE.SKBBleProtocolManagerService;
import com.bravalia.band.Init.SKBInitConnectFailActivity;
import com.bravalia.band.Init.SKBInitConnectReadyActivity;
import com.bravalia.band.List.ListViewItem;
import com.bravalia.band.Service.PhoneStateReceiver;
import com.bravalia.band.Service.SKBServiceCallBack;
import com.bravalia.band.Setting.Notification.SKBSettingAlarmActivity;
import com.bravalia.band.Setting.Notification.SKBSettingAlarmDatabase;
import com.bravalia.band.Util.ApplicationStateChecker;
import com.bravalia.band.Util.BaseActivity;
import com.bravalia.band.Util.SKBSettingsDatabase;
import com.bravalia.band.Util.SyncProgressActivity;
import com.bravalia.band.stubs.BandStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app under Robolectric, which only records what the app asks of the
 * system: it creates each service the app starts (and destroys the ones it stops), hands the bound
 * protocol service to whoever binds it, and creates each activity the app starts, while the main
 * looper and real time move on together so the app's worker threads can wait on the band.
 * A new AppHost is a new app process: it starts without the app's static state of the last test.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    public final ServiceController<SKBBleProtocolManagerService> protocol;
    /** What next() allows, in ms of the app's clock: generous, for a loaded machine. */
    public static final long WAIT = 60000;

    public AppHost() {
        newProcess();
        protocol = Robolectric.buildService(SKBBleProtocolManagerService.class).create();
        Intent bind = new Intent(app, SKBBleProtocolManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SKBBleProtocolManagerService.class), protocol.get().onBind(bind));
    }

    /** Clears the app's static state, which one JVM keeps from test to test and a new process starts without. */
    public static void newProcess() {
        for (Class<?> c : new Class<?>[] {SKBServiceCallBack.class, SKBProtocolDatabase.class})
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        for (Class<?> c : new Class<?>[] {SKBSettingsDatabase.class, SKBSettingAlarmDatabase.class})
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        ReflectionHelpers.setStaticField(ListViewItem.ListTypeSetting.class, "uniqueInstance", null);
        ReflectionHelpers.setStaticField(PhoneStateReceiver.class, "phoneListener", null);
        ReflectionHelpers.setStaticField(PhoneStateReceiver.class, "mBleServiceMgr", null);
        ReflectionHelpers.setStaticField(PhoneStateReceiver.class, "mCallingSimID", "");
        ReflectionHelpers.setStaticField(ApplicationStateChecker.class, "_from_background", true);
        ReflectionHelpers.setStaticField(SKBMainActivity.class, "mRemainBatteryDlg", null);
        SKBMainActivity.mContext = null;
        SKBMainActivity.mTodayStepSV = null;
        SKBMainActivity.battery_warning = false;
        SKBSplashActivity.mContext = null;
        SyncProgressActivity.mSyncActivity = null;
        SyncProgressActivity.mContext = null;
        SyncProgressActivity.mIsStopProgress = false;
        SKBInitConnectFailActivity.mInitConnectFailActivity = null;
        SKBInitConnectReadyActivity.mInitReadyActivity = null;
        SKBSettingAlarmActivity.mAlarmActivity = null;
        BaseActivity.actList.clear();
    }

    /** A user who registered the band earlier: a complete profile, and the band as a sync stores it. */
    public void registeredUser(BandStandIn band) {
        SKBSettingsDatabase.init(app);
        SKBSettingsDatabase.updateProfileReg(true);
        SKBSettingsDatabase.updateProfileName("Kim");
        SKBSettingsDatabase.updateProfileGender(0);
        SKBSettingsDatabase.updateProfileBirth("1980.1.1");
        SKBSettingsDatabase.updateProfileHeight("170");
        SKBSettingsDatabase.updateProfileWeight("65.0");
        SKBSettingsDatabase.updateSerialNum("VN0001");
        SKBSettingsDatabase.updateFirmVersion("1.0.3");
        SKBSettingsDatabase.updateDeviceName(band.address());
        SKBSettingsDatabase.updateBandReg(1);
    }

    /** registeredUser(band), then the launcher start: splash -> sync type 1 -> the main screen. */
    public SKBMainActivity startToMain(BandStandIn band) {
        registeredUser(band);
        launch(SKBSplashActivity.class);
        Activity sync = next();
        assertTrue(String.valueOf(sync), sync instanceof SyncProgressActivity);
        assertEquals(1, sync.getIntent().getIntExtra("progressType", -1));
        Activity main = next();
        assertTrue(String.valueOf(main), main instanceof SKBMainActivity);
        return (SKBMainActivity) main;
    }

    /** Runs the app until done holds or ms of the app's clock passed (at least as much real time); returns done. */
    public boolean within(long ms, BooleanSupplier done) {
        long end = SystemClock.uptimeMillis() + ms;
        while (!done.getAsBoolean() && SystemClock.uptimeMillis() < end) idle(20);
        return done.getAsBoolean();
    }

    /** Runs the main looper and the system's part for ms of real time; the app's clock moves on with it, never ahead. */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            serveServices();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void serveServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            try {
                if (c == null) {
                    c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, c);
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            c.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(intent.getComponent().getClassName());
            if (c != null) c.destroy();
        }
        for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                services.remove(e.getKey());
                e.getValue().destroy();
            }
        }
    }

    public boolean isRunning(Class<? extends Service> cls) {
        return services.containsKey(cls.getName());
    }

    /** Launches an activity as the launcher would. */
    public <T extends Activity> T launch(Class<T> cls) {
        return show(Robolectric.buildActivity(cls, new Intent(app, cls)));
    }

    /** next(ms) with a generous limit: the app's timers, threads and the band decide when it comes. */
    public Activity next() {
        return next(WAIT);
    }

    /**
     * Waits up to ms of the app's clock (at least as much real time) for the app to start its next
     * activity, creates it (destroying the ones that finished) and returns it; null when the app
     * started none, i.e. it waits for the user.
     */
    @SuppressWarnings("unchecked")
    public Activity next(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null || intent.getComponent() == null) {
            if (SystemClock.uptimeMillis() >= end) return null;
            idle(20);
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return show(Robolectric.buildActivity(cls, intent));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private <T extends Activity> T show(ActivityController<T> c) {
        for (ActivityController<? extends Activity> old : activities) {
            if (!stopped.contains(old) && !old.get().isDestroyed()) old.pause().stop();
            stopped.add(old);
        }
        activities.add(c);
        c.create().start().postCreate(null).resume();
        destroyFinishing();     // as soon as the new screen is up: long before a band link comes up
        c.visible().topActivityResumed(true);     // the rest of setup(), which runs the looper
        idle(50);
        return c.get();
    }

    /**
     * Android's part when the top screen finishes (its back arrow, the back key, finish()): the
     * finishing screens are destroyed and the top remaining one restarts and resumes.
     */
    public void back() {
        destroyFinishing();
        if (!activities.isEmpty()) {
            ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
            if (stopped.remove(top)) top.restart().resume();
        }
        idle(300);
    }

    private void destroyFinishing() {
        for (ActivityController<? extends Activity> old : new ArrayList<>(activities)) {
            if (old.get().isFinishing() && !old.get().isDestroyed()) {
                if (!stopped.contains(old)) old.pause().stop();
                old.destroy();
            }
            if (old.get().isDestroyed()) {
                activities.remove(old);
                stopped.remove(old);
            }
        }
    }
}

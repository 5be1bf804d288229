package com.bravalia.band;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bravalia.band.BLE.SKBBleProtocolManagerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays Android's part for the app under Robolectric, which only records what the app asks of the
 * system: it creates each service the app starts (and destroys the ones it stops), hands the bound
 * protocol service to whoever binds it, and creates each activity the app starts, while the main
 * looper and real time move on together so the app's worker threads can wait on the band.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    public final ServiceController<SKBBleProtocolManagerService> protocol;

    public AppHost() {
        protocol = Robolectric.buildService(SKBBleProtocolManagerService.class).create();
        Intent bind = new Intent(app, SKBBleProtocolManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SKBBleProtocolManagerService.class), protocol.get().onBind(bind));
    }

    /** Runs the main looper and the system's part for ms of real (and looper) time. */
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

    /**
     * Waits up to ms for the app to start its next activity, creates it (destroying the ones that
     * finished) and returns it; null when the app started none, i.e. it waits for the user.
     */
    @SuppressWarnings("unchecked")
    public Activity next(long ms) {
        long end = System.currentTimeMillis() + ms;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null || intent.getComponent() == null) {
            if (System.currentTimeMillis() > end) return null;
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
        c.setup();
        activities.add(c);
        idle(50);
        for (ActivityController<? extends Activity> old : new ArrayList<>(activities)) {
            if (old.get().isFinishing() && !old.get().isDestroyed()) {
                old.destroy();
                activities.remove(old);
                stopped.remove(old);
            }
        }
        return c.get();
    }
}

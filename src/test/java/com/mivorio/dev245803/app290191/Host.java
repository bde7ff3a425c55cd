/*
 * Plays the platform's role for tests that drive the app's screens under Robolectric. The
 * constructor creates one AudioService and one AudioCacheService, keeps them in a map by class,
 * routes binds to their binders, and sends AsyncTask work into a list instead of running it. pump
 * then repeats a fixed order: idle the main looper, deliver one started-service intent, otherwise
 * run one queued task, and stop when neither is left or after 50 rounds.
 */
package com.mivorio.dev245803.app290191;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The platform's part under Robolectric: binds reach the app's services, and started services and tasks run. */
final class Host {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance per service class, reused for every later start of that class.
     */
    final Map<Class<?>, Service> services = new HashMap<>();
    final List<Runnable> tasks = new ArrayList<>();
    final AudioService audio = Robolectric.setupService(AudioService.class);

    Host() {
        // Tasks are queued rather than run, so they only run when pump takes them, one at a time.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        AudioCacheService cache = Robolectric.setupService(AudioCacheService.class);
        services.put(AudioService.class, audio);
        services.put(AudioCacheService.class, cache);
        bind(app, audio, cache);
    }

    static void bind(Application app, AudioService audio, AudioCacheService cache) {
        // A bind with the START action intent for AudioService gets the binder from the running
        // audio instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.mivorio.dev245803.app290191.audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), audio.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
    }

    /** Runs what the app asked for: started services, queued tasks, posted work. */
    void pump() throws Exception {
        // The cap of 50 rounds ends work that keeps queueing more; an empty round returns early.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                Service service = services.get(cls);
                if (cls == AudioCacheService.class && intent.getAction() == null) {
                    // Skipping still uses up one of the rounds.
                    continue; // the record of a bind, not a start
                }
                if (service == null) {
                    service = Robolectric.setupService(cls.asSubclass(Service.class));
                    services.put(cls, service);
                }
                if (service instanceof IntentService) {
                    // IntentService work is run directly on the test thread; getDeclaredMethod
                    // only finds onHandleIntent when the service class itself declares it.
                    Method handle = cls.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                } else {
                    // The round number is passed as the start id.
                    service.onStartCommand(intent, 0, round);
                }
            } else if (!tasks.isEmpty()) {
                // Tasks run in the order they were queued, and the looper is idled again at the
                // start of the next round.
                tasks.remove(0).run();
            } else {
                return;
            }
        }
    }
}

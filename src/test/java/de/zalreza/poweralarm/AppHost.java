package de.zalreza.poweralarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import de.zalreza.poweralarm.backendstub.BackendStub;
import de.zalreza.poweralarm.dao.ErrorDatabase;
import de.zalreza.poweralarm.dao.InternalDatabase;
import de.zalreza.poweralarm.keystore.AndroidKeyStoreProvider;

/**
 * The host's part of a run under Robolectric, and no more: what Android does for the app on a device. It installs
 * the keystore, runs WorkManager's start-up, starts the backend stand-in on loopback and points the server settings
 * at it, creates the services that the app starts or binds (one instance each), and opens the activities it starts.
 */
public final class AppHost {
    public static BackendStub backend;
    /** Whether BackendService's WebSocket is open, as its WEBSOCKET_ONLINE / _OFFLINE broadcasts tell. */
    public static volatile boolean online, httpOnly;
    public static Application app;
    public static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Shared by all services and only ever counts up, like Android's start ids.
     */
    private static int startId;

    public static Application start() throws Exception {
        resetProcess();
        AndroidKeyStoreProvider.install();
        app = RuntimeEnvironment.getApplication();
        // Android names the app's process after its package; WorkManager schedules only in that process.
        app.getApplicationInfo().processName = app.getPackageName();
        // The authority has to match the provider's. Running it performs WorkManager's start-up,
        // as installing the app would.
        Robolectric.setupContentProvider(InitializationProvider.class, "de.zalreza.poweralarm.androidx-startup");
        backend = BackendStub.start(new File("stubs/backend-sample.json"));
        // These are static, so they are reset here, or the previous test's state would carry over.
        online = httpOnly = false;
        IntentFilter websocket = new IntentFilter("de.zalreza.poweralarm.WEBSOCKET_ONLINE");
        websocket.addAction("de.zalreza.poweralarm.WEBSOCKET_OFFLINE");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // WEBSOCKET_OFFLINE ends in "FFLINE", so only the online action sets true.
                online = intent.getAction().endsWith("ONLINE");
            }
        }, websocket);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("websocket_url1", backend.getWebSocketUrl())
                .putString("websocket_url2", backend.getWebSocketUrl())
                .putString("server_url1", backend.getHttpUrl())
                .putString("server_url2", backend.getHttpUrl()).commit();
        return app;
    }

    /** Takes the WebSocket offline (the server settings point at a closed port): the app's actions go over HTTP. */
    public static void webSocketOffline() throws Exception {
        // Set first, so register does not wait for a WebSocket that will never open.
        httpOnly = true;
        int port;
        // Port 0 takes a free port, and closing the socket leaves nothing listening on it, so
        // connections there are refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) { port = closed.getLocalPort(); }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("websocket_url1", "ws://127.0.0.1:" + port)
                .putString("websocket_url2", "ws://127.0.0.1:" + port).commit();
    }

    /** The launcher's start: PowerAlarm with its own onCreate, onStart and onResume. */
    public static ActivityController<PowerAlarm> launch() {
        ActivityController<PowerAlarm> main = Robolectric.buildActivity(PowerAlarm.class).create().start().resume().visible();
        // Lets what PowerAlarm posts during start-up run for 300 ms.
        runUntil(300, () -> false);
        return main;
    }

    /** Lets the main looper run what the app posts and what arrives from the network, until done or ms pass. */
    public static boolean runUntil(long ms, BooleanSupplier done) {
        // Uses wall-clock time, because network replies arrive on real threads, not on the paused
        // looper.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            handOnServices();
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so work posted by a reply is done before the test looks.
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            // The pause lets network threads progress. An interrupt ends the wait as not done.
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
    }

    /** Creates, binds and starts the services that the app asked for, as Android would. */
    public static void handOnServices() {
        ShadowApplication shadow = shadowOf(app);
        // PowerAlarm binds BackendService (onBind returns no binder, so only the service sees the binding). Android
        // binds it before the main looper runs what its onCreate posts; create() idles the looper, so bind first.
        if (!shadow.getBoundServiceConnections().isEmpty() && !bound) {
            bound = true;
            Intent bind = new Intent(app, BackendService.class);
            String name = BackendService.class.getName();
            if (services.containsKey(name)) services.get(name).withIntent(bind).bind();
            else services.put(name, Robolectric.buildService(BackendService.class, bind).bind().create());
        }
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            // Records each class's latest start id, so stopSelf(id) ends a service only for its
            // newest start, as on Android.
            lastStart.put(intent.getComponent().getClassName(), ++startId);
            service(intent.getComponent().getClassName(), intent).withIntent(intent).startCommand(0, startId);
        }
        // A service stopped by the app, or by itself for its latest start, ends unless it is bound.
        while ((intent = shadow.getNextStoppedService()) != null) end(intent.getComponent().getClassName());
        for (String name : new ArrayList<>(services.keySet())) {
            ShadowService s = shadowOf(services.get(name).get());
            // A stop-self id of 0 means stopSelf() without an id, which always ends the service.
            if (s.isStoppedBySelf() && (s.getStopSelfId() == 0 || Integer.valueOf(s.getStopSelfId()).equals(lastStart.get(name)))) end(name);
        }
    }

    private static boolean bound;
    private static final Map<String, Integer> lastStart = new HashMap<>();

    private static void end(String className) {
        // && binds tighter than ||. A bound BackendService is kept, and an unknown class is
        // ignored.
        if (bound && className.equals(BackendService.class.getName()) || !services.containsKey(className)) return;
        services.remove(className).destroy();
    }

    @SuppressWarnings("unchecked")
    public static ServiceController<? extends Service> service(String className, Intent intent) {
        ServiceController<? extends Service> controller = services.get(className);
        try {
            if (controller == null) {
                // Built and created once, then reused, so each service class has a single instance
                // per run.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(className), intent).create();
                services.put(className, controller);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return controller;
    }

    /** Opens the next activity that the app started, as Android would, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                // Intents for other activity types are consumed on the way and are lost.
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        return null;
    }

    /** Ends the run: services destroyed, the stand-in stopped. */
    public static void stop() throws Exception {
        for (ServiceController<? extends Service> controller : services.values()) {
            // A failing destroy must not stop the teardown of the rest.
            try { controller.destroy(); } catch (RuntimeException ignored) { }
        }
        services.clear();
        lastStart.clear();
        bound = false;
        if (backend != null) backend.stop();
        backend = null;
        // Clears statics last, after the services that use them are gone.
        resetProcess();
    }

    /** Robolectric keeps a class's statics from one test to the next, a device's process doesn't: start afresh. */
    private static void resetProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{InternalDatabase.class, ErrorDatabase.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // Closes the old database before nulling the field, so the next test opens fresh
            // files.
            if (instance.get(null) != null) ((androidx.room.RoomDatabase) instance.get(null)).close();
            instance.set(null, null);
        }
        BackendService.sinternaldao = null;
        // Clears every public ArrayList field of PowerAlarm. get(null) works only for static
        // fields, so such fields must stay static.
        for (Field list : PowerAlarm.class.getFields()) {
            if (list.getType() == ArrayList.class) ((ArrayList<?>) list.get(null)).clear();
        }
    }

    /** Registers the device as RegisterActivity's submit does, and waits for the data that follows. */
    public static boolean register(String mail, String password) {
        Intent intent = new Intent("ACTION_REGISTER");
        intent.putExtra("PARAMETER_MAIL", mail);
        intent.putExtra("PARAMETER_PASSWORD", password);
        // Sends once the socket is open or HTTP-only is set. After 10 s it sends anyway.
        runUntil(10000, () -> online || httpOnly);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // True once customers and events have both arrived, within 10 s.
        return runUntil(10000, () -> !PowerAlarm.kunden.isEmpty() && !PowerAlarm.events.isEmpty());
    }
}

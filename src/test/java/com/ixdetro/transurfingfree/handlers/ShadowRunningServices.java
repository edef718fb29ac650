package com.ixdetro.transurfingfree.handlers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Test host: the platform's started services that screens bind to, for AudioService and
 * DownloadAudioService (other services go to Robolectric as before). startService reaches the one
 * running instance (created on its first start) on the main looper; a bind with flag 0 connects
 * while the service runs, and a bind made before it runs connects when it is started; a service
 * that has stopped itself is destroyed (and its bound screens disconnected) before its next start
 * or when it is next asked for. Use with
 * {@code @Config(shadows = ShadowRunningServices.class)} and call {@link #reset()} in @Before.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowRunningServices extends ShadowContextImpl {

    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static final Map<String, Set<ServiceConnection>> bindings = new HashMap<>();
    private static final Map<ServiceConnection, Service> connected = new HashMap<>();
    private static int startId;

    public static void reset() {
        running.clear();
        bindings.clear();
        connected.clear();
        startId = 0;
    }

    /** The running instance of the service class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T running(Class<T> cls) {
        ServiceController<? extends Service> controller = current(cls.getName());
        return controller == null ? null : (T) controller.get();
    }

    private static String handled(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return null;
        }
        String name = component.getClassName();
        return name.equals(AudioService.class.getName()) || name.equals(DownloadAudioService.class.getName()) ? name : null;
    }

    private static ServiceController<? extends Service> current(String name) {
        ServiceController<? extends Service> controller = running.get(name);
        if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
            running.remove(name);
            controller.destroy();
            // As on a device, the screens still bound to it are told that it is gone.
            for (ServiceConnection connection : new ArrayList<>(connected.keySet())) {
                if (connected.get(connection) == controller.get()) {
                    connected.remove(connection);
                    connection.onServiceDisconnected(new ComponentName(controller.get(), name));
                }
            }
            return null;
        }
        return controller;
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        final String name = handled(service);
        if (name == null) {
            return super.startService(service);
        }
        final Intent intent = new Intent(service);
        new Handler(Looper.getMainLooper()).post(() -> start(name, intent));
        return service.getComponent();
    }

    @SuppressWarnings("unchecked")
    private static void start(String name, Intent intent) {
        ServiceController<? extends Service> controller = current(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.put(name, controller);
            controller.withIntent(intent).startCommand(0, ++startId);
            // As on a device, the start command runs before the waiting binds are connected.
            for (ServiceConnection connection : new LinkedHashSet<>(bindings.getOrDefault(name, new LinkedHashSet<>()))) {
                connect(controller.get(), connection, intent);
            }
        } else {
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private static void connect(Service service, ServiceConnection connection, Intent intent) {
        if (connected.get(connection) != service) {
            connected.put(connection, service);
            connection.onServiceConnected(intent.getComponent(), service.onBind(intent));
        }
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        final String name = handled(service);
        if (name == null) {
            return super.bindService(service, connection, flags);
        }
        bindings.computeIfAbsent(name, k -> new LinkedHashSet<>()).add(connection);
        final Intent intent = new Intent(service);
        new Handler(Looper.getMainLooper()).post(() -> {
            ServiceController<? extends Service> controller = current(name);
            if (controller != null && bindings.get(name).contains(connection)) {
                connect(controller.get(), connection, intent);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        boolean found = false;
        for (Set<ServiceConnection> set : bindings.values()) {
            found |= set.remove(connection);
        }
        if (!found) {
            super.unbindService(connection);
        }
        connected.remove(connection);
    }
}

package com.nd.android.pandareader.common;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app's services and keeps track of who is bound to them, so a service can be let go
 * of by class: {@link #disconnect} unbinds every connection to it and stops it.
 */
public final class ServiceConnector {

    private static final ServiceConnector instance = new ServiceConnector();

    private final Map<String, List<ServiceConnection>> connections = new HashMap<String, List<ServiceConnection>>();

    private ServiceConnector() {
    }

    public static ServiceConnector getInstance() {
        return instance;
    }

    /** Starts the service (so it outlives the binding) and binds the connection to it. */
    public synchronized boolean bindService(Context context, Class<? extends Service> service, ServiceConnection connection) {
        Intent intent = new Intent(context, service);
        context.startService(intent);
        boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (bound) {
            List<ServiceConnection> list = connections.get(service.getName());
            if (list == null) {
                list = new ArrayList<ServiceConnection>();
                connections.put(service.getName(), list);
            }
            list.add(connection);
        }
        return bound;
    }

    /** Unbinds the connection; with {@code stop} the service is stopped as well. */
    public synchronized void unbindService(Context context, Class<? extends Service> service, ServiceConnection connection, boolean stop) {
        List<ServiceConnection> list = connections.get(service.getName());
        if (list != null && list.remove(connection)) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Logger.warn(e);
            }
        }
        if (stop) {
            stopService(context, service);
        }
    }

    public void stopService(Context context, Class<? extends Service> service) {
        context.stopService(new Intent(context, service));
    }

    /** Unbinds everything bound to the service and stops it. */
    public synchronized void disconnect(Context context, Class<? extends Service> service) {
        List<ServiceConnection> list = connections.remove(service.getName());
        if (list != null) {
            for (ServiceConnection connection : list) {
                try {
                    context.unbindService(connection);
                } catch (IllegalArgumentException e) {
                    Logger.warn(e);
                }
                connection.onServiceDisconnected(new ComponentName(context, service));
            }
        }
        stopService(context, service);
    }
}

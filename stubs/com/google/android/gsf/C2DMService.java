// Stand-in for Google's C2DM registration and delivery service (a host service in the package
// com.google.android.gsf, which can't be had): a plain Service in the app's process. It answers a
// REGISTER intent with a registration id through the REGISTRATION broadcast, and is the push
// server of the device SDK stand-in's recorders: their alarms reach the app as RECEIVE intents
// with the message in "msg".
package com.google.android.gsf;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.company.NetSDK.SimulatedRecorders;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class C2DMService extends Service {
    static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** "package sender" -> the registration id given */
    private static final Map<String, String> sIds = new ConcurrentHashMap<String, String>();
    /** registration id -> the package it was given to */
    private static final Map<String, String> sPackages = new ConcurrentHashMap<String, String>();
    private static volatile Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        SimulatedRecorders.setPushServer(new SimulatedRecorders.PushServer() {
            @Override
            public boolean push(String registerId, String message) {
                return deliver(registerId, message);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only REGISTER is served; UNREGISTER gets no answer here, unlike C2DM, which sends a
        // REGISTRATION broadcast with "unregistered".
        if (intent != null && REGISTER.equals(intent.getAction())) {
            register(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void register(Intent intent) {
        PendingIntent app = intent.getParcelableExtra("app");
        String pkg = app == null ? null : app.getCreatorPackage();
        if (pkg == null) {
            return;
        }
        String sender = intent.getStringExtra("sender");
        Intent answer = new Intent(REGISTRATION);
        if (sender == null || sender.length() == 0) {
            answer.putExtra("error", "INVALID_SENDER");
        } else {
            String key = pkg + " " + sender;
            String id = sIds.get(key);
            if (id == null) {
                // Made here as a random UUID, unlike C2DM, whose servers issue the id.
                id = UUID.randomUUID().toString();
                sIds.put(key, id);
                sPackages.put(id, pkg);
            }
            answer.putExtra("registration_id", id);
        }
        send(pkg, answer);
    }

    /** A recorder's alarm to the app registered under registerId; false when no app has that id. */
    static boolean deliver(String registerId, String message) {
        String pkg = sPackages.get(registerId);
        if (pkg == null || sContext == null) {
            return false;
        }
        Intent intent = new Intent(RECEIVE);
        intent.putExtra("msg", message);
        send(pkg, intent);
        return true;
    }

    private static void send(String pkg, Intent intent) {
        intent.setPackage(pkg);
        intent.addCategory(pkg);
        sContext.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

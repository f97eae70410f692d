/*
 * Sets up the process-wide application object: multidex support is installed when the base context
 * attaches, and on create DexBridge.appClassOnCreateBefore runs before the framework's own
 * onCreate, after which the instance is kept in a static field for global lookup. It also stores a
 * connectivity listener in a static slot on ConnectivityReceiver, so each call replaces the
 * previous listener.
 */
package com.teltezo.app;

import android.content.Context;
import android.support.multidex.MultiDex;

import androidx.multidex.MultiDexApplication;

import com.teltezo.app.listeners.ConnectivityReceiver;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import io.adjoe.sdk.Adjoe;

public class TelteZoApplication extends MultiDexApplication {
    private static TelteZoApplication mInstance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/teltezo/app/TelteZoApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        initialize(this);
    }

    /**
     * Static so it can run after the DexBridge hook; the framework onCreate is reached through
     * superOnCreate because a static method cannot call super directly.
     */
    public static void initialize(TelteZoApplication application) {
        application.superOnCreate();
        mInstance = application;
        if (Adjoe.isAdjoeProcess()) {
        }
    }

    private void superOnCreate() {
        super.onCreate();
    }

    /**
     * Returns null until onCreate has run initialize.
     */
    public static synchronized TelteZoApplication getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}

package com.teltezo.app;

import android.content.Context;
import android.support.multidex.MultiDex;

import androidx.multidex.MultiDexApplication;

import com.teltezo.app.listeners.ConnectivityReceiver;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import io.adjoe.sdk.Adjoe;

public class TelteZoApplication extends MultiDexApplication {
    private static TelteZoApplication TelteZoApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/teltezo/app/TelteZoApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_DigiWardsApplication_onCreate_89474ae5851c355a97718d451c06093c(this);
    }

    public static void safedk_DigiWardsApplication_onCreate_89474ae5851c355a97718d451c06093c(TelteZoApplication application) {
        application.super$onCreate();
        TelteZoApplication = application;
        if (Adjoe.isAdjoeProcess()) {
        }
    }

    private void super$onCreate() {
        super.onCreate();
    }

    public static synchronized TelteZoApplication getInstance() {
        return TelteZoApplication;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}

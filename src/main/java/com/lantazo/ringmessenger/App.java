package com.lantazo.ringmessenger;

import android.app.Application;
import android.content.Context;

import app.core.AppCore;

/**
 * The application named in the manifest. It keeps the application context for the static
 * helpers across the code and starts the app core.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppCore.getInstance();
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }
}

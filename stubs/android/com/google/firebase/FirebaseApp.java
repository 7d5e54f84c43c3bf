// Stand-in for Firebase's FirebaseApp (firebase-common): keeps the initialized apps in memory; nothing is
// contacted. getInstance() also serves the last initialized app, playing the part of the init provider.
package com.google.firebase;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> APPS = new LinkedHashMap<>();
    private static FirebaseApp last;

    private final Context applicationContext;
    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(Context applicationContext, String name, FirebaseOptions options) {
        this.applicationContext = applicationContext;
        this.name = name;
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FirebaseApp existing = APPS.get(name);
        // The same application initializing a name twice is an error; a new application object
        // (a new process, or a new test) starts over.
        if (existing != null && existing.applicationContext == appContext) {
            throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        }
        FirebaseApp app = new FirebaseApp(appContext, name, options);
        APPS.put(name, app);
        last = app;
        return app;
    }

    public static synchronized FirebaseApp getInstance() {
        FirebaseApp app = APPS.get(DEFAULT_APP_NAME);
        if (app == null) app = last;
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return app;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}

// Stand-in for Firebase's FirebaseInstanceId (firebase-iid): no push service is reachable, so the token is
// generated locally once per install and kept in SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public final class FirebaseInstanceId {
    private static final String PREFS = "com.google.android.gms.appid";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new object here, while the library keeps one per app; the token still
     * matches because it lives in SharedPreferences.
     */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        String token = prefs.getString(KEY_TOKEN, null);
        if (id == null || token == null) {
            id = random(8).substring(0, 11);
            token = id + ":APA91b" + random(100);
            prefs.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).apply();
        }
        return Tasks.forResult(new InstanceIdResult(id, token));
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}

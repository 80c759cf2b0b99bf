// Stand-in for push messaging's FirebaseMessaging (com.google.firebase.messaging; the push service
// can't be had here). getToken() gives this install's token: a random one made on first use and kept
// in the app's SharedPreferences "push_messaging" under "token". getInstance() takes no Context, and
// the app has no Application class nor a messaging service running before it asks, so the stand-in
// uses the running application, as android.app.ActivityThread.currentApplication() returns it.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (context == null) {
                return Tasks.forException(new IllegalStateException("no running application"));
            }
            return Tasks.forResult(token(context));
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
    }

    private static synchronized String token(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}

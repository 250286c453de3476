/*
 * Stand-in for JPush's JPushInterface (cn.jpush.android.api), which no registry serves. Only what
 * the app calls: setDebugMode, init and setAliasAndTags. No push service is built here (no push
 * ever arrives): setAliasAndTags keeps the alias and tags this device is known under, in the app's
 * preferences "jpush", and answers the callback on the main thread with code 0 (taken).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        if (debug) Log.d("JPush", "init " + context.getPackageName());
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
        SharedPreferences.Editor editor = context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit();
        if (alias != null) editor.putString("alias", alias);
        if (tags != null) editor.putStringSet("tags", new HashSet<>(tags));
        editor.apply();
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}

// A plain stand-in for the JPush push client's JPushInterface (no registry serves the Android client),
// written from this app's callers: it keeps the tags and push time it is given, and answers setTags
// with code 0 and the tags it now holds, on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static final Set<String> tags = new LinkedHashSet<>();
    private static Set<Integer> pushDays = new HashSet<>();
    private static int pushStartHour;
    private static int pushEndHour;

    public static void init(Context context) {
    }

    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
        pushDays = new HashSet<>(weekDays);
        pushStartHour = startHour;
        pushEndHour = endHour;
    }

    /**
     * Like the client, the given set replaces the tags held before.
     */
    public static void setTags(Context context, Set<String> newTags, final TagAliasCallback callback) {
        final Set<String> held;
        synchronized (tags) {
            tags.clear();
            tags.addAll(newTags);
            held = new LinkedHashSet<>(tags);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, null, held);
            }
        });
    }
}

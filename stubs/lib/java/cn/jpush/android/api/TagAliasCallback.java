// A plain stand-in for the JPush push client's TagAliasCallback (no registry serves the Android client),
// written from this app's callers.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}

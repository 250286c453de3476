/*
 * Stand-in for JPush's TagAliasCallback (cn.jpush.android.api), which no registry serves: the
 * answer to JPushInterface.setAliasAndTags, code 0 when the alias and tags were taken.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}

/*
 * A thread-safe registry that maps keys to listener objects in a ConcurrentHashMap, so callers can
 * register, drop and iterate listeners from any thread.
 */
package com.evrebex.maxhub.screensharesdk.common.utils;

import java.util.concurrent.ConcurrentHashMap;

public class MapListenerHandler<K, V> {

    private static final String TAG = "MapListenerHandler";

    private ConcurrentHashMap<K, V> concurrentHashMap = null;

    public MapListenerHandler() {
        concurrentHashMap = new ConcurrentHashMap<>();
    }

    /**
     * Null keys or values are ignored here because ConcurrentHashMap rejects nulls; an existing
     * key's listener is replaced.
     */
    public void addListener(K k, V v) {
        if (k == null || v == null) {
            return;
        }
        if (null == concurrentHashMap){
            concurrentHashMap = new ConcurrentHashMap<>();
        }
        RLog.d(TAG, "addListener   k =" + k + " v=" + v);
        concurrentHashMap.put(k, v);
    }

    public boolean removeListener(K k) {
        if (k == null) {
            return false;
        }
        V removed = concurrentHashMap.remove(k);
        RLog.d(TAG, "removeListener   k =" + k + " v=" + removed);
        // True only when the key had a listener to remove.
        return (removed != null);
    }

    public void removeAllListeners() {
        concurrentHashMap.clear();
    }

    /**
     * Returns the live map rather than a snapshot, so iteration sees later additions and removals.
     */
    public ConcurrentHashMap<K, V> getListenerMap() {
        return concurrentHashMap;
    }
}

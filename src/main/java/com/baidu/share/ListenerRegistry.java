package com.baidu.share;

import java.util.ArrayList;

/**
 * Listener registry
 */
public final class ListenerRegistry {

    ArrayList listeners = new ArrayList();

    ListenerRegistry() {
    }

    final void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    final void dispatchEvent(ShareModel event) {
        // A null event is dropped silently.
        if (event == null || listeners == null) {
            return;
        }
        // Listeners run inside the lock, so a listener that registers or unregisters from its
        // callback on another thread waits. The listeners are copied first; a same-thread change
        // inside the loop takes effect from the next event.
        synchronized (listeners) {
            Object[] snapshot = listeners.toArray();
            int count = snapshot.length;
            for (int i = 0; i < count; i++) {
                ((IShareListener) snapshot[i]).onShareEvent(event);
            }
        }
    }

    final boolean addListener(IShareListener listener) {
        boolean success = false;
        if (listener != null) {
            synchronized (listeners) {
                // Duplicates are rejected, so the same listener is called at most once per event.
                if (!listeners.contains(listener)) {
                    success = listeners.add(listener);
                }
            }
        }
        return success;
    }

    final boolean removeListener(IShareListener listener) {
        boolean success = false;
        if (listener != null) {
            synchronized (listeners) {
                success = listeners.remove(listener);
            }
        }
        return success;
    }
}

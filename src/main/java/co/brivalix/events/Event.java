/*
 * Minimal event: listeners register once, and fire calls each of them on the caller's thread in
 * registration order.
 */
package co.brivalix.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Event {

    public interface Listener {
        void onEvent();
    }

    /**
     * Copy-on-write lets listeners be added while fire is iterating; a fire already running does
     * not see them.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void fire() {
        for (Listener listener : listeners) {
            // An exception from one listener stops the remaining listeners.
            listener.onEvent();
        }
    }
}

/*
 * Contract for a local media proxy: its URL, its progress, three lifecycle events, and start and
 * stop.
 */
package co.brivalix.sdk.proxy;

import co.brivalix.events.Event;

public interface MediaProxy {
    String getUrl();

    int getProgress();

    Event getReadyEvent();

    Event getFailedEvent();

    Event getCompleteEvent();

    void start();

    void stop();
}

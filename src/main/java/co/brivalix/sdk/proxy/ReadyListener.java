/*
 * Event listener that, when fired, logs the proxy's URL and its current progress as a percentage.
 */
package co.brivalix.sdk.proxy;

import co.brivalix.events.Event;
import co.brivalix.sdk.BrivalixSDK;

class ReadyListener implements Event.Listener {
    private final MediaProxy proxy;

    ReadyListener(MediaProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void onEvent() {
        BrivalixSDK.Log.info("Media proxy ready to play " + proxy.getUrl() + " at " + proxy.getProgress() + "%");
    }
}

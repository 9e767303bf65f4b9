/*
 * Runs the server's prefetch on whichever thread executes it; a failure is logged without a stack
 * trace and then reported through server.markFailed.
 */
package co.brivalix.sdk.proxy;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;

class DownloadTask implements Runnable {
    private final ProxyServer server;

    DownloadTask(ProxyServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        try {
            server.prefetch();
        } catch (SDKException e) {
            BrivalixSDK.HandleError(e, false);
            server.markFailed();
        }
    }
}

/*
 * Runs the server's accept loop on whichever thread executes this task.
 */
package co.brivalix.sdk.proxy;

class PrefetchTask implements Runnable {
    private final ProxyServer server;

    PrefetchTask(ProxyServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        server.acceptLoop();
    }
}

/*
 * Process-wide concurrent set of port numbers; holding a port already held, or releasing one that
 * is absent, changes nothing.
 */
package co.brivalix.sdk.proxy;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ProxyPorts {
    private static final Set<Integer> ports = ConcurrentHashMap.newKeySet();

    static void hold(int port) {
        ports.add(port);
    }

    static void release(int port) {
        ports.remove(port);
    }
}

/*
 * One link in a wrapper chain, pointing back to the wrapper that led to it.
 */
package co.brivalix.vast;

public class VastWrapper {
    public final String adId;
    public final String adTagUri;
    public final VastWrapper parent;
    public final int depth;

    public VastWrapper(String adId, String adTagUri, VastWrapper parent) {
        this.adId = adId;
        this.adTagUri = adTagUri;
        this.parent = parent;
        // Counts levels from the top: no parent gives 1, a wrapper inside that one gives 2, and so
        // on.
        this.depth = parent == null ? 1 : parent.depth + 1;
    }
}

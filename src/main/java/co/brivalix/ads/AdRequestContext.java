/*
 * Mutable per-request record for one placement: each instance draws a fresh random transaction ID,
 * and the other fields start null, false or zero.
 */
package co.brivalix.ads;

import java.util.Date;
import java.util.UUID;

public class AdRequestContext {
    public String placeId;
    public String transactionID = UUID.randomUUID().toString();
    public Date cachedAt;
    public boolean loadedFromCache = false;
    public int mediaLength;

    public AdRequestContext(String placeId) {
        this.placeId = placeId;
    }
}

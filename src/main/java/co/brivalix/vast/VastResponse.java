/*
 * Bundles parsed ads with a place ID and the request context; all three references are final.
 */
package co.brivalix.vast;

import co.brivalix.ads.AdRequestContext;

import java.util.List;

public class VastResponse {
    public final List<VastAd> ads;
    public final String placeId;
    public final AdRequestContext context;

    public VastResponse(List<VastAd> ads, String placeId, AdRequestContext context) {
        this.ads = ads;
        this.placeId = placeId;
        this.context = context;
    }
}

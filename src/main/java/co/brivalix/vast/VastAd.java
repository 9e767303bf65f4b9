/*
 * One parsed ad: its id, the wrapper chain it came through (null if it came directly), and its
 * creatives.
 */
package co.brivalix.vast;

import co.brivalix.vast.creative.AdCreative;
import co.brivalix.vast.creative.LinearCreative;

import java.util.ArrayList;
import java.util.List;

public class VastAd {
    public String adId;
    public VastWrapper wrapper;
    public List<AdCreative> creatives = new ArrayList<>();

    /**
     * Passes as soon as one linear creative has a media file; an ad with no creatives fails.
     */
    public void validate() throws VASTException {
        for (AdCreative creative : creatives) {
            if (creative instanceof LinearCreative && !((LinearCreative) creative).mediaFiles.isEmpty()) {
                return;
            }
        }
        // The error carries this ad's id, which tells callers which ad was rejected.
        VastClient.VastAdError error = new VastClient.VastAdError("No linear creative with a media file", 403);
        error.adId = adId;
        throw error;
    }
}

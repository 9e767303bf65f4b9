/*
 * Parses a VAST XML stream into a flat list of ads. InLine ads are built directly, while Wrapper
 * ads are resolved by fetching their VASTAdTagURI and parsing that document recursively. Each
 * level links to its parent through VastWrapper, which lets the depth be capped. Any error,
 * including one inside a wrapper target, aborts the whole parse, and ads already gathered are
 * discarded.
 */
package co.brivalix.vast;

import co.brivalix.vast.creative.AdCreative;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class VastParser {
    private static final int MAX_WRAPPER_DEPTH = 5;

    /**
     * Entry point; top-level ads get a null wrapper.
     */
    public static List<VastAd> parse(InputStream is) throws VASTException {
        return parse(is, null);
    }

    private static List<VastAd> parse(InputStream is, VastWrapper wrapper) throws VASTException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
        } catch (Exception e) {
            // Any parser or I/O failure becomes code 100.
            throw new VASTException("Invalid VAST XML", e, 100);
        }
        if (!root.getNodeName().equals("VAST")) {
            throw new VASTException("Not a VAST document: " + root.getNodeName(), null, 100);
        }

        List<VastAd> ads = new ArrayList<>();
        for (Node adNode : XmlHelper.getChildren(root, "Ad")) {
            String adId = XmlHelper.getAttribute(adNode, "id");
            Node inline = XmlHelper.getChild(adNode, "InLine");
            Node wrapperNode = XmlHelper.getChild(adNode, "Wrapper");
            // When an Ad has both, InLine wins; an Ad with neither is skipped silently.
            if (inline != null) {
                VastAd ad = new VastAd();
                ad.adId = adId;
                ad.wrapper = wrapper;
                Node creatives = XmlHelper.getChild(inline, "Creatives");
                if (creatives != null) {
                    for (Node creativeNode : XmlHelper.getChildren(creatives, "Creative")) {
                        // A null from AdCreative.parse drops that creative.
                        AdCreative creative = AdCreative.parse(creativeNode, wrapper);
                        if (creative != null) {
                            ad.creatives.add(creative);
                        }
                    }
                }
                ads.add(ad);
            } else if (wrapperNode != null) {
                // Ads from the target take the wrapper's place, keeping document order.
                ads.addAll(followWrapper(adId, XmlHelper.getChildText(wrapperNode, "VASTAdTagURI"), wrapper));
            }
        }
        return ads;
    }

    private static List<VastAd> followWrapper(String adId, String adTagUri, VastWrapper parent) throws VASTException {
        VastWrapper wrapper = new VastWrapper(adId, adTagUri, parent);
        // The first wrapper has depth 1, so targets nest at most five deep and the sixth wrapper
        // throws 302.
        if (wrapper.depth > MAX_WRAPPER_DEPTH) {
            throw new VASTException("Wrapper limit reached at ad " + adId, null, 302);
        }

        List<VastAd> ads;
        try (InputStream is = new URL(adTagUri).openStream()) {
            ads = parse(is, wrapper);
        } catch (IOException | VASTException e) {
            // Errors with codes other than 100, such as 302 or 303 from deeper levels, pass up
            // unchanged, so the innermost reason wins.
            if (e instanceof VASTException && ((VASTException) e).errorCode != 100) {
                throw (VASTException) e;
            }
            // I/O errors and invalid target XML become code 300, tagged with this wrapper's ad id.
            throw wrapperError("Wrapper target " + adTagUri + " failed: " + e.getMessage(), 300, adId);
        }
        // A target that parses but yields no ads is also an error, with code 303.
        if (ads.isEmpty()) {
            throw wrapperError("No Ad in wrapper target: " + adTagUri, 303, adId);
        }
        return ads;
    }

    private static VastClient.VastAdError wrapperError(String message, int code, String adId) {
        VastClient.VastAdError error = new VastClient.VastAdError(message, code);
        error.adId = adId;
        return error;
    }
}

/*
 * Builds an AdCreative from a VAST Creative element and lets callers look up its extensions by
 * type. parse scans the child elements: a Linear child yields a LinearCreative, and
 * CreativeExtensions supplies the extension list. CompanionAds and NonLinearAds are skipped, so an
 * element without a Linear child parses to null.
 */
package co.brivalix.vast.creative;

import co.brivalix.vast.VASTException;
import co.brivalix.vast.VastWrapper;
import co.brivalix.vast.XmlHelper;
import co.brivalix.vast.extensions.VastExtension;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AdCreative {
    public String id;
    public int sequence;
    public String adId;
    public String apiFramework;
    public VastWrapper wrapper;
    public List<VastExtension> extensions;

    public static AdCreative parse(Node node, VastWrapper wrapper) throws VASTException {
        AdCreative ret = null;
        String id = XmlHelper.getAttribute(node, "id");
        int sequence = XmlHelper.getIntAttribute(node, "sequence");
        String adId = XmlHelper.getAttribute(node, "AdID");
        String apiFramework = XmlHelper.getAttribute(node, "apiFramework");

        NodeList nodelist = node.getChildNodes();
        Node item;
        List<VastExtension> extensions = null;
        for (int i = 0; i < nodelist.getLength(); i++) {
            item = nodelist.item(i);
            switch (item.getNodeName()) {
                case "Linear":
                    ret = new LinearCreative(item, wrapper);
                    break;
                case "CompanionAds":
                    break;
                case "NonLinearAds":
                    break;
                case "CreativeExtensions":
                    extensions = VastExtension.parseList(item);
                    break;
            }
        }

        // Attributes and the wrapper are copied only when a Linear child was found; with several
        // Linear children the last one wins. extensions is never left null and defaults to an
        // empty list.
        if (ret != null) {
            ret.id = id;
            ret.sequence = sequence;
            ret.adId = adId;
            ret.apiFramework = apiFramework;
            ret.wrapper = wrapper;

            if (extensions == null) {
                ret.extensions = new ArrayList<>();
            } else {
                ret.extensions = extensions;
            }
        }

        return ret;
    }

    /**
     * Returns the first extension whose type equals type exactly, or null when none matches.
     */
    public VastExtension findExtensionByType(String type) {
        if (extensions != null) {
            for (VastExtension ex : extensions) {
                if (ex.getType().equals(type)) {
                    return ex;
                }
            }
        }

        return null;
    }
}

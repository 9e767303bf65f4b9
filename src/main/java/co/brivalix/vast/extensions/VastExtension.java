/*
 * Holds one CreativeExtension's type attribute and text; parseList collects them from a node.
 */
package co.brivalix.vast.extensions;

import co.brivalix.vast.XmlHelper;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class VastExtension {
    private final String type;
    public final String content;

    public VastExtension(String type, String content) {
        this.type = type;
        this.content = content;
    }

    /**
     * Reads only the direct CreativeExtension children of node, and returns an empty list when
     * there are none.
     */
    public static List<VastExtension> parseList(Node node) {
        List<VastExtension> extensions = new ArrayList<>();
        for (Node extension : XmlHelper.getChildren(node, "CreativeExtension")) {
            // type is null when the attribute is absent; content is the trimmed text of the whole
            // element.
            extensions.add(new VastExtension(XmlHelper.getAttribute(extension, "type"), extension.getTextContent().trim()));
        }
        return extensions;
    }

    public String getType() {
        return type;
    }
}

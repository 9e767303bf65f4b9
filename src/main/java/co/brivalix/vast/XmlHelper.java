/*
 * Small null-tolerant helpers over DOM nodes, used by the VAST parsing code.
 */
package co.brivalix.vast;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public class XmlHelper {

    public static String getAttribute(Node node, String name) {
        // Only elements have an attribute map; other node types give null here, as does a missing
        // attribute.
        Node attribute = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
        return attribute == null ? null : attribute.getNodeValue();
    }

    public static int getIntAttribute(Node node, String name) {
        try {
            // Missing or non-numeric values give 0, e.g. " 42 " gives 42 and "4.5" gives 0.
            return Integer.parseInt(getAttribute(node, name).trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Matches direct children only, on the exact node name including any prefix; the list is empty
     * when none match.
     */
    public static List<Node> getChildren(Node node, String name) {
        List<Node> children = new ArrayList<>();
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i).getNodeName().equals(name)) {
                children.add(list.item(i));
            }
        }
        return children;
    }

    public static Node getChild(Node node, String name) {
        List<Node> children = getChildren(node, name);
        // Returns the first match in document order, or null.
        return children.isEmpty() ? null : children.get(0);
    }

    public static String getChildText(Node node, String name) {
        Node child = getChild(node, name);
        // Uses the text of the whole subtree, trimmed, so line breaks and spaces around a value
        // are removed.
        return child == null ? null : child.getTextContent().trim();
    }
}

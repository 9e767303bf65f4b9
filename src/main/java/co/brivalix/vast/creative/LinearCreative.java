/*
 * Linear creative read from the given node's Duration and MediaFiles children, holding the
 * duration text and each media file's URL and type.
 */
package co.brivalix.vast.creative;

import co.brivalix.vast.VastWrapper;
import co.brivalix.vast.XmlHelper;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class LinearCreative extends AdCreative {
    public String duration;
    public List<MediaFile> mediaFiles = new ArrayList<>();

    public LinearCreative(Node node, VastWrapper wrapper) {
        this.wrapper = wrapper;
        // Kept as raw text, and null when absent; no time parsing happens here.
        duration = XmlHelper.getChildText(node, "Duration");
        Node files = XmlHelper.getChild(node, "MediaFiles");
        if (files != null) {
            for (Node file : XmlHelper.getChildren(files, "MediaFile")) {
                // The URL is the element's trimmed text, and type is null if the attribute is
                // missing. A node without MediaFiles leaves the list empty, which VastAd.validate
                // rejects.
                mediaFiles.add(new MediaFile(file.getTextContent().trim(), XmlHelper.getAttribute(file, "type")));
            }
        }
    }

    /**
     * Immutable pair of a media URL and its declared type.
     */
    public static class MediaFile {
        public final String url;
        public final String type;

        public MediaFile(String url, String type) {
            this.url = url;
            this.type = type;
        }
    }
}

/*
 * Named set of string pairs that writes itself as one flat JSON object.
 */
package co.brivalix.analytics;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataBlob {
    public final String name;
    /**
     * LinkedHashMap keeps insertion order, which is the order the fields are written.
     */
    public final Map<String, String> values = new LinkedHashMap<>();

    public DataBlob(String name) {
        this.name = name;
    }

    public void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        // "name" is written first; a values entry with key "name" would add a second field of that
        // name after it.
        writer.name("name").value(name);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            writer.name(entry.getKey()).value(entry.getValue());
        }
        writer.endObject();
    }
}

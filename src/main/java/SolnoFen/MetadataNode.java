package SolnoFen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.arrow.vector.types.pojo.Field;

/**
 * The metadata the service puts on an Arrow column (logicalType, scale, precision, byteLength,
 * charLength), as named values.
 */
public class MetadataNode
{
    private final List<NamedValue> attributes = new ArrayList<NamedValue>();

    MetadataNode(Field field) {
        if (field.getMetadata() != null) {
            for (Map.Entry<String, String> e : field.getMetadata().entrySet()) this.attributes.add(new NamedValue(e.getKey(), e.getValue()));
        }
    }

    public int getAttributeCount() { return this.attributes.size(); }

    public NamedValue getAttribute(int index) { return this.attributes.get(index); }
}

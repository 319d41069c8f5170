package SolnoFen;

import java.util.Objects;

/**
 * A node of a schema tree: a name and how often it occurs (once by default). Subclasses give the
 * type, the byte length and the XML element.
 */
public abstract class SchemaNode {
    private String name;
    private int minOccurs = 1;
    private int maxOccurs = 1;

    public abstract int getType();

    public abstract int getByteLength();

    public abstract XmlElement toElement();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMinOccurs() {
        return minOccurs;
    }

    public void setMinOccurs(int minOccurs) {
        this.minOccurs = minOccurs;
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }

    /** Same name and occurrence bounds. */
    public boolean equalsNode(SchemaNode other) {
        return Objects.equals(name, other.name) && minOccurs == other.minOccurs && maxOccurs == other.maxOccurs;
    }
}

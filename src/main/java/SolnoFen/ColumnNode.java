/*
 * Describes one column as a schema node, compares it field by field with another node and writes
 * it out as an empty column XML element. Its byte length, read through the base type, is the
 * cardinality set on it.
 */
package SolnoFen;

import java.util.Objects;
import java.util.Vector;

/**
 * Schema node of type 1: one column with a data type, a cardinality (its length in bytes), a scale
 * and a label.
 */
public class ColumnNode extends SchemaNode {
    private int dataType;
    private int cardinality;
    private int scale;
    private String label;

    @Override
    public int getType() {
        // The type code equalsNode checks before it casts another node to ColumnNode.
        return 1;
    }

    @Override
    public int getByteLength() {
        return cardinality;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setCardinality(int cardinality) {
        this.cardinality = cardinality;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean equalsNode(SchemaNode j) {
        // The type check comes first, so the cast on the next line only sees nodes that report
        // type 1; super.equalsNode compares the parts the base class holds.
        if (j.getType() != 1 || !super.equalsNode(j)) return false;
        ColumnNode c = (ColumnNode) j;
        // Objects.equals lets two null labels count as equal.
        return dataType == c.dataType && cardinality == c.cardinality && scale == c.scale && Objects.equals(label, c.label);
    }

    @Override
    public XmlElement toElement() {
        Vector attrs = new Vector();
        attrs.add(XmlBuilder.attribute("name", getName()));
        attrs.add(XmlBuilder.attribute("label", label));
        attrs.add(XmlBuilder.attribute("dataType", dataType));
        attrs.add(XmlBuilder.attribute("cardinality", cardinality));
        attrs.add(XmlBuilder.attribute("scale", scale));
        attrs.add(XmlBuilder.attribute("minOccurs", getMinOccurs()));
        attrs.add(XmlBuilder.attribute("maxOccurs", getMaxOccurs()));
        // The attributes are written in the order added, and the element has empty content.
        return XmlBuilder.element("column", attrs, "");
    }
}

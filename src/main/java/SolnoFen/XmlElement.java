package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML element: name, attributes, text and child elements. toString() gives its XML text.
 */
public class XmlElement {
    private final String name;
    private final List attrs;
    private final String text;
    private final List<XmlElement> children = new ArrayList<XmlElement>();

    public XmlElement(String name, List attrs, String text) {
        this.name = name;
        this.attrs = attrs;
        this.text = text;
    }

    public void addChild(XmlElement child) {
        children.add(child);
    }

    @Override
    public String toString() {
        StringBuilder xml = new StringBuilder("<").append(name);
        for (Object a : attrs) {
            String[] pair = (String[]) a;
            xml.append(' ').append(pair[0]).append("=\"").append(XmlEntryWriter.escapeXml(pair[1])).append('"');
        }
        xml.append('>').append(XmlEntryWriter.escapeXml(text));
        for (XmlElement child : children) xml.append(child);
        return xml.append("</").append(name).append('>').toString();
    }
}

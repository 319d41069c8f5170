package SolnoFen;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Parses an XML document and reads it by paths such as "/a/b[2]/c" (positions from 1): hasXPath
 * tests a path, setXPath makes its element the current one, and getText, getAttribute and
 * getInnerXml read the current element. With ignoreNamespaces the names match without prefixes.
 */
public class XmlReader
{
    protected final Object syncKey;
    private boolean ignoreNamespaces;
    private Element root;
    private Element current;

    public XmlReader(Object platform, Object syncKey) {
        this.syncKey = syncKey;
    }

    public void setIgnoreNamespaces(boolean value) { this.ignoreNamespaces = value; }

    public void parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            this.root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            this.current = this.root;
        } catch (Exception e) {
            throw new DriverException(e, 171, "XML parse error: " + StringUtils.getMessage(e));
        }
    }

    public boolean hasXPath(String xpath) { return find(xpath) != null; }

    public void setXPath(String xpath) {
        Element e = find(xpath);
        if (e == null) throw new DriverException(172, "XPath does not exist: " + xpath);
        this.current = e;
    }

    public String getText() { return this.current.getTextContent(); }

    /** The attribute's value, or "" when it is missing. */
    public String getAttribute(String name, boolean matchLocalName) {
        for (int i = 0; i < this.current.getAttributes().getLength(); i++) {
            Node a = this.current.getAttributes().item(i);
            if (a.getNodeName().equals(name) || matchLocalName && localName(a).equals(name)) return a.getNodeValue();
        }
        return "";
    }

    /** The current element written out whole, its own tags included, so it can be parsed again. */
    public String getInnerXml() {
        try {
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(this.current), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new DriverException(e, 171, "XML write error: " + StringUtils.getMessage(e));
        }
    }

    private Element find(String xpath) {
        Element e = null;
        for (String step : xpath.substring(1).split("/")) {
            int bracket = step.indexOf('[');
            String name = bracket < 0 ? step : step.substring(0, bracket);
            int position = bracket < 0 ? 1 : Integer.parseInt(step.substring(bracket + 1, step.length() - 1));
            e = e == null ? (matches(this.root, name) && position == 1 ? this.root : null) : child(e, name, position);
            if (e == null) return null;
        }
        return e;
    }

    private Element child(Element parent, String name, int position) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && matches(n, name) && --position == 0) return (Element) n;
        }
        return null;
    }

    private boolean matches(Node n, String name) {
        return this.ignoreNamespaces ? localName(n).equals(name) : n.getNodeName().equals(name);
    }

    private static String localName(Node n) {
        return n.getNodeName().substring(n.getNodeName().indexOf(':') + 1);
    }
}

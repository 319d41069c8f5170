package SolnoFen;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML document by path: "/a/b[1]/c" names the second b under a (0-based, the first when
 * no index is given). selectNode picks a node; getText gives its text, getChildCount its child
 * elements and getNodeCount how many elements of its name its parent holds.
 */
public class XmlParser
{
    private boolean ignoreNamespaces;
    private Element root;
    private Element current;

    public void setIgnoreNamespaces(boolean ignore) { this.ignoreNamespaces = ignore; }
    /** Parsing takes what a DOM parser takes, save a DOCTYPE, which is refused. */
    public void setRelaxed(boolean relaxed) { }

    public void load(String xml) throws CoreException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(!this.ignoreNamespaces);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            this.root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            this.current = this.root;
        } catch (Exception e) {
            throw new CoreException("CoreException", "Invalid XML: " + StringUtils.getMessage(e), e);
        }
    }
    public void loadXml(String xml) throws CoreException { load(xml); }

    public boolean hasNode(String path) { return find(path) != null; }

    public void selectNode(String path) throws CoreException {
        Element e = find(path);
        if (e == null) throw new CoreException("CoreException", "No XML node at " + path + ".");
        this.current = e;
    }

    public String getText() { return this.current.getTextContent(); }

    public int getChildCount() { return children(this.current, null).size(); }

    public int getNodeCount() {
        Node parent = this.current.getParentNode();
        return parent instanceof Element ? children((Element) parent, name(this.current)).size() : 1;
    }

    private Element find(String path) {
        if (this.root == null) return null;
        String[] steps = path.replaceAll("^/+", "").split("/");
        Element e = null;
        for (String step : steps) {
            int index = 0;
            if (step.endsWith("]")) {
                index = Integer.parseInt(step.substring(step.indexOf('[') + 1, step.length() - 1));
                step = step.substring(0, step.indexOf('['));
            }
            List<Element> found = new ArrayList<Element>();
            if (e == null) {
                if (step.equals(name(this.root))) found.add(this.root);
            } else {
                found = children(e, step);
            }
            if (index >= found.size()) return null;
            e = found.get(index);
        }
        return e;
    }

    private static String name(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().replaceAll("^.*:", "");
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(name(n)))) list.add((Element) n);
        }
        return list;
    }
}

/*
 * Writes one Atom entry built from a ChunkRow between hand-written feed tags, then parses the
 * bytes back with a namespace-aware DOM parser and prints the category count and title. It then
 * parses a namespace declaration from attribute text and builds a two-level GroupNode tree with an
 * extension, printing its XML and byte length. Last, it copies a DavProperty.
 */
package SolnoFen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes an Atom entry from a row into a feed (its atom prefix declared with XmlnsDeclaration) and
 * parses the feed back; builds a schema tree with GroupNode and writes it as XML; copies a
 * DavProperty.
 */
public class XmlWritersExample {
    public static void main(String[] args) throws Exception {
        ChunkRow row = new ChunkRow();
        // The title and description contain <, > and &, so the feed parses back only if the writer
        // escapes them.
        row.setString("rss:title", "Release 1.2 <beta>");
        row.setString("rss:description", "Fixes & notes");
        row.putElement("atom:category", "release", 0);
        row.putElement("atom:category", "java", 1);
        // Each of the two atom:category entries gets its text under a #n key and a term attribute
        // under an @term#n key.
        row.setString("atom:category#1", "Release");
        row.setString("atom:category@term#1", "release");
        row.setString("atom:category#2", "Java");
        row.setString("atom:category@term#2", "java");
        row.setString("atom:link@href", "http://127.0.0.1/releases/1.2");
        row.setString("atom:link@rel", "alternate");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStreamWriter out = new OutputStreamWriter(bytes, StandardCharsets.UTF_8);
        // declare returns the declaration text for the atom prefix, which goes into the feed's
        // start tag beside the default Atom namespace so that atom: names inside the entry
        // resolve.
        String atom = new XmlnsDeclaration().declare("atom", "http://www.w3.org/2005/Atom");
        out.write("<feed xmlns=\"http://www.w3.org/2005/Atom\" " + atom + ">");
        new AtomEntryWriter().write(() -> row, out);
        out.write("</feed>");
        // OutputStreamWriter buffers its output, so it must be flushed before bytes is read.
        out.flush();
        System.out.println(bytes.toString(StandardCharsets.UTF_8));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getElementsByTagNameNS would not match elements by
        // namespace and local name.
        factory.setNamespaceAware(true);
        org.w3c.dom.Document feed = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes.toByteArray()));
        System.out.println("parsed: " + feed.getElementsByTagNameNS("http://www.w3.org/2005/Atom", "category").getLength()
                + " categories, title " + feed.getElementsByTagNameNS("http://www.w3.org/2005/Atom", "title").item(0).getTextContent());
        XmlnsDeclaration parsed = new XmlnsDeclaration("xmlns:Media=\"http://search.yahoo.com/mrss/\"");
        System.out.println("parsed declaration: prefix " + parsed.prefix + ", uri " + parsed.uri);

        GroupNode order = new GroupNode();
        order.setName("order");
        order.addNamedColumn(1, 10, 0, false, "id");
        order.addNamedColumn(2, 8, 2, true, "amount");
        GroupNode party = new GroupNode();
        party.setName("order.3");
        party.addNamedColumn(1, 35, 0, false, "name");
        order.addChild(party);
        // The extension prints each column it is notified of and contributes a key element with a
        // columns attribute.
        order.addExtra(new NodeExtension() {
            public void notifyColumn(ProcessingContext ctx, int identity, String name, int dataType, int cardinality, int scale, ValueObject pojo) {
                System.out.println("extra told of column " + identity + " " + name);
            }

            public XmlElement toElement() {
                Vector attrs = new Vector();
                attrs.add(XmlBuilder.attribute("columns", "order.1"));
                return XmlBuilder.element("key", attrs, "");
            }
        });
        System.out.println(order.toElement());
        System.out.println("byte length " + order.getByteLength());
        // The context and value arguments are null here, and the extension shown uses neither.
        order.notifyExtras(null, 1, "id", 1, 10, 0, null);

        DavProperty type = new DavProperty("getcontenttype");
        type.setText("text/plain");
        // Only the copy's text is changed afterwards, so printing both texts shows whether the
        // copy shares the original's state.
        DavProperty copy = (DavProperty) type.clone();
        copy.setText("application/xml");
        System.out.println("DAV property " + type.getNamespace() + type.getLocalName() + " = " + type.getText()
                + ", its copy = " + copy.getText());
    }
}

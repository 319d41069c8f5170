/*
 * Checks several XML-producing classes. AtomEntryWriter turns a ChunkRow into an atom:entry
 * element. XmlnsDeclaration parses and builds namespace attributes. GroupNode builds a schema tree
 * that is measured, compared and written as cde and column elements. DavProperty copies itself
 * through clone. Output is compared as exact strings, so attribute order, the space before '>' and
 * empty elements all matter.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** XML writers. */
class XmlWritersTest
{
    /**
     * The writer reads the row through a lambda and writes UTF-8 into a byte buffer, which is
     * decoded back with the same charset.
     */
    private static String entry(JsonNode row, AtomEntryWriter writer) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writer.write(() -> row, new OutputStreamWriter(bytes, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    @Test
    void anAtomEntryIsWrittenFromARowWithRepeatedAndEscapedElements() throws Exception {
        ChunkRow row = new ChunkRow();
        row.setString("atom:title", "R&D <1>");
        // The expected output shows no rss:title, since atom:title is set. The empty atom:content
        // gives way to rss:description, so the content is "notes".
        row.setString("rss:title", "unused");
        row.setString("atom:content", "");
        row.setString("rss:description", "notes");
        // Two category elements are placed at 0 and 1. The #1 and #2 suffixes address their text
        // and @term attribute, giving term and "A" on the first and "B" on the second.
        row.putElement("atom:category", "a", 0);
        row.putElement("atom:category", "b", 1);
        row.setString("atom:category#1", "A");
        row.setString("atom:category@term#1", "a\"1");
        row.setString("atom:category#2", "B");
        // The & in the URL must come out as &amp; inside the href attribute, and the quote in term
        // as &quot;.
        row.setString("atom:link@href", "http://127.0.0.1/x?a=1&b=2");
        assertEquals("<atom:entry><title>R&amp;D &lt;1&gt;</title><content>notes</content>"
                + "<category term=\"a&quot;1\" >A</category><category>B</category>"
                + "<link href=\"http://127.0.0.1/x?a=1&amp;b=2\" ></link></atom:entry>", entry(row, new AtomEntryWriter()));
    }

    @Test
    void anEmptyRowGetsThePlaceholderTitleAndTheDefaultContent() throws Exception {
        AtomEntryWriter writer = new AtomEntryWriter();
        // With no title, the placeholder "Untitled Item" is written; with no content,
        // defaultContent is. Category and link are still written, empty.
        writer.defaultContent.append("none");
        assertEquals("<atom:entry><title>Untitled Item</title><content>none</content><category></category>"
                + "<link></link></atom:entry>", entry(new ChunkRow(), writer));
    }

    @Test
    void namespaceDeclarationsParseAndBuild() {
        // The prefix comes out in lower case (Ab1 becomes ab1), and the declaration is rebuilt
        // with it.
        XmlnsDeclaration d = new XmlnsDeclaration("xmlns:Ab1=\"http://x/?q=1\"");
        assertEquals("ab1", d.prefix);
        assertEquals("http://x/?q=1", d.uri);
        assertEquals("xmlns:ab1=\"http://x/?q=1\"", d.declaration);
        // A hyphen in the prefix is rejected, leaving prefix and uri null. An attribute with no
        // value leaves declaration null. Declaring an empty prefix returns null and clears prefix.
        d.parse("xmlns:a-b=\"u\"");
        assertNull(d.prefix);
        assertNull(d.uri);
        d.parse("xmlns:a");
        assertNull(d.declaration);
        assertEquals("xmlns:p=\"u\"", d.declare("p", "u"));
        assertNull(d.declare("", "u"));
        assertNull(d.prefix);
    }

    private static GroupNode order() {
        GroupNode order = new GroupNode();
        order.setName("order");
        // The output shows dataType 1, cardinality 10 and scale 0. The false flag gives minOccurs
        // 1; the true flag on the inner column gives minOccurs 0.
        order.addNamedColumn(1, 10, 0, false, "id");
        GroupNode party = new GroupNode();
        party.setName("order.2");
        party.addColumn(1, 35, 0, true);
        order.addChild(party);
        return order;
    }

    @Test
    void aSchemaTreeIsMeasuredComparedAndWrittenAsXml() {
        GroupNode order = order();
        order.addExtra(new NodeExtension() {
            public void notifyColumn(ProcessingContext ctx, int identity, String name, int dataType, int cardinality, int scale, ValueObject pojo) {
            }

            public XmlElement toElement() {
                return XmlBuilder.element("key", new Vector(), "");
            }
        });
        // 45 is the sum of the column cardinalities over the whole tree: 10 plus 35.
        assertEquals(45, order.getByteLength());
        // The tree has only two children, the column at 0 and the inner group at 1, so index 2
        // gives null.
        assertNull(order.getChild(2));
        // Columns are named by their parent's name plus position, as order.1 and order.2.1, and
        // the extension's key element follows the children.
        assertEquals("<cde name=\"order\" minOccurs=\"1\" maxOccurs=\"1\">"
                + "<column name=\"order.1\" label=\"id\" dataType=\"1\" cardinality=\"10\" scale=\"0\" minOccurs=\"1\" maxOccurs=\"1\"></column>"
                + "<cde name=\"order.2\" minOccurs=\"1\" maxOccurs=\"1\">"
                + "<column name=\"order.2.1\" label=\"\" dataType=\"1\" cardinality=\"35\" scale=\"0\" minOccurs=\"0\" maxOccurs=\"1\"></column>"
                + "</cde><key></key></cde>", order.toElement().toString());

        // The original carries an extension and the fresh tree does not, yet they compare equal,
        // so extensions are not part of the comparison.
        assertTrue(order.equalsNode(order()));
        GroupNode other = order();
        ((GroupNode) other.getChild(1)).addColumn(1, 1, 0, false);
        assertFalse(order.equalsNode(other));
        assertFalse(order.equalsNode(order.getChild(0)));
        assertFalse(order.getChild(1).equalsNode(order.getChild(0)));
    }

    @Test
    void aDavPropertyCopyIsIndependent() throws Exception {
        DavProperty p = new DavProperty("getcontenttype");
        p.setText("text/plain");
        // The copy must own its text: changing it leaves the original's text as it was. The
        // namespace comes out as DAV: though none was given.
        DavProperty copy = (DavProperty) p.clone();
        copy.setText("text/xml");
        assertEquals("text/plain", p.getText());
        assertEquals("DAV:", copy.getNamespace());
        assertEquals("getcontenttype", copy.getLocalName());
    }
}

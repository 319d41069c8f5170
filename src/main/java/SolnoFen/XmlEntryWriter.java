package SolnoFen;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Writes the current row of a feed as one XML element, <namespace:elementName>, whose content the
 * subclass writes.
 */
abstract class XmlEntryWriter {
    /** Names of the elements that may occur more than once in one entry. */
    protected Collection<String> repeatedElements = new ArrayList<String>();
    /** The content written when a row has none. */
    protected StringBuffer defaultContent = new StringBuffer();
    private FeedSource source;

    protected abstract String getElementName();

    protected abstract String getNamespace();

    protected abstract void writeContent(OutputStreamWriter out) throws CoreException, IOException;

    protected FeedSource getSource() {
        return source;
    }

    public void write(FeedSource source, OutputStreamWriter out) throws CoreException, IOException {
        this.source = source;
        String tag = getNamespace() + ":" + getElementName();
        out.write("<" + tag + ">");
        writeContent(out);
        out.write("</" + tag + ">");
        out.flush();
    }

    protected static void appendTextElement(StringBuffer buffer, String name, String text) {
        buffer.append("<" + name + ">").append(escapeXml(text)).append("</" + name + ">");
    }

    protected static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}

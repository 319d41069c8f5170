/*
 * Writes one Atom entry element for the source's current row, turning its properties into title,
 * content, category and link children. The constructor marks category and link as repeated.
 * writeContent resolves the title and content with fallbacks, then has appendElements choose
 * indexed or plain property names before appendElement builds each element's markup. The entry
 * body is built in a buffer and written to the stream in a single call at the end.
 */
package SolnoFen;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Atom entry writer.
 */
class AtomEntryWriter extends XmlEntryWriter {
    /**
     * Creates a new instance of AtomEntryWriter.
     */
    public AtomEntryWriter() {
        // Registers in the inherited set the two names whose values may occur more than once in a
        // row.
        this.repeatedElements.add("atom:category");
        this.repeatedElements.add("atom:link");
    }

    @Override
    protected String getElementName() {
        return "entry";
    }

    @Override
    protected String getNamespace() {
        return "atom";
    }

    @Override
    protected void writeContent(OutputStreamWriter out) throws CoreException, IOException {
        JsonNode itemEntry = this.getSource().getCurrentRow();
        
        // Retrieve the content.
        String content = itemEntry.getProperty("atom:content");
        String title = itemEntry.getProperty("atom:title");

        // Fall back to the RSS description or the default content.
        if (content == null || content.equals(""))
            content = itemEntry.getProperty("rss:description");
        // Each fallback runs only when the value before it is null or empty, so an entry with no
        // Atom content and no RSS description gets the default content.
        if (content == null || content.equals(""))
            content = this.defaultContent.toString();
        
        // Fall back to the RSS title or a placeholder title.
        if (title == null || title.equals(""))
            title = itemEntry.getProperty("rss:title");
        // An entry with neither an Atom nor an RSS title is written with the fixed title "Untitled
        // Item".
        if (title == null || title.equals(""))
            title = "Untitled Item";
        
        // Create a buffer to put everything in.
        StringBuffer entryBuffer = new StringBuffer();
        appendTextElement(entryBuffer, "title", title);
        appendTextElement(entryBuffer, "content", content);
        
        this.appendElements(itemEntry, entryBuffer, "atom:category", new String[] { "label", "scheme", "term" });
        this.appendElements(itemEntry, entryBuffer, "atom:link", new String[] { "href", "rel", "type", "title" });
        
        out.write(entryBuffer.toString());
    }

    private void appendElements(JsonNode itemEntry, StringBuffer entryBuffer, String name, String[] attrs) throws CoreException {
        int array = itemEntry.getElementCount(name);
        // With two or more occurrences, properties are read under 1-based suffixed names such as
        // "atom:link#1" and "atom:link#2". With one or none, a single element is built from the
        // plain name, so an element is appended even when the row has no such value.
        if (array > 1) {
            for (int i = 1; i <= array; i++) {
                this.appendElement(itemEntry, entryBuffer, name, attrs, i);
            }
        } else {
            this.appendElement(itemEntry, entryBuffer, name, attrs, 0);
        }
    }

    private void appendElement(JsonNode itemEntry, StringBuffer entryBuffer, String name, String[] attrs, int index) throws CoreException {
        // Strip the "atom:" prefix.
        String shortName = name.substring(5);
        
        // Get the value of the item.
        String value = null;
        if (index > 0) {
            value = itemEntry.getProperty(name + "#" + index);
        } else {
            value = itemEntry.getProperty(name);
        }
        
        // Insert the entry.
        entryBuffer.append("<" + shortName);
        for (int attrIndex = 0; attrIndex < attrs.length; attrIndex++) {
            String attrValue = null;
            if (index > 0) {
                // Attribute properties follow the pattern name@attr, with #index added for
                // repeated elements, for example "atom:link@href#2".
                attrValue = itemEntry.getProperty(name + "@" + attrs[attrIndex] + "#" + index);
            } else {
                attrValue = itemEntry.getProperty(name + "@" + attrs[attrIndex]);
            }
            
            // Add the attributes.
            if (attrValue != null && !attrValue.equals("")) {
                // Attributes with a null or empty value are left out; the others are escaped
                // before being quoted.
                entryBuffer.append(" " + attrs[attrIndex] + "=\"" + escapeXml(attrValue) + "\" ");
            }
        }
        
        // Close the element.
        entryBuffer.append(">");
        // A null value still produces an element, with nothing between its open and close tags.
        if (value != null) {
            entryBuffer.append(escapeXml(value));
        }
        entryBuffer.append("</" + shortName + ">");
    }
}

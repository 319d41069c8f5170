package SolnoFen;

/**
 * A feed being written: the row an XmlEntryWriter writes as its entry.
 */
interface FeedSource {
    JsonNode getCurrentRow();
}

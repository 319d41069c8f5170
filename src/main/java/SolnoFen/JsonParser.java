/*
 * Parses JSON text with one shared Jackson mapper and plays the parsed tree back to the listener
 * as token events. Unless BuildTree is off, it then keeps the tree as root for moving about by
 * path. parse must run before any navigation, because it resets the selection to the root with the
 * path "$". resolve walks a path one step at a time. setXPath moves the current node, which
 * getNodeType, getNodeValue, getChildCount and getChildName then read. The JsonNavigator methods
 * hand straight on to these.
 */
package SolnoFen;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.JsonNodeFeature;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads JSON text, tells its listener (if any) what it reads, and, with BuildTree on (the default),
 * keeps the document to move about in by path. A path starts at the document, written $ or /json,
 * and goes on with .name or /name, ['name'] and [index] (from 0): $.a.b[0], /json/a/b, $['a'].
 * Node types: 0 object, 1 array, 2 string, 3 number, 4 boolean, 5 null.
 */
public class JsonParser implements JsonNavigator
{
    /**
     * Floats are read as BigDecimal, and their trailing zeroes are kept. A number's text therefore
     * keeps the digits it was written with (1.50 stays 1.50) and is not rounded through a double.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
        .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
        .configure(JsonNodeFeature.STRIP_TRAILING_BIGDECIMAL_ZEROES, false);

    private final JsonEventListener listener;
    private final Map<String, String> settings = new HashMap<String, String>();
    private boolean buildTree = true;
    private com.fasterxml.jackson.databind.JsonNode root;
    private com.fasterxml.jackson.databind.JsonNode current;
    private String xpath;

    public JsonParser(JsonEventListener listener) {
        this.listener = listener;
    }

    public void setBuildTree(boolean buildTree) {
        this.buildTree = buildTree;
    }

    /** A setting written Name=Value; FireEventsOnBrackets=True is the one this parser reads. */
    public void config(String setting) {
        int eq = setting.indexOf('=');
        // Keys are lowercased so that lookups ignore case. A setting with no '=' or with '=' first
        // is ignored.
        if (eq > 0) settings.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
    }

    public void parse(String text) throws CoreException {
        com.fasterxml.jackson.databind.JsonNode doc;
        try {
            doc = MAPPER.readTree(text);
        } catch (JsonProcessingException e) {
            throw new CoreException("JsonParser", e.getOriginalMessage());
        }
        // Input that holds no document returns here before root is assigned. No events fire, and
        // the earlier tree and selection stay as they were.
        if (doc == null || doc.isMissingNode()) return;
        if (listener != null) {
            listener.onStartToken("json");
            fire(doc, StringUtils.toBoolean(settings.get("fireeventsonbrackets"), false));
            listener.onEndToken("json");
        }
        // With BuildTree off, root is null, so resolve finds nothing and every hasXPath gives
        // false.
        root = buildTree ? doc : null;
        current = root;
        xpath = "$";
    }

    private void fire(com.fasterxml.jackson.databind.JsonNode node, boolean brackets) {
        if (node.isObject()) {
            if (brackets) listener.onStartToken("{");
            for (Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> e : node.properties()) {
                listener.onKey(e.getKey());
                listener.onStartToken(e.getKey());
                fire(e.getValue(), brackets);
                listener.onEndToken(e.getKey());
            }
            if (brackets) listener.onEndToken("}");
        } else if (node.isArray()) {
            listener.onArrayStart();
            if (brackets) listener.onStartToken("[");
            for (com.fasterxml.jackson.databind.JsonNode element : node) {
                fire(element, brackets);
                // Only scalar elements get the empty end token. Objects and arrays inside an array
                // close with their own events.
                if (element.isValueNode()) listener.onEndToken("");
            }
            if (brackets) listener.onEndToken("]");
            listener.onArrayEnd();
        } else {
            // toString gives the JSON text, so a string arrives with its quotes and escapes, and a
            // null arrives as the text null.
            listener.onLiteral(typeOf(node), node.toString());
            listener.setValue(node.toString());
        }
    }

    private static int typeOf(com.fasterxml.jackson.databind.JsonNode node) {
        // Anything that is not an object, array, string, number or boolean counts as 5.
        return node.isObject() ? 0 : node.isArray() ? 1 : node.isTextual() ? 2 : node.isNumber() ? 3 : node.isBoolean() ? 4 : 5;
    }

    /** The node at the path, or null when the document has none there. */
    private com.fasterxml.jackson.databind.JsonNode resolve(String path) {
        if (root == null || path == null) return null;
        String p = path.trim();
        // Skips the root marker. "$.a" starts at index 1 and "/json/a" at 5. Any other path is
        // read from its first character, relative to the root.
        int i = p.startsWith("$") ? 1 : p.regionMatches(true, 0, "/json", 0, 5) ? 5 : 0;
        com.fasterxml.jackson.databind.JsonNode node = root;
        while (i < p.length() && node != null) {
            if (p.charAt(i) == '[') {
                int end = p.indexOf(']', i);
                if (end < 0) return null;
                String key = p.substring(i + 1, end).trim();
                // A quoted key loses its first and last characters, so ['a b'] looks up the member
                // "a b". An index applied to an object, or a name applied to an array, gives null
                // from Jackson.
                if (key.startsWith("'") || key.startsWith("\"")) node = node.get(key.substring(1, key.length() - 1));
                else if (key.matches("\\d+")) node = node.get(Integer.parseInt(key));
                else return null;
                i = end + 1;
            } else {
                // A name runs to the next '.', '[' or '/'. $.a.b[0] reads a, then b, then index 0.
                // An empty name, as after a trailing '.', leaves the node unchanged.
                int start = p.charAt(i) == '.' || p.charAt(i) == '/' ? i + 1 : i;
                int end = start;
                while (end < p.length() && ".[/".indexOf(p.charAt(end)) < 0) end++;
                if (end > start) node = node.get(p.substring(start, end));
                i = end;
            }
        }
        // node becomes null as soon as a step is missing, which ends the loop and reports no node.
        return node;
    }

    public boolean hasXPath(String path) {
        return resolve(path) != null;
    }

    public void setXPath(String path) throws CoreException {
        com.fasterxml.jackson.databind.JsonNode node = resolve(path);
        if (node == null) throw new CoreException("JsonParser", "The path '" + path + "' is not in the document.");
        current = node;
        xpath = path;
    }

    public String getXPath() { return xpath; }
    public int getNodeType() { return typeOf(current); }
    /**
     * Counts the members of an object or the elements of an array, and gives 0 for a scalar.
     */
    public int getChildCount() { return current.size(); }

    /** A scalar's value (a string without its quotes), or the JSON text of an object or array. */
    public String getNodeValue() {
        // asText drops a string's quotes. Objects and arrays come back as compact JSON text.
        return current.isValueNode() ? current.asText() : current.toString();
    }

    public String getChildName(int index) {
        Iterator<String> names = current.fieldNames();
        // Member names come in document order. An index past the last member makes next throw
        // NoSuchElementException.
        for (int i = 0; i < index; i++) names.next();
        return names.next();
    }

    public boolean hasPath(String path) { return hasXPath(path); }
    public void select(String path) throws CoreException { setXPath(path); }
    public String getText() { return getNodeValue(); }
    public int getCount() { return getChildCount(); }
}

package SolnoFen;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads values out of a JSON text by path. A path starts at the document, written "/json" or "$";
 * "/json/data/ssoUrl" and "$.data.queryId" name the same kind of value, and "[n]" or "/n" picks
 * the n-th element of an array, counted from 0 after "$" and from 1 after "/json" ("/json/a/[1]"
 * is the first). After select, getText gives the selected value as text (null
 * when the path is absent) and the child calls walk the selected object or array. A member name
 * matches in any case when no member has it exactly.
 */
public class JsonPathReader
{
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String input;
    private com.fasterxml.jackson.databind.JsonNode root;
    private com.fasterxml.jackson.databind.JsonNode current;

    public void load(String text) {
        this.input = text;
        this.root = null;
        this.current = null;
    }

    public void parse() throws CoreException {
        try {
            this.root = MAPPER.readTree(this.input == null ? "" : this.input);
        } catch (Exception e) {
            throw new CoreException("CoreException", "Invalid JSON: " + StringUtils.getMessage(e), e);
        }
        this.current = this.root;
    }

    public void setText(String text) { load(text); }
    public void setInput(String text) { load(text); }
    public void setPath(String text) { load(text); }

    public void parse(String text) throws CoreException {
        load(text);
        parse();
    }

    public void init() throws CoreException { parse(); }
    public void evaluate() throws CoreException { if (this.root == null) parse(); }

    /** Forgets the text read. */
    public void reset() {
        load(null);
    }
    public void release() { reset(); }

    /** Reading is already lenient about the options the callers set. */
    public void setStrict(boolean strict) { }
    public void setRelaxed(boolean relaxed) { }
    public void setLenient(boolean lenient) { }
    public void setOption(String option) { }
    public void setOptions(String options) { }
    public void setConfig(String config) { }
    public void setTreeMode(boolean treeMode) { }
    public void setEnabled(boolean enabled) { }

    private com.fasterxml.jackson.databind.JsonNode find(String path) {
        com.fasterxml.jackson.databind.JsonNode node = this.root;
        String p = path.trim();
        boolean oneBased = p.startsWith("/json");
        if (oneBased) p = p.substring(5);
        else if (p.startsWith("$")) p = p.substring(1);
        List<String> parts = new ArrayList<String>();
        for (String s : p.replace("[", "/").replace("]", "").replace('.', '/').split("/")) {
            if (s.length() > 0) parts.add(s);
        }
        for (String part : parts) {
            if (node == null) return null;
            if (node.isArray()) {
                node = part.chars().allMatch(Character::isDigit) ? node.get(Integer.parseInt(part) - (oneBased ? 1 : 0)) : null;
            } else {
                node = member(node, part);
            }
        }
        return node == null || node.isMissingNode() ? null : node;
    }

    /** The member of an object by its name, or failing that by its name in any case ("Name" finds "name"). */
    private static com.fasterxml.jackson.databind.JsonNode member(com.fasterxml.jackson.databind.JsonNode node, String name) {
        if (node.has(name) || !node.isObject()) return node.get(name);
        for (Iterator<String> names = node.fieldNames(); names.hasNext();) {
            String n = names.next();
            if (n.equalsIgnoreCase(name)) return node.get(n);
        }
        return null;
    }

    public boolean hasPath(String path) { return this.root != null && find(path) != null; }
    public boolean exists(String path) { return hasPath(path); }

    public void select(String path) { this.current = this.root == null ? null : find(path); }
    public void seek(String path) { select(path); }
    public void selectPath(String path) { select(path); }

    private static String text(com.fasterxml.jackson.databind.JsonNode node) {
        if (node == null) return null;
        return node.isValueNode() ? node.asText() : node.toString();
    }

    /** The selected value: a string or number as its text, null as "null", an object or array as JSON. */
    public String getText() { return text(this.current); }
    public String getString() { return getText(); }
    public String readString() { return getText(); }
    public String text() { return getText(); }

    /** The kind of the selected value: 0 an object, 1 an array, 2 anything else, -1 nothing. */
    public int getNodeType() {
        return this.current == null ? -1 : this.current.isObject() ? 0 : this.current.isArray() ? 1 : 2;
    }

    public int getChildCount() { return this.current == null || this.current.isValueNode() ? 0 : this.current.size(); }
    public int size() { return getChildCount(); }
    public int getCount() { return getChildCount(); }

    /** The name of the i-th member of the selected object, or the index for an array. */
    public String getChildName(int index) {
        if (this.current != null && this.current.isObject()) {
            Iterator<String> names = this.current.fieldNames();
            for (int i = 0; names.hasNext(); i++) {
                String n = names.next();
                if (i == index) return n;
            }
            return null;
        }
        return String.valueOf(index);
    }
    public String getName(int index) { return getChildName(index); }

    public String getChildText(int index) {
        if (this.current == null) return null;
        return text(this.current.isObject() ? this.current.get(getChildName(index)) : this.current.get(index));
    }
    public String getString(int index) { return getChildText(index); }
    public String getValue(int index) { return getChildText(index); }
}

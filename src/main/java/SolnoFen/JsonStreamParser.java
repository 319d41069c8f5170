package SolnoFen;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns a JSON response into records in the request's output row and hands each record to its
 * JsonHandler. Text arrives whole (parse) or in pieces (characters) and is read at finish.
 *
 * Without repeat paths the whole document is one record: each value stands under its dotted path
 * ("data.token"), and the members of objects in an array are indexed elements of their path
 * ("data.parameters.name", element i for the i-th object). With repeat paths ("/json/data/rowset")
 * each element of the array there is a record of its own: an object's members under their names
 * with "_repeatpath" set to the path, an array's values as elements of the path's last name with
 * "name._repeatpath" set. Values at a mapped path are kept in the value targets under their new
 * name.
 */
public class JsonStreamParser
{
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final CommandRequest request;
    private JsonHandler handler;
    private final StringBuilder text = new StringBuilder();
    private List<String> repeatPaths = new ArrayList<String>();
    private Hashtable pathMappings = new Hashtable();
    private Hashtable valueTargets = new Hashtable();
    private String queryText;

    public JsonStreamParser(CommandRequest request) {
        this.request = request;
    }

    public void setHandler(JsonHandler handler) { this.handler = handler; }
    public void setRepeatPaths(List<String> paths) { this.repeatPaths = paths; }
    public void setPathMappings(Hashtable mappings) { this.pathMappings = mappings; }
    public void setValueTargets(Hashtable targets) { this.valueTargets = targets; }
    /** Every record has its own row here, so repeats are always tracked. */
    public void setTrackRepeats(boolean track) { }
    /** Paths are always written with "." between names. */
    public void setDelimiter(String delimiter) { }

    /** A new response begins; contentType names its media type. */
    public void startElement(String contentType) {
        this.text.setLength(0);
    }

    public void endElement(String name) { }

    public void characters(char[] chars, int offset, int length) {
        this.text.append(chars, offset, length);
    }

    /** Takes a whole response; its paths are read from the document root whatever the prefix. */
    public void parse(String json, String prefix) throws CoreException {
        this.text.setLength(0);
        this.text.append(json);
    }

    /** The result URL of a query the service still runs, from the last response read. */
    public String getQueryText() {
        return this.queryText;
    }

    public void finish() throws CoreException {
        finish(true);
    }

    /** Reads the text gathered and hands its records to the handler. */
    public void finish(boolean complete) throws CoreException {
        if (this.text.toString().trim().length() == 0) return;
        com.fasterxml.jackson.databind.JsonNode root;
        try {
            root = MAPPER.readTree(this.text.toString());
        } catch (Exception e) {
            throw new CoreException("CoreException", "Invalid JSON response: " + StringUtils.getMessage(e), e);
        } finally {
            this.text.setLength(0);
        }
        com.fasterxml.jackson.databind.JsonNode resultUrl = root.path("data").path("getResultUrl");
        this.queryText = resultUrl.isValueNode() ? resultUrl.asText() : null;
        for (Iterator it = this.pathMappings.entrySet().iterator(); it.hasNext();) {
            Map.Entry m = (Map.Entry) it.next();
            com.fasterxml.jackson.databind.JsonNode v = at(root, (String) m.getKey());
            if (v != null && v.isValueNode()) this.valueTargets.put(m.getValue(), v.asText());
        }
        if (this.repeatPaths.isEmpty()) {
            this.request.reset();
            flatten(this.request.getResultRow(), "", root, -1);
            this.handler.handleResponse(this.request);
            return;
        }
        for (String path : this.repeatPaths) {
            com.fasterxml.jackson.databind.JsonNode node = at(root, path);
            if (node == null) continue;
            if (node.isArray()) {
                for (com.fasterxml.jackson.databind.JsonNode element : node) record(path, element);
            } else if (node.isObject()) {
                record(path, node);
            }
        }
    }

    private void record(String path, com.fasterxml.jackson.databind.JsonNode element) throws CoreException {
        this.request.reset();
        JsonNode row = this.request.getResultRow();
        if (element.isArray()) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            int i = 0;
            for (com.fasterxml.jackson.databind.JsonNode v : element) row.putElement(name, value(v), i++);
            row.setString(name + "._repeatpath", path);
        } else {
            flatten(row, "", element, -1);
            row.setString("_repeatpath", path);
        }
        this.handler.handleResponse(this.request);
        this.request.reset();
    }

    private static com.fasterxml.jackson.databind.JsonNode at(com.fasterxml.jackson.databind.JsonNode root, String path) {
        com.fasterxml.jackson.databind.JsonNode node = root;
        for (String name : path.replaceFirst("^/json", "").split("/")) {
            if (name.length() > 0) node = node.path(name);
        }
        return node.isMissingNode() ? null : node;
    }

    private static String value(com.fasterxml.jackson.databind.JsonNode v) {
        if (v == null || v.isNull()) return null;
        return v.isValueNode() ? v.asText() : v.toString();
    }

    /** Puts node under path; index is the element of an enclosing array, or -1. */
    private void flatten(JsonNode row, String path, com.fasterxml.jackson.databind.JsonNode node, int index) throws CoreException {
        if (node.isObject()) {
            for (Iterator<Map.Entry<String, com.fasterxml.jackson.databind.JsonNode>> it = node.fields(); it.hasNext();) {
                Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> f = it.next();
                flatten(row, path.length() == 0 ? f.getKey() : path + "." + f.getKey(), f.getValue(), index);
            }
        } else if (node.isArray() && index < 0) {
            int i = 0;
            for (com.fasterxml.jackson.databind.JsonNode element : node) flatten(row, path, element, i++);
        } else if (index < 0) {
            row.setString(path, value(node));
        } else {
            row.putElement(path, value(node), index);
        }
    }
}

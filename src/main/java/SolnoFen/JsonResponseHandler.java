/*
 * Turns a streamed query response into calls on a ParameterHandler. Parse events are forwarded to
 * a JsonStreamParser set up to report each repeated element under four paths. For each reported
 * row, handleResponse finds which path the row came from and passes column types, row values,
 * chunk descriptions or chunk header values to the callback. After the stream ends, finish flushes
 * the parser and passes on any query text it collected.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

class JsonResponseHandler implements JsonHandler
{
    private ParameterHandler callback;
    private JsonStreamParser parser;
    /**
     * Maps a source path to a target name; the only entry sends the qrmk value to
     * "chunkheader:qrmk".
     */
    private Hashtable pathMappings;
    private ArrayList<String> paths;
    /**
     * Handed to the parser empty.
     */
    private Hashtable valueTargets;
    private CommandRequest context;
    
    public JsonResponseHandler(final CommandRequest context, final ParameterHandler callback) throws CoreException {
        this.context = context;
        this.callback = callback;
        this.pathMappings = new Hashtable();
        this.paths = new ArrayList<String>();
        this.valueTargets = new Hashtable();
        this.paths.add("/json/data/rowtype");
        this.paths.add("/json/data/rowset");
        this.paths.add("/json/data/chunks");
        this.paths.add("/json/data/chunkHeaders");
        this.pathMappings.put("/json/data/qrmk", "chunkheader:qrmk");
        (this.parser = new JsonStreamParser(this.context)).setHandler(this);
        this.parser.setRepeatPaths(this.paths);
        this.parser.setTrackRepeats(true);
        this.parser.setPathMappings(this.pathMappings);
        this.parser.setValueTargets(this.valueTargets);
    }
    
    void startElement(final String contentType) {
        this.parser.startElement(contentType);
    }
    
    void endElement(final String name) throws CoreException {
        this.parser.endElement(name);
    }
    
    void characters(final char[] chars, final int offset, final int length) throws CoreException {
        this.parser.characters(chars, offset, length);
    }
    
    /**
     * Query text is passed on only when it is non-empty, so applyQueryText never receives null or
     * an empty string.
     */
    void finish() throws CoreException {
        this.parser.finish();
        final String queryText = this.parser.getQueryText();
        if (!StringUtils.isEmpty(queryText)) {
            this.callback.applyQueryText(queryText);
        }
    }
    
    @Override
    public void handleResponse(final CommandRequest commandRequest) throws CoreException {
        final JsonNode node = commandRequest.getResultRow();
        String s = null;
        // The repeat path may sit at the top level or under the rowset, chunks or chunkheaders
        // key. The first non-null one in this order wins, and a row with none of them, or with any
        // other path, is ignored.
        if (node.getString("_repeatpath") != null) {
            s = node.getString("_repeatpath");
        }
        else if (node.getString("rowset._repeatpath") != null) {
            s = node.getString("rowset._repeatpath");
        }
        else if (node.getString("chunks._repeatpath") != null) {
            s = node.getString("chunks._repeatpath");
        }
        else if (node.getString("chunkheaders._repeatpath") != null) {
            s = node.getString("chunkheaders._repeatpath");
        }
        if (StringUtils.isEqual(s, "/json/data/rowtype")) {
            this.handleRowType(node);
        }
        else if (StringUtils.isEqual(s, "/json/data/rowset")) {
            this.handleRowset(node);
        }
        else if (StringUtils.isEqual(s, "/json/data/chunks")) {
            this.handleChunks(node);
        }
        else if (StringUtils.isEqual(s, "/json/data/chunkHeaders")) {
            this.handleChunkHeaders(node);
        }
    }
    
    /**
     * The cast requires the row type node to be a ChunkRow; the node is made read-only before its
     * column info is built.
     */
    private void handleRowType(final JsonNode jsonNode) throws CoreException {
        ((ChunkRow)jsonNode).setEditable(false);
        this.callback.applyStatus(SnowflakeRestClient.buildColumnInfo(jsonNode));
    }
    
    private void handleRowset(final JsonNode jsonNode) throws CoreException {
        final int elementCount = jsonNode.getElementCount("rowset");
        final Vector values = new Vector();
        // setSize fills the vector with nulls so that set can place each element by its index.
        values.setSize(elementCount);
        for (int i = 0; i < elementCount; ++i) {
            values.set(i, jsonNode.getElementAt("rowset", i));
        }
        boolean b = false;
        final String[] keys = jsonNode.getKeys();
        for (int j = 0; j < keys.length; ++j) {
            if (keys[j].equals("rowset")) {
                b = true;
                break;
            }
        }
        // Values are bound only when "rowset" is one of the node's own keys, matched exactly and
        // case-sensitively by equals.
        if (b) {
            this.callback.bindValues(values);
        }
    }
    
    private void handleChunks(final JsonNode jsonNode) throws CoreException {
        final ColumnInfo chunkInfo = SnowflakeRestClient.buildChunkInfo(jsonNode);
        // Chunks for which buildChunkInfo returns null are skipped.
        if (null != chunkInfo) {
            this.callback.applyResult(chunkInfo);
        }
    }
    
    private void handleChunkHeaders(final JsonNode jsonNode) throws CoreException {
        final Hashtable hashtable = new Hashtable();
        final String[] keys = jsonNode.getKeys();
        for (int i = 0; i < keys.length; ++i) {
            final String s = keys[i];
            // Only keys starting with "x-amz" or "x-ms" and having a non-empty value are kept. For
            // keys x-ms-a = "v", x-ms-b = "" and other = "w", the table holds only x-ms-a.
            // applyProperties is called even when the table ends up empty.
            if (StringUtils.startsWith(s, "x-amz", true) || StringUtils.startsWith(s, "x-ms", true)) {
                final String string = jsonNode.getString(s);
                if (!StringUtils.isEmpty(string)) {
                    hashtable.put(s, string);
                }
            }
        }
        this.callback.applyProperties(hashtable);
    }
}

/*
 * Implements the two-argument SQL function JSON_EXTRACT, which returns the text found at a path in
 * JSON. When the first argument is a JsonParser, the path is normalized and readJsonValue walks
 * the parser by XPath, rendering arrays and objects recursively; errors are logged and give null.
 * Otherwise the JSON text is parsed by a new parser that reports back to this object:
 * onStartToken, setValue and onEndToken build a JsonNode tree through rootNode, currentNode, text
 * and valueType. The path is converted to slash form once and kept in a static cache.
 * extractValues then walks the tree, with selectNode resolving indexes and nodeText rendering the
 * match. These instance fields are shared between execute and the parse callbacks, so one instance
 * serves one call at a time.
 */
package SolnoFen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * JSON_EXTRACT function: returns the values found in JSON text at the given
 * path.
 */
public class JsonExtractFunction extends SqlFunction implements JsonEventListener
{
    /**
     * Name registered with the base class and used as the source of every CoreException raised
     * here.
     */
    public static final String FUNCTION_NAME = "JSON_EXTRACT";
    
    /**
     * Parser for the current call, either passed in as the first argument or created for a text
     * parse; execute clears it in finally blocks so a later call with a plain string does not fall
     * into the parser branch.
     */
    JsonParser currentJson;
    
    /**
     * Root of the tree built from parse events; it stays null when the parse produced no start
     * token, and execute then returns null.
     */
    JsonNode rootNode;
    
    /**
     * Serializes the conversion and insertion of new paths into pathCache; lookups of already
     * cached paths do not take it.
     */
    private static final Object LOCK = new Object();
    /**
     * Conversion cache to translate from dotted notation to XPath notation.
     */
    private static Hashtable<String,String> pathCache = new Hashtable<>();
    
    /**
     * Raw path argument of the current call; it is also the key under which its converted form is
     * cached.
     */
    String jsonPath;
    
    /**
     * Last value handed to setValue, with its surrounding double quotes removed and unescaped;
     * onEndToken stores it in the tree.
     */
    String text = null;
    
    /**
     * Whether text came in double quotes (STRING_VALUE) or not (RAW_VALUE); writeTo quotes only
     * string values.
     */
    int valueType = JsonNode.RAW_VALUE;
    
    /**
     * Cursor into the tree while parse events arrive: start tokens descend into new children and
     * end tokens climb back to parents.
     */
    JsonNode currentNode = null;
        
    public JsonExtractFunction()
    {            
        // Registers the function name with a VARCHAR result type and the two argument counts.
        super(JsonExtractFunction.FUNCTION_NAME, Types.VARCHAR, 2, 2);
    }

    @Override
    public Object execute(FunctionContext context, Object[] parms) throws Exception
    {
        // The base validation runs first; the explicit length check below still rejects fewer than
        // two values.
        validateArguments(parms);
        
        // A parser passed as the first parameter is used directly; all other
        // parameters are read as strings.
        String[] vals = new String[parms.length];
        
        for (int i=0; i < parms.length; i++)
        {
            Object p = parms[i];
            
            // Only position 0 may be a parser; its slot in vals stays null, so jsonStr is null in
            // that case.
            if (i == 0 && p instanceof JsonParser)
            {
                currentJson = (JsonParser)p;
                continue;
            }
                
            // Every other argument is converted to a string, with null as the fallback.
            vals[i] = converter.asString(p, (String) null);
        }

        if (vals.length < 2)
            throw ErrorFactory.create("Function", ErrorFactory.translate("You must set at least two parameters."), new Object[0]);
        
        String jsonStr = vals[0];
        jsonPath = vals[1];
        
        if (currentJson != null)
        {
            String p = jsonPath;
           
            // Paths already starting with "$" or "/json" pass unchanged. A dotted path gets a "$"
            // prefix, for example "a.b" becomes "$.a.b" and ".a" becomes "$.a". A path with only
            // slashes gets "/Json", for example "a/b" becomes "/Json/a/b". A path with neither,
            // such as "name", is used as given. A path containing both a dot and a slash takes the
            // dotted form.
            if (!p.startsWith("$") && !p.startsWith("/json"))
            {
                StringBuilder xpath = null;
                
                if (p.indexOf('.') >= 0)
                {
                    xpath = new StringBuilder("$");
                    
                    if (p.charAt(0) != '.')
                        xpath.append(".");
                    xpath.append(p);
                    
                    p = xpath.toString();
                }
                else if (p.indexOf('/') >= 0)
                {
                    xpath = new StringBuilder("/Json");
                    
                    if (p.charAt(0) != '/')
                        xpath.append('/');
                    xpath.append(p); 
                    
                    p = xpath.toString();
                }
            }
            
            // The parser reference is cleared once the value has been read.
            try {
                // On success the finally block still runs and clears currentJson before the value
                // is returned.
                return readJsonValue(currentJson, p);
            } catch (Exception ex) {
                // Errors are logged, if a log is available, and the result is null.
                Connection c = context.getConnection();
                
                if (c != null) {
                    Log l = c.getLog();

                    if (l != null) {
                        // Logged at level 3 with the function name and the exception message.
                        l.log(3, 
                                "[2|Q-Id]\t[FUNC|Errmsg] ", 
                                "{0}: {1}", 
                                new String[] { 
                                    JsonExtractFunction.FUNCTION_NAME, 
                                    StringUtils.getMessage(ex)
                                });
                    }
                }

                return null;
            }
            finally {
                // Without this reset the parser would be reused by the next call even if that call
                // passes a plain string.
                currentJson = null;
            }
        }
                
        else if (jsonStr == null)
            return jsonStr;
        
        else
        {
            // Double-checked: the unsynchronized test skips the lock for cached paths, and the
            // test repeated inside the lock stops two threads converting the same path twice.
            if (!pathCache.containsKey(jsonPath))
            {
                synchronized(LOCK)
                {
                    // Another thread might already have updated the cache.
                    if (!pathCache.containsKey(jsonPath))
                    {
                        String ws = jsonPath;

                        // Leading markers are stripped: "$.a" leaves ".a", "x.a" leaves ".a", and
                        // "/json/a" leaves "/a". A leading slash left over is removed next.
                        if (ws.startsWith("$"))
                            ws = jsonPath.substring(1);
                        else if (ws.startsWith("x."))
                            ws = jsonPath.substring(1);
                        else if (ws.startsWith("/json"))
                            ws = jsonPath.substring(5);

                        if (ws.startsWith("/"))
                            ws = ws.substring(1);

                        StringBuilder pathValue = new StringBuilder("/");

                        boolean hasIndex = false;
                        char lastChar = '/';

                        StringBuilder idxVal = new StringBuilder();

                        // Converts dotted and bracket notation into slash form. For "$.a.b[2]", ws
                        // is ".a.b[2]". The first dot adds nothing because pathValue already ends
                        // in '/'. Then 'a' gives "/a", the dot gives "/a/", and 'b' gives "/a/b".
                        // The bracket collects "2", and ']' appends "[2]", giving "/a/b[2]".
                        for (int i = 0; i < ws.length(); i++)
                        {
                            if (ws.charAt(i) == '.')
                            {
                                // A dot inside brackets is part of the index text, not a
                                // separator.
                                if (hasIndex)
                                    idxVal.append(".");
                                else
                                {
                                    if (pathValue.charAt(pathValue.length() - 1) != '/')
                                        pathValue.append("/");
                                }
                            }
                            else if (ws.charAt(i) == '[')
                                hasIndex = true;
                            else if (hasIndex && ws.charAt(i) == '\'')
                                ;
                            else if (ws.charAt(i) == ']')
                            {
                                hasIndex = false;

                                String s = idxVal.toString();
                                idxVal.setLength(0);

                                // A quoted bracket name becomes a plain path step: "['x y']"
                                // yields "/x y".
                                if (lastChar == '\'')
                                    pathValue.append(s);
                                else if (StringUtils.isNumeric(s)
                                     || s.startsWith("last()")
                                     || s.startsWith("@")
                                     || s.equals("*"))
                                    pathValue.append("[").append(s).append("]");
                                else
                                    pathValue.append(s);
                            }
                            else if (hasIndex)
                                idxVal.append(ws.charAt(i));
                            else
                                pathValue.append(ws.charAt(i));

                            lastChar = ws.charAt(i);
                        }

                        if (pathValue.toString().equals("/"))
                        {
                            pathValue.setLength(0);
                            pathValue.append("/*");
                        }

                        pathCache.put(jsonPath, pathValue.toString());
                    }
                }
            }

            // Initialize the node space.
            rootNode = null;
            // Tree state is reset so a tree from a previous call is never read.
            currentNode = null;

            // This object is the parse listener, so the callbacks below build the tree during
            // parse().
            currentJson = new JsonParser(this);

            try {
                // The parser's own tree is off; the tree is built here from events. Bracket events
                // are enabled because onStartToken tests for "[" and "{" tokens.
                currentJson.setBuildTree(false);
                currentJson.config("CacheContent=False");
                currentJson.config("FireEventsOnBrackets=True");
                currentJson.parse(jsonStr);
            }
            finally {
                // The callbacks never use currentJson, so it can be cleared as soon as parsing
                // ends.
                currentJson = null;
            }

            if (rootNode == null)
                return null;
            else
             {
                // The cached path is lowercased because onStartToken lowercases member names, and
                // split on "/" into one element per step.
                String[] pathNodes = StringUtils.split(pathCache.get(jsonPath).toLowerCase(), true, "/");

                String s = null;

                try {
                    s = extractValues(rootNode, pathNodes, 0);
                }
                catch (CoreException cex) {
                    // Index errors from selectNode or extractValues make the function return null
                    // rather than fail the query.
                    return null;
                }
                finally {
                    currentJson = null;
                }

                return s == null ? null : s;
            }
        }
    }
    
    /**
     * Resolves pathValues from position i against node and returns the matched text, or null when
     * nothing matches. Results from several objects in an array are joined with commas.
     */
    private String extractValues(JsonNode node, String[] pathValues, int i) throws CoreException
    {
        // A null or empty path gives null.
        if (pathValues == null || pathValues.length == 0 || i > pathValues.length)
            return null;
        
        String rs = null;
        
        String name = pathValues[i];
        String idxVal = "";
        
        // Splits a step like "b[2]" into name "b" and index "2". A '[' without a following ']'
        // makes substring throw, which is reported as an invalid index.
        if (name.indexOf('[') >= 0)
        {
            try {
                idxVal = name.substring(name.indexOf('[') + 1, name.indexOf(']')).toLowerCase().trim();
                
                // Spaces are removed, so "last() - 1" becomes "last()-1". Anything after "last()"
                // must start with '-', so "last()+1" is rejected.
                if (idxVal.startsWith("last()"))
                {
                    idxVal = StringUtils.replace(idxVal, " ", "");
                    
                    if (idxVal.length() > 6 && idxVal.charAt(6) != '-')
                        throw new CoreException(FUNCTION_NAME, "Invalid index value specified."); 
                }
                
                name = name.substring(0, name.indexOf('['));
            }
            catch (Exception ex) {
                throw new CoreException(FUNCTION_NAME, "Invalid index value specified.");
            }
        }
        
        // Root-level array, or a path that starts with an index only.
        if (i == 0
         && ((name.equals("*") && node.getType() == JsonNode.ARRAY)
          || name.length() == 0 && idxVal.length() > 0))
        {
            node = selectNode(node, idxVal);

            if (pathValues.length == 1)
                return nodeText(node);
            else
            {
                String v = extractValues(node, pathValues, i + 1);

                if (v != null)
                {
                    if (rs != null)
                        rs += v;
                    else
                        rs = v;
                }
            }
        }
        else {
        
            boolean found = false;
        
            // Scans children until the first one matching the step; arrays of objects are the
            // exception and are handled next.
            for (int p=0; !found && p < node.getChildren().size(); p++)
            {
                // Objects inside an array are searched with the same path element.
                if (node.getType() == JsonNode.ARRAY
                 && node.getChildren().get(p).getType() == JsonNode.OBJECT)
                {
                    if (rs != null && rs.length() > 0)
                        rs += ",";

                    String v = extractValues(node.getChildren().get(p), pathValues, i);

                    if (v != null)
                    {
                        if (rs != null)
                            rs += v;
                        else
                            rs = v;
                    }
                }
                else if (name.equals(node.getChildren().get(p).getName())
                         || name.equals("*"))
                {
                    found = true;

                    // The index from this step applies to the matched child, so "b[2]" selects the
                    // third child of member b.
                    node = selectNode(node.getChildren().get(p), idxVal);

                    // We've indexed down to the last node, so the value
                    // should read out.
                    if (i == pathValues.length - 1)
                        return nodeText(node);
                    else
                    {
                        String v = extractValues(node, pathValues, i + 1);

                        if (v != null)
                        {
                            if (rs != null)
                                rs += v;
                            else
                                rs = v;
                        }
                    }
                }
            }
        }
        
        // Still null when no child matched.
        return rs;
    }
    
    
    /**
     * Indexes are zero-based. Empty or "*" returns the node itself. With 5 children, "last()"
     * selects child 4 and "last()-1" selects child 3. An index outside the children throws.
     */
    private JsonNode selectNode(JsonNode node, String idxVal) throws CoreException {
        // Every branch that does not return node itself returns a child of it, or throws.
        if (StringUtils.isNullOrEmpty(idxVal) || idxVal.equals("*"))
            return node;
        else
        {                            
            int idxValue = -1;

            if (idxVal.startsWith("last()"))
            {
                idxValue = node.getChildren().size() - 1;

                if (idxVal.length() > 6)
                {
                    try {
                        // substring(7) skips "last()-", so "last()-2" subtracts 2; text after it
                        // that is not a number throws.
                        idxValue -= StringUtils.parseInt(idxVal.substring(7));
                    }
                    catch (Exception ex) {
                        throw new CoreException(FUNCTION_NAME, "Invalid index value specified."); 
                    }
                }
            }

            else
            {
                try {
                    idxValue = StringUtils.parseInt(idxVal);
                }
                catch (Exception ex) {
                    throw new CoreException(FUNCTION_NAME, "Invalid index value specified."); 
                }
            }
            
            if (idxValue < 0 || idxValue >= node.getChildren().size())
                throw new CoreException(FUNCTION_NAME, "Invalid index value specified."); 

            return node.getChild(idxValue);
        }
    }
    
    /**
     * Renders a matched node: a leaf gives its value, an object gives compact JSON text, and an
     * array of leaves gives its values joined by commas. An empty array gives "" and any other
     * node type gives null.
     */
    private String nodeText(JsonNode node) throws CoreException
    {
        String rs = null;

        if (node.getType() == JsonNode.LEAF)
        {
            if (rs == null)
                rs = "";
            // String concatenation turns a null leaf value into the text "null".
            rs += node.getValue();
        }
        else if (node.getType() == JsonNode.OBJECT)
        {
            if (rs == null)
                rs = "";

            StringBuilder aResult = new StringBuilder();

            // Compact output: pretty is false, so no newlines or indents.
            node.writeTo("", aResult, false);

                rs += aResult.toString();
        }
        else if (node.getType() == JsonNode.ARRAY)
        {
            if (rs == null)
                rs = "";

            if (node.getChildren().size() > 0)
            {
                // Only the first child's type is checked: when it is a leaf, every child's raw
                // value is joined unquoted, so ["x","y"] gives "x,y".
                if (node.getChild(0).getType() == JsonNode.LEAF)
                {
                    for (JsonNode n : node.getChildren())
                    {
                        if (rs.length() > 0)
                            rs += ",";

                        rs += n.getValue();
                    }
                }

                else
                {
                    StringBuilder aResult = new StringBuilder();

                    node.writeTo("", aResult, false);

                    rs += aResult.toString();
                }
            }
        }
        else
            return null;

        return rs;
    }
    
    /**
     * Reads the value at XPath name from the parser, recursing into children. Arrays are written
     * as "[v0, v1]" and objects as "{name: value, ...}" with unquoted names. Other supported node
     * types give the node value, and a missing path gives null.
     */
    private String readJsonValue(JsonParser json, String name)
    throws CoreException
    {
        String result = null;
        
        if (!json.hasXPath(name))
            return null;
        else
        {
            json.setXPath(name);
            
            // Type codes 1 and 0 are handled as array and object, per the comments below; codes 2
            // to 5 return the node value directly, and any other code throws.
            int t = json.getNodeType();
            
            // 1: array
            if (t == 1)
            {
                StringBuilder aResult = new StringBuilder();
                                
                aResult.append("[");

                boolean isFirst = true;

                int size = json.getChildCount();
                                
                for (int i=0; i < size; i++)
                {
                    if (isFirst)
                        isFirst = false;
                    else
                        aResult.append(", ");
                    
                    // The recursive call below moves the parser's position, so the array path is
                    // set again before each element.
                    json.setXPath(name);
                    
                    // Elements are addressed by position, such as "$.a[1]".
                    aResult.append(readJsonValue(json, name + "[" + i + "]"));
                }
                
                aResult.append("]");
                                
                result = aResult.toString();
            }
            
            else if (t == 2)
            {
                result = json.getNodeValue();
            }
            
            // 0: object
            else if (t == 0)
            {
                StringBuilder aResult = new StringBuilder();
                
                aResult.append("{");

                boolean isFirst = true;

                int size = json.getChildCount();
                
                for (int i=0; i < size; i++)
                {
                    if (isFirst)
                        isFirst = false;
                    else
                        aResult.append(", ");
                    
                    // Restores the object path before reading child i, because the previous
                    // recursion moved the parser.
                    json.setXPath(name);
                 
                    String iName = json.getChildName(i);
                    
                    // The child path is built from the parser's current XPath plus "['name']";
                    // result is reused here and overwritten once the object is finished.
                    result = readJsonValue(json, json.getXPath() + "['" + iName + "']");
                    
                    aResult.append(iName).append(": ").append(result);
                }
                
                aResult.append("}");
                                
                result = aResult.toString();
            }
            
            else if (t == 3 || t == 5 || t == 4)
                result = json.getNodeValue();
            else
                throw new CoreException(FUNCTION_NAME, "Unsupported json type");
        }
        
        return result;
    }
    
    public void setBytes(byte[] b)
    {
        // Byte input is converted to a string and handled exactly like setValue.
        setValue(StringUtils.bytesToString(b));
    }
    
    @Override
    public void setValue(String v)
    {
        // A value in double quotes is kept as a string value.
        if (v.charAt(0) == '\"' && v.charAt(v.length() - 1) == '\"')
        {
            valueType = JsonNode.STRING_VALUE;
            
            v = v.substring(1, v.length() - 1);
        }
        else
            valueType = JsonNode.RAW_VALUE;
        
        // Unescaping happens after the quotes are removed, for raw and string values alike.
        text = StringUtils.unescape(v);
    }
            
    /**
     * This and the other empty handlers ignore their events; the tree is built only from start
     * tokens, end tokens and setValue.
     */
    public void onBytes(byte[] data, String reference, String id, String name, boolean[] flags)
    {
    }
    @Override
    public void onComment(String value)
    {
    }
    
    @Override
    public void onKey(String v)
    {
    }
        
    /**
     * Builds the tree one level at a time. The first event creates the root named "json", whatever
     * its token. "[" marks the current node as an array. "{" inside an array adds an unnamed
     * object child and descends into it; otherwise it marks the current node as an object. Any
     * other token is a member name, which adds a lowercased leaf child and descends into it.
     */
    @Override
    public void onStartToken(String v)
    {
        try {
            // The first token creates the root node.
            if (currentNode == null)
            {
                rootNode = new JsonNode(JsonNode.OBJECT, "json", "");
                currentNode = rootNode;
            }
            else if (v.equals("["))
            {
                currentNode.setType(JsonNode.ARRAY);
            }
            else if (v.equals("{"))
            {
                // An object inside an array gets its own child node.
                if (currentNode.getType() == JsonNode.ARRAY)
                {
                    JsonNode node = new JsonNode(JsonNode.OBJECT);
                    node.setParent(currentNode);

                    currentNode.addChild(node);
                    currentNode = node;
                }
                else
                    currentNode.setType(JsonNode.OBJECT);
            }
            else
            {
                // Move further into the node hierarchy.

                JsonNode child = new JsonNode(JsonNode.LEAF, v.toLowerCase());

                child.setParent(currentNode);
                currentNode.addChild(child);
                currentNode = child;
            }
        }
        catch (CoreException ce) {
        }
    } 
    
    @Override
    public void onLiteral(int type, String v)
    {
    }
    
    /**
     * An empty token adds an unnamed leaf holding the current text, which is how array elements
     * are stored. "}" climbs out of an object only when that object is an array element. "]" does
     * nothing. Any other token stores text and valueType on the current member and climbs back to
     * its parent.
     */
    @Override
    public void onEndToken(String v)
    {
        try {
            // An empty token adds the current value as a child node.
            if (StringUtils.isNullOrEmpty(v))
                currentNode.addChild(new JsonNode(JsonNode.LEAF, "", text, valueType));

            else if (v.equals("}"))
            {
                if (currentNode.getParent() != null
                 && currentNode.getParent().getType() == JsonNode.ARRAY)
                {
                    currentNode = currentNode.getParent();
                }
            }

            else if (!v.equals("}")
                     && !v.equals("]"))
            {
                // Stores whatever setValue last recorded, so the value must arrive before its
                // member's end token.
                currentNode.setValueType(valueType);

                currentNode.setValue(text);

                currentNode = currentNode.getParent();
            }
        }
        catch (CoreException ce) {
        }
    }
    
    @Override
    public void onArrayStart()
    {   
    }
    
    @Override
    public void onArrayEnd()
    {
    }
    
    public void onPair(String name, String value)
    {
    }
    
    public void onIndexedValue(int index, String name)
    {
    }
    
    public void onIndexedToken(int index, String name)
    {
    }
    
    public void onFlags(String name, boolean[] flags)
    {
    }
    
    public void onEntry(String name, String id, String reference, String dateStr, String description, boolean syncEvent)
    {
    }
    
    public void onNamedIndex(String name, int index, String id)
    {
    }

    public void onNamedValue(String category, int i, String v)
    {
    }

    public void onText(String v)
    {
    }
    

    /**
     * A node of the tree the parse events build: an object, an array or a leaf, with its name (the
     * member name, "" in an array) and, for a leaf, its value, raw or string.
     */
    static final class JsonNode
    {
        /**
         * Node types run 0 to 2 and setType rejects any other value. The value types are a
         * separate pair kept in valueType, even though OBJECT and RAW_VALUE share the value 0.
         */
        static final int OBJECT = 0;
        static final int ARRAY = 1;
        static final int LEAF = 2;
        static final int RAW_VALUE = 0;
        static final int STRING_VALUE = 1;

        private int type;
        /**
         * Only the type can change after construction; the root is named "json" and array elements
         * are named "".
         */
        private final String name;
        private String value;
        private int valueType;
        private JsonNode parent;
        /**
         * Insertion order is kept, and index selection depends on it.
         */
        private final List<JsonNode> children = new ArrayList<JsonNode>();

        /**
         * Defaults are an empty name, a null value and RAW_VALUE.
         */
        JsonNode(int type) { this(type, ""); }
        JsonNode(int type, String name) { this(type, name, null); }
        JsonNode(int type, String name, String value) { this(type, name, value, RAW_VALUE); }
        JsonNode(int type, String name, String value, int valueType) {
            this.type = type;
            this.name = name;
            this.value = value;
            this.valueType = valueType;
        }

        int getType() { return type; }
        void setType(int type) throws CoreException {
            if (type < OBJECT || type > LEAF) throw new CoreException(FUNCTION_NAME, "Unknown node type " + type + ".");
            this.type = type;
        }
        String getName() { return name; }
        String getValue() { return value; }
        void setValue(String value) { this.value = value; }
        void setValueType(int valueType) throws CoreException {
            if (valueType != RAW_VALUE && valueType != STRING_VALUE) throw new CoreException(FUNCTION_NAME, "Unknown value type " + valueType + ".");
            this.valueType = valueType;
        }
        JsonNode getParent() { return parent; }
        void setParent(JsonNode parent) { this.parent = parent; }
        void addChild(JsonNode child) { children.add(child); }
        List<JsonNode> getChildren() { return children; }
        JsonNode getChild(int index) { return children.get(index); }

        /** Appends the node as JSON text; pretty puts each member on its own line after indent. */
        void writeTo(String indent, StringBuilder sb, boolean pretty) {
            // A string leaf is quoted; a raw leaf is appended as is, so a number 1 and a string x
            // in an object render as {"a":1,"b":"x"}.
            if (type == LEAF) {
                sb.append(valueType == STRING_VALUE ? StringUtils.quoteString(value, true) : value);
                return;
            }
            sb.append(type == OBJECT ? '{' : '[');
            for (int i = 0; i < children.size(); i++) {
                if (i > 0) sb.append(',');
                if (pretty) sb.append(StringUtils.NEWLINE).append(indent).append("  ");
                JsonNode child = children.get(i);
                if (type == OBJECT) sb.append(StringUtils.quoteString(child.name, true)).append(':');
                child.writeTo(indent + "  ", sb, pretty);
            }
            // In pretty mode, the closing bracket goes on its own line at the parent's indent, but
            // only when there were members.
            if (pretty && !children.isEmpty()) sb.append(StringUtils.NEWLINE).append(indent);
            sb.append(type == OBJECT ? '}' : ']');
        }
    }
}

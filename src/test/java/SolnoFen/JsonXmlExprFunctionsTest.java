package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JSON_*, XML_EXTRACT and EXPR: paths over text and parsed JSON, aggregates, XPath, operators and script syntax. */
class JsonXmlExprFunctionsTest
{
    static Object call(String name, Object... args) throws Exception {
        return FunctionsJobTest.call(name, args);
    }

    @TempDir
    File dir;

    static final String DOC = "{\"A\":{\"b\":1},\"c\":[1,2],\"d\":[{\"e\":\"x\\ny\"},{\"e\":\"z\"}]}";

    @Test
    void jsonExtractFromText() throws Exception {
        assertEquals("1", call("JSON_EXTRACT", DOC, "$.a.b"));
        assertEquals("1,2", call("JSON_EXTRACT", DOC, "$.c"));
        assertEquals("2", call("JSON_EXTRACT", DOC, "$.c[last()]"));
        assertNull(call("JSON_EXTRACT", DOC, "$.c[last()-5]"));
        assertEquals("x\ny,z", call("JSON_EXTRACT", DOC, "$.d.e"));
        assertEquals("[{\"e\":\"x\\ny\"},{\"e\":\"z\"}]", call("JSON_EXTRACT", DOC, "$.d"));
        assertEquals("1,2,3", call("JSON_EXTRACT", "[1,2,3]", "$[*]"));
        assertThrows(CoreException.class, () -> call("JSON_EXTRACT", "{bad", "$.a"));
        assertEquals("1", call("JSON_EXTRACT", DOC, "$.a.b"));
        assertEquals("1,2", call("JSON_EXTRACT", DOC, "/c"));
    }

    @Test
    void parsedJsonAndAggregates() throws Exception {
        JsonParser json = new JsonParser(null);
        json.parse("{\"a\":{\"b\":1,\"s\":\"t\"},\"c\":[1,2,3],\"d\":[{\"e\":5},{\"e\":7},{}]}");
        assertEquals("{b: 1, s: t}", call("JSON_EXTRACT", json, "$.a"));
        assertEquals("t", call("JSON_EXTRACT", json, "a/s"));
        assertEquals(7.0, call("JSON_MAX", json, "$.d[x].e"));
        assertEquals(5.0, call("JSON_MIN", json, "d[x].e"));
        assertEquals(2.0, call("JSON_AVG", json, "$.c[x]"));
        assertEquals(3, call("JSON_COUNT", json, "$.d[x]"));
        assertEquals(3.0, call("JSON_SUM", "[1, 2]"));
        assertEquals(3.0, call("JSON_MIN", "3,10", "7"));
        assertNull(call("JSON_SUM", (Object) null));
        assertThrows(CoreException.class, () -> call("JSON_AVG", "1,x"));
        File logFile = new File(dir, "connection.log");
        Connection2 connection = new Connection2(new ChunkRow());
        connection.setProperty("Logfile", logFile.getPath());
        connection.setProperty("Verbosity", "3");
        Object r = FunctionRegistry.getFunctions().get("JSON_SUM").evaluate(new FunctionContext(connection), new Object[] {json, "$.a.s"});
        assertNull(r);
        assertTrue(Files.readString(logFile.toPath()).contains("JSON_SUM: The value t is not a numeric."));
    }

    @Test
    void xmlExtract() throws Exception {
        assertEquals("1,2", call("XML_EXTRACT", "<a><b>1</b><b>2</b></a>", "/a/b"));
        assertEquals("2", call("XML_EXTRACT", "<a><b>1</b><b>2</b></a>", "count(/a/b)"));
        assertNull(call("XML_EXTRACT", "<a/>", "/a/c"));
        assertThrows(CoreException.class, () -> call("XML_EXTRACT", "<a", "/a"));
        File outside = new File(dir, "outside.txt");
        Files.writeString(outside.toPath(), "kept out");
        assertEquals("", call("XML_EXTRACT", "<!DOCTYPE a [<!ENTITY e SYSTEM \"" + outside.toURI() + "\">]><a>&e;</a>", "/a"));
        assertEquals("in", call("XML_EXTRACT", "<!DOCTYPE a [<!ENTITY e \"in\">]><a>&e;</a>", "/a"));
    }

    @Test
    void exprOperatorsAndScripts() throws Exception {
        assertEquals(3L, call("EXPR", "+", 1, 2));
        assertEquals(new java.math.BigDecimal("9223372036854775808"), call("EXPR", "+", Long.MAX_VALUE, 1));
        assertEquals("a1", call("EXPR", "+", "a", 1));
        assertEquals(3.5, call("EXPR", "/", 7, 2));
        assertNull(call("EXPR", "*", null, 2));
        assertThrows(CoreException.class, () -> call("EXPR", "^", 1, 2));
        assertThrows(CoreException.class, () -> call("EXPR", "%", 1, 0));
        assertEquals(9L, call("EXPR", "(1+2)*3"));
        assertEquals(-1L, call("EXPR", "1 - 2 % 3"));
        assertEquals("it's!", call("EXPR", "'it''s' || '!'"));
        CoreException e = assertThrows(CoreException.class, () -> call("EXPR", "1 + * 2"));
        assertTrue(e.getMessage().endsWith("1 + * 2" + StringUtils.NEWLINE + "    ^."));
        assertEquals(5, call("EXPR", 5));
    }
}

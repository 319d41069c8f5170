/*
 * Feeds JsonChunkParser a chunk of comma-separated JSON row arrays in two calls split inside a
 * value. It checks that every completed row reaches the callback, with string escapes decoded and
 * JSON null kept as null.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** Result chunk rows parsed as they arrive, a value split between two pieces. */
class ChunkParsingTest
{
    @Test
    void rowsSplitAcrossPiecesReachTheListener() throws Exception {
        List<Vector> rows = new ArrayList<Vector>();
        // Each row is copied into a new Vector before being stored.
        JsonChunkParser parser = new JsonChunkParser(row -> rows.add(new Vector(row)));
        String chunk = "[\"1\",\"a\\\"b\"],[\"2\",null],[\"3\",\"\\u00e9\"]";
        char[] text = chunk.toCharArray();
        // The first 9 characters end inside the second value of row 1, right after its escaped
        // quote.
        parser.feed(text, 0, 9);
        parser.feed(text, 9, text.length);
        assertEquals(3, rows.size());
        assertEquals(List.of("1", "a\"b"), rows.get(0));
        assertEquals("2", rows.get(1).get(0));
        assertNull(rows.get(1).get(1));
        assertEquals("\u00e9", rows.get(2).get(1));
    }
}

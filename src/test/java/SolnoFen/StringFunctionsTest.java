/*
 * Checks the text functions through FunctionsJobTest.call, which takes a function name and its
 * arguments. It covers positions, bounds, NULL arguments and number formats. Positions are counted
 * from 1 with 0 for not found, except INDEXOF, which counts from 0 and gives -1.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Text functions: positions, bounds, NULLs and formats. */
class StringFunctionsTest
{
    static Object call(String name, Object... args) throws Exception {
        return FunctionsJobTest.call(name, args);
    }

    @Test
    void positionsAndBounds() throws Exception {
        // Start 0 lies before the first character, so a length of 2 covers positions 0 and 1 and
        // yields only "a".
        assertEquals("a", call("SUBSTRING", "abc", 0, 2));
        assertEquals("cdef", call("SUBSTRING", "abcdef", 3));
        assertEquals("abc", call("SUBSTRING", "abc", 0));
        assertThrows(CoreException.class, () -> call("SUBSTRING", "abc", 1, -1));
        assertEquals("ef", call("RIGHT", "abcdef", 2));
        assertEquals("abc", call("RIGHT", "abc", 9));
        // In "hello" the letters l sit at positions 3 and 4; searching from 4 finds the second
        // one.
        assertEquals(4, call("CHARINDEX", "l", "hello", 4));
        assertEquals(0, call("LOCATE", "z", "hello"));
        assertEquals(3, call("INDEXOF", "hello", "l", 3));
        assertEquals(-1, call("INDEXOF", "hello", "z"));
        // STUFF removes 3 characters from position 2 ("bcd") and inserts XYZ. A start of 4, past
        // the 3 characters of "abc", gives NULL.
        assertEquals("aXYZef", call("STUFF", "abcdef", 2, 3, "XYZ"));
        assertNull(call("STUFF", "abc", 4, 1, "x"));
        assertEquals(3, call("PATINDEX", "%ter%", "interesting"));
        assertEquals(4, call("PATINDEX", "%[0-9]%", "abc4d"));
        // PATINDEX matches the whole text: "b%" needs the text to start with b, and "%b" needs it
        // to end with b.
        assertEquals(0, call("PATINDEX", "b%", "abc"));
        assertEquals(0, call("PATINDEX", "%b", "abc"));
        // LEN does not count trailing spaces.
        assertEquals(2, call("LEN", "ab  "));
        assertNull(call("ASCII", ""));
        assertEquals(0, call("UNICODE", ""));
    }

    @Test
    void nullsAndCase() throws Exception {
        // CONCAT treats NULL as empty and writes the number as text.
        assertEquals("a1", call("CONCAT", "a", null, 1));
        assertNull(call("REPLACE", "abc", null, "x"));
        assertNull(call("UNICODE", (Object) null));
        assertEquals("abc", call("REPLACE", "abc", "", "x"));
        // STARTSWITH ignores case and answers 1 or 0.
        assertEquals(1, call("STARTSWITH", "Hello", "hE"));
        assertEquals(0, call("CONTAINS", null, "a"));
        assertEquals("a b", call("TRIM", "  a b  "));
        assertNull(call("CHAR", 256));
        assertNull(call("SPACE", -1));
        // QUOTENAME doubles the closing bracket inside the name.
        assertEquals("[a]]b]", call("QUOTENAME", "a]b"));
        assertEquals("A261", call("SOUNDEX", "Ashcraft"));
    }

    @Test
    void numbersAsText() throws Exception {
        // 123.45 rounds to 123.5 and is right-aligned in 6 characters. With width 5, the decimals
        // are cut to fit. An 8-digit number in width 5 fills the field with stars.
        assertEquals(" 123.5", call("STR", 123.45, 6, 1));
        assertEquals("123.5", call("STR", 123.45, 5, 2));
        assertEquals("*****", call("STR", 12345678, 5));
        assertEquals("1,234.50", call("FORMAT", 1234.5, "N2"));
        // The third argument picks the culture, so de-DE swaps the group and decimal separators.
        assertEquals("1.234,50", call("FORMAT", 1234.5, "N2", "de-DE"));
        assertEquals("00FF", call("FORMAT", 255, "X4"));
        assertEquals("00042", call("FORMAT", 42, "D5"));
        assertEquals("0012.3", call("FORMAT", 12.34, "0000.0"));
        assertThrows(CoreException.class, () -> call("FORMAT", "abc", "N2"));
    }
}

package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

/** Number functions: kinds of result, rounding edges, domains and the comparator functions. */
class MathFunctionsTest
{
    static Object call(String name, Object... args) throws Exception {
        return FunctionsJobTest.call(name, args);
    }

    @Test
    void resultsKeepTheKindOfNumber() throws Exception {
        assertEquals(3L, call("ABS", -3));
        assertEquals(new BigDecimal("1.50"), call("ABS", new BigDecimal("-1.50")));
        assertEquals(2.5, call("ABS", -2.5));
        assertEquals(-4L, call("NEGATE", 4));
        assertEquals(1L, call("MOD", 7, 3));
        assertEquals(1.5, call("MOD", 7.5, 2));
        assertThrows(CoreException.class, () -> call("MOD", 1, 0));
        assertNull(call("NEGATE", (Object) null));
    }

    @Test
    void roundingAndDomains() throws Exception {
        assertEquals(-2, call("CEILING", -2.1));
        assertEquals(3, call("CEIL", 2.1));
        assertEquals(-1, call("SIGN", -0.5));
        assertEquals(new BigDecimal("0.3"), call("TRUNC", 0.3, 1));
        assertEquals(0.00001, call("ROUND", 0.00001, 5));
        assertEquals(-3.0, call("ROUND", -2.5));
        assertEquals(3.0, call("LOG10", 1000));
        assertTrue(Double.isNaN((Double) call("ACOS", 2)));
        assertEquals(call("ATN2", 1, -1), call("ATAN2", 1, -1));
        assertEquals(9.0, call("SQUARE", 3));
        assertEquals(0.0, (Double) call("COT", Math.PI / 2), 1e-12);
    }

    @Test
    void greatestAndLeast() throws Exception {
        assertEquals(5, call("GREATEST", 1, 5, 3));
        assertEquals(2.5, call("LEAST", 4, 2.5, 9L));
        assertEquals("a", call("LEAST", "b", "a"));
        assertEquals("10", call("GREATEST", 9, "10"));
        assertTrue(Double.isNaN((Double) call("GREATEST", 1.0, Double.NaN)));
        assertNull(call("LEAST", 1, null));
        assertEquals("2023-05-01", call("LEAST", new DateTimeValue(2024, 1, 1), "2023-05-01"));
    }
}

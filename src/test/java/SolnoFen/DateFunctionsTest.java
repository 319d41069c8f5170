package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Date functions: date parts, boundaries counted, period bounds, building and reading dates; DateTimeValue's ticks and forms. */
class DateFunctionsTest
{
    static Object call(String name, Object... args) throws Exception {
        return FunctionsJobTest.call(name, args);
    }

    static String text(String name, Object... args) throws Exception {
        return String.valueOf(call(name, args));
    }

    static final DateTimeValue D = new DateTimeValue(2024, 2, 29, 13, 45, 30, 123000000);

    @Test
    void partsAndNames() throws Exception {
        assertEquals(5, call("DAYOFWEEK", D));
        assertEquals("Thursday", call("DAYNAME", D));
        assertEquals(1, call("DATEPART", "week", "2024-01-06"));
        assertEquals(2, call("DATEPART", "wk", "2024-01-07"));
        assertEquals(123, call("DATEPART", "ms", D));
        assertEquals("February", call("DATENAME", "mm", D));
        assertThrows(CoreException.class, () -> call("DATEPART", "fortnight", D));
        assertThrows(CoreException.class, () -> call("DATEDIFF", "day", "x", "2024-01-01"));
        assertNull(call("YEAR", (Object) null));
    }

    @Test
    void arithmeticCountsBoundaries() throws Exception {
        assertEquals(1, call("DATEDIFF", "year", "2023-12-31", "2024-01-01"));
        assertEquals(1, call("DATEDIFF", "day", "2024-01-01 23:59", "2024-01-02 00:01"));
        assertEquals(1, call("DATEDIFF", "week", "2024-03-02", "2024-03-03"));
        assertEquals(0, call("DATEDIFF", "week", "2024-03-03", "2024-03-09"));
        assertEquals(-1440, call("DATEDIFF", "minute", "2024-01-02", "2024-01-01"));
        assertEquals("2024-02-29 00:00:00", text("DATEADD", "month", 1, "2024-01-31"));
        assertEquals("2023-02-28 13:45:30.123", text("DATEADD", "yy", -1, D));
        assertEquals("2024-02-29 13:45:30.123", D.toString());
        assertEquals("2024-02-01 00:00:00", text("DATE_TRUNC", "month", D));
        assertEquals("2024-02-25 00:00:00", text("DATE_TRUNC2", D, "week"));
    }

    @Test
    void periodBounds() throws Exception {
        assertEquals("2024-02-29 00:00:00", text("EOMONTH", "2024-01-31", 1));
        assertEquals("2023-02-28 00:00:00", text("LAST_DAY", "2023-02-10"));
        assertEquals("2023-10-01 00:00:00", text("FDQUARTER", D, -1));
        assertEquals("2024-03-31 00:00:00", text("LDQUARTER", D));
        assertEquals("2024-02-25 00:00:00", text("FDWEEK", D));
        assertEquals("2024-03-02 00:00:00", text("LDWEEK", D));
    }

    @Test
    void buildingAndReading() throws Exception {
        assertEquals("2024-01-02 03:04:05.5", text("DATETIME2FROMPARTS", 2024, 1, 2, 3, 4, 5, 5, 1));
        assertThrows(CoreException.class, () -> call("DATEFROMPARTS", 2023, 2, 29));
        assertNull(call("DATEFROMPARTS", 2024, null, 1));
        assertEquals("2024-01-01 00:00:00", text("MAKEDATE", 2023, 366));
        assertEquals(0, call("ISDATE", "2024-02-30"));
        assertEquals(1, call("ISDATE", "Tue, 5 Mar 2024 10:00:00 +0000"));
        assertEquals("2024-03-05 00:00:00", text("STRTODATE", "05.03.2024", "dd.MM.yyyy"));
        assertEquals(739251, call("TO_DAYS", "2024-01-01"));
        assertEquals("2024-01-01 00:00:00", text("FROM_DAYS", 739251));
        assertEquals("2024-02-29 13:45:30 Thursday 060 01:45:30 PM 123000 %", call("DATE_FORMAT", D, "%Y-%m-%d %H:%i:%s %W %j %r %f %%"));
        assertEquals("5/1/24 9:03 Fri", call("DATE_FORMAT", "2024-01-05 09:03:00", "%e/%c/%y %l:%i %a"));
    }

    @Test
    void dateTimeValueTicksAndText() {
        DateTimeValue second = new DateTimeValue(1970, 1, 1, 0, 0, 1);
        assertEquals(621355968000000000L + 10000000L, second.getTicks());
        assertEquals("1970-01-01 00:00:01", new DateTimeValue(second.getTicks()).toString());
        second.setKind(DateTimeValue.UTC);
        assertEquals(1000L, second.getEpochMillis());
        assertEquals("2024-02-29T13:45:30.123 PM", D.format("yyyy-MM-ddTHH:mm:ss.fff tt"));
        assertEquals("2024-01-31 10:00:00.5", DateTimeValue.parse("2024-01-31 10:00:00.5").toString());
        assertEquals("2024-01-31 13:05:00", DateTimeValue.parse("1/31/2024 1:05 PM").toString());
        assertThrows(DriverException.class, () -> DateTimeValue.parse("hello"));
    }
}

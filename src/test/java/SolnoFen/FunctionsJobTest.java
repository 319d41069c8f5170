package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import org.junit.jupiter.api.Test;

/** Built-in functions looked up by name in FunctionRegistry and called as the engine calls them; the template formatters. */
class FunctionsJobTest
{
    static Object call(String name, Object... args) throws Exception {
        return FunctionRegistry.getFunctions().get(name).evaluate(new FunctionContext(), args);
    }

    @Test
    void functionsAreFoundByNameInAnyCaseAndCompute() throws Exception {
        assertEquals("ab", call("left", "abc", 2));
        assertEquals(3, call("Charindex", "l", "hello"));
        assertEquals("ab ", call("LTRIM", "  ab "));
        assertEquals(61, call("DAYOFYEAR", "2024-03-01"));
        assertNull(call("LTRIM", (Object) null));
        assertFalse(FunctionRegistry.getFunctions().get("RAND").isDeterministic());
    }

    @Test
    void wrongArgumentCountIsTheFunctionError() {
        CoreException e = assertThrows(CoreException.class, () -> call("LEFT", "abc"));
        assertEquals("Function", e.getErrorType());
        assertEquals("The function LEFT requires 2 argument(s), but 1 were given.", e.getMessage());
        assertThrows(CoreException.class, () -> call("CONCAT", "a"));
        assertThrows(CoreException.class, () -> call("SUBSTRING", "a", 1, 1, 1));
        assertThrows(CoreException.class, () -> call("DAYOFYEAR", "2024-01-01", "yyyy-MM-dd", "x"));
        assertThrows(CoreException.class, () -> call("JSON_EXTRACT", "{}"));
    }

    @Test
    void resultTypesFollowTheArguments() throws Exception {
        ColumnMetaImpl intCol = new ColumnMetaImpl(0, "", "", "", "", "a", "a", Types.INTEGER, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null);
        ArgInfo integer = new ResultInfoImpl(intCol, null);
        ArgInfo dbl = new ResultInfoImpl(null, new TypedValue(ValueType.DOUBLE, 1.5));
        ArgInfo plus = new ResultInfoImpl(null, new TypedValue(ValueType.STRING, "+"));
        ArgInfo text = new ResultInfoImpl(null, new TypedValue(ValueType.STRING, "x"));
        assertEquals(Types.DOUBLE, FunctionRegistry.getFunctions().get("LEAST").getResultInfo(new ArgInfo[] {integer, dbl}).getMeta().getDataType());
        assertEquals(Types.VARCHAR, FunctionRegistry.getFunctions().get("EXPR").getResultInfo(new ArgInfo[] {plus, integer, text}).getMeta().getDataType());
        assertEquals(Types.DOUBLE, FunctionRegistry.getFunctions().get("EXPR").getResultInfo(new ArgInfo[] {plus, integer, dbl}).getMeta().getDataType());
        assertEquals(Types.DATE, FunctionRegistry.getFunctions().get("EOMONTH").getResultInfo(new ArgInfo[] {text}).getMeta().getDataType());
    }

    @Test
    void templateFormattersApplyAsPlugins() throws Exception {
        FormatterPlugin hmac = new HmacSha1Function();
        assertEquals("7/zfauXrL6LSdBbV8YTfnCWafHk=", hmac.apply("what do ya want for nothing?", new String[] {"Jefe"}));
        assertEquals("EFFCDF6AE5EB2FA2D27416D5F184DF9C259A7C79", hmac.apply("what do ya want for nothing?", new String[] {"Jefe", "false"}));
        assertThrows(CoreException.class, () -> hmac.apply("x", new String[0]));
        assertEquals("366", new DayOfYearFunction().apply("2024-12-31", new String[0]));
        assertEquals("32", new DayOfYearFunction().apply("01/02/2024", new String[] {"dd/MM/yyyy"}));
        assertThrows(CoreException.class, () -> new DayOfYearFunction().apply("not a date", new String[0]));
        assertEquals("x ", new LtrimFunction().apply(" \tx ", new String[0]));
        assertThrows(CoreException.class, () -> new LtrimFunction().apply("x", new String[] {"y"}));
        assertEquals("[a]]b]", new QuoteNameFunction().apply("a]b", new String[0]));
        assertEquals("'it''s'", new QuoteNameFunction().apply("it's", new String[] {"'"}));
        assertNull(new QuoteNameFunction().apply("x".repeat(129), new String[0]));
    }
}

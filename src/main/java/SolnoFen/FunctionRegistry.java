/*
 * Maps function names used in expressions to the FunctionBase objects that evaluate them, in one
 * static table. getFunctions builds the table the first time it is called and returns that same
 * table on every later call. Names are matched without regard to case. Some names share an
 * implementation class, either as separate instances or through FormatterFunction wrappers.
 * Nothing else in this file writes the table, so once built its contents change only if a caller
 * modifies the returned map.
 */
package SolnoFen;

import java.util.TreeMap;

public class FunctionRegistry {
    /**
     * Null until the first getFunctions call, then the one table that every caller gets back. It
     * is read and written only inside the synchronized getFunctions, so the null check and the
     * build happen once.
     */
    private static TreeMap<String, FunctionBase> functions;

    // Built on first use; lookups ignore the case of the function name.
    public static synchronized TreeMap<String, FunctionBase> getFunctions() {
        // The check and the build run under the class lock. Concurrent first callers therefore
        // wait while a single caller builds the table, and later calls go straight to the return.
        if (FunctionRegistry.functions == null) {
            (FunctionRegistry.functions = new TreeMap<String, FunctionBase>(String.CASE_INSENSITIVE_ORDER)).put("ABS", new AbsFunction());
            FunctionRegistry.functions.put("EXPR", new ExprFunction());
            FunctionRegistry.functions.put("SUBSTRING", new SubstringFunction());
            FunctionRegistry.functions.put("JSON_EXTRACT", new JsonExtractFunction());
            FunctionRegistry.functions.put("JSON_AVG", new JsonAvgFunction());
            FunctionRegistry.functions.put("JSON_COUNT", new JsonCountFunction());
            FunctionRegistry.functions.put("JSON_MAX", new JsonMaxFunction());
            FunctionRegistry.functions.put("JSON_MIN", new JsonMinFunction());
            FunctionRegistry.functions.put("JSON_SUM", new JsonSumFunction());
            FunctionRegistry.functions.put("CONCAT", new ConcatFunction());
            FunctionRegistry.functions.put("UPPER", new UpperFunction());
            FunctionRegistry.functions.put("ASCII", new AsciiFunction());
            FunctionRegistry.functions.put("CHAR", new CharFunction());
            FunctionRegistry.functions.put("CHARINDEX", new CharIndexFunction());
            FunctionRegistry.functions.put("INDEXOF", new IndexOfFunction());
            FunctionRegistry.functions.put("CONTAINS", new ContainsFunction());
            FunctionRegistry.functions.put("LEN", new LenFunction());
            // LTRIM is stored inside a FormatterFunction that is given the name, three integer
            // arguments and a LtrimFunction instance. The TRIM and RTRIM entries are stored as
            // plain instances with no such wrapper.
            FunctionRegistry.functions.put("LTRIM", new FormatterFunction("LTRIM", 12, 1, 1, new LtrimFunction()));
            FunctionRegistry.functions.put("NCHAR", new NcharFunction());
            FunctionRegistry.functions.put("SOUNDEX", new SoundexFunction());
            FunctionRegistry.functions.put("SPACE", new SpaceFunction());
            FunctionRegistry.functions.put("TRIM", new TrimFunction());
            FunctionRegistry.functions.put("RTRIM", new RtrimFunction());
            FunctionRegistry.functions.put("UNICODE", new UnicodeFunction());
            FunctionRegistry.functions.put("PATINDEX", new PatindexFunction());
            FunctionRegistry.functions.put("STR", new StrFunction());
            FunctionRegistry.functions.put("QUOTENAME", new QuotenameFunction());
            FunctionRegistry.functions.put("STUFF", new StuffFunction());
            FunctionRegistry.functions.put("REPLACE", new ReplaceFunction());
            FunctionRegistry.functions.put("FORMAT", new FormatFunction());
            FunctionRegistry.functions.put("REPLICATE", new ReplicateFunction());
            FunctionRegistry.functions.put("LEFT", new LeftFunction());
            FunctionRegistry.functions.put("REVERSE", new ReverseFunction());
            FunctionRegistry.functions.put("RIGHT", new RightFunction());
            FunctionRegistry.functions.put("LOWER", new LowerFunction());
            FunctionRegistry.functions.put("STARTSWITH", new StartsWithFunction());
            FunctionRegistry.functions.put("ENDSWITH", new EndsWithFunction());
            FunctionRegistry.functions.put("XML_EXTRACT", new XmlExtractFunction());
            FunctionRegistry.functions.put("TOSTRING", new ToStringFunction());
            FunctionRegistry.functions.put("CURRENT_TIMESTAMP", new CurrentTimestampFunction());
            FunctionRegistry.functions.put("DATEFROMPARTS", new DateFromPartsFunction());
            FunctionRegistry.functions.put("DATENAME", new DateNameFunction());
            // DATEPART uses DatePartFunction2, while EXTRACT further down uses DatePartFunction,
            // so these two names run different classes.
            FunctionRegistry.functions.put("DATEPART", new DatePartFunction2());
            FunctionRegistry.functions.put("DATETIME2FROMPARTS", new DateTime2FromPartsFunction());
            FunctionRegistry.functions.put("EOMONTH", new EomonthFunction());
            // LAST_DAY is a second name for the EOMONTH class, but each name gets its own
            // EomonthFunction instance instead of sharing one object. CEIL and CEILING below
            // follow the same pattern.
            FunctionRegistry.functions.put("LAST_DAY", new EomonthFunction());
            FunctionRegistry.functions.put("SMALLDATETIMEFROMPARTS", new SmallDateTimeFromPartsFunction());
            FunctionRegistry.functions.put("ISDATE", new IsDateFunction());
            FunctionRegistry.functions.put("SYSUTCDATETIME", new SysUtcDateTimeFunction());
            FunctionRegistry.functions.put("DATETIMEFROMPARTS", new DateTimeFromPartsFunction());
            FunctionRegistry.functions.put("TIMEFROMPARTS", new TimeFromPartsFunction());
            FunctionRegistry.functions.put("YEAR", new YearFunction());
            FunctionRegistry.functions.put("MONTH", new MonthFunction());
            FunctionRegistry.functions.put("DAY", new DayFunction());
            FunctionRegistry.functions.put("DATEDIFF", new DateDiffFunction());
            FunctionRegistry.functions.put("DATEADD", new DateAddFunction());
            FunctionRegistry.functions.put("FROM_UNIXTIME", new FromUnixTimeFunction());
            FunctionRegistry.functions.put("ACOS", new AcosFunction());
            FunctionRegistry.functions.put("ASIN", new AsinFunction());
            FunctionRegistry.functions.put("ATAN", new AtanFunction());
            // ATN2 maps to Atan2Function, while ATAN2 further down maps to Atan2Function2, so the
            // two names run different classes.
            FunctionRegistry.functions.put("ATN2", new Atan2Function());
            FunctionRegistry.functions.put("CEILING", new CeilingFunction());
            FunctionRegistry.functions.put("CEIL", new CeilingFunction());
            FunctionRegistry.functions.put("COS", new CosFunction());
            FunctionRegistry.functions.put("COT", new CotFunction());
            FunctionRegistry.functions.put("DEGREES", new DegreesFunction());
            FunctionRegistry.functions.put("EXP", new ExpFunction());
            FunctionRegistry.functions.put("FLOOR", new FloorFunction());
            FunctionRegistry.functions.put("LOG", new LogFunction());
            FunctionRegistry.functions.put("LOG10", new Log10Function());
            FunctionRegistry.functions.put("PI", new PiFunction());
            FunctionRegistry.functions.put("POWER", new PowerFunction());
            FunctionRegistry.functions.put("RADIANS", new RadiansFunction());
            // Lookups match the key RAND, not the class name RandomFunction.
            FunctionRegistry.functions.put("RAND", new RandomFunction());
            FunctionRegistry.functions.put("ROUND", new RoundFunction());
            FunctionRegistry.functions.put("SIGN", new SignFunction());
            FunctionRegistry.functions.put("SIN", new SinFunction());
            FunctionRegistry.functions.put("SQRT", new SqrtFunction());
            FunctionRegistry.functions.put("SQUARE", new SquareFunction());
            FunctionRegistry.functions.put("TAN", new TanFunction());
            FunctionRegistry.functions.put("CURRENT_DATE", new CurrentDateFunction());
            FunctionRegistry.functions.put("GETDATE", new GetDateFunction());
            FunctionRegistry.functions.put("GETUTCDATE", new GetUtcDateFunction());
            FunctionRegistry.functions.put("SYSDATETIME", new SysDateTimeFunction());
            FunctionRegistry.functions.put("STRTODATE", new StrToDateFunction());
            FunctionRegistry.functions.put("HEX", new HexFunction());
            FunctionRegistry.functions.put("FDQUARTER", new FdQuarterFunction());
            FunctionRegistry.functions.put("LDQUARTER", new LdQuarterFunction());
            FunctionRegistry.functions.put("FDMONTH", new FdMonthFunction());
            FunctionRegistry.functions.put("LDMONTH", new LdMonthFunction());
            FunctionRegistry.functions.put("FDWEEK", new FdWeekFunction());
            FunctionRegistry.functions.put("LDWEEK", new LdWeekFunction());
            FunctionRegistry.functions.put("NEGATE", new NegateFunction());
            FunctionRegistry.functions.put("QUARTER", new QuarterFunction());
            FunctionRegistry.functions.put("MOD", new ModFunction());
            FunctionRegistry.functions.put("WEEK", new WeekFunction());
            FunctionRegistry.functions.put("HOUR", new HourFunction());
            FunctionRegistry.functions.put("MINUTE", new MinuteFunction());
            FunctionRegistry.functions.put("SECOND", new SecondFunction());
            FunctionRegistry.functions.put("DAYOFWEEK", new DayOfWeekFunction());
            FunctionRegistry.functions.put("DAYOFMONTH", new DayOfMonthFunction());
            // DAYOFYEAR is wrapped the same way as LTRIM: a FormatterFunction with its own name
            // and integer arguments around a DayOfYearFunction.
            FunctionRegistry.functions.put("DAYOFYEAR", new FormatterFunction("DAYOFYEAR", 4, 1, 2, new DayOfYearFunction()));
            FunctionRegistry.functions.put("LOCATE", new LocateFunction());
            FunctionRegistry.functions.put("ATAN2", new Atan2Function2());
            FunctionRegistry.functions.put("CHAR_LENGTH", new CharLengthFunction());
            FunctionRegistry.functions.put("OCTET_LENGTH", new OctetLengthFunction());
            FunctionRegistry.functions.put("DATE_FORMAT", new DateFormatFunction());
            FunctionRegistry.functions.put("TRUNC", new TruncateFunction());
            FunctionRegistry.functions.put("DATE_TRUNC", new DateTruncFunction());
            FunctionRegistry.functions.put("DATE_TRUNC2", new DateTrunc2Function());
            FunctionRegistry.functions.put("DATE", new DateFunction());
            FunctionRegistry.functions.put("FILESIZE", new FileSizeFunction());
            FunctionRegistry.functions.put("FILEMODIFIEDTIME", new FileModifiedTimeFunction());
            FunctionRegistry.functions.put("TO_DAYS", new ToDaysFunction());
            FunctionRegistry.functions.put("LAST_WEEK", new LastWeekFunction());
            FunctionRegistry.functions.put("LAST_MONTH", new LastMonthFunction());
            FunctionRegistry.functions.put("LAST_YEAR", new LastYearFunction());
            FunctionRegistry.functions.put("GREATEST", new GreatestFunction());
            FunctionRegistry.functions.put("LEAST", new LeastFunction());
            FunctionRegistry.functions.put("FROM_DAYS", new FromDaysFunction());
            // The underscores are part of the key, so only that exact spelling finds this entry,
            // in any letter case. Under the case-insensitive order it is the first key when the
            // map is iterated.
            FunctionRegistry.functions.put("_ROW_NUMBER_", new RowNumberFunction());
            FunctionRegistry.functions.put("HASHBYTES", new HashBytesFunction());
            FunctionRegistry.functions.put("MASK", new MaskFunction());
            FunctionRegistry.functions.put("EXTRACT", new DatePartFunction());
            FunctionRegistry.functions.put("POSITION", new PositionFunction());
            FunctionRegistry.functions.put("CURRENT_TIME", new CurrentTimeFunction());
            FunctionRegistry.functions.put("DAYNAME", new DayNameFunction());
            FunctionRegistry.functions.put("MONTHNAME", new MonthNameFunction());
            FunctionRegistry.functions.put("MAKEDATE", new MakeDateFunction());
            // A put whose name is already present, in any letter case, would replace the earlier
            // entry without error. Every name registered here is distinct, so each put adds one
            // entry.
            FunctionRegistry.functions.put("SPLIT", new SplitFunction());
        }
        // Returns the shared map itself, not a copy, so every call sees the same table and a
        // caller that changes it changes it for everyone.
        return FunctionRegistry.functions;
    }
}

package SolnoFen;

/**
 * Converts the service's text for a date or time value to 100-ns ticks counted from 0001-01-01
 * (a time: from midnight), as text. A date comes as days since 1970-01-01, a time as seconds
 * since midnight and a timestamp as seconds since 1970-01-01, both with a fraction.
 */
public abstract class TypeMapper
{
    protected static final long EPOCH_TICKS = 621355968000000000L;

    public abstract String convert(String value, ColumnConverter converter) throws CoreException;

    /** The converter for a date or time type name, or null for other types. */
    public static TypeMapper forType(String typeName) {
        String t = StringUtils.normalizeTypeName(typeName);
        if ("TIMESTAMP_TZ".equals(t)) return new TimestampTzConverter();
        if ("DATE".equals(t) || "TIME".equals(t) || "TIMESTAMP_NTZ".equals(t) || "TIMESTAMP_LTZ".equals(t)) {
            return new TypeMapper() {
                @Override
                public String convert(String value, ColumnConverter converter) {
                    if (value == null) return null;
                    if ("DATE".equals(t)) return StringUtils.toText(Long.parseLong(value.trim()) * 864000000000L + EPOCH_TICKS);
                    long[] parts = parseParts(value, ".", value.length());
                    long ticks = (parts[0] * 1000000000L + parts[1]) / 100L;
                    return StringUtils.toText("TIME".equals(t) ? ticks : ticks + EPOCH_TICKS);
                }
            };
        }
        return null;
    }

    /**
     * The whole seconds and the nanoseconds of the fraction in value up to end, split at sep;
     * the nanoseconds carry the sign of the value.
     */
    protected long[] parseParts(String value, String sep, int end) {
        String number = value.substring(0, end).trim();
        int dot = number.indexOf(sep);
        String whole = dot < 0 ? number : number.substring(0, dot);
        String fraction = dot < 0 ? "" : number.substring(dot + sep.length());
        fraction = (fraction + "000000000").substring(0, 9);
        long seconds = Long.parseLong(whole);
        long nanos = Long.parseLong(fraction);
        return new long[] {seconds, number.startsWith("-") ? -nanos : nanos};
    }
}

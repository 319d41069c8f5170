package SolnoFen;

/**
 * An Arrow TIMESTAMP_TZ column: a struct of epoch (seconds since 1970-01-01 UTC), fraction
 * (nanoseconds) and timezone (the offset in minutes plus 1440). The value is the clock time in
 * its own offset.
 */
class TimestampTzValueConverter extends EpochTicksConverter
{
    TimestampTzValueConverter(MetadataNode fieldMeta, Connection2 context) throws Exception {
        super(fieldMeta, context);
    }

    @Override
    protected long ticks(int row, RowData set) {
        long epoch = ((Number) set.getMember(row, epochKey)).longValue();
        long fraction = ((Number) set.getMember(row, fractionKey)).longValue();
        long offset = ((Number) set.getMember(row, timezoneKey)).longValue() - 1440;
        return (epoch + offset * 60) * 10000000L + fraction / 100 + TypeMapper.EPOCH_TICKS;
    }
}

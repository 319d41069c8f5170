package SolnoFen;

/** An Arrow TIMESTAMP_NTZ column: seconds since 1970-01-01 of the clock time, scaled by 10^scale. */
class TimestampNtzConverter extends EpochTicksConverter
{
    TimestampNtzConverter(MetadataNode fieldMeta, Connection2 context) throws Exception {
        super(fieldMeta, context);
    }

    @Override
    protected long ticks(int row, RowData set) {
        return scaledTicks(((Number) set.getRaw(row)).longValue()) + TypeMapper.EPOCH_TICKS;
    }
}

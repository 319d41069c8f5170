package SolnoFen;

/** An Arrow TIME column: seconds since midnight scaled by 10^scale. */
class TimeConverter extends EpochTicksConverter
{
    TimeConverter(MetadataNode fieldMeta, Connection2 context) throws Exception {
        super(fieldMeta, context);
    }

    @Override
    protected long ticks(int row, RowData set) {
        return scaledTicks(((Number) set.getRaw(row)).longValue()) + TypeMapper.EPOCH_TICKS;
    }
}

/*
 * Turns an Arrow DATE cell, a count of days, into ticks: day 1 lies one day of ticks past
 * EPOCH_TICKS.
 */
package SolnoFen;

/** An Arrow DATE column: days since 1970-01-01. */
class DateConverter extends EpochTicksConverter
{
    DateConverter(MetadataNode fieldMeta, Connection2 context) throws Exception {
        super(fieldMeta, context);
    }

    @Override
    protected long ticks(int row, RowData set) {
        return ((Number) set.getRaw(row)).longValue() * TICKS_PER_DAY + TypeMapper.EPOCH_TICKS;
    }
}

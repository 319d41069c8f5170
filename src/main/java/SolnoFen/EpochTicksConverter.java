package SolnoFen;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The Arrow date and time converters: each reads a cell as ticks (100 ns from 0001-01-01, the
 * clock time the service stored) and gives it as the java.sql value its logical type asks for,
 * the same values InternalTypeConverter gives for a JSON result. Text is the value written by the
 * connection's formatter.
 */
abstract class EpochTicksConverter extends TemporalValueConverter
{
    protected static final long TICKS_PER_DAY = 864000000000L;

    protected EpochTicksConverter(MetadataNode fieldMeta, Connection2 context) throws Exception {
        super(fieldMeta, context);
    }

    /** The cell as ticks from 0001-01-01 (a time of day on 1970-01-01). */
    protected abstract long ticks(int row, RowData set) throws Exception;

    /** The cell of a value scaled by 10^scale (seconds and their fraction) as ticks. */
    protected long scaledTicks(long value) {
        long unit = powerOfTenLong(typeInfo.scale);
        return Math.floorDiv(value, unit) * 10000000L + scaleToNanos(Math.floorMod(value, unit), typeInfo.scale) / 100;
    }

    @Override
    protected String getString(int row, RowData set) throws Exception {
        return context.getFormatter().format(getObject(row, set));
    }

    @Override
    protected Date getDate(int row, RowData set) throws Exception {
        return (Date) InternalTypeConverter.fromTicks(ticks(row, set), "DATE");
    }

    @Override
    protected Time getTime(int row, RowData set) throws Exception {
        return (Time) InternalTypeConverter.fromTicks(Math.floorMod(ticks(row, set) - TypeMapper.EPOCH_TICKS, TICKS_PER_DAY), "TIME");
    }

    @Override
    protected Timestamp getTimestamp(int row, RowData set) throws Exception {
        return (Timestamp) InternalTypeConverter.fromTicks(ticks(row, set), "TIMESTAMP");
    }

    @Override
    public Object getObject(int row, RowData set) throws Exception {
        if (StringUtils.textEquals(typeInfo.logicalType, "DATE")) return getDate(row, set);
        if (StringUtils.textEquals(typeInfo.logicalType, "TIME")) return getTime(row, set);
        return getTimestamp(row, set);
    }
}

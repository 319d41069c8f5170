package SolnoFen;

import java.math.BigDecimal;

/**
 * An Arrow FIXED column with a scale: the unscaled number (or a decimal) read as a BigDecimal;
 * asked for a date or time, it is taken as seconds since 1970-01-01.
 */
class ScaledEpochConverter extends EpochTicksConverter
{
    private final int scale;

    ScaledEpochConverter(MetadataNode fieldMeta, Connection2 context, int scale) throws Exception {
        super(fieldMeta, context);
        this.scale = scale;
    }

    @Override
    public Object getObject(int row, RowData set) {
        Object raw = set.getRaw(row);
        return raw instanceof BigDecimal ? (BigDecimal) raw : BigDecimal.valueOf(((Number) raw).longValue(), this.scale);
    }

    @Override
    protected long ticks(int row, RowData set) {
        BigDecimal seconds = (BigDecimal) getObject(row, set);
        return seconds.movePointRight(7).setScale(0, java.math.RoundingMode.FLOOR).longValueExact() + TypeMapper.EPOCH_TICKS;
    }
}

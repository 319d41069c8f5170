package SolnoFen;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Turns the service's text for a date, time or timestamp column into its java.sql value. The
 * text is read by the column's TypeMapper into ticks (100 ns from 0001-01-01, or from midnight for
 * a time); the value shows the clock time the service stored (for TIMESTAMP_TZ, in its own
 * offset).
 */
public class InternalTypeConverter
{
    private final TypeMapper mapper;
    private final String type;

    private InternalTypeConverter(TypeMapper mapper, String type) {
        this.mapper = mapper;
        this.type = type;
    }

    /** The converter for a service type name, or null for types that are not dates or times. */
    public static InternalTypeConverter forType(String typeName) {
        TypeMapper mapper = TypeMapper.forType(typeName);
        return mapper == null ? null : new InternalTypeConverter(mapper, StringUtils.normalizeTypeName(typeName));
    }

    public Object convert(String value) throws CoreException {
        return value == null ? null : fromTicks(Long.parseLong(this.mapper.convert(value, null)), this.type);
    }

    /** A java.sql.Date for DATE, Time for TIME and Timestamp for the others, from ticks. */
    public static Object fromTicks(long ticks, String type) {
        boolean time = "TIME".equals(type);
        long t = time ? ticks : ticks - TypeMapper.EPOCH_TICKS;
        LocalDateTime clock = LocalDateTime.ofEpochSecond(Math.floorDiv(t, 10000000L), (int) Math.floorMod(t, 10000000L) * 100, ZoneOffset.UTC);
        if ("DATE".equals(type)) return Date.valueOf(clock.toLocalDate());
        if (time) {
            Time value = Time.valueOf(clock.toLocalTime());
            value.setTime(value.getTime() + clock.getNano() / 1000000);
            return value;
        }
        return Timestamp.valueOf(clock);
    }
}

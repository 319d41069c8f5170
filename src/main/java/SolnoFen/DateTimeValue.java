package SolnoFen;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.Date;
import java.util.Locale;

/**
 * A date and time of day as the engine passes it around, with a kind telling how to read it:
 * 0 unspecified and 2 local (both taken as local time where an instant is needed), 1 UTC.
 * Ticks are 100-nanosecond units counted from 0001-01-01 00:00, of the date and time as written.
 * Format patterns use the letters y M d H h m s f t z (zzz is the offset +hh:mm) or the service's
 * codes YYYY, MM, DD, HH24, MI, SS, FFn and TZH:TZM (a stage's formats); other text stands for
 * itself.
 */
public class DateTimeValue
{
    public static final int UNSPECIFIED = 0;
    public static final int UTC = 1;
    public static final int LOCAL = 2;

    private static final long TICKS_PER_DAY = 864000000000L;
    /** Days from 0001-01-01 to 1970-01-01. */
    private static final long EPOCH_DAYS = 719162L;

    /** Readings tried in turn by parse(String): ISO dates with an optional time and offset, US dates, times alone. */
    private static final DateTimeFormatter[] READINGS = {
        new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("uuuu-M-d")
            .optionalStart().optionalStart().appendLiteral('T').optionalEnd().optionalStart().appendLiteral(' ').optionalEnd()
            .appendPattern("H:mm").optionalStart().appendPattern(":ss").optionalEnd()
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
            .optionalStart().appendLiteral(' ').optionalEnd()
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
            .optionalStart().appendOffset("+HHMM", "Z").optionalEnd().optionalEnd().toFormatter(Locale.US).withResolverStyle(ResolverStyle.STRICT),
        DateTimeFormatter.ofPattern("uuuu/M/d[ H:mm[:ss]]", Locale.US).withResolverStyle(ResolverStyle.STRICT),
        DateTimeFormatter.ofPattern("M/d/uuuu[ H:mm[:ss]]", Locale.US).withResolverStyle(ResolverStyle.STRICT),
        DateTimeFormatter.ofPattern("M/d/uuuu h:mm[:ss] a", Locale.US).withResolverStyle(ResolverStyle.STRICT),
        new DateTimeFormatterBuilder().appendPattern("H:mm[:ss]")
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd().toFormatter(Locale.US).withResolverStyle(ResolverStyle.STRICT),
    };

    private LocalDateTime value;
    private int kind;

    /** 0001-01-01 00:00, the smallest value. */
    public DateTimeValue() {
        this(LocalDateTime.of(1, 1, 1, 0, 0), UNSPECIFIED);
    }

    public DateTimeValue(int year, int month, int day) {
        this(year, month, day, 0, 0, 0);
    }

    public DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
        this(year, month, day, hour, minute, second, 0);
    }

    public DateTimeValue(int year, int month, int day, int hour, int minute, int second, int nanos) {
        this(LocalDateTime.of(year, month, day, hour, minute, second, nanos), UNSPECIFIED);
    }

    public DateTimeValue(long ticks) {
        this(LocalDateTime.of(LocalDate.ofEpochDay(Math.floorDiv(ticks, TICKS_PER_DAY) - EPOCH_DAYS),
            LocalTime.ofNanoOfDay(Math.floorMod(ticks, TICKS_PER_DAY) * 100)), UNSPECIFIED);
    }

    public DateTimeValue(DateTimeValue other) {
        this(other.value, other.kind);
    }

    private DateTimeValue(LocalDateTime value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    public static DateTimeValue now() {
        return new DateTimeValue(LocalDateTime.now(), LOCAL);
    }

    public static DateTimeValue utcNow() {
        return new DateTimeValue(LocalDateTime.now(ZoneOffset.UTC), UTC);
    }

    /** The local date and time of an instant given in milliseconds since 1970-01-01 UTC. */
    public static DateTimeValue fromEpochMillis(long millis) {
        return new DateTimeValue(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()), LOCAL);
    }

    /**
     * Reads a date and time in any usual form: 2024-01-31, 2024-01-31 13:45:10.123, with T and an
     * offset (turned into local time), 01/31/2024, 13:45 (today), and the forms DateTime knows.
     * Throws DriverException for text in no known form.
     */
    public static DateTimeValue parse(String text) {
        String s = text.trim();
        for (DateTimeFormatter f : READINGS) {
            try {
                return of(f.parse(s));
            } catch (RuntimeException e) {
                // try the next reading
            }
        }
        return fromEpochMillis(DateTime.parseAny(s).getTime());
    }

    public static DateTimeValue parse(String text, String pattern) {
        return parse(text, pattern, Locale.US);
    }

    /** Reads text written in the pattern; month and day names are those of the locale. */
    public static DateTimeValue parse(String text, String pattern, Locale locale) {
        return of(formatter(pattern, locale).parse(text.trim()));
    }

    /** A date without a time is at midnight, a time without a date is today, an offset gives local time. */
    private static DateTimeValue of(TemporalAccessor t) {
        LocalDate date = t.query(TemporalQueries.localDate());
        if (date == null && t.isSupported(ChronoField.YEAR)) {
            date = LocalDate.of(t.get(ChronoField.YEAR),
                t.isSupported(ChronoField.MONTH_OF_YEAR) ? t.get(ChronoField.MONTH_OF_YEAR) : 1, 1);
        }
        LocalTime time = t.query(TemporalQueries.localTime());
        LocalDateTime result = LocalDateTime.of(date == null ? LocalDate.now() : date, time == null ? LocalTime.MIDNIGHT : time);
        if (!t.isSupported(ChronoField.OFFSET_SECONDS)) return new DateTimeValue(result, UNSPECIFIED);
        ZoneOffset offset = ZoneOffset.ofTotalSeconds(t.get(ChronoField.OFFSET_SECONDS));
        return new DateTimeValue(LocalDateTime.ofInstant(result.toInstant(offset), ZoneId.systemDefault()), LOCAL);
    }

    /** The service's codes that the letters would read otherwise, with their java.time patterns (FFn is read with f). */
    private static final String[][] CODES = {{"HH24", "HH"}, {"MI", "mm"}, {"TZH:TZM", "xxx"}};

    /** The java.time formatter for a pattern in the letters this class documents. */
    private static DateTimeFormatter formatter(String pattern, Locale locale) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pattern.length(); ) {
            char c = pattern.charAt(i);
            int n = 1;
            while (i + n < pattern.length() && pattern.charAt(i + n) == c) n++;
            String[] code = null;
            for (String[] k : CODES) if (pattern.startsWith(k[0], i)) code = k;
            if (code != null) {
                sb.append(code[1]);
                i += code[0].length();
                continue;
            }
            switch (c) {
                case 'y': case 'Y': sb.append(n == 2 ? "uu" : "uuuu"); break;
                case 'M': case 'H': case 'h': case 'm': case 's': sb.append(pattern, i, i + n); break;
                case 'S': sb.append("s".repeat(n)); break;
                case 'd': case 'D': sb.append(n <= 2 ? "d".repeat(n) : n == 3 ? "EEE" : "EEEE"); break;
                case 'f': case 'F': sb.append("S".repeat(c == 'F' && n == 2 && i + n < pattern.length() && Character.isDigit(pattern.charAt(i + n)) ? pattern.charAt(i + n++) - '0' : n)); break;
                case 't': sb.append("a"); break;
                case 'z': sb.append(n < 3 ? "x" : "xxx"); break;
                default:
                    for (int k = 0; k < n; k++) sb.append(c == '\'' ? "''" : "'" + c + "'");
            }
            i += n;
        }
        return DateTimeFormatter.ofPattern(sb.toString(), locale).withResolverStyle(ResolverStyle.STRICT);
    }

    public int getYear() { return value.getYear(); }
    public int getMonth() { return value.getMonthValue(); }
    public int getDay() { return value.getDayOfMonth(); }
    public int getHour() { return value.getHour(); }
    public int getMinute() { return value.getMinute(); }
    public int getSecond() { return value.getSecond(); }
    public int getNanos() { return value.getNano(); }
    public int getDayOfYear() { return value.getDayOfYear(); }
    /** 1 for Sunday to 7 for Saturday. */
    public int getDayOfWeek() { return value.getDayOfWeek().getValue() % 7 + 1; }
    /** The last day of this value's month: 28 to 31. */
    public int getLastDay() { return value.toLocalDate().lengthOfMonth(); }

    public void setKind(int kind) { this.kind = kind; }

    /** Adds amount units (negative goes back); a month step past the month's end lands on its last day. */
    public DateTimeValue add(ChronoUnit unit, long amount) {
        value = value.plus(amount, unit);
        return this;
    }
    public DateTimeValue addMonths(int months) { return add(ChronoUnit.MONTHS, months); }
    public DateTimeValue addDays(int days) { return add(ChronoUnit.DAYS, days); }

    /** Days from start to this value: with mode 0 calendar days (the times do not count), else whole 24-hour days. */
    public long daysBetween(DateTimeValue start, int mode) {
        return mode == 0 ? ChronoUnit.DAYS.between(start.value.toLocalDate(), value.toLocalDate())
                         : ChronoUnit.DAYS.between(start.value, value);
    }

    public long getTicks() {
        return (value.toLocalDate().toEpochDay() + EPOCH_DAYS) * TICKS_PER_DAY + value.toLocalTime().toNanoOfDay() / 100;
    }

    /** The value itself: its ticks are the calendar's. */
    public DateTimeValue getCalendar() { return this; }

    private ZoneId zone() { return kind == UTC ? ZoneOffset.UTC : ZoneId.systemDefault(); }

    /** The instant in milliseconds since 1970-01-01 UTC. */
    public long getEpochMillis() { return value.atZone(zone()).toInstant().toEpochMilli(); }
    public long getTimeMillis() { return getEpochMillis(); }
    public Date toDate() { return new Date(getEpochMillis()); }

    /** The same instant as a UTC value. */
    public DateTimeValue toUniversalTime() {
        return new DateTimeValue(LocalDateTime.ofInstant(value.atZone(zone()).toInstant(), ZoneOffset.UTC), UTC);
    }

    /** Text in the pattern; an empty pattern gives toString(). */
    public String format(String pattern) {
        return format(pattern, Locale.US);
    }

    /** Text in the pattern, month and day names in the locale's language. */
    public String format(String pattern, Locale locale) {
        if (StringUtils.isNullOrEmpty(pattern)) return toString();
        return formatter(pattern, locale).format(value.atZone(zone()));
    }

    /** yyyy-MM-dd HH:mm:ss, with the fraction of a second when there is one. */
    @Override
    public String toString() {
        String s = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss").format(value);
        if (value.getNano() == 0) return s;
        String f = String.format("%09d", value.getNano()).replaceAll("0+$", "");
        return s + "." + f;
    }
}

package SolnoFen;

import java.sql.Types;

/**
 * DATE_FORMAT(date, format): the date as text, each % specifier replaced: %Y year, %y two-digit
 * year, %m month 01-12, %c month 1-12, %M month name, %b short month name, %d day 01-31, %e day
 * 1-31, %j day of year, %W weekday name, %a short weekday name, %w weekday 0 (Sunday)-6, %H hour
 * 00-23, %k hour 0-23, %h and %I hour 01-12, %l hour 1-12, %i minutes, %s and %S seconds, %f
 * microseconds, %p AM or PM, %T hh:mm:ss, %r hh:mm:ss AM, %% a percent sign; any other %x gives x.
 */
public class DateFormatFunction extends ScalarFunction
{
    public DateFormatFunction() {
        super("DATE_FORMAT", Types.VARCHAR, 2, 2);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0]) || isNull(args[1])) return null;
        DateTimeValue date = NumberUtils.toDateTime(args[0], null);
        return date == null ? null : format(date, NumberUtils.asString(args[1], null));
    }

    static String format(DateTimeValue d, String format) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 == format.length()) {
                sb.append(c);
                continue;
            }
            char spec = format.charAt(++i);
            int hour12 = (d.getHour() + 11) % 12 + 1;
            switch (spec) {
                case 'Y': sb.append(String.format("%04d", d.getYear())); break;
                case 'y': sb.append(String.format("%02d", d.getYear() % 100)); break;
                case 'm': sb.append(String.format("%02d", d.getMonth())); break;
                case 'c': sb.append(d.getMonth()); break;
                case 'M': sb.append(d.format("MMMM")); break;
                case 'b': sb.append(d.format("MMM")); break;
                case 'd': sb.append(String.format("%02d", d.getDay())); break;
                case 'e': sb.append(d.getDay()); break;
                case 'j': sb.append(String.format("%03d", d.getDayOfYear())); break;
                case 'W': sb.append(d.format("dddd")); break;
                case 'a': sb.append(d.format("ddd")); break;
                case 'w': sb.append(d.getDayOfWeek() - 1); break;
                case 'H': sb.append(String.format("%02d", d.getHour())); break;
                case 'k': sb.append(d.getHour()); break;
                case 'h': case 'I': sb.append(String.format("%02d", hour12)); break;
                case 'l': sb.append(hour12); break;
                case 'i': sb.append(String.format("%02d", d.getMinute())); break;
                case 's': case 'S': sb.append(String.format("%02d", d.getSecond())); break;
                case 'f': sb.append(String.format("%06d", d.getNanos() / 1000)); break;
                case 'p': sb.append(d.getHour() < 12 ? "AM" : "PM"); break;
                case 'T': sb.append(d.format("HH:mm:ss")); break;
                case 'r': sb.append(d.format("hh:mm:ss tt")); break;
                default: sb.append(spec);
            }
        }
        return sb.toString();
    }
}

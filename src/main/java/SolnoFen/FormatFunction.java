package SolnoFen;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * FORMAT(value, format[, culture]): a date in a date pattern (see DateTimeValue), or a number in
 * a standard format (N, F, P, C and an optional count of decimals, 2 by default; D and a minimum
 * count of digits; X for hexadecimal) or a pattern such as #,##0.00. The culture (en-US by
 * default, e.g. de-DE) sets the separators and names.
 */
public class FormatFunction extends ScalarFunction
{
    public FormatFunction() {
        super("FORMAT", Types.VARCHAR, 2, 3);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0]) || isNull(args[1])) return null;
        String format = NumberUtils.asString(args[1], null);
        Locale locale = args.length > 2 && !isNull(args[2]) ? Locale.forLanguageTag(NumberUtils.asString(args[2], null)) : Locale.US;
        if (args[0] instanceof DateTimeValue) return ((DateTimeValue) args[0]).format(format, locale);
        if (!StringUtils.isNumeric(NumberUtils.asString(args[0], null))) {
            throw ErrorFactory.create("Function", "The value {0} is not a numeric.", new Object[] {args[0]});
        }
        BigDecimal value = new BigDecimal(NumberUtils.asString(args[0], null).trim());
        if (format.matches("[NnFfPpCcDdXx]\\d{0,2}")) {
            char kind = Character.toUpperCase(format.charAt(0));
            int digits = format.length() > 1 ? Integer.parseInt(format.substring(1)) : kind == 'D' || kind == 'X' ? 1 : 2;
            if (kind == 'X') {
                String hex = Long.toHexString(value.longValue());
                return "0".repeat(Math.max(0, digits - hex.length())) + (format.charAt(0) == 'X' ? hex.toUpperCase() : hex);
            }
            NumberFormat f = kind == 'P' ? NumberFormat.getPercentInstance(locale)
                           : kind == 'C' ? NumberFormat.getCurrencyInstance(locale) : NumberFormat.getNumberInstance(locale);
            f.setGroupingUsed(kind != 'F' && kind != 'D');
            if (kind == 'D') f.setMinimumIntegerDigits(digits);
            f.setMinimumFractionDigits(kind == 'D' ? 0 : digits);
            f.setMaximumFractionDigits(kind == 'D' ? 0 : digits);
            return f.format(value);
        }
        return new DecimalFormat(format, DecimalFormatSymbols.getInstance(locale)).format(value);
    }
}

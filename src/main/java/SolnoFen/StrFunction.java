package SolnoFen;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

/**
 * STR(x[, length[, decimals]]): x rounded to decimals (0 by default, at most 16) and right-aligned
 * in length characters (10 by default); a number too long for them gives length asterisks.
 */
public class StrFunction extends ScalarFunction
{
    public StrFunction() {
        super("STR", Types.VARCHAR, 1, 3);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0])) return null;
        int length = args.length > 1 ? NumberUtils.toInt(args[1], 10) : 10;
        int decimals = args.length > 2 ? Math.min(16, Math.max(0, NumberUtils.toInt(args[2], 0))) : 0;
        if (length < 1) return null;
        BigDecimal x = BigDecimal.valueOf(NumberUtils.toDouble(args[0], 0.0));
        // Fewer decimals while the text is too long: STR(123.45, 5, 2) gives '123.5'.
        for (int d = decimals; d >= 0; d--) {
            String text = x.setScale(d, RoundingMode.HALF_UP).toPlainString();
            if (text.length() <= length) return " ".repeat(length - text.length()) + text;
        }
        return "*".repeat(length);
    }
}

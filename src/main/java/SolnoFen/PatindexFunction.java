package SolnoFen;

import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PATINDEX(pattern, s): the position (from 1) where a LIKE pattern (% any text, _ one character,
 * [abc] [a-c] [^a] one of a set) first matches in s, ignoring case; 0 if nowhere. The pattern
 * must match from that position to the end of s, so only a pattern led by % is looked for past
 * the start, and one not ended by % must reach the end.
 */
public class PatindexFunction extends ScalarFunction
{
    public PatindexFunction() {
        super("PATINDEX", Types.INTEGER, 2, 2);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0]) || isNull(args[1])) return null;
        String pattern = NumberUtils.asString(args[0], null);
        String s = NumberUtils.asString(args[1], null);
        boolean anywhere = pattern.startsWith("%");
        Matcher m = Pattern.compile(toRegex(pattern.replaceFirst("^%+", "")), Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(s);
        for (int i = 0; i <= (anywhere ? s.length() : 0); i++) {
            if (m.region(i, s.length()).matches()) return i + 1;
        }
        return 0;
    }

    private static String toRegex(String like) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < like.length(); i++) {
            char c = like.charAt(i);
            int close = c == '[' ? like.indexOf(']', i + 1) : -1;
            if (c == '%') sb.append(".*");
            else if (c == '_') sb.append('.');
            else if (close > i + 1) {
                sb.append('[').append(like.substring(i + 1, close).replace("\\", "\\\\").replace("[", "\\[")).append(']');
                i = close;
            } else sb.append(Pattern.quote(String.valueOf(c)));
        }
        return sb.toString();
    }
}

package SolnoFen;

import java.util.Vector;

/** Lists of values as the JSON aggregate functions take them. */
public class ValueLists
{
    /**
     * The items of all the values, in order: a value may be one item, a comma list or a JSON
     * array of scalars ("[1, 2]"); items are trimmed and unquoted; null values are skipped.
     */
    public static Vector flatten(String[] values) {
        Vector<String> items = new Vector<String>();
        for (String v : values) {
            if (v == null) continue;
            String s = v.trim();
            if (s.startsWith("[") && s.endsWith("]")) s = s.substring(1, s.length() - 1);
            for (String item : StringUtils.split(s, false, ",")) {
                items.add(StringUtils.unquote(item.trim(), true));
            }
        }
        return items;
    }
}

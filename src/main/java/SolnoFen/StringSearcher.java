package SolnoFen;

/**
 * Finds text in text: search(str, {sub[, start]}) gives the index (from 0) of the first sub in str
 * at or after start (a negative start counts as 0), or -1, as text.
 */
public class StringSearcher
{
    public String search(String str, String[] params) {
        int start = params.length > 1 ? Math.max(0, StringUtils.parseInt(params[1], 0)) : 0;
        return StringUtils.toText(str.indexOf(params[0], start));
    }
}

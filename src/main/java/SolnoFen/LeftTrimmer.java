package SolnoFen;

/** Removes the white space at the start of a value; a first parameter names other characters to remove instead. */
public class LeftTrimmer
{
    public String apply(String value, String[] params) {
        if (value == null) return null;
        String chars = params.length > 0 ? params[0] : null;
        int i = 0;
        while (i < value.length() && (chars == null ? Character.isWhitespace(value.charAt(i)) : chars.indexOf(value.charAt(i)) >= 0)) i++;
        return value.substring(i);
    }
}

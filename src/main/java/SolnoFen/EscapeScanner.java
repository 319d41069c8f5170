package SolnoFen;

/**
 * Finds, from a position on, the next character StringEscaper escapes (mode ESCAPABLE) or the next
 * backslash escape of such a character (mode ESCAPED). The escapable characters are the backslash,
 * the quotes and the separators of name=value;name=value text.
 */
class EscapeScanner {
    static final int ESCAPABLE = 0;
    static final int ESCAPED = 1;
    private static final String SPECIAL = "\\;=\"'";

    private final String text;
    private final int mode;
    private char current;

    EscapeScanner(String text, int mode) {
        this.text = text;
        this.mode = mode;
    }

    /**
     * The position of the next match at or after from, or -1. With escaped set, current() is the
     * character after the backslash, else the character found.
     */
    int next(int from, boolean escaped) {
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            if (mode == ESCAPED) {
                if (c == '\\' && i + 1 < text.length() && SPECIAL.indexOf(text.charAt(i + 1)) >= 0) {
                    current = escaped ? text.charAt(i + 1) : c;
                    return i;
                }
            } else if (SPECIAL.indexOf(c) >= 0) {
                current = c;
                return i;
            }
        }
        return -1;
    }

    char current() {
        return current;
    }
}

package SolnoFen;

/**
 * One token of SQL text. Quoted identifiers and string literals hold their text without the quotes.
 */
public class Token {
    public static final int END = 0, WORD = 1, QUOTED = 2, STRING = 3, NUMBER = 4, SYMBOL = 5;

    public final String text;
    public final int type;
    public final int start;
    public final int end;

    public Token(int type, String text, int start, int end) {
        this.type = type;
        this.text = text;
        this.start = start;
        this.end = end;
    }

    public boolean isEnd() {
        return type == END;
    }

    /** True for a keyword or symbol with this text, in any case; never for quoted text. */
    public boolean is(String s) {
        return (type == WORD || type == SYMBOL) && text.equalsIgnoreCase(s);
    }
}

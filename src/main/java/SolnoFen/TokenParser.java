/*
 * Scans SQL text with one token of lookahead. peek reads the token at position and caches it, next
 * takes it and moves position to its end, and skip moves position into the token ahead. read skips
 * whitespace and comments, then picks the token kind from the first character. Token start and end
 * are character offsets into the text, which error messages report.
 */
package SolnoFen;

/**
 * Splits SQL text into tokens on demand. peek() is the token ahead, next() takes it. A word
 * followed by "://" runs to the next blank, so file:///tmp/*.csv is one token. A last ';' ends the
 * text.
 */
public class TokenParser {
    private final String text;
    private int position;
    /**
     * Holds the cached token ahead. It is null until peek and is cleared whenever position
     * changes, so the next peek rescans from position.
     */
    private Token ahead;

    public TokenParser(String text) {
        // Null text acts as empty text, whose only token is END.
        this.text = text == null ? "" : text;
    }

    public Token peek() throws CoreException {
        if (ahead == null)
            ahead = read(position);
        return ahead;
    }

    public Token next() throws CoreException {
        Token t = peek();
        // At END the token's end is text.length(), so further calls keep returning END.
        position = t.end;
        ahead = null;
        return t;
    }

    /** Takes the next token, which must be s. */
    public Token expect(String s) throws CoreException {
        Token t = next();
        // is matches only WORD and SYMBOL tokens, so a quoted 'FROM' never satisfies
        // expect("FROM").
        if (!t.is(s))
            throw ErrorFactory.create("QueryException", "Syntax error: expected [{0}] but found [{1}] at position {2}.",
                    new Object[] {s, t.isEnd() ? "end of statement" : t.text, t.start});
        return t;
    }

    /** The end of the last token taken. */
    public int getPosition() {
        return position;
    }

    /** The text from the token ahead on. */
    public String getRemaining() throws CoreException {
        // This starts at the token's first character, after any skipped whitespace or comments; a
        // quoted token keeps its quotes here.
        return text.substring(peek().start);
    }

    /** Moves the token ahead by count characters from its start. */
    public void skip(int count) throws CoreException {
        // For example, with the token ahead starting at 10, skip(2) sets position to 12 and the
        // next token is read from there. Position is capped at the text length.
        position = Math.min(text.length(), peek().start + count);
        ahead = null;
    }

    private Token read(int i) throws CoreException {
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (text.startsWith("--", i)) {
                // A line comment ends after its newline; without a newline it runs to the end of
                // the text.
                int e = text.indexOf('\n', i);
                i = e < 0 ? n : e + 1;
            } else if (text.startsWith("/*", i)) {
                int e = text.indexOf("*/", i + 2);
                // An unclosed block comment swallows the rest of the text.
                i = e < 0 ? n : e + 2;
            } else {
                break;
            }
        }
        // A ';' is END only when nothing but whitespace or comments follows it. In "a; b" the ';'
        // is a SYMBOL.
        if (i >= n || (text.charAt(i) == ';' && read(i + 1).isEnd()))
            return new Token(Token.END, "", n, n);
        char c = text.charAt(i);
        int s = i;
        if (c == '\'' || c == '"' || c == '[') {
            char close = c == '[' ? ']' : c;
            StringBuilder sb = new StringBuilder();
            i++;
            while (true) {
                if (i >= n)
                    throw ErrorFactory.create("QueryException", "Syntax error: unterminated quote starting at position {0}.", new Object[] {s});
                char d = text.charAt(i++);
                if (d == close) {
                    // A doubled closing character is one literal character: 'it''s' gives it's,
                    // and ]] inside brackets gives ].
                    if (i < n && text.charAt(i) == close) {
                        sb.append(d);
                        i++;
                    } else {
                        break;
                    }
                } else {
                    sb.append(d);
                }
            }
            // Single quotes give STRING, while double quotes and brackets give QUOTED. The token's
            // end is just past the closing character.
            return new Token(c == '\'' ? Token.STRING : Token.QUOTED, sb.toString(), s, i);
        }
        if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
            // Any number of dots is taken, so 1.2.3 is a single NUMBER token.
            while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
                i++;
            // The exponent is taken only when digits follow the optional sign: 1e5 is one token,
            // but 1ex gives 1 and then the word ex.
            if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
                int e = i + 1;
                if (e < n && (text.charAt(e) == '+' || text.charAt(e) == '-'))
                    e++;
                if (e < n && Character.isDigit(text.charAt(e))) {
                    i = e;
                    while (i < n && Character.isDigit(text.charAt(i)))
                        i++;
                }
            }
            return new Token(Token.NUMBER, text.substring(s, i), s, i);
        }
        if (isWordChar(c)) {
            while (i < n && isWordChar(text.charAt(i)))
                i++;
            if (text.startsWith("://", i)) {
                while (i < n && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != ';')
                    i++;
            }
            return new Token(Token.WORD, text.substring(s, i), s, i);
        }
        // Two-character operators are checked first; any other character is a one-character
        // SYMBOL.
        String two = i + 1 < n ? text.substring(i, i + 2) : "";
        if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||") || two.equals("::"))
            return new Token(Token.SYMBOL, two, s, i + 2);
        return new Token(Token.SYMBOL, String.valueOf(c), s, i + 1);
    }

    private static boolean isWordChar(char c) {
        // Digits are word characters too, so a1, @p, #t and $x each scan as one word; a leading
        // digit is caught earlier as a number.
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '@' || c == '#';
    }
}

package SolnoFen;

/**
 * Reads a connection string "name=value;name='va;lue';..." one entry at a time. A value in single
 * or double quotes may hold the separator; a doubled quote inside stands for one.
 */
public class ConnStringParser
{
    private final String text;
    private int pos;

    public ConnStringParser(String text) {
        this.text = text == null ? "" : text;
    }

    /** The next entry, or null at the end; an entry without "=" is an error. */
    public KeyValuePair next() throws CoreException {
        while (this.pos < this.text.length() && (this.text.charAt(this.pos) == ';' || Character.isWhitespace(this.text.charAt(this.pos)))) this.pos++;
        if (this.pos >= this.text.length()) return null;
        int eq = this.text.indexOf('=', this.pos);
        int semi = this.text.indexOf(';', this.pos);
        if (eq < 0 || (semi >= 0 && semi < eq)) {
            throw new CoreException("CoreException", "Invalid connection string near '" + this.text.substring(this.pos) + "'.");
        }
        String name = this.text.substring(this.pos, eq).trim();
        this.pos = eq + 1;
        while (this.pos < this.text.length() && this.text.charAt(this.pos) == ' ') this.pos++;
        StringBuilder value = new StringBuilder();
        char quote = this.pos < this.text.length() ? this.text.charAt(this.pos) : 0;
        if (quote == '\'' || quote == '"') {
            this.pos++;
            while (this.pos < this.text.length()) {
                char c = this.text.charAt(this.pos++);
                if (c == quote) {
                    if (this.pos < this.text.length() && this.text.charAt(this.pos) == quote) this.pos++;
                    else break;
                }
                value.append(c);
            }
        } else {
            int end = this.text.indexOf(';', this.pos);
            if (end < 0) end = this.text.length();
            value.append(this.text, this.pos, end);
            this.pos = end;
            return new KeyValuePair(name, value.toString().trim());
        }
        return new KeyValuePair(name, value.toString());
    }
}

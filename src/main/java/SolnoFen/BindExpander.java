/*
 * Copies the text into a builder, swapping each marker's span for ? and keeping copied as the end
 * of the last span replaced, then appends whatever follows. Names are kept in marker order, so
 * getName(i) belongs to the i-th ? of getSql.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites the bind markers of a statement's text (?, @name, :name) as ?, and tells their names in
 * order: a ? is named by its position ("1", "2", ...). Markers inside quotes are left alone.
 */
public class BindExpander
{
    private final List<String> names = new ArrayList<String>();
    private final String sql;

    public BindExpander(String sql) throws CoreException {
        StringBuilder out = new StringBuilder();
        TokenParser parser = new TokenParser(sql);
        int copied = 0;
        for (Token t = parser.next(); !t.isEnd(); t = parser.next()) {
            String name = null;
            if (t.is("?")) {
                // Counts every earlier marker, named or not: "? @a ?" gives the names "1", "@a",
                // "3".
                name = String.valueOf(this.names.size() + 1);
            } else if (t.type == Token.WORD && t.text.length() > 1 && (t.text.startsWith("@") && !t.text.startsWith("@@") || t.text.startsWith(":"))) {
                name = t.text;
            } else if (t.type == Token.SYMBOL && t.is(":") && parser.peek().type == Token.WORD && parser.peek().start == t.end) {
                name = ":" + parser.peek().text;
                t = new Token(Token.WORD, name, t.start, parser.next().end);
            }
            if (name != null) {
                out.append(sql, copied, t.start).append('?');
                copied = t.end;
                this.names.add(name);
            }
        }
        this.sql = out.append(sql.substring(copied)).toString();
    }

    public String getSql() { return this.sql; }

    public int getCount() { return this.names.size(); }

    public String getName(int index) { return this.names.get(index); }
}

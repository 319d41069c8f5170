package SolnoFen;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes a connection string "name=value;..." as ConnStringParser reads it: a value holding ';',
 * a quote or leading/trailing spaces is enclosed in single quotes (a quote inside doubled). A name
 * set again, in any case, replaces its value.
 */
public class ConnStringBuilder
{
    private final Map<String, String[]> entries = new LinkedHashMap<String, String[]>();

    public void set(String name, String value) {
        this.entries.put(name.toLowerCase(), new String[] {name, value});
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        for (String[] e : this.entries.values()) {
            String v = e[1] == null ? "" : e[1];
            if (v.indexOf(';') >= 0 || v.indexOf('\'') >= 0 || v.indexOf('"') >= 0 || !v.equals(v.trim()))
                v = "'" + v.replace("'", "''") + "'";
            sb.append(sb.length() > 0 ? ";" : "").append(e[0]).append('=').append(v);
        }
        return sb.toString();
    }
}

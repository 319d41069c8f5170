package SolnoFen;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The tables a statement may name, each with its columns. Names compare without case. */
public class NameScope {
    private final Map<String, List<String>> tables = new HashMap<String, List<String>>();
    private final Map<String, List<String>> notNull = new HashMap<String, List<String>>();

    public NameScope addTable(String table, String... columns) {
        tables.put(StringUtils.normalize(table), Arrays.asList(columns));
        return this;
    }

    /** The table's columns that hold no NULL (NOT NULL in the catalog). */
    public NameScope addNotNull(String table, String... columns) {
        notNull.put(StringUtils.normalize(table), Arrays.asList(columns));
        return this;
    }

    /** True for a column of the table the scope knows to hold no NULL. */
    public boolean isNotNull(String table, String column) {
        for (String c : notNull.getOrDefault(StringUtils.normalize(table), Arrays.asList()))
            if (StringUtils.equalsIgnoreCase(c, column))
                return true;
        return false;
    }

    /** The table's columns, or null for a table the scope does not know. */
    public List<String> getColumns(String table) {
        return tables.get(StringUtils.normalize(table));
    }
}

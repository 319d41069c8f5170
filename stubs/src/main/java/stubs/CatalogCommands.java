/*
 * Answers catalog, session and transaction commands on an H2 connection. answer matches the SQL
 * against the SHOW, DESC and USE patterns, and BEGIN, COMMIT and ROLLBACK by exact text. It reads
 * INFORMATION_SCHEMA through rows and returns null for any other SQL so H2 runs it. Unlike the
 * service, every created_on is null and every owner column is empty.
 */
package stubs;

// Stand-in for the Snowflake service's own commands, called from QueryService.run: SHOW
// DATABASES/SCHEMAS/OBJECTS/TABLES/VIEWS/COLUMNS/PRIMARY KEYS/IMPORTED KEYS/EXPORTED KEYS/
// [USER] PROCEDURES ... IN ACCOUNT|DATABASE|SCHEMA|TABLE, DESC TABLE, DESC PROCEDURE|FUNCTION, USE
// WAREHOUSE|DATABASE|SCHEMA and BEGIN/COMMIT/ROLLBACK. The SHOW rows are read from H2's
// INFORMATION_SCHEMA and have the service's columns in its order. The one database is named as the
// session's database (H2's own name when the session has none).

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogCommands
{
    /** A command's rows under its column names (the one numeric column is named in fixed), or its status. */
    static class Answer {
        String[] names;
        List<Object[]> rows = new ArrayList<Object[]>();
        String fixed;
        String status;
    }

    private static final Pattern SHOW = Pattern.compile("(?is)SHOW\\s+(TERSE\\s+)?(DATABASES|SCHEMAS|OBJECTS|TABLES|VIEWS|COLUMNS|PRIMARY\\s+KEYS|IMPORTED\\s+KEYS|EXPORTED\\s+KEYS|USER\\s+PROCEDURES|PROCEDURES|USER\\s+FUNCTIONS|FUNCTIONS)(?:\\s+LIKE\\s+'([^']*)')?(?:\\s+IN(?:\\s+(ACCOUNT|DATABASE|SCHEMA|TABLE)\\b)?(?:\\s+(.+))?)?");
    private static final Pattern DESC_TABLE = Pattern.compile("(?is)DESC(?:RIBE)?\\s+TABLE\\s+(.+?)\\s*");
    private static final Pattern DESC = Pattern.compile("(?is)DESC(?:RIBE)?\\s+(PROCEDURE|FUNCTION)\\s+(.+?)\\s*\\(([^)]*)\\)");
    private static final Pattern USE = Pattern.compile("(?is)USE\\s+(WAREHOUSE|DATABASE|SCHEMA)\\s+(.+)");

    /** H2's version, for CURRENT_VERSION(). */
    public static String currentVersion() {
        // Gives H2's version string, not the service's own release number.
        return org.h2.engine.Constants.FULL_VERSION;
    }

    /** The answer to a service command, or null for SQL H2 runs itself. */
    static Answer answer(Connection c, RestStandIn.Session session, boolean autoCommit, String sql) throws SQLException {
        String word = sql.toUpperCase().replaceAll("\\s+", " ");
        Answer a = new Answer();
        a.status = "Statement executed successfully.";
        if (word.equals("BEGIN") || word.equals("BEGIN TRANSACTION") || word.equals("START TRANSACTION")) {
            c.setAutoCommit(false);
            return a;
        }
        if (word.equals("COMMIT") || word.equals("ROLLBACK")) {
            if (!c.getAutoCommit()) {
                if (word.equals("COMMIT")) c.commit(); else c.rollback();
            }
            c.setAutoCommit(autoCommit);
            return a;
        }
        String database = database(c, session);
        Matcher use = USE.matcher(sql);
        // USE WAREHOUSE succeeds whatever name it is given, whereas the service fails for a
        // warehouse that does not exist.
        if (use.matches()) {
            List<String> name = names(use.group(2));
            if (use.group(1).equalsIgnoreCase("DATABASE")) checkDatabase(database, name.get(0));
            if (use.group(1).equalsIgnoreCase("SCHEMA")) {
                if (name.size() > 1) checkDatabase(database, name.get(0));
                c.setSchema(name.get(name.size() - 1));
            }
            return a;
        }
        a.status = null;
        Matcher desc = DESC.matcher(sql);
        if (desc.matches()) return describe(c, a, names(desc.group(2)));
        Matcher descTable = DESC_TABLE.matcher(sql);
        if (descTable.matches()) return describeTable(c, a, database, names(descTable.group(1)));
        Matcher show = SHOW.matcher(sql);
        if (!show.matches()) return null;
        String what = show.group(2).toUpperCase().replaceAll("\\s+", " ");
        List<String> name = show.group(5) == null ? new ArrayList<String>() : names(show.group(5));
        // IN name without a keyword: a database, a schema or a table by its parts.
        String scope = show.group(4) != null ? show.group(4).toUpperCase() : name.isEmpty() ? "ACCOUNT" : new String[] {"DATABASE", "SCHEMA", "TABLE"}[Math.min(name.size(), 3) - 1];
        String schema = null, table = null;
        if (scope.equals("DATABASE")) checkDatabase(database, name.get(0));
        if (scope.equals("SCHEMA")) {
            if (name.size() > 1) checkDatabase(database, name.get(0));
            schema = name.get(name.size() - 1);
        }
        if (scope.equals("TABLE")) {
            if (name.size() > 2) checkDatabase(database, name.get(0));
            schema = name.size() > 1 ? name.get(name.size() - 2) : c.getSchema();
            table = name.get(name.size() - 1);
        }
        String like = show.group(3);
        switch (what) {
            case "DATABASES":
                a.names = new String[] {"created_on", "name", "is_default", "is_current", "origin", "owner", "comment", "options", "retention_time"};
                // Always a single row for the one database, where the service lists every database
                // in the account.
                a.rows.add(new Object[] {null, database, "N", "Y", "", "", "", "", "1"});
                return a;
            case "SCHEMAS":
                a.names = new String[] {"created_on", "name", "is_default", "is_current", "database_name", "owner", "comment", "options", "retention_time"};
                for (Object[] r : rows(c, "SELECT SCHEMA_NAME, REMARKS FROM INFORMATION_SCHEMA.SCHEMATA WHERE (CAST(? AS VARCHAR) IS NULL OR SCHEMA_NAME LIKE ?) ORDER BY SCHEMA_NAME", like, like))
                    a.rows.add(new Object[] {null, r[0], "N", r[0].equals(c.getSchema()) ? "Y" : "N", database, "", r[1], "", "1"});
                return a;
            case "OBJECTS":
            case "TABLES":
            case "VIEWS":
                boolean views = what.equals("VIEWS");
                a.names = views ? new String[] {"created_on", "name", "reserved", "database_name", "schema_name", "owner", "comment", "text"}
                    : new String[] {"created_on", "name", "database_name", "schema_name", "kind", "comment", "cluster_by", "rows", "bytes", "owner", "retention_time"};
                String type = what.equals("OBJECTS") ? null : views ? "VIEW" : "BASE TABLE";
                for (Object[] r : rows(c, "SELECT TABLE_SCHEMA, TABLE_NAME, TABLE_TYPE, REMARKS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'"
                        + " AND (CAST(? AS VARCHAR) IS NULL OR TABLE_SCHEMA = ?) AND (CAST(? AS VARCHAR) IS NULL OR TABLE_TYPE = ?) AND (CAST(? AS VARCHAR) IS NULL OR TABLE_NAME LIKE ?) ORDER BY TABLE_SCHEMA, TABLE_NAME",
                        schema, schema, type, type, like, like)) {
                    String kind = "VIEW".equals(r[2]) ? "VIEW" : "TABLE";
                    // rows and bytes are always null, where the service reports the table's row
                    // count and size.
                    a.rows.add(views ? new Object[] {null, r[1], "", database, r[0], "", r[3], ""}
                        : new Object[] {null, r[1], database, r[0], kind, r[3], "", null, null, "", "1"});
                }
                return a;
            case "COLUMNS":
                a.names = new String[] {"table_name", "schema_name", "column_name", "data_type", "null?", "default", "kind", "expression", "comment", "database_name", "autoincrement"};
                for (Object[] r : rows(c, "SELECT TABLE_NAME, TABLE_SCHEMA, COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE, IS_NULLABLE, COLUMN_DEFAULT, IS_IDENTITY, REMARKS"
                        + " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA' AND (CAST(? AS VARCHAR) IS NULL OR TABLE_SCHEMA = ?) AND (CAST(? AS VARCHAR) IS NULL OR TABLE_NAME = ?)"
                        + " ORDER BY TABLE_SCHEMA, TABLE_NAME, ORDINAL_POSITION", schema, schema, table, table)) {
                    String t = type((String) r[3]);
                    String json = t.equals("FIXED") ? "{\"type\":\"FIXED\",\"precision\":" + precision((String) r[3], r[5]) + ",\"scale\":" + (r[6] == null ? 0 : r[6]) + ",\"nullable\":true}"
                        : t.equals("TEXT") || t.equals("BINARY") ? "{\"type\":\"" + t + "\",\"length\":" + r[4] + ",\"byteLength\":" + r[4] + ",\"nullable\":true,\"fixed\":false}"
                        : "{\"type\":\"" + t + "\",\"nullable\":true}";
                    a.rows.add(new Object[] {r[0], r[1], r[2], json, "YES".equals(r[7]) ? "true" : "false", r[8], "COLUMN", "", r[10], database, "YES".equals(r[9]) ? "IDENTITY START 1 INCREMENT 1" : ""});
                }
                return a;
            case "PRIMARY KEYS":
                a.names = new String[] {"created_on", "database_name", "schema_name", "table_name", "column_name", "key_sequence", "constraint_name", "comment"};
                for (Object[] r : rows(c, "SELECT k.TABLE_SCHEMA, k.TABLE_NAME, k.COLUMN_NAME, k.ORDINAL_POSITION, k.CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS t"
                        + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE k ON k.CONSTRAINT_SCHEMA = t.CONSTRAINT_SCHEMA AND k.CONSTRAINT_NAME = t.CONSTRAINT_NAME"
                        + " WHERE t.CONSTRAINT_TYPE = 'PRIMARY KEY' AND (CAST(? AS VARCHAR) IS NULL OR k.TABLE_SCHEMA = ?) AND (CAST(? AS VARCHAR) IS NULL OR k.TABLE_NAME = ?)"
                        + " ORDER BY k.TABLE_SCHEMA, k.TABLE_NAME, k.ORDINAL_POSITION", schema, schema, table, table))
                    a.rows.add(new Object[] {null, database, r[0], r[1], r[2], String.valueOf(r[3]), r[4], ""});
                return a;
            case "IMPORTED KEYS":
            case "EXPORTED KEYS":
                a.names = new String[] {"created_on", "pk_database_name", "pk_schema_name", "pk_table_name", "pk_column_name", "fk_database_name", "fk_schema_name", "fk_table_name",
                    "fk_column_name", "key_sequence", "update_rule", "delete_rule", "fk_name", "pk_name", "deferrability", "comment"};
                a.fixed = "key_sequence";
                String side = what.startsWith("IMPORTED") ? "f" : "p";
                for (Object[] r : rows(c, "SELECT p.TABLE_SCHEMA, p.TABLE_NAME, p.COLUMN_NAME, f.TABLE_SCHEMA, f.TABLE_NAME, f.COLUMN_NAME, f.ORDINAL_POSITION, r.UPDATE_RULE, r.DELETE_RULE, r.CONSTRAINT_NAME, r.UNIQUE_CONSTRAINT_NAME"
                        + " FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS r"
                        + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE f ON f.CONSTRAINT_SCHEMA = r.CONSTRAINT_SCHEMA AND f.CONSTRAINT_NAME = r.CONSTRAINT_NAME"
                        + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE p ON p.CONSTRAINT_SCHEMA = r.UNIQUE_CONSTRAINT_SCHEMA AND p.CONSTRAINT_NAME = r.UNIQUE_CONSTRAINT_NAME AND p.ORDINAL_POSITION = f.POSITION_IN_UNIQUE_CONSTRAINT"
                        + " WHERE (CAST(? AS VARCHAR) IS NULL OR " + side + ".TABLE_SCHEMA = ?) AND (CAST(? AS VARCHAR) IS NULL OR " + side + ".TABLE_NAME = ?)"
                        + " ORDER BY f.TABLE_SCHEMA, f.TABLE_NAME, r.CONSTRAINT_NAME, f.ORDINAL_POSITION", schema, schema, table, table))
                    a.rows.add(new Object[] {null, database, r[0], r[1], r[2], database, r[3], r[4], r[5], new BigDecimal(String.valueOf(r[6])), r[7], r[8], r[9], r[10], "NOT DEFERRABLE", ""});
                return a;
            default:
                a.names = new String[] {"created_on", "name", "schema_name", "is_builtin", "is_aggregate", "is_ansi", "min_num_arguments", "max_num_arguments", "arguments", "description", "catalog_name"};
                for (Object[] r : rows(c, "SELECT ROUTINE_SCHEMA, ROUTINE_NAME, SPECIFIC_NAME, DATA_TYPE, REMARKS FROM INFORMATION_SCHEMA.ROUTINES WHERE (CAST(? AS VARCHAR) IS NULL OR ROUTINE_SCHEMA = ?)"
                        + " AND (CAST(? AS VARCHAR) IS NULL OR ROUTINE_NAME LIKE ?) ORDER BY ROUTINE_SCHEMA, ROUTINE_NAME", schema, schema, like, like)) {
                    List<Object[]> parameters = parameters(c, (String) r[0], (String) r[2]);
                    StringBuilder types = new StringBuilder();
                    for (Object[] p : parameters) types.append(types.length() > 0 ? ", " : "").append(type((String) p[1]).equals("FIXED") ? "NUMBER" : sqlType((String) p[1], null, null));
                    // Only CURRENT_VERSION is marked built-in, and H2's routines are all that is
                    // listed. The service lists and marks all of its built-in functions.
                    a.rows.add(new Object[] {null, r[1], r[0], "CURRENT_VERSION".equals(r[1]) ? "Y" : "N", "N", "N", String.valueOf(parameters.size()), String.valueOf(parameters.size()),
                        r[1] + "(" + types + ") RETURN " + sqlType((String) r[3], null, null), r[4] == null ? "user-defined procedure" : r[4], database});
                }
                return a;
        }
    }

    /** DESC TABLE name: one row a column, its type as SQL names it, null?, default and keys. */
    private static Answer describeTable(Connection c, Answer a, String database, List<String> name) throws SQLException {
        if (name.size() > 2) checkDatabase(database, name.get(0));
        String schema = name.size() > 1 ? name.get(name.size() - 2) : c.getSchema();
        String table = name.get(name.size() - 1);
        a.names = new String[] {"name", "type", "kind", "null?", "default", "primary key", "unique key", "check", "expression", "comment"};
        for (Object[] r : rows(c, "SELECT COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE, IS_NULLABLE, COLUMN_DEFAULT, REMARKS,"
                + " (SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS t JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE k ON k.CONSTRAINT_SCHEMA = t.CONSTRAINT_SCHEMA AND k.CONSTRAINT_NAME = t.CONSTRAINT_NAME"
                + " WHERE t.CONSTRAINT_TYPE = 'PRIMARY KEY' AND k.TABLE_SCHEMA = o.TABLE_SCHEMA AND k.TABLE_NAME = o.TABLE_NAME AND k.COLUMN_NAME = o.COLUMN_NAME)"
                + " FROM INFORMATION_SCHEMA.COLUMNS o WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION", schema, table)) {
            String t = type((String) r[1]);
            String sql = t.equals("TEXT") ? "VARCHAR(" + r[2] + ")" : sqlType((String) r[1], r[3], r[4]);
            // unique key is always N, and check and expression are null, whatever constraints the
            // column has; the service reports unique keys.
            a.rows.add(new Object[] {r[0], sql, "COLUMN", "YES".equals(r[5]) ? "Y" : "N", r[6], ((Number) r[8]).intValue() > 0 ? "Y" : "N", "N", null, null, r[7]});
        }
        if (a.rows.isEmpty()) throw new SQLException("Table '" + table + "' does not exist or not authorized.", "42S02", 2003);
        return a;
    }

    /** DESC PROCEDURE name(types): its signature, return type and language, as property and value rows. */
    private static Answer describe(Connection c, Answer a, List<String> name) throws SQLException {
        String schema = name.size() > 1 ? name.get(name.size() - 2) : c.getSchema();
        String routine = name.get(name.size() - 1);
        List<Object[]> found = rows(c, "SELECT ROUTINE_SCHEMA, SPECIFIC_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = ? AND ROUTINE_NAME = ?", schema, routine);
        if (found.isEmpty()) throw new SQLException("Procedure '" + routine + "' does not exist or not authorized.", "02000", 42102);
        StringBuilder signature = new StringBuilder();
        for (Object[] p : parameters(c, (String) found.get(0)[0], (String) found.get(0)[1]))
            signature.append(signature.length() > 0 ? ", " : "").append(p[0]).append(" ").append(type((String) p[1]).equals("FIXED") ? "NUMBER" : sqlType((String) p[1], null, null));
        a.names = new String[] {"property", "value"};
        a.rows.add(new Object[] {"signature", "(" + signature + ")"});
        a.rows.add(new Object[] {"returns", sqlType((String) found.get(0)[2], null, null)});
        // The language is always JAVA, where the service reports the routine's actual language.
        a.rows.add(new Object[] {"language", "JAVA"});
        return a;
    }

    /** A routine's parameters: name, H2 type, length, precision, scale. */
    private static List<Object[]> parameters(Connection c, String schema, String specificName) throws SQLException {
        return rows(c, "SELECT PARAMETER_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE FROM INFORMATION_SCHEMA.PARAMETERS"
            + " WHERE SPECIFIC_SCHEMA = ? AND SPECIFIC_NAME = ? ORDER BY ORDINAL_POSITION", schema, specificName);
    }

    /** The service's type of an H2 type name. */
    private static String type(String h2) {
        String t = h2 == null ? "" : h2.toUpperCase();
        if (t.matches("TINYINT|SMALLINT|INTEGER|BIGINT|NUMERIC|DECIMAL")) return "FIXED";
        if (t.matches("REAL|DOUBLE PRECISION|FLOAT|DECFLOAT")) return "REAL";
        if (t.equals("BOOLEAN") || t.equals("DATE") || t.equals("TIME")) return t;
        if (t.equals("TIMESTAMP")) return "TIMESTAMP_NTZ";
        if (t.equals("TIMESTAMP WITH TIME ZONE")) return "TIMESTAMP_TZ";
        if (t.contains("BINARY") || t.equals("BLOB")) return "BINARY";
        return "TEXT";
    }

    /** The type as SQL names it, such as NUMBER(38,0) or VARCHAR. */
    private static String sqlType(String h2, Object precision, Object scale) {
        String type = type(h2);
        switch (type) {
            case "FIXED": return "NUMBER(" + precision(h2, precision) + "," + (scale == null ? 0 : scale) + ")";
            case "REAL": return "FLOAT";
            case "TEXT": return "VARCHAR";
            default: return type;
        }
    }

    /** Whole-number types have the service's 38 digits; NUMERIC and DECIMAL their own. */
    private static int precision(String h2, Object precision) {
        return h2 != null && h2.toUpperCase().matches("NUMERIC|DECIMAL") && precision != null ? Math.min(38, ((Number) precision).intValue()) : 38;
    }

    static String database(Connection c, RestStandIn.Session session) throws SQLException {
        return session != null && session.database != null ? session.database.toUpperCase() : c.getCatalog();
    }

    private static void checkDatabase(String database, String name) throws SQLException {
        if (!database.equalsIgnoreCase(name)) throw new SQLException("Database '" + name + "' does not exist or not authorized.", "02000", 42102);
    }

    /** The parts of a dotted name: a quoted part as written, an unquoted one in upper case. */
    private static List<String> names(String text) {
        List<String> parts = new ArrayList<String>();
        Matcher m = Pattern.compile("\\s*(?:\"((?:[^\"]|\"\")*)\"|([^.\"\\s]+))\\s*(?:\\.|$)").matcher(text.trim());
        while (m.find() && m.end() > m.start()) parts.add(m.group(1) != null ? m.group(1).replace("\"\"", "\"") : m.group(2).toUpperCase());
        return parts;
    }

    private static List<Object[]> rows(Connection c, String sql, Object... values) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) row[i] = rs.getObject(i + 1);
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}

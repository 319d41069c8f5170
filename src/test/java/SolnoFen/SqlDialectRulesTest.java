/*
 * Checks the SQL that SnowflakeDialect, SqlServerDialect and SqliteDialect write. write parses
 * with a dialect and writes the tree back through Dialect.forDialect of the same dialect. column
 * builds a ColumnRule for the alter calls that skip parsing. Warnings are read from the dialect
 * instance, so tests that count them use a fresh one.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The SQL each dialect writes: column definitions, type mapping and caps, ALTER, keys, quoting. */
class SqlDialectRulesTest {

    private static String write(BaseDialect dialect, String sql) throws Exception {
        return Dialect.forDialect(dialect).toSql(Statement.fromSql(sql, dialect).getExpression());
    }

    private static ColumnRule column(String name, String type, String size) {
        ColumnRule rule = new ColumnRule();
        rule.name = name;
        rule.dataType = type;
        rule.size = size;
        return rule;
    }

    @Test
    void snowflakeTypeMappingAndSizeCaps() throws Exception {
        SnowflakeDialect snowflake = new SnowflakeDialect();
        // Sizes over the caps are cut down: BINARY(8388609) to 8388608 and VARCHAR(16777217) to
        // 16777216, with one warning each. BIGINT(25) keeps its precision as NUMBER(25), and a
        // bare DECIMAL becomes NUMBER(38).
        assertEquals("CREATE TABLE \"t\" (\"a\" NUMBER(3, 0), \"b\" NUMBER(5, 0), \"c\" NUMBER(19, 0), \"d\" NUMBER(25), "
                + "\"e\" FLOAT, \"f\" BOOLEAN, \"g\" TIMESTAMP_LTZ, \"h\" VARCHAR(40), \"i\" VARCHAR, \"j\" BINARY(8388608), "
                + "\"k\" VARCHAR(16777216), \"l\" NUMBER(38))",
                write(snowflake, "create table t (a TINYINT, b SMALLINT, c BIGINT, d BIGINT(25), e DOUBLE, f BIT, g TIMESTAMP, "
                        + "h UUID, i STRING, j BINARY(8388609), k VARCHAR(16777217), l DECIMAL)"));
        assertEquals(2, snowflake.getWarnings().size());
        // The first warning names column j and the size it was cut to.
        assertTrue(snowflake.getWarnings().get(0).contains("'j'") && snowflake.getWarnings().get(0).contains("'8388608'"));
    }

    @Test
    void snowflakeIdentityOnlyForNumbersAndDefaults() throws Exception {
        // AUTOINCREMENT becomes IDENTITY on the numeric id but is dropped from the VARCHAR column,
        // and the inline PRIMARY KEY moves to a table-level PRIMARY KEY.
        assertEquals("CREATE TABLE \"t\" (\"id\" NUMBER(19, 0) NOT NULL IDENTITY, \"v\" VARCHAR(5) DEFAULT 'x' UNIQUE, PRIMARY KEY(\"id\"))",
                write(new SnowflakeDialect(), "create table t (id BIGINT NOT NULL PRIMARY KEY AUTOINCREMENT(1,1), v VARCHAR(5) AUTOINCREMENT DEFAULT 'x' UNIQUE)"));
    }

    @Test
    void snowflakeAlterAddAlterDrop() throws Exception {
        SnowflakeDialect snowflake = new SnowflakeDialect();
        // DEFAULT comes out before NOT NULL although it was typed after it, and the text ends with
        // a space.
        assertEquals("ALTER TABLE \"t\" ADD COLUMN \"c\" NUMBER(10, 0) DEFAULT 1 NOT NULL ", write(snowflake, "alter table t add c INT NOT NULL DEFAULT 1"));
        ExpressionList<ColumnRule> columns = new ExpressionList<ColumnRule>();
        ColumnRule c = column("c", "TEXT", "10");
        c.defaultValue = "'x'";
        c.nullable = false;
        columns.add(c);
        // getAlterSql gives only the clause, starting with a space and without the table name,
        // with one comma-separated item each for the type, the default and NOT NULL.
        assertEquals(" ALTER COLUMN \"c\" VARCHAR(10), \"c\" SET DEFAULT 'x', \"c\" SET NOT NULL", snowflake.getAlterSql(new AlterColumnStatement(columns)));
        assertEquals("ALTER TABLE \"t\" DROP COLUMN c", write(snowflake, "alter table t drop column c"));
    }

    @Test
    void snowflakeQuotingAndFunctions() throws Exception {
        // count_big is written as COUNT, and the doubled quote inside the alias is kept.
        assertEquals("SELECT COUNT(a) AS \"x\"\"y\" FROM \"db\".\"s\".\"t\"", write(new SnowflakeDialect(), "select count_big(a) as \"x\"\"y\" from db.s.t"));
        // An alias given without AS is written with AS and quoted; dual stays unquoted.
        assertEquals("SELECT 1 AS \"one\" FROM dual", write(new SnowflakeDialect(), "select 1 one from dual"));
        SnowflakeDialect snowflake = new SnowflakeDialect();
        assertEquals("INSERT INTO \"B\" (\"Hull\", n) VALUES (1, 2)", write(snowflake, "INSERT INTO B (\"Hull\", n) VALUES (1, 2)"));
        assertEquals("SELECT \"Hull\", b.\"Crew\" FROM \"B\" AS b", write(snowflake, "SELECT \"Hull\", b.\"Crew\" FROM B AS b"));
        // The SET target loses its b. qualifier.
        assertEquals("UPDATE \"B\" SET \"Crew\" = 3", write(snowflake, "UPDATE B SET b.\"Crew\" = 3"));
        assertEquals("ALTER TABLE \"B\" DROP COLUMN \"Crew\"", write(snowflake, "ALTER TABLE B DROP COLUMN \"Crew\""));
        assertEquals("CREATE TABLE \"E\" (\"Id\" NUMBER(10, 0), FOREIGN KEY (\"Id\") REFERENCES \"d\" (\"id\"))",
                write(snowflake, "CREATE TABLE E (\"Id\" INT, FOREIGN KEY (\"Id\") REFERENCES d (id))"));
    }

    @Test
    void sqlServerAlterActionsKeysAndQuoting() throws Exception {
        SqlServerDialect sqlServer = new SqlServerDialect();
        assertEquals("ALTER TABLE t ADD [c] int NOT NULL DEFAULT 0", write(sqlServer, "alter table t add c int not null default 0"));
        // Inside brackets "]]" stands for one ']', and the name is written back in that escaped
        // form.
        assertEquals("ALTER TABLE t ALTER COLUMN [c]]d] varchar(30)", write(sqlServer, "alter table t alter column [c]]d] varchar(30)"));
        assertEquals("ALTER TABLE t DROP COLUMN [c]", write(sqlServer, "alter table t drop column c"));
        assertEquals("ALTER TABLE T ALTER COLUMN [PRICE] DECIMAL(8,3)", write(sqlServer, "ALTER TABLE T ALTER COLUMN PRICE DECIMAL(8,3)"));
        // The inline identity primary key ends up as IDENTITY on the column plus a table-level
        // PRIMARY KEY.
        assertEquals("CREATE TABLE t ([id] int IDENTITY, [n m] varchar(5) UNIQUE, PRIMARY KEY([id]))",
                write(sqlServer, "create table t (id int identity primary key, [n m] varchar(5) unique)"));
        assertEquals("SELECT -a, @@IDENTITY FROM t", write(sqlServer, "select -a, @@IDENTITY from t"));

        ExpressionList<ColumnRule> two = new ExpressionList<ColumnRule>();
        two.add(column("a", "int", null));
        two.add(column("b", "int", null));
        // getAlterSql rejects an add action that has two column definitions.
        CoreException e = assertThrows(CoreException.class, () -> sqlServer.getAlterSql(new AddColumnStatement(two, false, false)));
        assertEquals("Add column action must have one column definition.", e.getMessage());
    }

    @Test
    void namesTypedInQuotesAreWrittenInTheDialectsQuotesAndADottedOneIsOneName() throws Exception {
        assertEquals("CREATE TABLE [Order] ([Key] int, [Name] nvarchar(20), PRIMARY KEY([Key]))",
                write(new SqlServerDialect(), "CREATE TABLE [Order] ([Key] int PRIMARY KEY, [Name] nvarchar(20))"));
        assertEquals("CREATE TABLE \"order\" (\"select\" INTEGER, \"group\" TEXT, PRIMARY KEY(\"select\"))",
                write(new SqliteDialect(), "CREATE TABLE \"order\" (\"select\" INTEGER PRIMARY KEY, \"group\" TEXT)"));
        // A quoted name with a dot is one table name, not schema a with table b.
        assertEquals("INSERT INTO \"a.b\" (ID) VALUES (1)", write(new SqliteDialect(), "INSERT INTO \"a.b\" (ID) VALUES (1)"));
        assertEquals("SELECT \"ID\" FROM \"Dot.Name\"", write(new SnowflakeDialect(), "SELECT \"ID\" FROM \"Dot.Name\""));
    }

    @Test
    void sqliteWritesParametersInItsFormat() throws Exception {
        // Without a dialect, the text parses with both :x and ? as parameters. Dialect.forName
        // finds the SqliteDialect writer by the name that getName returns, and it writes both
        // parameters as ?.
        assertEquals("UPDATE t SET a = ? WHERE b = ?", Dialect.forName("Sqlite").toSql(Statement.fromSql("update t set a = :x where b = ?").getExpression()));
        assertEquals("Sqlite", new SqliteDialect().getName());
    }
}

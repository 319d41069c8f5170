/*
 * Parses SQL with Statement.fromSql and writes it back through the BaseDialect writer. The tests
 * check both the text and the tree: statement type, joins, parameters, operator nesting and
 * command fields. syntaxError asserts that parsing throws CoreException and returns it, so a test
 * can read its message or error type.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Parsing per statement family, written back through the generic SQL writer; syntax errors. */
class SqlParsingTest {

    private static String roundTrip(String sql) throws Exception {
        // The trailing ';' is dropped on the way back, as the first test shows by appending one.
        return Dialect.forDialect(new BaseDialect()).toSql(Statement.fromSql(sql, new BaseDialect()).getExpression());
    }

    private static CoreException syntaxError(String sql) {
        return assertThrows(CoreException.class, () -> Statement.fromSql(sql));
    }

    @Test
    void selectWithJoinsWhereGroupByAndSubqueries() throws Exception {
        String sql = "SELECT t.a, COUNT(*) AS n FROM db.s.t1 AS t INNER JOIN t2 ON t.id = t2.id "
                + "LEFT OUTER JOIN (SELECT id FROM t3 WHERE x > 1) AS s ON s.id = t.id, t4 "
                + "WHERE t.a = ? AND t.b IN (SELECT b FROM t5) AND t.c NOT LIKE 'x%' AND t.d IS NOT NULL "
                + "GROUP BY t.a HAVING COUNT(*) > 1 ORDER BY n DESC, t.a LIMIT 10 OFFSET 5";
        assertEquals(sql, roundTrip(sql + ";"));

        Statement statement = Statement.fromSql(sql);
        JoinNode select = (JoinNode) statement.getExpression();
        assertEquals(StatementType.SELECT, statement.getType());
        // The comma-joined t4 counts as a join beside the INNER and LEFT OUTER ones, making three;
        // the derived table at index 1 is nested.
        assertEquals(3, select.getJoins().size());
        assertTrue(select.getJoins().get(1).isNested());
        assertEquals("db", select.getFrom().getCatalog());
        assertEquals("s", select.getFrom().getSchema());
        // The single '?' in the WHERE is the only parameter.
        assertEquals(1, statement.getParameters().size());
    }

    @Test
    void precedenceOfAndOrAndArithmetic() throws Exception {
        // AND binds tighter than OR, so the writer puts parentheses around it; in the second case
        // NOT applies only to c = 3.
        assertEquals("SELECT a FROM t WHERE a = 1 OR (b = 2 AND c = 3)", roundTrip("select a from t where a = 1 or b = 2 and c = 3"));
        assertEquals("SELECT a FROM t WHERE (a = 1 OR b = 2) AND NOT c = 3", roundTrip("select a from t where (a = 1 or b = 2) and not c = 3"));
        Expression2 sum = ((QueryBlock) Statement.fromSql("select a + b * 2 from t").getExpression()).getSelectList().get(0);
        assertEquals("+", ((FunctionExpression) sum).getOperands().getOperator());
        // The tree for a + b * 2 has + at the top and the product as its right operand.
        assertEquals("*", ((FunctionExpression) ((FunctionExpression) sum).getOperands().getRight()).getOperands().getOperator());
        // LEFT and RIGHT stay functions here, while LEFT JOIN is written as LEFT OUTER JOIN.
        assertEquals("SELECT LEFT(a, 2) FROM t LEFT OUTER JOIN u ON RIGHT(t.b, 1) = u.b", roundTrip("SELECT LEFT(a, 2) FROM t LEFT JOIN u ON RIGHT(t.b, 1) = u.b"));
    }

    @Test
    void insertUpdateDeleteMerge() throws Exception {
        Statement insert = Statement.fromSql("insert into t (a, b) values (?, 'it''s')");
        assertEquals(StatementType.INSERT, insert.getType());
        Expression first = (Expression) insert.getExpression().getColumns().get(0);
        // The first column's source is the very parameter object that the statement holds.
        assertSame(insert.getParameters().get(0), first.getSource());
        // findColumn finds column a when asked for "A".
        assertSame(first, insert.getExpression().findColumn(null, "A"));
        assertEquals("INSERT INTO t (a, b) VALUES (?, 'it''s')", roundTrip("insert into t (a, b) values (?, 'it''s')"));
        assertEquals("INSERT INTO t SELECT * FROM u", roundTrip("insert into t select * from u"));
        // The named parameter @name is written as ?.
        assertEquals("UPDATE t SET a = a + 1, b = ? WHERE id = -5", roundTrip("update t set a = a + 1, b = @name where id = -5"));
        assertEquals("DELETE FROM s.t WHERE NOT (a = 1 OR b = 2)", roundTrip("delete from s.t where not (a = 1 or b = 2)"));
        String merge = "MERGE INTO t USING s ON t.id = s.id WHEN MATCHED THEN UPDATE SET a = s.a "
                + "WHEN NOT MATCHED THEN INSERT (id, a) VALUES (s.id, s.a)";
        assertEquals(merge, roundTrip(merge));
        assertEquals(StatementType.MERGE, Statement.fromSql(merge).getType());
    }

    @Test
    void callAndExec() throws Exception {
        Statement call = Statement.fromSql("CALL db.myproc(1, 'x')");
        assertEquals(StatementType.CALL, call.getType());
        // The call target keeps its db. qualifier in its name.
        assertEquals("db.myproc", call.getCallTarget().getName());
        Statement exec = Statement.fromSql("EXEC myproc 1, @p");
        assertEquals(StatementType.EXEC, exec.getType());
        assertEquals("myproc", exec.getExecTarget().getName());
        // EXEC arguments have no parentheses, and @p is written as ?.
        assertEquals("EXEC myproc 1, ?", roundTrip("EXEC myproc 1, @p"));
    }

    @Test
    void createAlterDropTable() throws Exception {
        // The name pk of the primary key is not written, while the named foreign key fk keeps its
        // CONSTRAINT.
        assertEquals("CREATE TABLE t (a INT NOT NULL, b VARCHAR(10) DEFAULT 'x', PRIMARY KEY(a, b))",
                roundTrip("create table t (a INT not null, b VARCHAR(10) default 'x', constraint pk primary key (a, b))"));
        // An inline REFERENCES becomes a table-level FOREIGN KEY, and the column names in foreign
        // keys come out quoted.
        assertEquals("CREATE TABLE e (a INT, b INT, PRIMARY KEY(a), FOREIGN KEY (\"b\") REFERENCES d, CONSTRAINT fk FOREIGN KEY (\"a\", \"b\") REFERENCES s.d2 (\"x\", \"y\"))",
                roundTrip("create table e (a INT, b INT references d, primary key (a), constraint fk foreign key (a, b) references s.d2 (x, y))"));
        assertEquals("ALTER TABLE t ADD COLUMN c NUMBER(12,2) NOT NULL", roundTrip("alter table t add column c NUMBER(12,2) not null"));
        assertEquals("ALTER TABLE t ALTER COLUMN c SET DATA TYPE VARCHAR(20)", roundTrip("alter table t alter column c set data type VARCHAR(20)"));
        assertEquals("ALTER TABLE t DROP COLUMN IF EXISTS c", roundTrip("alter table t drop column if exists c"));
        assertEquals("DROP TABLE IF EXISTS s.t", roundTrip("drop table if exists s.t"));
        // A CREATE that the parser does not model is UNKNOWN rather than an error.
        assertEquals(StatementType.UNKNOWN, Statement.fromSql("create warehouse w").getType());
    }

    @Test
    void aNegatedNegationAndACastDefaultAreWrittenAsValidSql() throws Exception {
        // In SQL "--" starts a line comment, so a double negation is written as -(-a).
        assertEquals("SELECT -(-a) FROM t", roundTrip("select - -a from t"));
        // The default expression comes back as typed, in lower case.
        assertEquals("CREATE TABLE t (n VARCHAR(5) DEFAULT cast(1 as varchar))", roundTrip("create table t (n VARCHAR(5) default cast(1 as varchar))"));
    }

    @Test
    void clientCommandsCommitAndUnknown() throws Exception {
        assertTrue(Statement.fromSql("PUT file:///tmp/*.csv @st").getExpression() instanceof PutCommand);
        GetCommand get = (GetCommand) Statement.fromSql("get @st/x file:///tmp/out PARALLEL = 3").getExpression();
        assertEquals("@st/x", get.getStageLocation());
        assertEquals("/tmp/out", get.getLocalPath());
        assertEquals(3, get.getParallelism());
        for (String stage : new String[] {"COPY INTO t FROM @st", "LIST @st", "rm @st/x", "REMOVE @st/x"}) {
            Statement statement = Statement.fromSql(stage + ";");
            assertEquals(StatementType.STAGE, statement.getType());
            // Stage commands are written back verbatim, ';' included, unlike the statements above.
            assertEquals(stage + ";", Dialect.forDialect(new SnowflakeDialect()).toSql(statement.getExpression()));
        }
        assertEquals(StatementType.COMMIT, Statement.fromSql("commit;").getType());
        Statement show = Statement.fromSql("SHOW TABLES");
        assertEquals(StatementType.UNKNOWN, show.getType());
        // SHOW TABLES parses without error but yields UNKNOWN and no expression.
        assertNull(show.getExpression());
    }

    @Test
    void syntaxErrorsGiveTheParsersError() {
        assertTrue(syntaxError("select a from where").getMessage().contains("[where]"));
        assertTrue(syntaxError("select a from t where").getMessage().contains("end of statement"));
        assertTrue(syntaxError("select 'abc").getMessage().contains("unterminated"));
        assertTrue(syntaxError("select a from t extra junk").getMessage().contains("[junk]"));
        assertTrue(syntaxError("insert into t (a, b) values (1)").getMessage().contains("2 columns but 1 values"));
        assertTrue(syntaxError("create table t (a int, primary key (b))").getMessage().contains("[b]"));
        assertTrue(syntaxError("update t a = 1").getMessage().contains("[SET]"));
        // COMMIT takes no further words, so "work" is reported as unexpected.
        assertEquals("Unexpected token encountered: [work].", syntaxError("commit work").getMessage());
        assertEquals("QueryException", syntaxError("delete t").getErrorType());
        // A PUT without a stage location fails with SnowflakeSQLException, not CoreException.
        assertThrows(SnowflakeSQLException.class, () -> Statement.fromSql("PUT file:///tmp/x.csv"));
    }
}

/*
 * Parses one CREATE TABLE with SnowflakeDialect and writes it back through that dialect. Names
 * come out quoted, INT becomes NUMBER(10, 0), TEXT(20000000) is capped at VARCHAR(16777216), and
 * the trailing ';' is dropped.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** SQL text parses into the syntax tree and the Snowflake dialect writes it back. */
class SqlDialectJobTest {

    @Test
    void createTableParsesAndSnowflakeWritesItWithMappedTypes() throws Exception {
        SnowflakeDialect snowflake = new SnowflakeDialect();
        Statement statement = Statement.fromSql("CREATE TABLE sales.orders (id INT NOT NULL, note TEXT(20000000), "
                + "total DECIMAL(12,2) DEFAULT 0, PRIMARY KEY (id));", snowflake);

        assertEquals(StatementType.CREATE, statement.getType());
        assertEquals("CREATE TABLE \"sales\".\"orders\" (\"id\" NUMBER(10, 0) NOT NULL, \"note\" VARCHAR(16777216), "
                + "\"total\" NUMBER(12,2) DEFAULT 0, PRIMARY KEY(\"id\"))", Dialect.forDialect(snowflake).toSql(statement.getExpression()));
        // The one warning comes from the capped TEXT size.
        assertEquals(1, snowflake.getWarnings().size());
    }
}

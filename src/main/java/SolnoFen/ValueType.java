package SolnoFen;

import java.sql.Types;

/** The kind of a TypedValue, with the SQL type (java.sql.Types) it stands for. */
public enum ValueType
{
    NULL(Types.NULL), STRING(Types.VARCHAR), INTEGER(Types.INTEGER), LONG(Types.BIGINT), DOUBLE(Types.DOUBLE),
    DECIMAL(Types.DECIMAL), BOOLEAN(Types.BOOLEAN), DATETIME(Types.TIMESTAMP);

    private final int sqlType;

    ValueType(int sqlType) { this.sqlType = sqlType; }

    public int getSqlType() { return sqlType; }
}

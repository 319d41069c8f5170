package SolnoFen;

import java.sql.Types;

/**
 * Maps SQL type names to java.sql.Types codes.
 */
public class TypeUtils
{
    /** The code of a type name such as "INT", "VARCHAR" or "TIMESTAMP"; unknown names are VARCHAR. */
    public static int toSqlType(String typeName) {
        switch (StringUtils.normalizeTypeName(typeName == null ? "" : typeName)) {
            case "TINYINT": return Types.TINYINT;
            case "SMALLINT": return Types.SMALLINT;
            case "INT": case "INTEGER": return Types.INTEGER;
            case "BIGINT": return Types.BIGINT;
            case "DECIMAL": case "NUMBER": case "NUMERIC": case "FIXED": return Types.DECIMAL;
            case "DOUBLE": case "FLOAT": case "REAL": return Types.DOUBLE;
            case "CHAR": return Types.CHAR;
            case "BINARY": case "VARBINARY": return Types.VARBINARY;
            case "DATE": return Types.DATE;
            case "TIME": return Types.TIME;
            case "TIMESTAMP": case "DATETIME": case "TIMESTAMP_NTZ": case "TIMESTAMP_LTZ": case "TIMESTAMP_TZ": return Types.TIMESTAMP;
            case "BOOLEAN": case "BIT": return Types.BOOLEAN;
            default: return Types.VARCHAR;
        }
    }
}

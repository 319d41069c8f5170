package SolnoFen;

import java.sql.Types;

/**
 * Maps SQL type names to java.sql.Types codes.
 */
public class TypeUtils
{
    /** The type name of a code, as toSqlType reads it back; unknown codes are VARCHAR. */
    public static String getTypeName(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT: return "TINYINT";
            case Types.SMALLINT: return "SMALLINT";
            case Types.INTEGER: return "INTEGER";
            case Types.BIGINT: return "BIGINT";
            case Types.DECIMAL: case Types.NUMERIC: return "DECIMAL";
            case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return "DOUBLE";
            case Types.CHAR: return "CHAR";
            case Types.BINARY: case Types.VARBINARY: return "VARBINARY";
            case Types.DATE: return "DATE";
            case Types.TIME: return "TIME";
            case Types.TIMESTAMP: return "TIMESTAMP";
            case Types.BOOLEAN: case Types.BIT: return "BOOLEAN";
            default: return "VARCHAR";
        }
    }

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

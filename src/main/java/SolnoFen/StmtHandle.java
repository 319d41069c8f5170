/*
 * Runs SQL and catalog calls for one ODBC statement and hands their rows back through caller
 * buffers. prepare parses the text into statement; execute reads the bound parameters, creates a
 * server statement, and either keeps a DML row count or opens the result as the cursor. fetch and
 * the SQLGetData entry then convert the current row's columns into caller buffers by C type.
 * Catalog calls build rows from the connection's metadata and open them as a ListResultSource, so
 * they are fetched and described like a query. prepare, execute, every catalog call, nextResult
 * and finish each close the open cursor first, so only one result is open at a time.
 */
package SolnoFen;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.JDBCType;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * ODBC statement handle over the program's engine: SQL parsed with Statement.fromSql and run with
 * ArrowConnection.createStatement / execute, as the console runs it; the rows are read from the
 * ResultSource. The implementation row descriptor (IRD) describes the current result, and
 * SQLDescribeCol and SQLColAttribute read it. Catalog calls answer from ArrowConnection's
 * getTables, getColumns, getPrimaryKeys, getForeignKeys, getProcedures and getProcedureColumns.
 * Indicators and lengths are SQLLEN (8 bytes); string
 * arguments are UTF-16 with lengths in bytes, negative for zero-terminated.
 */
public class StmtHandle extends Handle
{
    /**
     * The indicator value for a null: read from a parameter's indicator, and written to a column's
     * indicator when its value is null.
     */
    private static final int SQL_NULL_DATA = -1;
    private final ConnHandle conn;
    private final Descriptor ird;
    /**
     * TreeMap keeps the bindings sorted by number, so parameterValues adds values in marker order
     * and fetch writes columns in column order.
     */
    private final Map<Integer, ValueBinding> parameters = new TreeMap<Integer, ValueBinding>();
    private final Map<Integer, ValueBinding> columns = new TreeMap<Integer, ValueBinding>();
    /** QUERY_TIMEOUT 0, MAX_ROWS 1, CURSOR_TYPE 6, CONCURRENCY 7, PARAMS_PROCESSED_PTR 21, PARAMSET_SIZE 22, ROW_ARRAY_SIZE 27. */
    private final Map<Integer, Long> attributes = new HashMap<Integer, Long>(Map.of(0, 0L, 1, 0L, 6, 0L, 7, 1L, 21, 0L, 22, 1L, 27, 1L));
    /**
     * Starts as "SQL_CUR" plus the digits of the handle name; SQLSetCursorName replaces it.
     */
    private String cursorName;
    /**
     * Set by prepare and reset to null when parsing fails, which makes a later execute return a
     * sequence error.
     */
    private Statement statement;
    private StatementHandle handle;
    /**
     * The open cursor; null when none is open, which fetch and SQLGetData report as an invalid
     * cursor state.
     */
    private ResultSource result;
    /**
     * Rows changed by the last DML statement; -1 after a query or a catalog call.
     */
    private long rowCount = -1;
    /**
     * Rows fetched from the current result; 0 before the first fetch, which SQLGetData treats as
     * having no current row.
     */
    private long rowNumber;

    public StmtHandle(ConnHandle conn) {
        super(conn);
        this.conn = conn;
        this.ird = new Descriptor(conn);
        // Every non-digit character is stripped from the handle name, so a name whose only digits
        // are 12 gives "SQL_CUR12".
        this.cursorName = "SQL_CUR" + getHandleName().replaceAll("\\D", "");
    }

    /** The implementation row descriptor: one record a column of the current result. */
    public Descriptor getImplRowDesc() {
        return this.ird;
    }

    public int prepare(ByteBuffer statementText) {
        trace(9999, "SQLPrepare", "", new Object[0]);
        clearDiagnostics();
        // Closing first releases the previous result and server statement before the new text
        // replaces statement.
        closeCursor();
        // -3 reads the text up to its zero terminator.
        String sql = text(statementText, -3);
        try {
            this.statement = Statement.fromSql(sql);
            return 0;
        } catch (Exception e) {
            this.statement = null;
            return toReturnCode(ErrorCodes.SYNTAX_ERROR.toErrorCode(StringUtils.toDisplayString(e)));
        }
    }

    public int executeDirect(ByteBuffer statementText, long textLength) throws Exception {
        // A negative length means the text is already zero-terminated and is passed through;
        // otherwise the first textLength bytes are copied.
        int rc = prepare(textLength < 0 ? statementText : terminated(statementText, textLength));
        return rc != 0 ? rc : execute();
    }

    public int executeDirectWith(ByteBuffer statementText) throws Exception {
        // -3 is negative, so the buffer is used as given and read up to its terminator.
        return executeDirect(statementText, -3);
    }

    private ByteBuffer terminated(ByteBuffer text, long length) {
        // The two extra bytes stay zero because ByteBuffer.allocate zero-fills them, which gives
        // the UTF-16 terminator that prepare reads up to; for textLength 10 the copy is 12 bytes,
        // with bytes 10 and 11 zero.
        ByteBuffer copy = ByteBuffer.allocate((int) length + 2);
        for (int i = 0; i < length; i++) copy.put(i, text.get(i));
        return copy;
    }

    /** Runs the prepared statement with the bound parameters: a query opens a cursor, DML gives a row count. */
    public int execute() throws Exception {
        trace(9999, "SQLExecute", "", new Object[0]);
        clearDiagnostics();
        if (this.statement == null) return toReturnCode(ErrorCodes.SEQUENCE_ERROR.toErrorCode("Function sequence error: no prepared statement."));
        closeCursor();
        try {
            // Parameter values are read before the server statement exists, so an unsupported C
            // type is caught below and reported as a general error with no statement created.
            ColumnValueList binds = parameterValues();
            ArrowConnection arrow = this.conn.getArrow();
            if (arrow == null) return toReturnCode(new Diagnostic("08003", 0, "Connection not open", -1));
            this.handle = arrow.createStatement(new QueryRequest(this.statement, 0));
            ResultSource source = this.conn.getSessionManager().executeStatement(this.handle, binds, 0);
            StatementType type = this.statement.getType();
            // A DML statement leaves no cursor: the reader is closed once the count is taken, and
            // the IRD is emptied so that SQLNumResultCols gives 0.
            if (type == StatementType.INSERT || type == StatementType.UPDATE || type == StatementType.DELETE || type == StatementType.MERGE) {
                this.rowCount = source.getRowCount();
                source.closeReader();
                describe(new ColumnDef[0]);
            } else {
                // Any other statement type, including an unknown one, opens its result as the
                // cursor.
                open(source);
            }
            return 0;
        } catch (Exception e) {
            return toReturnCode(ErrorCodes.GENERAL_ERROR.toErrorCode(StringUtils.toDisplayString(e)));
        }
    }

    private void open(ResultSource source) throws Exception {
        this.result = source;
        // Resetting the row number restarts fetching and SQL_ATTR_ROW_NUMBER for the new result.
        this.rowNumber = 0;
        this.rowCount = -1;
        describe(source.getColumns());
    }

    /** The bound parameters' values as text, in marker order; null when none is bound. */
    private ColumnValueList parameterValues() {
        // A null list, rather than an empty one, goes to executeStatement when nothing is bound.
        if (this.parameters.isEmpty()) return null;
        ColumnValueList values = new ColumnValueList();
        for (Map.Entry<Integer, ValueBinding> p : this.parameters.entrySet()) {
            ValueBinding b = p.getValue();
            // An indicator is an 8-byte SQLLEN in native byte order; with none bound, the value is
            // taken as zero-terminated text.
            long indicator = b.indicator == null ? BufferConverter.SQL_NTS : b.indicator.order(ByteOrder.nativeOrder()).getLong(0);
            Object value;
            if (indicator == SQL_NULL_DATA) value = null;
            else if (b.cType == 1 || b.cType == -8) {
                Holder<String> s = new Holder<String>();
                converter.readString(b.data, (int) indicator, b.cType == 1 ? 1 : 2, s, 0);
                value = s.value;
            }
            else if (b.cType == 4 || b.cType == -16) value = b.data.order(ByteOrder.nativeOrder()).getInt(0);
            else if (b.cType == 5 || b.cType == -15) value = b.data.order(ByteOrder.nativeOrder()).getShort(0);
            else if (b.cType == -25) value = b.data.order(ByteOrder.nativeOrder()).getLong(0);
            else if (b.cType == 8) value = b.data.order(ByteOrder.nativeOrder()).getDouble(0);
            else throw new DriverException("Restricted data type attribute violation: C type " + b.cType);
            // Every value goes to the server as VARCHAR text named by its marker number: marker 2
            // bound to the int 42 becomes ("2", VARCHAR, "42"), and a null stays null.
            values.add(new ColumnValue(String.valueOf(p.getKey()), Types.VARCHAR, value == null ? null : String.valueOf(value)));
        }
        return values;
    }

    /** Fills the IRD from the result's columns. */
    private void describe(ColumnDef[] defs) {
        // Old records are dropped first, so a result with fewer columns leaves no stale records;
        // getRecord(i + 1, true) creates records numbered from 1.
        this.ird.closeRecords();
        for (int i = 0; i < defs.length; i++) {
            ColumnDef c = defs[i];
            DescriptorRecord r = this.ird.getRecord(i + 1, true);
            r.setType(odbcType(c.type));
            r.name = c.getName();
            // With no label, the label falls back to the column name.
            r.label = c.label == null ? c.getName() : c.label;
            r.baseColumnName = c.getName();
            r.unnamed = 0;
            r.typeName = typeName(c.type);
            r.catalogName = c.catalog;
            r.schemaName = c.schema;
            r.tableName = r.baseTableName = c.table;
            r.nullable = (short) c.nullable;
            r.setPrecision((short) c.precision);
            r.scale = (short) c.scale;
            r.setNumPrecRadix(c.radix);
            // The size is used when positive, else the precision: size 0 with precision 38 gives a
            // length of 38.
            r.length = r.octetLength = r.displaySize = c.size > 0 ? c.size : c.precision;
            // 3 is the ODBC value for a column usable in any WHERE clause.
            r.searchable = 3;
        }
    }

    /**
     * The JDBC codes listed have the same values as ODBC SQL types, so they pass through
     * unchanged; BOOLEAN becomes BIT, and any code not listed is reported as VARCHAR.
     */
    static short odbcType(int jdbcType) {
        switch (jdbcType) {
            case Types.BOOLEAN: return Types.BIT;
            case Types.CHAR: case Types.NUMERIC: case Types.DECIMAL: case Types.INTEGER: case Types.SMALLINT:
            case Types.FLOAT: case Types.REAL: case Types.DOUBLE: case Types.VARCHAR: case Types.LONGVARCHAR:
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BIGINT: case Types.TINYINT:
            case Types.BIT: case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
                return (short) jdbcType;
            default: return Types.VARCHAR;
        }
    }

    private static String typeName(int jdbcType) {
        try {
            // JDBCType.valueOf throws IllegalArgumentException for a code it does not know, which
            // is then named VARCHAR.
            return JDBCType.valueOf(jdbcType).getName();
        } catch (IllegalArgumentException e) {
            return "VARCHAR";
        }
    }

    private void closeCursor() {
        try {
            if (this.result != null) this.result.closeReader();
            if (this.handle != null && this.conn.getArrow() != null) this.conn.getArrow().closeStatement(this.handle);
        } catch (Exception e) {
            // a cursor that fails to close is dropped all the same
        }
        // The fields are cleared even when closing threw, so the next call always starts with no
        // cursor.
        this.result = null;
        this.handle = null;
    }

    /** SQLFetch: the next row, written to the bound columns; 100 after the last (or SQL_ATTR_MAX_ROWS) row. */
    public int fetch() throws Exception {
        clearDiagnostics();
        if (this.result == null) return toReturnCode(ErrorCodes.INVALID_CURSOR_STATE.toErrorCode("Invalid cursor state: no open cursor."));
        // Attribute 1 is SQL_ATTR_MAX_ROWS; 0 means no limit, and with 2 the third fetch returns
        // 100 (no data).
        long max = this.attributes.get(1);
        if ((max > 0 && this.rowNumber >= max) || !this.result.isLastChunk()) return 100;
        this.rowNumber++;
        int rc = 0;
        // Only bound columns are written. Once a column returns -1, rc stays -1; otherwise the
        // latest nonzero code wins, so warnings 1 then error -1 then warning 1 give -1.
        for (Map.Entry<Integer, ValueBinding> c : this.columns.entrySet()) {
            ValueBinding b = c.getValue();
            int r = writeData(c.getKey(), b.cType, b.data, b.bufferLength, b.indicator);
            if (r != 0) rc = rc == -1 ? rc : r;
        }
        return rc;
    }

    /** SQLGetData. */
    public int bindParameter(int column, short targetType, ByteBuffer target, long bufferLength, ByteBuffer indicator) throws Exception {
        clearDiagnostics();
        // rowNumber 0 means fetch has not yet produced a row from this result.
        if (this.result == null || this.rowNumber == 0) return toReturnCode(ErrorCodes.INVALID_CURSOR_STATE.toErrorCode("Invalid cursor state: no current row."));
        return writeData(column, targetType, target, bufferLength, indicator);
    }

    /** One column of the current row converted to C type cType: character (1), wide (-8), integers, double. */
    private int writeData(int column, short cType, ByteBuffer target, long bufferLength, ByteBuffer indicator) throws Exception {
        // Column numbers are 1-based and checked against the IRD, so a DML statement's empty IRD
        // rejects every column.
        if (column < 1 || column > this.ird.getRecordCount()) return toReturnCode(ErrorCodes.INVALID_INDEX.toErrorCode("Invalid descriptor index " + column));
        int sqlType;
        switch (cType) {
            // 99 asks for the default type and reads the value as text; only 1 writes one-byte
            // characters, so 99 is written as wide text.
            case 1: case -8: case 99: sqlType = Types.VARCHAR; break;
            case 4: case -16: sqlType = Types.INTEGER; break;
            case 5: case -15: sqlType = Types.SMALLINT; break;
            case -25: sqlType = Types.BIGINT; break;
            case 8: sqlType = Types.DOUBLE; break;
            default: return toReturnCode(ErrorCodes.RESTRICTED_TYPE.toErrorCode("Restricted data type attribute violation: C type " + cType));
        }
        // The result's columns are 0-based, the ODBC columns 1-based.
        Object value = this.result.isNullAt(column - 1) ? null : this.result.getValue(column - 1, sqlType);
        if (value == null) {
            // A null can only be reported through an indicator, so without one the call fails with
            // 22002.
            if (indicator == null) return toReturnCode(new Diagnostic("22002", 0, "Indicator variable required but not supplied", -1));
            BufferUtil.write((long) SQL_NULL_DATA, indicator, 0);
            return 0;
        }
        if (sqlType == Types.VARCHAR)
            return toReturnCode(converter.writeString(String.valueOf(value), target, (short) Math.min(bufferLength, Short.MAX_VALUE), indicator, "long", cType == 1 ? 1 : 2, 0));
        // A value that is not a Number is trimmed and parsed as BigDecimal, so " 12 " gives 12;
        // text that is not a number throws NumberFormatException to the caller.
        Number n = value instanceof Number ? (Number) value : new BigDecimal(value.toString().trim());
        ByteBuffer out = target.order(ByteOrder.nativeOrder());
        int size;
        // Values are narrowed without a range check: 70000 read as SMALLINT is stored as 4464.
        if (sqlType == Types.INTEGER) { out.putInt(0, n.intValue()); size = 4; }
        else if (sqlType == Types.SMALLINT) { out.putShort(0, n.shortValue()); size = 2; }
        else if (sqlType == Types.BIGINT) { out.putLong(0, n.longValue()); size = 8; }
        else { out.putDouble(0, n.doubleValue()); size = 8; }
        // The indicator gets the byte count written: 4, 2 or 8.
        BufferUtil.write((long) size, indicator, 0);
        return 0;
    }

    /** SQLBindCol: buffers at native addresses; a zero data address unbinds the column. */
    public int setStmtNumAttr(int column, short targetType, long dataAddress, long bufferLength, long indicatorAddress) {
        clearDiagnostics();
        // Each address is wrapped as a direct buffer over native memory; binding a column again
        // replaces the earlier binding.
        if (dataAddress == 0) this.columns.remove(column);
        else this.columns.put(column, new ValueBinding(targetType, this.nativeAccess.NewDirectByteBuffer(dataAddress), bufferLength,
                indicatorAddress == 0 ? null : this.nativeAccess.NewDirectByteBuffer(indicatorAddress)));
        return 0;
    }

    /** SQLBindParameter: input parameters only. */
    public int bindParameter(int number, short inputOutputType, short valueType, short parameterType, long columnSize, short decimalDigits, ByteBuffer value, long bufferLength, ByteBuffer indicator) {
        clearDiagnostics();
        // 1 is SQL_PARAM_INPUT; output and input-output parameters are refused.
        if (inputOutputType != 1) return toReturnCode(ErrorCodes.NOT_IMPLEMENTED.toErrorCode("Only input parameters are supported."));
        if (number < 1) return toReturnCode(ErrorCodes.INVALID_INDEX.toErrorCode("Invalid descriptor index " + number));
        // A parameter bound again replaces the earlier binding; parameterType, columnSize and
        // decimalDigits are not kept.
        this.parameters.put(number, new ValueBinding(valueType, value, bufferLength, indicator));
        return 0;
    }

    /** SQLNumResultCols, as the return value. */
    public int colCount() {
        clearDiagnostics();
        return this.ird.getRecordCount();
    }

    /** SQLRowCount, as the return value: rows changed by the last DML statement, else -1. */
    public int rowCount() {
        clearDiagnostics();
        // The long count is cast to int for the return value.
        return (int) this.rowCount;
    }

    /** SQLDescribeCol from the IRD. */
    public int bindDescParameter(int column, ByteBuffer name, short bufferLength, ByteBuffer nameLength, ByteBuffer dataType, ByteBuffer columnSize, ByteBuffer decimalDigits, ByteBuffer nullable, int driver) {
        clearDiagnostics();
        // The count is checked before getRecord, so a column past the last record gives null
        // rather than a new record.
        DescriptorRecord r = this.ird.getRecordCount() < column ? null : this.ird.getRecord(column, false);
        if (r == null || column < 1) return toReturnCode(ErrorCodes.INVALID_INDEX.toErrorCode("Invalid descriptor index " + column));
        BufferUtil.write(r.conciseType, dataType, 0);
        BufferUtil.write(r.length, columnSize, 0);
        BufferUtil.write(r.scale, decimalDigits, 0);
        BufferUtil.write(r.nullable, nullable, 0);
        // The name is written as wide text with a short length.
        return toReturnCode(converter.writeString(r.name, name, bufferLength, nameLength, "short", 2, driver));
    }

    /** SQLColAttribute from the IRD: string fields to charAttribute, numbers to numericAttribute. */
    public int bindColumn(int column, int field, ByteBuffer charAttribute, short bufferLength, ByteBuffer stringLength, ByteBuffer numericAttribute, int driver) {
        clearDiagnostics();
        // Field 1001 asks for the record count and is allowed with any column number.
        if (field != 1001 && (column < 1 || column > this.ird.getRecordCount())) return toReturnCode(ErrorCodes.INVALID_INDEX.toErrorCode("Invalid descriptor index " + column));
        // Fields whose value is text are written to charAttribute, and all other fields to
        // numericAttribute.
        boolean string = field == 14 || field == 15 || field == 16 || field == 17 || field == 18 || field == 22 || field == 23 || field == 27 || field == 28 || field == 29 || field == 1011;
        int rc = this.ird.getDescField((short) column, (short) field, string ? charAttribute : numericAttribute, bufferLength, stringLength, driver);
        // The IRD's diagnostics are copied so the caller can read them from the statement.
        this.diagnostics.addAll(this.ird.diagnostics);
        return rc;
    }

    /** SQLSetStmtAttr: the integer value comes as the pointer; only one row a fetch. */
    public int bindNumParameter(int attribute, ByteBuffer value, int stringLength, int driver) {
        clearDiagnostics();
        // The integer value arrives as the pointer itself, so pointerOf turns the buffer's address
        // into the value.
        return setStmtAttr((short) attribute, BufferUtil.pointerOf(value, this.nativeAccess));
    }

    public int setStmtAttr(short attribute, long value) {
        // Only attributes present in the map can be set; any other attribute is rejected.
        if (!this.attributes.containsKey((int) attribute)) return toReturnCode(ErrorCodes.INVALID_ATTRIBUTE.toErrorCode("Invalid attribute " + attribute));
        // Attribute 27 is SQL_ATTR_ROW_ARRAY_SIZE; fetch writes one row, so only 1 is accepted.
        if (attribute == 27 && value != 1) return toReturnCode(ErrorCodes.NOT_IMPLEMENTED.toErrorCode("Only one row a fetch is supported."));
        this.attributes.put((int) attribute, value);
        return 0;
    }

    /** SQLGetStmtAttr: SQL_ATTR_ROW_NUMBER (14) is the current row; the others as set. */
    public int setField(int attribute, ByteBuffer value, int bufferLength, ByteBuffer stringLength, int driver) {
        clearDiagnostics();
        // The row number is read live from rowNumber; every other attribute comes from the map and
        // is written as 8 bytes.
        Long v = attribute == 14 ? Long.valueOf(this.rowNumber) : this.attributes.get(attribute);
        if (v == null) return toReturnCode(ErrorCodes.INVALID_ATTRIBUTE.toErrorCode("Invalid attribute " + attribute));
        BufferUtil.write((long) v, value, 0);
        return 0;
    }

    /** SQLFreeStmt: 0 closes the cursor, 2 unbinds the columns, 3 drops the parameters. */
    public int setOption(int option) {
        clearDiagnostics();
        // 0 is SQL_CLOSE, 2 SQL_UNBIND and 3 SQL_RESET_PARAMS; any other option, 1 included, is
        // rejected here.
        switch (option) {
            case 0: closeCursor(); return 0;
            case 2: this.columns.clear(); return 0;
            case 3: this.parameters.clear(); return 0;
            default: return toReturnCode(ErrorCodes.INVALID_ATTRIBUTE.toErrorCode("Invalid option " + option));
        }
    }

    /** SQLMoreResults: a statement gives one result, so there is no further one. */
    public int nextResult() {
        clearDiagnostics();
        // The cursor is closed, so fetch afterwards reports an invalid cursor state.
        closeCursor();
        return 100;
    }

    /** SQLGetCursorName. */
    public int bindStrParameter(ByteBuffer name, short bufferLength, ByteBuffer nameLength, int driver) {
        clearDiagnostics();
        return toReturnCode(converter.writeString(this.cursorName, name, bufferLength, nameLength, "short", 2, driver));
    }

    /** SQLSetCursorName. */
    public int bindStrParameter(ByteBuffer name, short nameLength, int driver) {
        clearDiagnostics();
        // The name is read using the given length.
        this.cursorName = text(name, nameLength);
        return 0;
    }

    /** SQLTables: TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE, REMARKS. */
    public int setDescRecords(ByteBuffer catalog, short catalogLength, ByteBuffer schema, short schemaLength, ByteBuffer table, short tableLength, ByteBuffer types, short typesLength, int driver) throws Exception {
        clearDiagnostics();
        String typeList = text(types, typesLength);
        // Quotes are removed and the list is split at commas with surrounding spaces: "'TABLE',
        // 'VIEW'" gives TABLE and VIEW.
        String[] typeNames = StringUtils.isEmpty(typeList) ? null : typeList.replace("'", "").split("\\s*,\\s*");
        String name = text(table, tableLength);
        List<String[]> rows = new ArrayList<String[]>();
        // The connection's rows are filtered again: the table name by pattern, and the type by its
        // name ignoring case.
        for (Column t : open().getTables(text(catalog, catalogLength), text(schema, schemaLength), name, typeNames))
            if (matches(name, t.name) && (typeNames == null || List.of(typeNames).stream().anyMatch(n -> n.equalsIgnoreCase(t.type))))
                rows.add(new String[]{t.catalog, t.schema, t.name, t.type, t.remarks});
        return catalogResult(new String[]{"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS"}, rows);
    }

    /** SQLColumns: the first twelve columns ODBC defines. */
    public int bindDescribed(ByteBuffer catalog, short catalogLength, ByteBuffer schema, short schemaLength, ByteBuffer table, short tableLength, ByteBuffer column, short columnLength, int driver) throws Exception {
        clearDiagnostics();
        String name = text(column, columnLength);
        List<String[]> rows = new ArrayList<String[]>();
        // Only columns whose names match the pattern are kept; COLUMN_SIZE and BUFFER_LENGTH both
        // come from the column's size.
        for (ColumnDef c : open().getColumns(text(catalog, catalogLength), text(schema, schemaLength), text(table, tableLength), name))
            if (matches(name, c.getName()))
                rows.add(new String[]{c.catalog, c.schema, c.table, c.getName(), String.valueOf(odbcType(c.type)), typeName(c.type), String.valueOf(c.size),
                        String.valueOf(c.size), String.valueOf(c.scale), String.valueOf(c.radix), String.valueOf(c.nullable), c.comment});
        return catalogResult(new String[]{"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
                "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS"}, rows);
    }

    /** SQLPrimaryKeys: TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, KEY_SEQ, PK_NAME. */
    public int bindNamedParameter(ByteBuffer catalog, short catalogLength, ByteBuffer schema, short schemaLength, ByteBuffer table, short tableLength, int driver) throws Exception {
        clearDiagnostics();
        List<String[]> rows = new ArrayList<String[]>();
        // Keys are listed as the connection returns them, with no further filtering.
        for (RowIdentifier k : open().getPrimaryKeys(text(catalog, catalogLength), text(schema, schemaLength), text(table, tableLength)))
            rows.add(new String[]{k.catalog, k.schema, k.table, k.column, String.valueOf(k.keySequence), k.keyName});
        return catalogResult(new String[]{"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"}, rows);
    }

    /** SQLForeignKeys: the keys the foreign-key table imports (from the primary-key table, when both are named), else those the primary-key table exports. */
    public int bindLongParameter(ByteBuffer pkCatalog, short pkCatalogLength, ByteBuffer pkSchema, short pkSchemaLength, ByteBuffer pkTable, short pkTableLength,
            ByteBuffer fkCatalog, short fkCatalogLength, ByteBuffer fkSchema, short fkSchemaLength, ByteBuffer fkTable, short fkTableLength, int driver) throws Exception {
        clearDiagnostics();
        String pk = text(pkTable, pkTableLength), fk = text(fkTable, fkTableLength);
        // HY009 is the ODBC state for a missing argument; at least one table must be named.
        if (pk == null && fk == null) return toReturnCode(new Diagnostic("HY009", 0, "Invalid use of null pointer: no table named", -1));
        // A named foreign-key table has its keys looked up with 1; otherwise the primary-key
        // table's keys are looked up with 2.
        ForeignKeyInfo[] keys = fk != null ? open().getForeignKeys(text(fkCatalog, fkCatalogLength), text(fkSchema, fkSchemaLength), fk, 1)
                : open().getForeignKeys(text(pkCatalog, pkCatalogLength), text(pkSchema, pkSchemaLength), pk, 2);
        List<String[]> rows = new ArrayList<String[]>();
        // When both tables are named, only the keys whose primary-key table matches, ignoring
        // case, are kept; UPDATE_RULE and DELETE_RULE are always null.
        for (ForeignKeyInfo f : keys)
            if (pk == null || pk.equalsIgnoreCase(f.pkTable))
                rows.add(new String[]{f.pkCatalog, f.pkSchema, f.pkTable, f.pkColumn, f.fkCatalog, f.fkSchema, f.fkTable, f.fkColumn, String.valueOf(f.keySequence), null, null, f.fkName, f.pkName, String.valueOf(f.deferrability)});
        return catalogResult(new String[]{"PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME",
                "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME", "PK_NAME", "DEFERRABILITY"}, rows);
    }

    /** SQLProcedures: PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, NUM_INPUT_PARAMS, NUM_OUTPUT_PARAMS, NUM_RESULT_SETS, REMARKS, PROCEDURE_TYPE. */
    public int bindSmallParameter(ByteBuffer catalog, short catalogLength, ByteBuffer schema, short schemaLength, ByteBuffer procedure, short procedureLength, int driver) throws Exception {
        clearDiagnostics();
        String name = text(procedure, procedureLength);
        List<String[]> rows = new ArrayList<String[]>();
        // With no name every procedure is kept; otherwise the name must equal the procedure's,
        // ignoring case, since no pattern match is applied here.
        for (ColumnDescriptor p : open().getProcedures(text(catalog, catalogLength), text(schema, schemaLength), name))
            if (name == null || name.equalsIgnoreCase(p.name)) rows.add(new String[]{p.catalog, p.schema, p.name, null, null, null, p.remarks, p.type});
        return catalogResult(new String[]{"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "NUM_INPUT_PARAMS", "NUM_OUTPUT_PARAMS", "NUM_RESULT_SETS", "REMARKS", "PROCEDURE_TYPE"}, rows);
    }

    /** SQLProcedureColumns: the first thirteen columns ODBC defines; the connection's direction 1 (in) is SQL_PARAM_INPUT, 6 (result) SQL_RETURN_VALUE. */
    public int bindLongParameter(ByteBuffer catalog, short catalogLength, ByteBuffer schema, short schemaLength, ByteBuffer procedure, short procedureLength, ByteBuffer column, short columnLength, int driver) throws Exception {
        clearDiagnostics();
        String name = text(column, columnLength);
        List<String[]> rows = new ArrayList<String[]>();
        // Each direction other than 1 becomes 5, the ODBC return-value code; NUM_PREC_RADIX is
        // always null.
        for (Procedure p : open().getProcedureColumns(text(catalog, catalogLength), text(schema, schemaLength), text(procedure, procedureLength)))
            if (name == null || name.equalsIgnoreCase(p.columnName))
                rows.add(new String[]{p.catalog, p.schema, p.procedureName, p.columnName, String.valueOf(p.direction == 1 ? 1 : 5), String.valueOf(odbcType(p.sqlType)), p.typeName,
                        String.valueOf(p.precision), String.valueOf(p.size), String.valueOf(p.scale), null, String.valueOf(p.nullable ? 1 : 0), p.description});
        return catalogResult(new String[]{"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
                "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS"}, rows);
    }

    /** A catalog search pattern (% any text, _ one character) against a name, ignoring case; no pattern matches every name. */
    private static boolean matches(String pattern, String name) {
        // A null pattern matches every name, while a null name matches no pattern.
        return pattern == null || name != null && ComparisonPredicate.like(name, pattern);
    }

    private ArrowConnection open() throws CoreException {
        // Catalog calls close the current cursor first, since their rows become the new cursor.
        closeCursor();
        if (this.conn.getArrow() == null) throw new CoreException("CoreException", "The connection is not open.");
        return this.conn.getArrow();
    }

    private int catalogResult(String[] names, List<String[]> rows) throws Exception {
        // The rows are opened like a query result, so the IRD is described from the given column
        // names and fetch reads them.
        open(new ListResultSource(names, rows));
        return 0;
    }

    private int notSupported(String function) {
        clearDiagnostics();
        return toReturnCode(ErrorCodes.NOT_IMPLEMENTED.toErrorCode(function + " is not supported."));
    }

    /**
     * Each of these entry points returns a not-implemented error naming the call, with no other
     * effect.
     */
    public int describe(ByteBuffer parameter, int dataType, int decimalDigits) { return notSupported("The call"); }
    public int getStmtData(ByteBuffer buffer, int a, int b) { return notSupported("The call"); }
    public int setField(short attribute, int value) { return notSupported("The call"); }
    public int setField(ByteBuffer value) { return notSupported("The call"); }
    public int setShort(short option) { return notSupported("The call"); }
    public int setLong(int a, long b, int c, int d) { return notSupported("SQLSetScrollOptions"); }
    public int setPosition(long row, int operation, int lockType) { return notSupported("SQLSetPos"); }
    public int fetchRows(ByteBuffer offset) { return notSupported("The call"); }
    public int bindLongPair(int orientation, long offset, ByteBuffer rowCount, ByteBuffer rowStatus) { return notSupported("SQLExtendedFetch"); }
    public int bindObjects(int number, ByteBuffer type, ByteBuffer size, ByteBuffer digits, ByteBuffer nullable) { return notSupported("SQLDescribeParam"); }
    public int bindTypedParameter(int type, ByteBuffer a, short b, ByteBuffer c, short d, ByteBuffer e, short f, int g, int h, int i) { return notSupported("SQLSpecialColumns"); }
    public int bindTypedParameter(ByteBuffer a, short b, ByteBuffer c, short d, ByteBuffer e, short f, int g, int h, int i) { return notSupported("SQLStatistics"); }
    public int setDescFields(ByteBuffer a, short b, ByteBuffer c, short d, ByteBuffer e, short f, ByteBuffer g, short h, int i) { return notSupported("SQLColumnPrivileges"); }
    public int bindShortParameter(ByteBuffer a, short b, ByteBuffer c, short d, ByteBuffer e, short f, int g) { return notSupported("SQLTablePrivileges"); }

    @Override
    public int finish() {
        // The cursor is closed before the connection releases this handle, and only then does the
        // base handle finish.
        closeCursor();
        this.conn.releaseStmt(this);
        return super.finish();
    }
}

/*
 * Maps a replicate status table with nine columns onto ReplicateRecord objects. The instance made
 * by the no-argument constructor acts as a prototype. Its newInstance returns a new object holding
 * the session, connection, source table and context, which prepare, find and getField rely on.
 * find looks up one row by the serialized statement and by optional source and destination names.
 * getField then reads values from that row by column position.
 */
package SolnoFen;

import java.sql.Types;

/* ** **************************************************
 * This class handles the STATUS Table.
 * *************************************************** */
class StatusTable extends ReplicateTable {
  // ** DEFINE THE COLUMNS.
  private static final int SOURCE_INDEX = 0;
  private static final int DESTINATION_INDEX = 1;
  private static final int QUERY_INDEX = 2;
  private static final int LAST_MOD_TIME_INDEX = 3;
  private static final int LAST_RUN_TIME_INDEX = 4;
  private static final int STATUS_INDEX = 5;
  private static final int INFO_INDEX = 6;
  private static final int AFFECTED_ROWS_INDEX = 7;
  private static final int OTHER_INDEX = 8;

  /**
   * Each ordinal is its index constant plus one. The column order must follow the index constants,
   * because find selects buildColumnList(COLUMNS) and getField reads record values by those
   * indexes.
   */
  private static ColumnInfo[] COLUMNS = {
      // SOURCE
      new ColumnMetaImpl(SOURCE_INDEX + 1, "", "", "", "", "Source", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
      // DESTINATION
      new ColumnMetaImpl(DESTINATION_INDEX + 1, "", "", "", "", "Destination", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
      // QUERY
      new ColumnMetaImpl(QUERY_INDEX + 1, "", "", "", "", "Query", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
      // LASTMODTIME
      new ColumnMetaImpl(LAST_MOD_TIME_INDEX + 1, "", "", "", "", "LastModTime", null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null),
      // LASTRUNTIME
      new ColumnMetaImpl(LAST_RUN_TIME_INDEX + 1, "", "", "", "", "LastRunTime", null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null),
      // STATUS
      new ColumnMetaImpl(STATUS_INDEX + 1, "", "", "", "", "Status", null, Types.VARCHAR, 1, -1, -1, false, false, false, true, true, false, false, null, null, null),
      // INFO
      new ColumnMetaImpl(INFO_INDEX + 1, "", "", "", "", "Info", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
      // AFFECTEDROWS
      new ColumnMetaImpl(AFFECTED_ROWS_INDEX + 1, "", "", "", "", "AffectedRows", null, Types.INTEGER, 11, 10, 0, false, false, false, true, true, false, false, null, null, null),
      // OTHER
      new ColumnMetaImpl(OTHER_INDEX + 1, "", "", "", "", "Other", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null) };

  /**
   * Null on the prototype; filled only by newInstance.
   */
  private Connection2 session;
  private DbConnection connection;
  private TableContext context;
  private FromSource table;

  public StatusTable() {}

  @Override
  public boolean isActive() {
    // True when the registry's active table is any StatusTable, not necessarily this instance.
    return (ReplicateTableRegistry.getActive() instanceof StatusTable);
  }

  @Override
  public boolean validateColumns(ColumnInfo[] columns) {
    // ** VALIDATE THE COLUMNS.
    return compareColumns(COLUMNS, columns);
  }

  @Override
  public ReplicateTable newInstance(Connection2 c, DbConnection con, FromSource tbl, TableContext record) {
    // A fresh object is returned, which leaves the prototype's own fields unchanged.
    StatusTable ret = new StatusTable();
    // ** COPY ARGUMENTS TO OBJECT MEMBERS.
    ret.session = c;
    ret.connection = con;
    ret.table = tbl;
    ret.context = record;

    return ret;
  }

  @Override
  public void prepare() throws Exception {
    // ** VERIFY THE STATUS TABLE IN THE DATABASE.
    TableChecker.check(this.connection, this.table, false);
  }

  @Override
  public ReplicateRecord find(Statement stmt, String predicate_1, String predicate_2) throws Exception {
    // ** SELECT METADATA INFORMATION FROM THE REPLICATE.
    String tbl_sql = StringUtils.format("SELECT {0} FROM {1}",
        new String[] { buildColumnList(COLUMNS), table.getName() });

    // ** ENCODE THE STATEMENT TO SQL AND CHECK FOR A RECORD.
    ColumnValueList parameters = new ColumnValueList();
    // The serialized statement is the lookup key matched against the Query column.
    String query = serializeQuery(stmt);

    // ** CHECK FOR THE FULL FILTER.
    if ((predicate_1 != null) && (predicate_2 != null)) {
      // When both names are given, the destination may also be NULL, so rows stored without a
      // destination still match.
      String filter_sql = " WHERE Query = @p1 AND Source = @p2 AND (Destination = @p3 OR Destination IS NULL)";
      tbl_sql += filter_sql;

      parameters.add(new ColumnValue("p1", Types.VARCHAR, query));
      parameters.add(new ColumnValue("p2", Types.VARCHAR, predicate_1));
      parameters.add(new ColumnValue("p3", Types.VARCHAR, predicate_2));
    }
    else if (predicate_1 != null) {
      // When only the source is given, only rows whose destination is NULL match.
      String filter_sql = " WHERE Query = @p1 AND Source = @p2 AND Destination IS NULL";
      tbl_sql += filter_sql;

      parameters.add(new ColumnValue("p1", Types.VARCHAR, query));
      parameters.add(new ColumnValue("p2", Types.VARCHAR, predicate_1));
    }
    else {
      // Without a source, predicate_2 is ignored even when it is set, and both name columns must
      // be NULL. For example, find(stmt, null, "x") uses this filter.
      String filter_sql = " WHERE Query = @p1 AND Source IS NULL AND Destination IS NULL";
      tbl_sql += filter_sql;

      parameters.add(new ColumnValue("p1", Types.VARCHAR, query));
    }

    // ** RETURN.
    Object[] record = querySingleRow(this.connection, tbl_sql, parameters);

    // No row yields null. Otherwise the row is wrapped with the column metadata and linked to this
    // table and to the statement that was looked up.
    if (record != null) {
      ReplicateRecord current = new ReplicateRecord(COLUMNS, record);

      // ** ATTACH THIS REPLICATE TO IT.
      current.setTable(this);
      // ** AND THE HEADER COMMAND.
      current.setStatement(stmt);

      return current;
    }

    return null;
  }

  @Override
  public Object getField(String field, ReplicateRecord record) throws Exception {
    // The _id field combines the converted record id with the session's source and destination
    // names; ReplicateId is the converted id alone.
    if (field.equals("_id")) {
      String left_qualifier = ReplicateUtils.getSourceName(this.session);
      String right_qualifier = ReplicateUtils.getDestinationName(this.session);

      return ReplicateUtils.composeId(ReplicateUtils.toId(record.getId()), left_qualifier, right_qualifier);
    }
    else if (field.equals("ReplicateId")) {
      return ReplicateUtils.toId(record.getId());
    }
    else if (field.equals("Source")) {
      return record.values[SOURCE_INDEX];
    }
    else if (field.equals("Destination")) {
      // ** MAKE SURE WE DEFAULT THIS.
      if (record.values[DESTINATION_INDEX] == null) {
        // A NULL destination reads as the session's destination name.
        return ReplicateUtils.getDestinationName(this.session);
      }
      else {
        return record.values[DESTINATION_INDEX];
      }
    }
    else if (field.equals("Query")) {
      return record.values[QUERY_INDEX];
    }
    else if (field.equals("LastModTime")) {
      return record.values[LAST_MOD_TIME_INDEX];
    }
    else if (field.equals("LastRunTime")) {
      return record.values[LAST_RUN_TIME_INDEX];
    }
    else if (field.equals("Status")) {
      return record.values[STATUS_INDEX];
    }
    else if (field.equals("Info")) {
      return record.values[INFO_INDEX];
    }
    else if (field.equals("AffectedRows")) {
      return record.values[AFFECTED_ROWS_INDEX];
    }
    else if (field.equals("Other")) {
      return record.values[OTHER_INDEX];
    }

    // Field names are compared case-sensitively; any other name throws.
    throw new Exception("Unknown status table field.");
  }

  /**
   * Clears the expression list on a clone before serializing and encoding. Statements that differ
   * only in their expressions therefore produce the same key, and setExpressions acts on the clone
   * rather than on stmt.
   */
  private static String serializeQuery(Statement stmt) throws Exception {
    // ** CREATE A COPY.
    Statement copy = stmt.clone();

    // ** AND STRIP OFF THE EXTRA INFORMATION.
    copy.setExpressions(new ExpressionList<Expression2>());

    // ** ENCODE METADATA.
    String metadata = ReplicateUtils.encode(ReplicateUtils.serialize(copy));

    return metadata;
  }
}

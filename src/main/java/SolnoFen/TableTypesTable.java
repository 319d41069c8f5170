/*
 * A virtual table that lists table type names, each paired with its category, TABLE or VIEW.
 * initialize defines two string columns, Name and Type, whose labels are translated when
 * Config.localized is set. getRows builds one row per type name, taking the names from the
 * session's type filter or from defaults.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class TableTypesTable extends VirtualTable {
    public static final int TABLE_TYPE = 0;
    public static final int VIEW_TYPE  = 1;

    public TableTypesTable() throws Exception {
        super("sys_tableTypes");
    }

    @Override
    public void initialize() throws Exception {
        // There are no extra columns, so columns holds exactly the two defined here.
        this.columnCount = 2;
        this.extraColumns = new ExtraColumn[0];
        this.columns = new ColumnDef[this.columnCount + this.extraColumns.length];
        this.columns[0] = new ColumnMetaImpl(0,
                                             (Config.localized ? StringUtils.translate("CData") : "CData"),
                                             (Config.localized ? StringUtils.translate("Snowflake") : "Snowflake"),
                                             (Config.localized ? StringUtils.translate(this.tableName) : this.tableName),
                                             (Config.localized ? StringUtils.translate(this.tableName) : this.tableName),
                                             (Config.localized ? StringUtils.translate("Name") : "Name"),
                                             (Config.localized ? StringUtils.translate("Name") : "Name"), 12, 0, 50, 0, 0,
                                             false, false, false, false, false, false, false, null, null,
                                             null);
        this.columns[1] = new ColumnMetaImpl(1,
                                             (Config.localized ? StringUtils.translate("CData") : "CData"),
                                             (Config.localized ? StringUtils.translate("Snowflake") : "Snowflake"),
                                             (Config.localized ? StringUtils.translate(this.tableName) : this.tableName),
                                             (Config.localized ? StringUtils.translate(this.tableName) : this.tableName),
                                             (Config.localized ? StringUtils.translate("Type") : "Type"),
                                             (Config.localized ? StringUtils.translate("Type") : "Type"), 12, 0, 50, 0, 0,
                                             false, false, false, false, false, false, false, null, null,
                                             null);
        // The base initialization runs once the column array is filled.
        super.initialize();
    }

    @Override
    public List<JsonNode> getRows(DbConnection connection, QueryBlock query, QueryParameters filter) throws Exception {
        // The connection must be a ConnectionWrapper whose session is a Connection2, or the casts
        // throw ClassCastException.
        Connection2 session = ((Connection2)((ConnectionWrapper)connection).getSession());
        MetadataBase typeFilter = session.getTypeFilter();
        String[] tableTypes;
        String[] viewTypes;
        // Without a filter, the result is two rows: ("TABLE", "TABLE") and ("VIEW", "VIEW").
        if (typeFilter != null) {
            tableTypes = typeFilter.getTableTypes();
            viewTypes = typeFilter.getViewTypes();
        } else {
            tableTypes = new String[]{"TABLE"};
            viewTypes = new String[]{"VIEW"};
        }

        ArrayList rows = new ArrayList();

        for(int i = 0; i < tableTypes.length; ++i) {
            Vector values = new Vector(this.columns.length);
            // The first value is the type name from the filter and the second is the fixed
            // category. Rows list table names first and view names after, each in the order the
            // filter gives them.
            values.add(tableTypes[i]);
            values.add("TABLE");
            rows.add(new ChunkRow(new RowBatchHolder("", new RowBatch(false, this.columnMetas, values, null)), true));
        }

        for(int i = 0; i < viewTypes.length; ++i) {
            Vector values = new Vector(this.columns.length);
            values.add(viewTypes[i]);
            values.add("VIEW");
            rows.add(new ChunkRow(new RowBatchHolder("", new RowBatch(false, this.columnMetas, values, null)), true));
        }

        return rows;
    }
}

/*
 * Holds catalog-and-schema entries with lookup by position or by schema name, a search on both
 * names, and an ordering by catalog then schema. The field values, keys and comparisons that the
 * base class asks for come from nameFor, schemaNameOf and compareEntries.
 */
package SolnoFen;

/**
 * Typed view over IndexedItemList holding CatalogSchemaItem entries. The Object overrides at the bottom
 * only cast and hand off to the typed versions.
 */
public class CatalogSchemaList extends IndexedItemList {

    public CatalogSchemaList(CatalogSchemaItem[] schemas) {
        super(schemas);
    }

    public CatalogSchemaList() {
        super(new CatalogSchemaItem[0]);
    }

    // ===== Query Methods =====

    public CatalogSchemaItem getEntry(int index) throws CoreException {
        return (CatalogSchemaItem) getItem(index);
    }

    public CatalogSchemaItem findEntry(String schemaName) throws CoreException {
        return (CatalogSchemaItem) getItemByName(schemaName);
    }

    public String getCatalogName(int index) throws CoreException {
        CatalogSchemaItem s = (CatalogSchemaItem) getItem(index);
        return s.getCatalogName();
    }

    /**
     * The lookup uses the schema name, and the catalog is read from the matching entry.
     */
    public String getCatalogName(String schemaName) throws CoreException {
        CatalogSchemaItem s = (CatalogSchemaItem) getItemByName(schemaName);
        return s.getCatalogName();
    }

    public String getSchemaName(int index) throws CoreException {
        CatalogSchemaItem s = (CatalogSchemaItem) getItem(index);
        return s.getSchemaName();
    }

    public String getSchemaName(String schemaName) throws CoreException {
        CatalogSchemaItem s = (CatalogSchemaItem) getItemByName(schemaName);
        return s.getSchemaName();
    }

    public CatalogSchemaItem[] getEntries() throws Exception {
        // Copies the base class's items into a new typed array; an empty list gives a zero-length
        // array.
        return items.toArray(new CatalogSchemaItem[items.size()]);
    }

    /**
     * Linear scan that must match both catalog and schema through StringUtils.isEqual. Returns -1
     * when no entry matches.
     */
    public int indexOf(String catalogName, String schemaName) {
        int count = size();
        for (int i = 0; i < count; i++) {
            // A failing getEntry skips that index instead of ending the scan.
            try {
                CatalogSchemaItem s = getEntry(i);
                if (StringUtils.isEqual(catalogName, s.getCatalogName())
                        && StringUtils.isEqual(schemaName, s.getSchemaName())) {
                    return i;
                }
            } catch (Exception ignored) {
                // skip
            }
        }
        return -1;
    }

    // ===== IndexedItemList abstract method implementations =====

    protected String schemaNameOf(CatalogSchemaItem item) {
        return item.getSchemaName();
    }

    public int compareEntries(CatalogSchemaItem info1,
            CatalogSchemaItem info2) {
        // Null on either side compares equal. Otherwise the catalog decides and the schema breaks
        // ties, so ("A","Z") against ("B","A") is settled by catalog alone.
        if (info1 == null || info2 == null) {
            return 0;
        }
        int result = compareStrings(info1.getCatalogName(), info2.getCatalogName());
        if (result != 0) {
            return result;
        }
        return compareStrings(info1.getSchemaName(), info2.getSchemaName());
    }

    protected String nameFor(CatalogSchemaItem item, String fieldName) {
        // Only "CatalogName" and "SchemaName" are recognised; any other field name yields an empty
        // string.
        if (StringUtils.isEqual("CatalogName", fieldName)) {
            return item.getCatalogName();
        } else if (StringUtils.isEqual("SchemaName", fieldName)) {
            return item.getSchemaName();
        }
        return "";
    }

    @Override
    protected String getFieldValueOf(Object item, String fieldName) {
        return nameFor((CatalogSchemaItem) item, fieldName);
    }

    @Override
    protected String getColumnKeyOf(Object item) {
        // The key handed to the base class is the schema name alone, not catalog plus schema.
        return schemaNameOf((CatalogSchemaItem) item);
    }

    @Override
    public int compare(Object info1, Object info2) {
        return compareEntries((CatalogSchemaItem) info1, (CatalogSchemaItem) info2);
    }
}

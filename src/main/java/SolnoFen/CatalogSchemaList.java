package SolnoFen;

/**
 * Typed view over IndexedItemList holding SchemaInfo entries. The Object overrides at the bottom
 * only cast and hand off to the typed versions.
 */
public class CatalogSchemaList extends IndexedItemList {

    public CatalogSchemaList(SchemaInfo[] schemas) {
        super(schemas);
    }

    public CatalogSchemaList() {
        // Starts with an empty array rather than null.
        super(new SchemaInfo[0]);
    }

    // ===== Query Methods =====

    public SchemaInfo getEntry(int index) throws CoreException {
        return (SchemaInfo) getItem(index);
    }

    public SchemaInfo findEntry(String schemaName) throws CoreException {
        return (SchemaInfo) findItem(schemaName);
    }

    public String getCatalogName(int index) throws CoreException {
        SchemaInfo s = (SchemaInfo) getItem(index);
        return s.getCatalogName();
    }

    public String getCatalogName(String schemaName) throws CoreException {
        SchemaInfo s = (SchemaInfo) findItem(schemaName);
        return s.getCatalogName();
    }

    public String getSchemaName(int index) throws CoreException {
        SchemaInfo s = (SchemaInfo) getItem(index);
        return s.getSchemaName();
    }

    public String getSchemaName(String schemaName) throws CoreException {
        SchemaInfo s = (SchemaInfo) findItem(schemaName);
        return s.getSchemaName();
    }

    public SchemaInfo[] getEntries() throws Exception {
        return (SchemaInfo[]) items.toArray(new SchemaInfo[items.size()]);
    }

    /**
     * Linear scan that must match both catalog and schema through StringUtils.isEqual. Returns -1
     * when no entry matches.
     */
    public int indexOf(String catalogName, String schemaName) {
        int count = size();
        for (int i = 0; i < count; i++) {
            try {
                // An entry that throws while being read is skipped, so the search goes on to the
                // rest.
                SchemaInfo s = getEntry(i);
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

    protected String schemaNameOf(SchemaInfo item) {
        return item.getSchemaName();
    }

    /**
     * Orders by catalog name, then schema name. A null on either side compares as equal, so nulls
     * are not sorted to one end.
     */
    public int compareEntries(SchemaInfo info1,
            SchemaInfo info2) {
        if (info1 == null || info2 == null) {
            return 0;
        }
        int result = compareStrings(info1.getCatalogName(), info2.getCatalogName());
        if (result != 0) {
            return result;
        }
        return compareStrings(info1.getSchemaName(), info2.getSchemaName());
    }

    protected String nameFor(SchemaInfo item, String fieldName) {
        if (StringUtils.isEqual("CatalogName", fieldName)) {
            return item.getCatalogName();
        } else if (StringUtils.isEqual("SchemaName", fieldName)) {
            return item.getSchemaName();
        }
        // Any field other than "CatalogName" or "SchemaName" yields an empty string, not null.
        return "";
    }

    @Override
    protected String nameFor(Object item, String fieldName) {
        return nameFor((SchemaInfo) item, fieldName);
    }

    @Override
    protected String schemaNameOf(Object item) {
        return schemaNameOf((SchemaInfo) item);
    }

    @Override
    public int compare(Object info1, Object info2) {
        return compareEntries((SchemaInfo) info1, (SchemaInfo) info2);
    }
}

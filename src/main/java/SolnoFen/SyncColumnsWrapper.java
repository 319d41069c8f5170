/*
 * Wraps a ResultSource and appends three sync columns after the wrapped ones: an active flag and
 * start and end times. Reads below the wrapped column count go to the wrapped source; the first
 * extra index reads false and the two after it read null. Column definitions are built once and
 * cached in columns until closeReader or getActiveName clears them. Example: with 4 wrapped
 * columns, getColumnCount is 7, getObject(4) is false, and getObject(5) and getObject(6) are null.
 */
package SolnoFen;

class SyncColumnsWrapper implements ResultSource {
   public SyncColumnsWrapper(ResultSource rs) {
      this.rs = rs;
   }

   /**
    * Takes the name of the first key column, from the cached definitions if they are built and
    * from the wrapped ones if not. With no key column it returns the previous activeName, which is
    * null at first. A match also drops the cache, so the next getColumns call rebuilds it.
    */
   public String getActiveName() throws Exception {
      ColumnDef[] defs = columns;

      if(defs == null) {
         defs = rs.getColumns();
      }

      for(int i = 0; i < defs.length; ++i) {
         if(defs[i].isKey()) {
            activeName = defs[i].getName();
            columns = null;
            break;
         }
      }

      return activeName;
   }

   public boolean isLastChunk() throws Exception {
      return rs.isLastChunk();
   }

   public boolean hasNextRow() throws Exception  {
      return rs.hasNextRow();
   }

   public boolean isNullAt(int row) throws Exception {
      // Indices at or past the wrapped count go through getObject, so the active flag never reads
      // as null and the two time columns always do.
      return row >= rs.getColumnCount() ? getObject(row) == null : rs.isNullAt(row);
   }

   public void closeReader() throws Exception {
      rs.closeReader();
      this.columns = null;
   }

   public int getRowCount() throws Exception {
      return this.rs.getRowCount();
   }

   public int getColumnCount() {
      // Reports the three sync columns beyond the wrapped ones, as getColumns lists them.
      return rs.getColumnCount() + 3;
   }

   public void addListener(RowListener collector) {
      rs.addListener(collector);
   }

   public ColumnDef[] getColumns() throws Exception {
      // Key columns are re-described by a new ColumnMetaImpl that copies their name, data type,
      // precision, display size, scale and radix, with empty table fields and every flag false.
      // Other definitions are kept as they are.
      if(columns == null) {
         ColumnDef[] defs = rs.getColumns();
         ColumnDef[] newDefs = new ColumnDef[defs.length + 3];
         int index = 0;

         for(int i = 0; i < defs.length; ++i) {
            if(defs[i].isKey()) {
               newDefs[i] = new ColumnMetaImpl(
                  index++, "", "", "", 
                  "", defs[i].getName(), defs[i].getName(), defs[i].getDataType(),
                   defs[i].getPrecision(), defs[i]
                  .getDisplaySize(), defs[i].getScale(), defs[i].getRadix(), 
                  false, false, false, false, false, false, false,  null, null, null);
            }
            else {
               newDefs[index] = defs[i];
               index++;
            }
         }

         // Appends the active, start and end sync columns.
         ColumnMetaImpl activeDef = new ColumnMetaImpl(
            index, "", "", "", "", "_cdatasync_active", 
               "_cdatasync_active", 16, 0, 2, 0, 0, false, false, false, true, false, false, false, 
            null, null, null);
         ColumnMetaImpl timeStartDef = new ColumnMetaImpl(index + 1, 
            "", "", "", "", "_cdatasync_start", "_cdatasync_start", 
            93, 0, 20, 0, 0, false, false, false, true, false, false, false, 
            null, null, null);
         ColumnMetaImpl timeEndDef = new ColumnMetaImpl(index + 2, 
            "", "", "", "", "_cdatasync_end", "_cdatasync_end", 
            93, 0, 20, 0, 0, false, false, false, true, false, false, false, 
            null, null, null);
         newDefs[index] = activeDef;
         newDefs[index + 1] = timeStartDef;
         newDefs[index + 2] = timeEndDef;
         columns = newDefs;
      }

      return columns;
   }

   // The first index past the wrapped columns reads as the active flag; the start and end times are null.
   public Object getObject(int columnIndex) throws Exception {
      return columnIndex == rs.getColumnCount() ? false : columnIndex > rs.getColumnCount() ? null : rs.getObject(columnIndex);
   }

   /**
    * Same rule as the single-index form, the value read as the type given.
    */
   public Object getValue(int columnIndex, int type)
        throws Exception {
      return columnIndex == rs.getColumnCount() ? false : columnIndex > rs.getColumnCount() ? null : rs.getValue(columnIndex, 
         type);
   }

   private ResultSource rs;
   private ColumnDef[] columns;
   public String activeName;
}

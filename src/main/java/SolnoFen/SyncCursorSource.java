package SolnoFen;

class SyncCursorSource extends QuerySource  {
   /**
    * Prepares the command text with its parameters on this source's connection and keeps the
    * statement on the base class. It then runs with the configured fetch size and row limit.
    */
   protected ResultSource openResult() throws Exception {
      DbConnection conn = this.getConnection();
      super.statement = super.prepare(conn, 
                                    new StatementSpec(super.commandText, super.parameters, 
                                                     null, null));

      return conn.executeQuery(super.statement, super.fetchSize, super.maxRows);
   }

   public void cleanup() {
   }
}

/*
 * SelectCommand whose openResult prepares the command from the query source and parameters with
 * both extra arguments zero, then executes it with the fetch size and row limit. cleanup does
 * nothing.
 */
package SolnoFen;

class SyncCursorSource extends SelectCommand  {
   protected ResultSource openResult() throws Exception {
      DbConnection conn = this.getConnection();
      super.command = super.prepareCommand(conn, 
                                    new QueryRequest(super.querySource, super.parameters, 
                                                     0, 0));

      return conn.executeQuery(super.command, super.fetchSize, super.maxRows);
   }

   public void cleanup() {
   }
}

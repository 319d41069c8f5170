/*
 * Holds an SQL string together with its bind parameter names, query metadata and batch flag, and
 * lets an ExpressionVisitor visit it.
 */
package SolnoFen;

import java.util.ArrayList;

/**
 * SQL statement
 *
 */
public class SqlStatement implements SqlNode, VisitableNode {
  private final String sql;
  private final ArrayList<String> bindNames;
  private final QueryBlock metadata;
  private final boolean isBatch;
  
  /**
   * Stores the list and metadata by reference, so later changes made by the caller show through
   * getBindNames and getMetadata.
   */
  public SqlStatement(String sql, ArrayList<String> bindNames, QueryBlock metadata, boolean isBatch) {
    this.sql = sql;
    this.bindNames = bindNames;
    this.metadata = metadata;
    this.isBatch = isBatch;
  }
  
  /**
   * Used by clone: the copy gets its own bind-name list and a cloned metadata block, while the
   * name strings themselves are shared. Both the list and the metadata must be non-null.
   */
  private SqlStatement(SqlStatement that) {
    this.sql = that.getSql();
    this.isBatch = that.isBatch();
    this.bindNames = (ArrayList<String>) that.getBindNames().clone();
    this.metadata = (QueryBlock) that.getMetadata().clone();
   }
  
  public QueryBlock getMetadata() {
    return metadata;
  }
  
  public String getSql() {
    return sql;
  }
  
  public ArrayList<String> getBindNames() {
    return bindNames;
  }
  
  @Override
public void accept(ExpressionVisitor visitor) throws Exception {
    // Dispatches to the visitor's visit overload for SqlStatement.
    visitor.visit(this);
  }
  
  @Override
public Object clone() {
    return new SqlStatement(this);
  }
  
  public boolean isBatch() {
    return this.isBatch;
  }
}

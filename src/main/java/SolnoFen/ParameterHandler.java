/*
 * Declares handlers that receive bound values, result column info, statement status, a property
 * map and query text; each may throw CoreException.
 */
package SolnoFen;

import java.util.Hashtable;
import java.util.Vector;

abstract interface ParameterHandler
{
  public abstract void bindValues(Vector values) throws CoreException;

  public abstract void applyResult(ColumnInfo info) throws CoreException;

  public abstract void applyStatus(ColumnMetadata statement) throws CoreException;

  public abstract void applyProperties(Hashtable<String, String> properties) throws CoreException;

  public abstract void applyQueryText(String query) throws CoreException;
}

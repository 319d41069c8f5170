/*
 * Mutable description of a named item with a kind, a column definition and a list of string
 * values, each with its own getter and setter.
 */
package SolnoFen;

import java.util.List;

public interface RowDescriptor
{
	public String getName();

	public RequestHeaderConfigurer.Kind getKind();

	public ColumnDef getColumnDef();

	public List<String> getValues();

	public void setName(String value);

	public void setKind(RequestHeaderConfigurer.Kind kind);

	public void setColumnDef(ColumnDef value);

	public void setValues(List<String> values);
}

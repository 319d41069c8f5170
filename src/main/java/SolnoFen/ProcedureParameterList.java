/*
 * Holds Procedure entries in an IndexedItemList and exposes each Procedure attribute twice: by
 * position through getColumn and by name through getColumnByName. Both cast the base item to
 * Procedure. The base class reports misses through throwIndexError and throwNameError, overridden
 * here. Comparison, key and field lookups reach the base class through the untyped hooks at the
 * end, which cast and forward to typed helpers, and findParameterIndex searches linearly by column
 * name, optionally filtered by procedure name.
 */
package SolnoFen;

public class ProcedureParameterList extends IndexedItemList {
	public ProcedureParameterList() {
		super(new Procedure[0]);
	}

	public ProcedureParameterList(Procedure[] columns) {
		super(columns);
	}

	/**
	 * Checking the position is left to getItem in the base class; the cast assumes every item is a
	 * Procedure.
	 */
	public Procedure getColumn(int column) throws CoreException {
		return (Procedure)getItem(column);
	}

	public Procedure getColumnByName(String name) throws CoreException {
		return (Procedure)getItemByName(name);
	}

	/**
	 * Each accessor pair below fetches the entry first and then reads one field, so any error
	 * comes from that lookup.
	 */
	public String getParameterName(int column) throws CoreException {
		return getColumn(column).getParameterName();
	}

	public String getParameterNameByName(String name) throws CoreException {
		return getColumnByName(name).getParameterName();
	}

	public String getCatalogName(int column) throws CoreException {
		return getColumn(column).getCatalogName();
	}

	public String getCatalogNameByName(String name) throws CoreException {
		return getColumnByName(name).getCatalogName();
	}

	public String getSchemaName(int column) throws CoreException {
		return getColumn(column).getSchemaName();
	}

	public String getSchemaNameByName(String name) throws CoreException {
		return getColumnByName(name).getSchemaName();
	}

	public String getProcedureName(int column) throws CoreException {
		return getColumn(column).getProcedureName();
	}

	public String getProcedureNameByName(String name) throws CoreException {
		return getColumnByName(name).getProcedureName();
	}

	public String getColumnName(int column) throws CoreException {
		return getColumn(column).getColumnName();
	}

	public String getColumnNameByName(String name) throws CoreException {
		return getColumnByName(name).getColumnName();
	}

	public int getColumnType(int column) throws CoreException {
		return getColumn(column).getColumnType();
	}

	public int getColumnTypeByName(String name) throws CoreException {
		return getColumnByName(name).getColumnType();
	}

	public String getTypeName(int column) throws CoreException {
		return getColumn(column).getTypeName();
	}

	public String getTypeNameByName(String name) throws CoreException {
		return getColumnByName(name).getTypeName();
	}

	public int getPrecision(int column) throws CoreException {
		return getColumn(column).getPrecision();
	}

	public int getPrecisionByName(String name) throws CoreException {
		return getColumnByName(name).getPrecision();
	}

	public String getRemarks(int column) throws CoreException {
		return getColumn(column).getRemarks();
	}

	public String getRemarksByName(String name) throws CoreException {
		return getColumnByName(name).getRemarks();
	}

	public boolean isNullable(int column) throws CoreException {
		return getColumn(column).isNullable();
	}

	public boolean isNullableByName(String name) throws CoreException {
		return getColumnByName(name).isNullable();
	}

	public int getDirection(int column) throws CoreException {
		return getColumn(column).getDirection();
	}

	public int getDirectionByName(String name) throws CoreException {
		return getColumnByName(name).getDirection();
	}

	public int getOrdinalPosition(int column) throws CoreException {
		return getColumn(column).getOrdinalPosition();
	}

	public int getOrdinalPositionByName(String name) throws CoreException {
		return getColumnByName(name).getOrdinalPosition();
	}

	public int getLength(int column) throws CoreException {
		return getColumn(column).getLength();
	}

	public int getLengthByName(String name) throws CoreException {
		return getColumnByName(name).getLength();
	}

	@Override
	public String getMetaValue(int column, String col) throws CoreException {
		return getColumn(column).getMetaValue(col);
	}

	@Override
	public String getMetaValueByName(String name, String col) throws CoreException {
		return getColumnByName(name).getMetaValue(col);
	}

	@Override
	public String[] getAllowedValues(int column, String what) throws CoreException {
		return getColumn(column).getAllowedValues();
	}

	@Override
	public String[] getAllowedValuesByName(String name) throws CoreException {
		return getColumnByName(name).getAllowedValues();
	}

	/**
	 * Orders by column name with the case-sensitive String.compareTo; if either argument is null
	 * the result is 0.
	 */
	public int compareParameters(Procedure a, Procedure b) {
		if ((a != null) && (b != null)) {
			return a.getColumnName().compareTo(b.getColumnName());
		}
		return 0;
	}


	/**
	 * Field names match ignoring case, and an unrecognised field falls back to the procedure name.
	 * Direction comes back as decimal text, e.g. 2 becomes "2".
	 */
	protected String getFieldValue(Procedure c, String field) {
			if (StringUtils.equalsIgnoreCase("CatalogName", field)) {
				return c.getCatalogName();
			} else if (StringUtils.equalsIgnoreCase("SchemaName", field)) {
				return c.getSchemaName();
			} else if (StringUtils.equalsIgnoreCase("ProcedureName", field)) {	
				return c.getProcedureName();
			} else if (StringUtils.equalsIgnoreCase("ColumnName", field)) {
				return c.getColumnName();
			} else if (StringUtils.equalsIgnoreCase("Direction", field)) {
				return c.getDirection() + "";
			} else {
				return c.getProcedureName();
			}
	}

	/**
	 * A null procedure turns off the procedure filter, so this matches the column name across
	 * every entry.
	 */
	public int getParameterIndexByName(String name) {
		return findParameterIndex(null, name);
	}

	/**
	 * Returns the first match in list order, or -1 when nothing matches, column is null, or an
	 * exception occurs while scanning. A null or empty procedure matches every entry; otherwise
	 * procedure names compare ignoring case. E.g. with entries (P, A) and (Q, A), ("q", "a") gives
	 * 1 and (null, "a") gives 0.
	 */
	public int findParameterIndex(String procedure, String column) {
		try {
			for (int i = 0; i < getCount(); i++) {
				Procedure parameter = (Procedure)getItem(i);

				if (StringUtils.isNullOrEmpty(procedure) || procedure.equalsIgnoreCase(parameter.getProcedureName())) {
					if ((column != null) && column.equalsIgnoreCase(parameter.getColumnName())) {
						return i;
					}
				}
			}
			return -1;
		}
		catch (Exception e) {}
		return -1;
	}

	/**
	 * Copies the items into a new Procedure[] of matching size, so changing the array leaves the
	 * list untouched.
	 */
	public Procedure[] getParameters() {
		return items.toArray(new Procedure[items.size()]);
	}

	/**
	 * The column name is each entry's key.
	 */
	protected String getColumnKey(Procedure c) {
		return c.getColumnName();
	}

	/**
	 * A non-empty list names the first entry's procedure, e.g. index 7 on a list for P gives
	 * "Invalid parameter index [7] for procedure 'P'."; an empty list gets the shorter message.
	 */
	@Override
	protected void throwIndexError(int index) throws CoreException {
		if (getCount() > 0)
			throw new CoreException("SqlException", ErrorFactory.format("Invalid parameter index [{0}] for procedure '{1}'.", Integer.valueOf(index), getProcedureName(0)));
		throw new CoreException("SqlException", ErrorFactory.format("Invalid parameter index [{0}].", Integer.valueOf(index)));
	}

	/**
	 * Same rule as throwIndexError, using the first entry's procedure name.
	 */
	@Override
	protected void throwNameError(String name) throws CoreException {
		if (getCount() > 0)
			throw new CoreException("SqlException", ErrorFactory.format("Invalid parameter name '{0}' for procedure '{1}'", new Object[] { name, getProcedureName(0) }));
		throw new CoreException("SqlException", ErrorFactory.format("Invalid parameter name '{0}'.", new Object[] { name }));
	}

	/**
	 * The untyped hooks below cast to Procedure and forward, so an argument of another type raises
	 * ClassCastException.
	 */
	@Override
	protected String getFieldValueOf(Object a, String b)
	{
		return getFieldValue((Procedure)a, b);
	}

	@Override
	protected String getColumnKeyOf(Object a) {
		return getColumnKey((Procedure)a);
	}

	@Override
	public int compare(Object a, Object b) {
		return compareParameters((Procedure)a, (Procedure)b);
	}
}

/*
 * Wraps a ResultSource and adds one boolean column, _cdatasync_deleted, after the wrapped columns.
 * Its index equals the wrapped column count: reads there give false and never null, and all other
 * indexes, cursor movement and listeners pass through unchanged.
 */
package SolnoFen;

class ColumnAppendingWrapper implements ResultSource
{
	private ResultSource wrapped;
	private ColumnDef[] extendedColumns;

	public ColumnAppendingWrapper(ResultSource cursor)
	{
		this.wrapped = cursor;
	}

	@Override
	public boolean hasNextRow() throws Exception
	{
		return wrapped.hasNextRow();
	}

	@Override
	public boolean isLastChunk() throws Exception
	{
		return wrapped.isLastChunk();
	}

	@Override
	public boolean isNullAt(int colIdx) throws Exception
	{
		if (colIdx == wrapped.getColumnCount())
		{
			return false;
		}

		return wrapped.isNullAt(colIdx);
	}

	@Override
	public void closeReader() throws Exception
	{
		wrapped.closeReader();
		extendedColumns = null;
	}

	@Override
	public ColumnDef[] getColumns() throws Exception
	{
		// The extended array is built once and cached until closeReader clears it.
		if (extendedColumns == null)
		{
			ColumnDef[] columns = wrapped.getColumns();
			int count = columns.length;
			ColumnDef[] extended = new ColumnDef[count + 1];

			for (int i = 0; i < count; i++)
			{
				extended[i] = columns[i];
			}

			// Type 16 is java.sql.Types.BOOLEAN; with 3 wrapped columns this column gets index 3.
			extended[count] = new ColumnMetaImpl(count, "", "", "", "", "_cdatasync_deleted", "_cdatasync_deleted", 16, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null);
			extendedColumns = extended;
		}

		return extendedColumns;
	}

	@Override
	public Object getObject(int colIdx) throws Exception
	{
		if (colIdx == wrapped.getColumnCount())
		{
			// The added column is always false, whatever type is asked for.
			return false;
		}

		return wrapped.getObject(colIdx);
	}

	@Override
	public Object getValue(int colIdx, int type) throws Exception
	{
		if (colIdx == wrapped.getColumnCount())
		{
			return false;
		}

		return wrapped.getValue(colIdx, type);
	}

	@Override
	public int getColumnCount()
	{
		return wrapped.getColumnCount() + 1;
	}

	@Override
	public int getRowCount() throws Exception
	{
		return wrapped.getRowCount();
	}

	@Override
	public void addListener(RowListener listener)
	{
		wrapped.addListener(listener);
	}
}

/*
 * Ordered list of ColumnInfo in a Vector; each added item is stamped with its position.
 */
package SolnoFen;

import java.util.Vector;

public class ItemList implements Clearable
{
	private Vector<ColumnInfo> items;

	public ItemList()
	{
		items = new Vector<ColumnInfo>();
	}

	@Override
	public void clear() throws Exception
	{
		items.clear();
	}

	public boolean isEmpty()
	{
		return items.size() == 0;
	}

	public void add(ColumnInfo column)
	{
		// The column's type field is overwritten with its index, e.g. the third add sets 2.
		column.type = items.size();
		items.add(column);
	}

	public Vector<ColumnInfo> getItems()
	{
		return items;
	}

	public int size()
	{
		return items.size();
	}

	public ColumnInfo get(int idx)
	{
		return items.get(idx);
	}

	public ItemList copy()
	{
		ItemList itemList = new ItemList();
		// Vector.clone is shallow: the copy has its own list but shares the ColumnInfo objects.
		itemList.items = (Vector<ColumnInfo>) this.items.clone();

		return itemList;
	}
}

package SolnoFen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A list of metadata entries read by position or by their key name (ignoring case). Subclasses
 * give each entry's key and fields and the errors for a position or name not there.
 */
public abstract class IndexedItemList implements Comparator<Object>
{
    protected final List<Object> items;

    protected IndexedItemList(Object[] items) {
        this.items = new ArrayList<Object>(Arrays.asList(items));
    }

    public int size() { return this.items.size(); }
    public int getCount() { return size(); }

    public Object getItem(int index) throws CoreException {
        if (index < 0 || index >= this.items.size()) throwIndexError(index);
        return this.items.get(index);
    }

    public Object getItemByName(String name) throws CoreException {
        for (Object item : this.items) {
            if (StringUtils.equalsIgnoreCase(getColumnKeyOf(item), name)) return item;
        }
        throwNameError(name);
        return null;
    }

    /** The value of a named field of an entry. */
    protected abstract String getFieldValueOf(Object item, String field);

    /** The name an entry is found by. */
    protected abstract String getColumnKeyOf(Object item);

    protected void throwIndexError(int index) throws CoreException {
        throw new CoreException("CoreException", "Invalid index [" + index + "].");
    }

    protected void throwNameError(String name) throws CoreException {
        throw new CoreException("CoreException", "Invalid name '" + name + "'.");
    }

    public String getMetaValue(int index, String field) throws CoreException { return getFieldValueOf(getItem(index), field); }
    public String getMetaValueByName(String name, String field) throws CoreException { return getFieldValueOf(getItemByName(name), field); }
    /** The values an entry allows; entries name none. */
    public String[] getAllowedValues(int index, String field) throws CoreException { getItem(index); return new String[0]; }
    public String[] getAllowedValuesByName(String name) throws CoreException { getItemByName(name); return new String[0]; }

    /** Compares two names; a null on either side compares equal. */
    protected static int compareStrings(String a, String b) {
        return a == null || b == null ? 0 : a.compareTo(b);
    }
}

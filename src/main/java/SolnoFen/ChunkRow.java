package SolnoFen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * The JsonNode that requests, parameters and rows are made of; a row may be made from a RowBatch. Each position holds a name and one
 * or more indexed elements; names ignore case. A nested value is kept under its dotted path, such
 * as "data.sessioninfo.schemaname", so getString reaches it by that path. A row is the same node
 * seen as a list of values (toList/fromList) and a map from names to positions (toMap/fromMap).
 */
public class ChunkRow implements JsonNode
{
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<ArrayList<Object>> values = new ArrayList<ArrayList<Object>>();
    private boolean strict;

    public ChunkRow() {
    }

    public ChunkRow(RowBatchHolder holder) {
        this(holder, holder.batch.editable);
    }

    /** A row of the batch's values, each named by the batch's map from names to positions. */
    public ChunkRow(RowBatchHolder holder, boolean editable) {
        fromMap(holder.batch.columnIndexes);
        fromList(holder.batch.values);
        this.strict = !editable;
    }

    private static String key(String name) {
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }

    private ArrayList<Object> slot(int position) {
        while (this.values.size() <= position) {
            this.values.add(new ArrayList<Object>());
            this.names.add(null);
        }
        return this.values.get(position);
    }

    private ArrayList<Object> slot(String name) {
        int i = indexOfKey(name);
        if (i < 0) {
            i = this.values.size();
            slot(i);
            this.names.set(i, key(name));
        }
        return this.values.get(i);
    }

    private static void setElement(ArrayList<Object> elements, int index, Object value) {
        while (elements.size() <= index) elements.add(null);
        elements.set(index, value);
    }

    private static String text(ArrayList<Object> elements, int index) {
        Object v = elements != null && index >= 0 && index < elements.size() ? elements.get(index) : null;
        return v == null ? null : v.toString();
    }

    private ArrayList<Object> find(String name) {
        int i = indexOfKey(name);
        return i < 0 ? null : this.values.get(i);
    }

    @Override
    public int indexOfKey(String name) {
        return this.names.indexOf(key(name));
    }

    @Override
    public String getProperty(String name) {
        return text(find(name), 0);
    }

    @Override
    public String getString(String name) {
        return getProperty(name);
    }

    @Override
    public void setString(String name, String value) {
        setElement(slot(name), 0, value);
    }

    @Override
    public void putProperty(String name, String value) {
        setString(name, value);
    }

    @Override
    public void setProperty(String name, String value) {
        setString(name, value);
    }

    @Override
    public String getElementAt(String name, int index) {
        return text(find(name), index);
    }

    @Override
    public int getElementCount(String name) {
        ArrayList<Object> e = find(name);
        return e == null ? 0 : e.size();
    }

    @Override
    public void putElement(String name, String value, int index) {
        setElement(slot(name), index, value);
    }

    @Override
    public void setList(String name, Vector list) {
        ArrayList<Object> e = slot(name);
        e.clear();
        e.addAll(list);
    }

    @Override
    public String[] getKeys() {
        ArrayList<String> keys = new ArrayList<String>();
        for (String n : this.names) {
            if (n != null) keys.add(n);
        }
        return keys.toArray(new String[0]);
    }

    /** The names one level below the dotted path prefix: "data" gives "token" for "data.token". */
    @Override
    public String[] getChildKeys(String prefix) {
        String p = key(prefix) + ".";
        LinkedHashSet<String> children = new LinkedHashSet<String>();
        for (String n : this.names) {
            if (n != null && n.startsWith(p)) {
                String rest = n.substring(p.length());
                int dot = rest.indexOf('.');
                children.add(dot < 0 ? rest : rest.substring(0, dot));
            }
        }
        return children.toArray(new String[0]);
    }

    @Override
    public void setValueAt(int position, String value) {
        setElement(slot(position), 0, value);
    }

    @Override
    public void setValueAtIndex(int position, String value, int index) {
        setElement(slot(position), index, value);
    }

    @Override
    public String getAt(int position) {
        return position < this.values.size() ? text(this.values.get(position), 0) : null;
    }

    @Override
    public String getSlice(int position, int index) {
        return position < this.values.size() ? text(this.values.get(position), index) : null;
    }

    @Override
    public int getCountAt(int position) {
        return position < this.values.size() ? this.values.get(position).size() : 0;
    }

    @Override
    public void remove(String name) {
        int i = indexOfKey(name);
        if (i >= 0) {
            this.names.remove(i);
            this.values.remove(i);
        }
    }

    /** Takes every name of other with all its elements, replacing what this node held under it. */
    @Override
    public void merge(JsonNode other) throws CoreException {
        for (String name : other.getKeys()) {
            ArrayList<Object> e = slot(name);
            e.clear();
            for (int i = 0; i < other.getElementCount(name); i++) e.add(other.getElementAt(name, i));
        }
    }

    @Override
    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public boolean isStrict() {
        return this.strict;
    }

    public void setEditable(boolean editable) {
        this.strict = !editable;
    }

    @Override
    public boolean isEmpty() {
        return this.values.isEmpty();
    }

    /** Each name, in lower case, to its position. */
    @Override
    public HashMap toMap() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < this.names.size(); i++) {
            if (this.names.get(i) != null) map.put(this.names.get(i), i);
        }
        return map;
    }

    /** Names the positions: each entry maps a name to the position it labels. */
    @Override
    public void fromMap(HashMap map) {
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            int position = ((Number) entry.getValue()).intValue();
            slot(position);
            this.names.set(position, key((String) entry.getKey()));
        }
    }

    /** toList's list: the first element of each position, and all the elements each held. */
    private static class Elements extends Vector<Object> {
        private final ArrayList<ArrayList<Object>> all = new ArrayList<ArrayList<Object>>();
    }

    /** The first element of each position, in order. */
    @Override
    public Vector toList() {
        Elements list = new Elements();
        for (ArrayList<Object> e : this.values) {
            list.add(e.isEmpty() ? null : e.get(0));
            list.all.add(new ArrayList<Object>(e));
        }
        return list;
    }

    /**
     * Sets the first element of each position from the list, in order; a position toList gave
     * keeps all its elements (such as the names of a login's parameters) unless its value changed.
     */
    @Override
    public void fromList(Vector list) {
        for (int i = 0; i < list.size(); i++) {
            ArrayList<Object> all = list instanceof Elements && i < ((Elements) list).all.size() ? ((Elements) list).all.get(i) : null;
            if (all != null && all.size() > 1 && java.util.Objects.equals(all.get(0), list.get(i))) {
                slot(i).clear();
                slot(i).addAll(all);
            } else setElement(slot(i), 0, list.get(i));
        }
    }
}

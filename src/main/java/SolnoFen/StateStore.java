package SolnoFen;

import java.util.Hashtable;

/**
 * Objects a query's operations share by name, such as its chunk list and the page buffer.
 */
public class StateStore
{
    private final Hashtable<String, Object> values = new Hashtable<String, Object>();

    public Object get(String name) { return this.values.get(name); }
    public Object getValue(String name) { return get(name); }
    public void put(String name, Object value) { this.values.put(name, value); }
}

package SolnoFen;

import java.util.Hashtable;

/**
 * Typed access to the raw Hashtables of the protocol classes.
 */
public class HashtableUtils
{
    @SuppressWarnings("unchecked")
    public static void put(Hashtable table, Object key, Object value) { table.put(key, value); }

    public static Object get(Hashtable table, Object key) { return table.get(key); }
}

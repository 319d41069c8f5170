/*
 * Declares a listener interface, extending EventListener, for writing entries. Entries can be
 * named properties and values, blobs and texts keyed by category, id and name, and indexed texts,
 * names, values, marks and clears. It also takes full entries with a type reference and sync flag,
 * binary chunks at an offset, and named string arrays with a data type and mask.
 */
package SolnoFen;

import java.util.EventListener;

public interface EntryWriter extends EventListener
{
    
    void putProperty(String name, String value);

    void putBlob(String category, String id, String name, byte[] data);

    void putText(String category, String id, String name, String value);
    
    void setIndexedText(int index, String text);
    
    void setIndexedName(int index, String name);
    
    void markIndex(int index);
    
    void setIndexedValue(int index, String value);
    
    void putNamedValue(String name, String value);

    void putEntry(String category, String id, String name, String value, String typeReference, boolean syncEvent);

    void clearIndex(int index);
    
    void putBinary(int i, long offset, int size, byte[] data);
    
    void putArrays(String name, String[] strings, String dataType, boolean[] mask);
}

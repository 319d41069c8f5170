/*
 * Contract for a keyed tree of string values: single properties, indexed elements under a key, key
 * listings, merging, strict mode, and conversion to and from HashMap and Vector. Every method
 * except getProperty, getKeys, getChildKeys, setStrict and isEmpty declares CoreException.
 * JsonResponseHandler reads repeat paths, rowset elements and header keys through this type, and
 * ChunkReadTask collects ChunkRow objects as it.
 */
package SolnoFen;

import java.util.HashMap;
import java.util.Vector;

public interface JsonNode
{
    String getProperty(final String p0);
    
    void putProperty(final String p0, final String p1) throws CoreException;
    
    String getString(final String p0) throws CoreException;
    
    String getElementAt(final String p0, final int p1) throws CoreException;
    
    int getElementCount(final String p0) throws CoreException;
    
    String[] getKeys();
    
    String[] getChildKeys(final String p0);
    
    void setString(final String p0, final String p1) throws CoreException;
    
    void putElement(final String p0, final String p1, final int n) throws CoreException;
    
    void setValueAt(final int p0, final String p1) throws CoreException;
    
    void setValueAtIndex(final int p0, final String p1, final int n) throws CoreException;
    
    void remove(final String p0) throws CoreException;
    
    void merge(final JsonNode p0) throws CoreException;
    
    void setStrict(final boolean p0);
    
    boolean isEmpty();
    
    HashMap toMap() throws CoreException;
    
    void fromMap(final HashMap p0) throws CoreException;
    
    Vector toList() throws CoreException;
    
    void fromList(final Vector p0) throws CoreException;
    
    int indexOfKey(final String p0) throws CoreException;
    
    void setProperty(final String p0, final String p1) throws CoreException;
    
    void setList(final String p0, final Vector p1) throws CoreException;
    
    String getAt(final int p0) throws CoreException;
    
    String getSlice(final int p0, final int p1) throws CoreException;
    
    int getCountAt(final int p0) throws CoreException;
}

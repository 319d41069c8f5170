package SolnoFen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * What is known of a table (or of one of its parts): its alias ("" for none), its columns, keys,
 * constraints, triggers and views, columns by name, a type map, properties and options.
 */
class TableMetadata
{
    public String alias = "";
    public List<TableMetadata> columns = new ArrayList<TableMetadata>();
    public List<TableMetadata> keys = new ArrayList<TableMetadata>();
    public List<TableMetadata> foreignKeys = new ArrayList<TableMetadata>();
    public List<TableMetadata> constraints = new ArrayList<TableMetadata>();
    public List<TableMetadata> uniqueKeys = new ArrayList<TableMetadata>();
    public List<TableMetadata> checkConstraints = new ArrayList<TableMetadata>();
    public List<TableMetadata> triggers = new ArrayList<TableMetadata>();
    public List<TableMetadata> views = new ArrayList<TableMetadata>();
    public Map<String, TableMetadata> namedColumns = new HashMap<String, TableMetadata>();
    public Hashtable<String, Vector<String>> typeMap = new Hashtable<String, Vector<String>>();
    public Map<String, String> properties = new HashMap<String, String>();
    public Map<String, String> options = new HashMap<String, String>();
}

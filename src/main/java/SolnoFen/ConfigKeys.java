/*
 * String constants for the configuration keys type, database, script and data.
 */
package SolnoFen;

class ConfigKeys
{
    public static final String TYPE = "type";
    public static final String DATABASE = "database";
    public static final String SCRIPT = "script";
    public static final String DATA = "data";
}

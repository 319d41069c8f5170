/*
 * Describes a database kind by its name, the pair of quotes put around identifiers and the
 * bind-parameter text. Three shared instances cover the known kinds, and defaults points at
 * DEFAULT. quote joins the open quote, the name and the close quote, and settings hands the
 * parameter format out as a one-entry map.
 */
package SolnoFen;

import java.util.Hashtable;
import java.util.Map;

/** A database kind's identifier quotes and bind-parameter format. */
public class Database {
    public static final Database DEFAULT = new Database("Default", "\"", "\"", "?");
    public static final Database SNOWFLAKE = new Database("Snowflake", "\"", "\"", "?");
    /**
     * SQL Server wraps names in brackets, so quote("a b") gives [a b].
     */
    public static final Database SQL_SERVER = new Database("SqlServer", "[", "]", "?");
    /** The settings a dialect starts from. */
    public static final Database defaults = DEFAULT;

    private final String name;
    private final String openQuote;
    private final String closeQuote;
    private final String parameterFormat;

    public Database(String name, String openQuote, String closeQuote, String parameterFormat) {
        this.name = name;
        this.openQuote = openQuote;
        this.closeQuote = closeQuote;
        this.parameterFormat = parameterFormat;
    }

    public String getName() {
        return name;
    }

    /** Puts the quotes around name; escaping inner quotes is the caller's part. */
    public String quote(String name) {
        return openQuote + name + closeQuote;
    }

    public String getOpenQuote() {
        return openQuote;
    }

    public String getCloseQuote() {
        return closeQuote;
    }

    public Map<String, String> settings() {
        // Each call builds a new table, so a caller that changes it touches no other caller.
        // Hashtable refuses null values, so a null parameterFormat throws here.
        Hashtable<String, String> settings = new Hashtable<String, String>();
        settings.put("ParameterFormat", parameterFormat);
        return settings;
    }
}

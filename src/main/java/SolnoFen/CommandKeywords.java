/*
 * Holds command names as string constants in three groups: modify, bulk and multi-statement. Each
 * value is its constant's name lowercased with underscores removed, so BULK_UPSERT is bulkupsert.
 */
package SolnoFen;

/* ** **************************************************
 * Command names.
 * *************************************************** */
public class CommandKeywords {
	/** MODIFY COMMANDS **/
	public static final String CREATE = "create";

	public static final String DROP = "drop";

	public static final String ALTER = "alter";

	/** BULK COMMANDS **/
	public static final String BULK_UPDATE = "bulkupdate";

	public static final String BULK_DELETE = "bulkdelete";

	public static final String BULK_INSERT = "bulkinsert";

	public static final String BULK_UPSERT = "bulkupsert";

	/** MULTIPLE STATEMENT COMMANDS **/
	public static final String MULTI_STATEMENTS = "multistatements";
}

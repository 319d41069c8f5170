package SolnoFen;

/**
 * Represents the Google Cloud SQL Driver.
 */
class CloudSqlDriver extends JdbcDriverBase {
	/**
	 * Represents the driver class name.
	 */
	public static final String DRIVER_CLASS_NAME = "com.google.cloud.sql.Driver";

	/**
	 * Gets the Class for Driver.
	 */
	@Override
	public String getDriverClassName() {
		// Always the same constant class name.
		return DRIVER_CLASS_NAME;
	}

	/**
	 * Creates a new JDBC CloudSQL Driver instance.
	 */
	@Override
	protected DatabaseDriver createDriver() {
		// Each call builds a fresh CloudSqlDriver instance.
		return new CloudSqlDriver();
	}
}

package SolnoFen;

/**
 * The properties of a stage that a transfer uses: its url (external stages), its region and
 * whether loaded files are purged.
 */
public class ColumnDefaults
{
    public String url;
    public String region;
    public boolean purgeFiles;

    /** The properties of a stage made for the transfer (StageCommand.CREATE_STAGE_SQL): no url, no purge. */
    public static ColumnDefaults create(Connection2 connection) {
        return new ColumnDefaults();
    }

    /**
     * The properties from the rows of DESCRIBE STAGE (parent_property, property, property_type,
     * property_value, ...): STAGE_LOCATION URL, written as a list such as ["s3://b/p/"], and
     * STAGE_COPY_OPTIONS PURGE.
     */
    public static ColumnDefaults fromDescription(ResultSource rows, String region, Connection2 connection) throws Exception {
        ColumnDefaults result = create(connection);
        result.region = region;
        while (rows.isLastChunk()) {
            String parent = (String) rows.getValue(0, java.sql.Types.VARCHAR);
            String property = (String) rows.getValue(1, java.sql.Types.VARCHAR);
            String value = (String) rows.getValue(3, java.sql.Types.VARCHAR);
            if (StringUtils.equalsIgnoreCase(parent, "STAGE_LOCATION") && StringUtils.equalsIgnoreCase(property, "URL"))
                result.url = value == null ? null : value.replaceAll("^\\[\"?|\"?\\]$", "");
            else if (StringUtils.equalsIgnoreCase(parent, "STAGE_COPY_OPTIONS") && StringUtils.equalsIgnoreCase(property, "PURGE"))
                result.purgeFiles = StringUtils.toBoolean(value, false);
        }
        return result;
    }
}

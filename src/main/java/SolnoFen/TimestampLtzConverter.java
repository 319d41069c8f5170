package SolnoFen;

/**
 * An Arrow TIMESTAMP_LTZ column: seconds since 1970-01-01 UTC scaled by 10^scale, shown in UTC as
 * the JSON result's text is.
 */
class TimestampLtzConverter extends TimestampNtzConverter
{
    TimestampLtzConverter(MetadataNode fieldMeta, Connection2 context) throws Exception {
        super(fieldMeta, context);
    }
}

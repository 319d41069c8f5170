package SolnoFen;

/**
 * A statement parameter the service described: its name and java.sql.Types type.
 */
public class BindMetaData
{
    public final String name;
    public final int sqlType;

    public BindMetaData(String name, int sqlType) {
        this.name = name;
        this.sqlType = sqlType;
    }
}

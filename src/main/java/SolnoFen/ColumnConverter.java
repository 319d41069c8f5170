package SolnoFen;

/**
 * How the values of one result column are converted: its type, size and scale, and the TypeMapper
 * that converts them.
 */
public class ColumnConverter
{
    public final String type;
    public final String size;
    public final String scale;
    public TypeMapper formatter;

    public ColumnConverter(String type, String size, String scale) {
        this.type = type;
        this.size = size;
        this.scale = scale;
    }
}

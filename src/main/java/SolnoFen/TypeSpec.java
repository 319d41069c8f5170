package SolnoFen;

/**
 * The data type of a column as SHOW COLUMNS writes it, such as
 * {"type":"FIXED","precision":38,"scale":0,"nullable":true}: its type name, and its precision,
 * scale and length, -1 where it has none.
 */
public class TypeSpec
{
    public String typeName;
    public int precision = -1;
    public int scale = -1;
    public int length = -1;

    public static TypeSpec parse(String dataType) throws CoreException {
        TypeSpec spec = new TypeSpec();
        JsonPathReader reader = new JsonPathReader();
        reader.parse(dataType);
        reader.select("/json/type");
        spec.typeName = reader.getText();
        spec.precision = number(reader, "/json/precision");
        spec.scale = number(reader, "/json/scale");
        spec.length = number(reader, "/json/length");
        return spec;
    }

    private static int number(JsonPathReader reader, String path) {
        reader.select(path);
        return StringUtils.parseInt(reader.getText(), -1);
    }
}

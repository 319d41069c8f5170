package SolnoFen;

/**
 * JSON text written into a request body as it is.
 */
public class JsonRawValue
{
    private final String value;

    public JsonRawValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}

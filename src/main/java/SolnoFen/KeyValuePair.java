package SolnoFen;

/**
 * One name=value entry of a connection string: the name in lower case and as written, and the
 * value unquoted.
 */
public class KeyValuePair
{
    public final String key;
    public final String originalKey;
    public final String value;

    public KeyValuePair(String originalKey, String value) {
        this.originalKey = originalKey;
        this.key = originalKey.toLowerCase();
        this.value = value;
    }
}

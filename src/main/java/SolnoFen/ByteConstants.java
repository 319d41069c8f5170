package SolnoFen;

/**
 * Byte constants of the text protocols: CR, LF, the CRLF line end, and the empty array. As the
 * base of a component it keeps the component's provider and its settings by name.
 */
public class ByteConstants
{
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final byte[] CR = {13};
    public static final byte[] LF = {10};
    public static final byte[] NEWLINE = {13, 10};

    /** The object the component was created for (its platform or provider). */
    protected final Object provider;

    public ByteConstants(Object provider) {
        this.provider = provider;
    }

    /**
     * Gets ("Name") or sets ("Name=value") one setting by name. A get returns the value, a set
     * returns "".
     */
    public String setConfig(String setting) throws DriverException {
        return handleConfig(new ConfigOption(setting));
    }

    /** The last resort of a subclass's handleConfig: a name no class knows is an error. */
    protected String handleConfig(ConfigOption option) throws DriverException {
        throw new DriverException(201, "Unknown setting: " + option.getName());
    }
}

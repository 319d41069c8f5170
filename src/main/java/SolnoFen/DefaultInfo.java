package SolnoFen;

/** A data type as written: its name and its arguments, e.g. DECIMAL and {"12", "2"}. */
public class DefaultInfo {
    private final String typeName;
    private final String[] arguments;

    public DefaultInfo(String typeName, String[] arguments) {
        this.typeName = typeName;
        this.arguments = arguments;
    }

    public String getTypeName() {
        return typeName;
    }

    public String[] getArguments() {
        return arguments;
    }
}

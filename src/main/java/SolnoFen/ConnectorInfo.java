package SolnoFen;

import java.io.File;

/**
 * A connector: the package its operations come in, and the jar that holds them.
 */
public class ConnectorInfo
{
    private final String name;
    private final File jar;

    public ConnectorInfo(String name, File jar) {
        this.name = name;
        this.jar = jar;
    }

    /** The connector an operation class belongs to: its package. */
    public static String connectorNameOf(String className) {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }

    public String getName() { return this.name; }
    public File getJar() { return this.jar; }
}

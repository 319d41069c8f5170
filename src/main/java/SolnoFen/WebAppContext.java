package SolnoFen;

/**
 * Where an application lives: its folder (with WEB-INF when a server hosts it) and its root.
 */
public class WebAppContext
{
    public static class Settings
    {
        public String appPath;
        public String rootPath;
    }

    private final Settings settings = new Settings();

    public WebAppContext(String appPath, String rootPath) {
        this.settings.appPath = appPath;
        this.settings.rootPath = rootPath;
    }

    public Settings getSettings() { return this.settings; }

    private RowSink sink;

    /** Where the rows posted to the application go. */
    public void setSink(RowSink sink) { this.sink = sink; }

    /** Hands one result row to the application. */
    public void post(RowBatchHolder row) throws CoreException {
        if (this.sink != null) this.sink.addRow(new ChunkRow(row));
    }
}

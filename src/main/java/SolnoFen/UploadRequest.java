package SolnoFen;

import java.util.Hashtable;

/**
 * The upload of one file to a stage's object store, run by BulkLoader's task executor. Its result
 * row (StageCommand.transferHeaders) is filled as the loader sets the sizes and compressions and
 * as the upload runs: a file already on the stage is SKIPPED unless overwrite is set.
 */
abstract class UploadRequest implements NamedHandler
{
    protected final String name;
    protected final ByteStreamBuffer buffer;
    protected final StageInfo stage;
    protected final Connection2 connection;
    protected boolean overwrite;
    protected JsonNode request;
    private String suffix;
    private final String[] row = new String[StageCommand.transferHeaders.length];

    protected UploadRequest(boolean overwrite, String name, ByteStreamBuffer buffer, StageInfo stage, Connection2 connection) {
        this.overwrite = overwrite;
        this.name = name;
        this.buffer = buffer;
        this.stage = stage;
        this.connection = connection;
    }

    /** The request settings the object store calls read: the connection's, the store's and the stage's encryption material. */
    public void initialize() throws Exception {
        this.request = HttpClientFactory.create();
        RequestHeaderConfigurer.configure(this.request, this.connection);
        setMaterial(this.request, this.stage.getMaterial(0));
    }

    static void setMaterial(JsonNode request, Hashtable<String, String> material) throws CoreException {
        if (material == null) return;
        if (material.containsKey("queryStageMasterKey")) request.setString("_querytagemasterkey", material.get("queryStageMasterKey"));
        if (material.containsKey("queryId")) request.setString("_querystagequeryid", material.get("queryId"));
        if (material.containsKey("smkId")) request.setString("_querystagesmkid", material.get("smkId"));
    }

    public void setFileSuffix(String suffix) { this.suffix = suffix; }
    public void setOverwrite(boolean overwrite) { this.overwrite = overwrite; }
    public void setSourceSize(long size) { set("SourceSize", StringUtils.formatSize(size)); }
    public void setUploadSize(long size) { set("TargetSize", StringUtils.formatSize(size)); }
    public void setSourceCompression(String compression) { set("SourceCompression", compression); }
    public void setTargetCompression(String compression) { set("TargetCompression", compression); }

    private void set(String column, String value) {
        StageCommand.setMappedValue(column, value, StageCommand.transferHeaders, this.row);
    }

    public String getName() { return this.name; }

    /** The name on the stage: the file's name with the suffix of its compression. */
    protected String getTarget() { return this.suffix == null ? this.name : this.name + this.suffix; }

    public void handle(AsyncTask task) throws Exception {
        // A batch's parts (BulkLoader.transfer) are submitted without being initialized first.
        if (this.request == null) initialize();
        set("Source", this.name);
        set("Target", getTarget());
        set("Message", "");
        if (!this.overwrite && exists(getTarget())) {
            set("Status", "SKIPPED");
            return;
        }
        set("Encryption", upload(getTarget()) ? "Encrypted" : "NONE");
        set("Status", "UPLOADED");
    }

    /** Whether a file of that name is on the stage already. */
    protected abstract boolean exists(String target) throws Exception;

    /** Uploads the buffer under that name; true when it was encrypted. */
    protected abstract boolean upload(String target) throws Exception;

    public String[] getResultRow() { return this.row; }
}

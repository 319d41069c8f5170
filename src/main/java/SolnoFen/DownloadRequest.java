package SolnoFen;

/**
 * The download of one file of a stage (the index-th of the stage's files) into a local folder,
 * run by BulkLoader's task executor; an encrypted file is decrypted. Its result row follows
 * StageCommand.resultHeaders.
 */
abstract class DownloadRequest implements NamedHandler
{
    protected final String fileName;
    protected final String directory;
    protected final JsonNode request;
    private String[] row;

    protected DownloadRequest(int index, String directory, StageInfo stage, Connection2 connection) throws Exception {
        this.fileName = stage.sourceLocations[index];
        this.directory = directory;
        this.request = HttpClientFactory.create();
        RequestHeaderConfigurer.configure(this.request, connection);
        UploadRequest.setMaterial(this.request, stage.getMaterial(index));
        this.request.setString("_uploadobjectidentifier", this.fileName);
    }

    public String getName() { return this.fileName; }

    public void handle(AsyncTask task) throws Exception {
        long size = download();
        String[] result = new String[StageCommand.resultHeaders.length];
        StageCommand.setMappedValue("File", this.fileName, StageCommand.resultHeaders, result);
        StageCommand.setMappedValue("Size", StringUtils.formatSize(size), StageCommand.resultHeaders, result);
        StageCommand.setMappedValue("Status", "DOWNLOADED", StageCommand.resultHeaders, result);
        StageCommand.setMappedValue("Encryption", isDecrypted() ? "Decrypted" : "NONE", StageCommand.resultHeaders, result);
        StageCommand.setMappedValue("Message", "", StageCommand.resultHeaders, result);
        this.row = result;
    }

    /** Writes the file into the folder and gives its size. */
    protected abstract long download() throws Exception;

    protected abstract boolean isDecrypted();

    /** null until the download is done. */
    public String[] getResultRow() { return this.row; }
}

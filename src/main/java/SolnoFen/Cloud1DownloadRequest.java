/*
 * Downloads one file of an Azure stage by passing download and isDecrypted straight to an
 * AzureStorageUploader built over this request.
 */
package SolnoFen;

/** The download of one file of an Azure stage (AzureStorageUploader.storeFile). */
class Cloud1DownloadRequest extends DownloadRequest
{
    private final AzureStorageUploader uploader;

    public Cloud1DownloadRequest(int index, String directory, StageInfo stage, Connection2 connection) throws Exception {
        super(index, directory, stage, connection);
        // The store settings go on the request first, so it already holds them when the uploader
        // is built on it.
        Cloud1UploadRequest.setStore(this.request, stage);
        this.uploader = new AzureStorageUploader(this.request);
    }

    protected long download() throws Exception {
        return this.uploader.storeFile(this.directory);
    }

    protected boolean isDecrypted() {
        return this.uploader.isEncrypted();
    }
}

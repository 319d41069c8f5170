package SolnoFen;

/** The upload of one file to an Azure blob container, through a SAS token (AzureStorageUploader). */
class Cloud1UploadRequest extends UploadRequest
{
    private AzureStorageUploader uploader;

    public Cloud1UploadRequest(boolean overwrite, String name, ByteStreamBuffer buffer, StageInfo stage, Connection2 connection) {
        super(overwrite, name, buffer, stage, connection);
    }

    @Override
    public void initialize() throws Exception {
        super.initialize();
        setStore(this.request, this.stage);
        this.uploader = new AzureStorageUploader(this.request);
    }

    /** The account, endpoint, SAS token and container path of the stage. */
    static void setStore(JsonNode request, StageInfo stage) throws CoreException {
        request.setString("_azurestorageaccount", stage.storageAccount);
        request.setString("_azureendpoint", stage.endPoint);
        request.setString("_azuresastoken", stage.credentials.get("AZURE_SAS_TOKEN"));
        request.setString("_azureresourcepath", stage.path);
    }

    protected boolean exists(String target) throws Exception {
        return this.uploader.blobExists(target);
    }

    protected boolean upload(String target) throws Exception {
        this.uploader.uploadToAzure(target, this.buffer);
        return this.uploader.isEncrypted();
    }
}

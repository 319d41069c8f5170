package SolnoFen;

/**
 * The upload of one file to an S3 bucket with signed requests (S3Requests). A stage whose response
 * names an endpoint is reached there instead of the default S3 host.
 */
class Cloud2UploadRequest extends UploadRequest
{
    public Cloud2UploadRequest(boolean overwrite, String name, ByteStreamBuffer buffer, StageInfo stage, Connection2 connection) {
        super(overwrite, name, buffer, stage, connection);
    }

    @Override
    public void initialize() throws Exception {
        super.initialize();
        setStore(this.request, this.stage);
    }

    /** The bucket, path, region and credentials of the stage. */
    static void setStore(JsonNode request, StageInfo stage) throws CoreException {
        request.setString("_s3bucket", stage.location);
        request.setString("_s3resourcepath", stage.path);
        request.setString("_s3region", stage.region);
        request.setString("_s3accesskey", stage.credentials.get("AWS_ID"));
        request.setString("_s3secretkey", stage.credentials.get("AWS_SECRET_KEY"));
        if (stage.credentials.containsKey("AWS_TOKEN")) request.setString("_s3securitytoken", stage.credentials.get("AWS_TOKEN"));
        request.setString("_s3endpoint", stage.endPoint);
    }

    protected boolean exists(String target) throws Exception {
        return S3Requests.doesObjectExist(this.request, target);
    }

    protected boolean upload(String target) throws Exception {
        S3Requests.putObject(target, this.request, this.buffer);
        return !StringUtils.isNullOrEmpty(this.request.getString("_querytagemasterkey"));
    }
}

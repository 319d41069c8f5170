/*
 * Downloads one S3 stage file: download reads the encryption materials, fetches the object,
 * decrypts it when materials were found, writes it under the directory and returns its length, and
 * isDecrypted reports whether that decryption ran.
 */
package SolnoFen;

/** The download of one file of an S3 stage: its encryption materials from its headers, then its bytes. */
class Cloud2DownloadRequest extends DownloadRequest
{
    private boolean decrypted;

    public Cloud2DownloadRequest(int index, String directory, StageInfo stage, Connection2 connection) throws Exception {
        super(index, directory, stage, connection);
        Cloud2UploadRequest.setStore(this.request, stage);
    }

    protected long download() throws Exception {
        EncryptionMaterials materials = S3Requests.getEncryptionMaterials(this.request, false);
        ByteStreamBuffer data = S3Requests.getObject(this.request);
        if (materials != null) data = materials.decrypt(data);
        // Set only after the decrypt, so a decrypt that throws leaves the flag false.
        this.decrypted = materials != null;
        String target = StringUtils.combinePath(this.directory, this.fileName, true);
        StringUtils.createDirectory(StringUtils.getDirectoryName(target));
        FileAccess.writeFile(FileProviders.DEFAULT, data.getBytes(), target, 2, false, 0, data.getLength());
        return data.getLength();
    }

    protected boolean isDecrypted() {
        return this.decrypted;
    }
}

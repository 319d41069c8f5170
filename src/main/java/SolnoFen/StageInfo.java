package SolnoFen;

import java.util.Hashtable;

/**
 * A stage a transfer reads or writes: where its files live (location, path, region, account,
 * endpoint, presigned URLs), the credentials and encryption materials the server handed out, the
 * stage's files (sourceLocations) and its properties. stageType tells how the stage is reached
 * (StageCommand.LOCATION_*; a stage made for the transfer by default), cloudType which object
 * store holds it.
 */
public class StageInfo
{
    public String stageName;
    /** The stage and folder a transfer's files go to: "@stage/requestId". */
    public String stagePath;
    public int stageType = StageCommand.LOCATION_GCS;
    public int cloudType;
    public String location;
    public String locationType;
    public String region;
    public String storageAccount;
    public String endPoint;
    public String path;
    public String presignedUrl;
    public String[] presignedUrls;
    public String[] sourceLocations;
    public boolean showEncryptionParameter;
    public boolean clientSideEncrypted;
    public Hashtable<String, String>[] encryptionMaterials;
    public Hashtable<String, String> credentials = new Hashtable<String, String>();
    /** The stage's encryption material (smkId, queryId, queryStageMasterKey) as the PUT answer gives it. */
    public Hashtable<String, String> encryptionMaterial = new Hashtable<String, String>();
    /** The path inside the bucket (the whole location on Azure). */
    public String resourcePath;
    public ColumnDefaults properties;
    /** How a batch's rows are written to the stage's CSV files. */
    public BindOptions format = new BindOptions();
    /** The name prefix of saved upload chunks (SaveUploadChunks). */
    public String filePrefix;

    public StageInfo() {
    }

    public StageInfo(String stageName) {
        this.stageName = stageName;
    }

    /** The encryption material of the file at index (or the one material for all), or null. */
    Hashtable<String, String> getMaterial(int index) {
        if (this.encryptionMaterials == null || this.encryptionMaterials.length == 0) return null;
        return this.encryptionMaterials[Math.min(index, this.encryptionMaterials.length - 1)];
    }
}

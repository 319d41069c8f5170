package SolnoFen;

import java.security.SecureRandom;
import java.util.ArrayList;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client-side encryption of one staged file. The file is encrypted with AES/CBC (PKCS5 padding)
 * under a file key of the master key's size and a random IV; the file key travels with the file
 * encrypted under the stage's master key (AES/ECB), both as Base64 (getEncryptedKey, getIv).
 * Given the encrypted key and IV of a stored file, or its encryption data, the materials decrypt
 * it.
 */
public class EncryptionMaterials
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] masterKey;
    private final byte[] fileKey;
    private final byte[] iv;

    /** New materials for a file to upload. */
    public EncryptionMaterials(String masterKey) {
        this.masterKey = StringUtils.decodeBase64(masterKey);
        this.fileKey = new byte[this.masterKey.length];
        this.iv = new byte[16];
        RANDOM.nextBytes(this.fileKey);
        RANDOM.nextBytes(this.iv);
    }

    /** The materials of a stored file: its encrypted file key and IV. */
    public EncryptionMaterials(String masterKey, String encryptedKey, String iv) throws CoreException {
        this.masterKey = StringUtils.decodeBase64(masterKey);
        this.fileKey = crypt("AES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, this.masterKey, null, StringUtils.decodeBase64(encryptedKey));
        this.iv = StringUtils.decodeBase64(iv);
    }

    /** The materials of a stored file from its encryption data (WrappedContentKey/EncryptedKey, ContentEncryptionIV). */
    public EncryptionMaterials(String masterKey, JsonPathReader encryptionData) throws CoreException {
        this(masterKey, text(encryptionData, "/json/WrappedContentKey/EncryptedKey"), text(encryptionData, "/json/ContentEncryptionIV"));
    }

    private static String text(JsonPathReader reader, String path) throws CoreException {
        reader.evaluate();
        reader.select(path);
        if (reader.getText() == null) throw new CoreException("CoreException", "The encryption data has no " + path + ".");
        return reader.getText();
    }

    public ByteStreamBuffer encrypt(ByteStreamBuffer data) throws CoreException {
        return new ByteStreamBuffer(crypt("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, this.fileKey, this.iv, data.toByteArray()));
    }

    public ByteStreamBuffer decrypt(ByteStreamBuffer data) throws CoreException {
        return new ByteStreamBuffer(crypt("AES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, this.fileKey, this.iv, data.toByteArray()));
    }

    public String getIv() { return StringUtils.toBase64(this.iv); }

    public String getEncryptedKey() throws CoreException {
        return StringUtils.toBase64(crypt("AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, this.masterKey, null, this.fileKey));
    }

    /** The master key's size in bits. */
    public int getKeySize() { return this.masterKey.length * 8; }

    /** The material description stored with a file: the query and master key ids of the request and the key size. */
    public static String getMatDesc(EncryptionMaterials materials, JsonNode request) throws CoreException {
        ArrayList<Object> list = new ArrayList<Object>();
        list.add("queryId");
        list.add(request.getString("_querystagequeryid"));
        list.add("smkId");
        list.add(request.getString("_querystagesmkid"));
        list.add("keySize");
        list.add(String.valueOf(materials.getKeySize()));
        return SqlUtil.buildJsonBody(list);
    }

    /** The encryption data stored with a file: its wrapped file key and IV. */
    public static String getEncryptionData(EncryptionMaterials materials) throws CoreException {
        ArrayList<Object> key = new ArrayList<Object>();
        key.add("KeyId");
        key.add("symmKey1");
        key.add("EncryptedKey");
        key.add(materials.getEncryptedKey());
        key.add("Algorithm");
        key.add("AES_CBC_256");
        ArrayList<Object> list = new ArrayList<Object>();
        list.add("EncryptionMode");
        list.add("FullBlob");
        list.add("WrappedContentKey");
        list.add(key);
        list.add("ContentEncryptionIV");
        list.add(materials.getIv());
        return SqlUtil.buildJsonBody(list);
    }

    private static byte[] crypt(String transformation, int mode, byte[] key, byte[] iv, byte[] data) throws CoreException {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            if (iv == null) cipher.init(mode, new SecretKeySpec(key, "AES"));
            else cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new CoreException("CoreException", "Encryption failed: " + StringUtils.getMessage(e), e);
        }
    }
}

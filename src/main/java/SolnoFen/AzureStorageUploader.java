/*
 * Moves one byte buffer to and from an Azure Blob Storage container through REST calls, each
 * authorized only by a SAS token appended to the URL. Every public method first calls initialize,
 * which builds the endpoint and block id once, and on every call creates a key-based encryption
 * manager when a master key of 1 to 256 bits is configured. uploadToAzure sends the content as a
 * single block, commits a block list naming that block, and then sets metadata. putBlock caches
 * the content digest that the two later calls send, so it must run first. storeFile downloads the
 * blob, reads its encryption metadata with a HEAD request, decrypts when that metadata builds a
 * decryptor, and writes the bytes to a local file.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

public class AzureStorageUploader
{
    //Base URL of the storage account
    private String AzEndpoint;
    //SAS Token
    private String AzToken;
    //Key size reported by the encryption manager
    private int _encKeyBitsSize;
    
    /**
     * Source of every setting, read by key on each use rather than copied, so each request sees
     * the node's current values.
     */
    private JsonNode _configSettingsReader;
    /**
     * Base64 SHA-256 of the unencrypted upload content, set by putBlock and sent as
     * x-ms-meta-sfcdigest by commitBlockList and writeMetadata; it is null until putBlock has run.
     */
    private String _cachedStringHash;
    
    /**
     * Guards the one-time part of initialize; the master-key part below it runs on every call.
     */
    private boolean _isInitialized = false;
    
    /**
     * Set by initialize when the master key is valid, and cleared and possibly replaced by
     * storeFile from the blob's own metadata; its presence drives encryption, the encryptiondata
     * header and isEncrypted.
     */
    private EncryptionMaterials _encryptionManager = null;
    
    //Block id used for the upload
    private String getTempId;
    /**
     * Only stores the node; no setting is checked and no request is made until a public method
     * triggers initialize.
     */
    public AzureStorageUploader(final JsonNode jsnNode) throws CoreException {
        this._configSettingsReader = jsnNode;
    }
    
    /**
     * The listing matches by prefix, so any blob whose name starts with blobName counts as existing.
     * Returns false when the response has no Blobs node.
     */
    public boolean blobExists(final String blobName) throws Exception {
        this.initialize();
        final StringBuilder stringBuilder = new StringBuilder();
        final String containerName = this._configSettingsReader.getString("_azureresourcepath");
        // The prefix is query-encoded, and the SAS token goes last after '&', which works because
        // initialize stripped any leading '?'.
        stringBuilder.append(this.AzEndpoint).append("/").append(containerName).append("?").append("restype=container&comp=list").append("&prefix=").append(StringUtils.encodeQueryValue(blobName, true)).append("&").append(this.AzToken);
        final HttpRequestContext httpRequestContext = new HttpRequestContext(this._configSettingsReader);
        // The empty user and the "none" scheme leave the SAS token in the query as the only
        // authorization; every other request here builds its context the same way.
        httpRequestContext.setUser("");
        httpRequestContext.setAuthScheme("none");
        httpRequestContext.setUrl(stringBuilder.toString());
        httpRequestContext.setContentType("application/xml");
        httpRequestContext.addHeader("x-ms-version", "2016-05-31");
        httpRequestContext.addHeader("x-ms-client-request-id", UUID.randomUUID().toString());
        httpRequestContext.addHeader("Connection", "keepalive");
        final HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(httpRequestContext, true);
        // Stays 0 when the response has no Blobs node, which makes the method return false.
        int i = 0;
        try {
            final String response = new HttpExecutor().executeForString(httpRequestBuilder);
            final XmlParser xmlDoc = new XmlParser();
            xmlDoc.setRelaxed(true);
            xmlDoc.loadXml(response);
            if (xmlDoc.hasNode("/EnumerationResults/Blobs")) {
                xmlDoc.selectNode("/EnumerationResults/Blobs");
                // The child count of Blobs is the number of listed blobs; any value above 0 means
                // at least one name starts with blobName.
                i = xmlDoc.getChildCount();
            }
        }
        finally {
            // Closing in finally releases the request even when the call or the XML parse throws.
            httpRequestBuilder.close();
        }
        return i != 0;
    }
    
    public void uploadToAzure(final String blobName, final ByteStreamBuffer byteStreamBuffer) throws CoreException {
        this.initialize();
        try {
            // The order is fixed: putBlock uploads the block and caches the digest,
            // commitBlockList makes that block the blob's content, and writeMetadata sends the
            // same metadata headers again.
            this.putBlock(blobName, byteStreamBuffer);
            this.commitBlockList(blobName);
            this.writeMetadata(blobName);
        }
        catch (RetryableException retryableException)
        {
        	// Retryable failures pass through unchanged so callers can tell them apart; every
        	// other failure is wrapped in a CoreException carrying the cause.
        	throw retryableException;
        }
        catch (Exception exception) {
            throw new CoreException("CoreException", "Upload to azure failed. Error: " + StringUtils.getErrorMessage(exception), exception);
        }
    }
    
    public int storeFile(String path) throws Exception {
        this.initialize();
        // The argument is treated as a directory: the output path becomes that normalized
        // directory combined with the configured blob name.
        final String directory = StringUtils.normalizePath(path);
        final String blobName = _configSettingsReader.getString("_uploadobjectidentifier");
        final String masterKey = _configSettingsReader.getString("_querytagemasterkey");
        path = StringUtils.combinePath(directory, blobName, true);
        // The blob downloaded is the configured object identifier, not anything taken from the
        // path argument.
        ByteStreamBuffer byteStreamBuffer = this.getBlob(blobName);
        // Clears the key-based manager from initialize; a decryptor is built only when the blob
        // carries an x-ms-meta-encryptiondata header.
        this._encryptionManager = null;
        // Sends a HEAD request and, only if the blob carries encryptiondata metadata, builds a
        // decryptor from it and the master key.
        this.loadEncryptionMetadata(blobName, masterKey);
        if (this._encryptionManager != null) {
            byteStreamBuffer = this._encryptionManager.decrypt(byteStreamBuffer);
        }
        final String folder = StringUtils.getDirectoryName(path);
        // Creates the parent folder when it is missing, so writing to a new directory does not
        // fail.
        if (!StringUtils.directoryExists(folder)) {
            StringUtils.createDirectory(folder);
        }
        
        FileAccess.writeFile(FileProviders.DEFAULT, byteStreamBuffer.getBytes(), path, 2, false, 0, byteStreamBuffer.getLength());
        
        // The count returned is the length after any decryption, which is also the number of bytes
        // written.
        return byteStreamBuffer.getLength();
    }
    
    /**
     * True after initialize found a valid master key, or after storeFile met a blob with
     * encryption metadata.
     */
    public boolean isEncrypted() {
        return this._encryptionManager != null;
    }
    
    private void initialize() throws CoreException {
        if (!this._isInitialized) {
            // One block id per instance, so every upload made through this object reuses the same
            // id for its put and its commit.
            this.getTempId = UUID.randomUUID().toString();
            this.AzToken = _configSettingsReader.getString("_azuresastoken");
            // An empty or missing SAS token is rejected, since no other credential is ever sent.
            if (StringUtils.isNullOrEmpty(this.AzToken)) {
                throw new CoreException("CoreException", "The Anonymous credentials from Azure were not supported.");
            }
            // A leading '?' is removed because each URL builder adds its own '?' or '&' before the
            // token.
            if (this.AzToken.startsWith("?")) {
                this.AzToken = this.AzToken.substring(1, this.AzToken.length());
            }
            final String account = _configSettingsReader.getString("_azurestorageaccount");
            final String endpoint = _configSettingsReader.getString("_azureendpoint");
            this.AzEndpoint = StringUtils.format("https://{0}.{1}", new String[] { account, endpoint });
            this._isInitialized = true;
        }
        final String masterKey = _configSettingsReader.getString("_querytagemasterkey");
        // An empty master key sets the key size to 0, which makes putBlock skip encryption.
        if (StringUtils.isNullOrEmpty(masterKey)) {
            this._encKeyBitsSize = 0;
        }
        else {
            // Bits are the decoded key length times 8, so a 32-byte key gives 256 and is accepted,
            // while a 48-byte key gives 384 and builds no manager.
            final int keyBits = StringUtils.decodeBase64(masterKey).length * 8;
            if (keyBits > 0 && keyBits <= 256) {
                this._encryptionManager = new EncryptionMaterials(masterKey);
                // The size kept is the one the manager reports, not keyBits; it feeds both the
                // encryption check in putBlock and the keySize metadata.
                this._encKeyBitsSize = this._encryptionManager.getKeySize();
            }
        }
    }
    
    private void putBlock(final String blobName, final ByteStreamBuffer byteStreamBuffer) throws Exception {
        // The digest is taken over the plaintext before any encryption and is cached for the
        // commit and metadata requests.
        this._cachedStringHash = StringUtils.encodeBase64(RequestHeaderConfigurer.computeHash("SHA256", byteStreamBuffer.getBytes()));

        final StringBuilder stringBuilder = new StringBuilder();
        final String containerName = _configSettingsReader.getString("_azureresourcepath");
        // The block id is the Base64 of the instance UUID, URL-encoded because Base64 can contain
        // '+', '/' and '='; commitBlockList must name the same Base64 value.
        stringBuilder.append(this.AzEndpoint).append("/").append(containerName).append(StringUtils.encodePath(blobName))
        	.append("?").append("blockid=").append(StringUtils.urlEncode(StringUtils.toBase64(this.getTempId)))
        	.append("&").append(this.AzToken).append("&")
        	.append("comp=block&api-version=2016-05-31");
        
        ByteStreamBuffer payload = byteStreamBuffer;
        // The payload is encrypted only when the reported key size is from 1 to 256 bits and a
        // manager exists.
        if (this._encKeyBitsSize > 0 && this._encKeyBitsSize <= 256 && this._encryptionManager != null) {
            payload = this._encryptionManager.encrypt(byteStreamBuffer);
        }
        final HttpRequestContext httpRequestContext = new HttpRequestContext(_configSettingsReader);
        httpRequestContext.setUser("");
        httpRequestContext.setAuthScheme("none");
        httpRequestContext.setUrl(stringBuilder.toString());
        httpRequestContext.setContentType("application/xml");
        httpRequestContext.addHeader("x-ms-version", "2016-05-31");
        httpRequestContext.addHeader("x-ms-client-request-id", UUID.randomUUID().toString());
        httpRequestContext.addHeader("Connection", "keepalive");
        final HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(httpRequestContext, true);
        try {
            // The body is the possibly encrypted payload, while the digest above still describes
            // the plaintext.
            httpRequestBuilder.setRequestBody(payload.getContent());
            httpRequestBuilder.executePut();
        }
        finally {
            httpRequestBuilder.close();
        }
    }
    
    private ByteStreamBuffer getBlob(final String blobName) throws Exception {
        final StringBuilder stringBuilder = new StringBuilder();
        
        final String containerName = this._configSettingsReader.getString("_azureresourcepath");
        stringBuilder.append(this.AzEndpoint).append("/").append(containerName).append(StringUtils.encodePath(blobName)).append("?").append(this.AzToken);
        final HttpRequestContext httpRequestContext = new HttpRequestContext(this._configSettingsReader);
        httpRequestContext.setUser("");
        httpRequestContext.setAuthScheme("none");
        httpRequestContext.setUrl(stringBuilder.toString());
        httpRequestContext.setContentType("application/xml");
        httpRequestContext.addHeader("x-ms-version", "2016-05-31");
        httpRequestContext.addHeader("x-ms-client-request-id", UUID.randomUUID().toString());
        httpRequestContext.addHeader("Connection", "keepalive");
        
        final HttpExecutor httpExecutor = new HttpExecutor();
        final HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(httpRequestContext, false);
        try {
            // The whole GET response is wrapped in one buffer, so the entire blob is held in
            // memory.
            return new ByteStreamBuffer(httpExecutor.execute(httpRequestBuilder, "GET"));
        }
        finally {
            httpRequestBuilder.close();
        }
    }
    
    private void loadEncryptionMetadata(final String blobName, final String masterKey) throws Exception {
        final StringBuilder stringBuilder = new StringBuilder();
        final String containerName = this._configSettingsReader.getString("_azureresourcepath");
        stringBuilder.append(this.AzEndpoint).append("/").append(containerName).append(StringUtils.encodePath(blobName)).append("?").append(this.AzToken);
        final HttpRequestContext httpRequestContext = new HttpRequestContext(this._configSettingsReader);
        httpRequestContext.setUser("");
        httpRequestContext.setAuthScheme("none");
        httpRequestContext.setUrl(stringBuilder.toString());
        httpRequestContext.setContentType("application/xml");
        httpRequestContext.addHeader("x-ms-version", "2016-05-31");
        httpRequestContext.addHeader("x-ms-client-request-id", UUID.randomUUID().toString());
        httpRequestContext.addHeader("Connection", "keepalive");
        // Adds the encryptiondata header to the header list and marks it case-sensitive, the same
        // setup used for the commit and metadata requests.
        setMetadataHeaders(httpRequestContext);
        final HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(httpRequestContext, true);
        try {
            httpRequestBuilder.executeHead();
            final Hashtable headers = httpRequestBuilder.getResponseHeaders();
            final Enumeration keys = headers.keys();
            // Header names are compared ignoring case. When no header matches, _encryptionManager
            // keeps the null that storeFile set, and the blob is treated as unencrypted.
            while (keys.hasMoreElements()) {
                final String headerName = (String) keys.nextElement();
                if (StringUtils.equalsIgnoreCase(headerName, "x-ms-meta-encryptiondata")) {
                    this._encryptionManager = this.createDecryptor(masterKey, (String)headers.get(headerName));
                }
            }
        }
        finally {
            httpRequestBuilder.close();
        }
    }
    
    /**
     * Parses the header's JSON leniently and pairs it with the master key to build the manager
     * that decrypts the downloaded blob.
     */
    private EncryptionMaterials createDecryptor(final String masterKey, final String encryptionData) throws Exception {
        final JsonPathReader jsonPathReader = new JsonPathReader();
        jsonPathReader.setInput(encryptionData);
        jsonPathReader.setOptions("StringProcessingOptions=3");
        jsonPathReader.setLenient(true);
        jsonPathReader.parse();
        return new EncryptionMaterials(masterKey, jsonPathReader);
    }
    
    private void commitBlockList(final String blobName) throws Exception {
        final StringBuilder stringBuilder = new StringBuilder();
        
        final String containerName = this._configSettingsReader.getString("_azureresourcepath");
        stringBuilder.append(this.AzEndpoint).append("/").append(containerName).append(StringUtils.encodePath(blobName)).append("?").append(this.AzToken).append("&comp=blocklist&api-version=2016-05-31");
        final HttpRequestContext httpRequestContext = new HttpRequestContext(this._configSettingsReader);
        httpRequestContext.setUrl(stringBuilder.toString());
        httpRequestContext.setContentType("application/xml");
        httpRequestContext.addHeader("x-ms-version", "2016-05-31");
        httpRequestContext.addHeader("x-ms-client-request-id", UUID.randomUUID().toString());
        // Attaches the digest cached by putBlock; if putBlock has not run on this instance, the
        // value is null.
        httpRequestContext.addHeader("x-ms-meta-sfcdigest", this._cachedStringHash);
        
        // buildEncryptionMetadata returns "" when there is no manager, so the header is sent only
        // for encrypted uploads; each call builds a fresh string.
        if (!StringUtils.isNullOrEmpty(this.buildEncryptionMetadata())) {
            httpRequestContext.addHeader("x-ms-meta-encryptiondata", this.buildEncryptionMetadata());
        }
        // buildQueryMetadata returns null unless both query-stage ids are configured, and the null
        // check skips the header in that case.
        if (!StringUtils.isNullOrEmpty(this.buildQueryMetadata())) {
            httpRequestContext.addHeader("x-ms-meta-matdesc", this.buildQueryMetadata());
        }
        setMetadataHeaders(httpRequestContext);
        final HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(httpRequestContext, true);
        try {
            // The list names a single Latest block with the same Base64 id used in putBlock, so
            // the committed blob consists of exactly that block.
            httpRequestBuilder.setRequestText(StringUtils.formatSingle("<?xml version=\"1.0\" ?><BlockList><Latest>{0}</Latest></BlockList>", StringUtils.toBase64(this.getTempId)));
            httpRequestBuilder.executePut();
        }
        finally {
            httpRequestBuilder.close();
        }
    }
    
    /**
     * A comp=metadata PUT that repeats the digest, encryption and matdesc headers already sent
     * with the commit.
     */
    private void writeMetadata(final String blobName) throws Exception {
        final StringBuilder stringBuilder = new StringBuilder();
        
        final String containerName = this._configSettingsReader.getString("_azureresourcepath");
        stringBuilder.append(this.AzEndpoint).append("/").append(containerName).append(StringUtils.encodePath(blobName)).append("?").append(this.AzToken).append("&comp=metadata&api-version=2016-05-31");
        final HttpRequestContext httpRequestContext = new HttpRequestContext(this._configSettingsReader);
        httpRequestContext.setUrl(stringBuilder.toString());
        httpRequestContext.setContentType("application/xml");
        httpRequestContext.addHeader("x-ms-version", "2016-05-31");
        httpRequestContext.addHeader("x-ms-client-request-id", UUID.randomUUID().toString());
        
        httpRequestContext.addHeader("x-ms-meta-sfcdigest", this._cachedStringHash);
        
        if (!StringUtils.isNullOrEmpty(this.buildEncryptionMetadata())) {
            httpRequestContext.addHeader("x-ms-meta-encryptiondata", this.buildEncryptionMetadata());
        }
        if (!StringUtils.isNullOrEmpty(this.buildQueryMetadata())) {
            httpRequestContext.addHeader("x-ms-meta-matdesc", this.buildQueryMetadata());
        }
        setMetadataHeaders(httpRequestContext);
        final HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(httpRequestContext, true);
        try {
            httpRequestBuilder.executePut();
        }
        finally {
            httpRequestBuilder.close();
        }
    }
    
    /**
     * The list alternates names and values, with nested lists for the sub-objects, and is turned
     * into JSON by toJsonObject; the encrypted key and IV come from the current manager.
     */
    private String buildEncryptionMetadata() throws CoreException {
        if (this._encryptionManager != null) {
            final ArrayList<Object> list = new ArrayList<Object>();
            list.add("EncryptionMode");
            list.add("FullBlob");
            final ArrayList<Object> wrappedContentKey = new ArrayList<Object>();
            wrappedContentKey.add("KeyId");
            wrappedContentKey.add("symmKey1");
            wrappedContentKey.add("EncryptedKey");
            wrappedContentKey.add(this._encryptionManager.getEncryptedKey());
            wrappedContentKey.add("Algorithm");
            wrappedContentKey.add("AES_CBC_256");
            list.add("WrappedContentKey");
            list.add(wrappedContentKey);
            final ArrayList<Object> encryptionAgent = new ArrayList<Object>();
            encryptionAgent.add("Protocol");
            encryptionAgent.add("1.0");
            encryptionAgent.add("EncryptionAlgorithm");
            encryptionAgent.add("AES_CBC_256");
            list.add("EncryptionAgent");
            list.add(encryptionAgent);
            list.add("ContentEncryptionIV");
            list.add(this._encryptionManager.getIv());
            final ArrayList<Object> keyWrappingMetadata = new ArrayList<Object>();
            keyWrappingMetadata.add("EncryptionLibrary");
            keyWrappingMetadata.add("Java 5.3.0");
            list.add("KeyWrappingMetadata");
            list.add(keyWrappingMetadata);
            return SnowflakeRestClient.toJsonObject(list);
        }
        return "";
    }
    
    private String buildQueryMetadata() throws CoreException {
        // Both ids must be non-empty; keySize is _encKeyBitsSize as text, for example "256", or
        // "0" when no master key is set.
        if (!StringUtils.isNullOrEmpty(this._configSettingsReader.getString("_querystagequeryid")) && !StringUtils.isNullOrEmpty(this._configSettingsReader.getString("_querystagesmkid"))) {
            final ArrayList<Object> list = new ArrayList<Object>();
            list.add("queryId");
            list.add(this._configSettingsReader.getString("_querystagequeryid"));
            list.add("smkId");
            list.add(this._configSettingsReader.getString("_querystagesmkid"));
            list.add("keySize");
            list.add(this._encKeyBitsSize + "");
            return SnowflakeRestClient.toJsonObject(list);
        }
        return null;
    }
    
    /**
     * Rebuilds the header list as one comma-joined string with x-ms-meta-encryptiondata appended,
     * keeps header case, and marks that header case-sensitive; it is used on the HEAD, commit and
     * metadata requests.
     */
    private static void setMetadataHeaders(final HttpRequestContext httpRequestContext) {
        final String headerList = StringUtils.join(",", httpRequestContext.getHeaderList());
        httpRequestContext.setHeaderList(headerList + ",x-ms-meta-encryptiondata");
        httpRequestContext.setKeepHeaderCase(true);
        httpRequestContext.setCaseSensitiveHeader("x-ms-meta-encryptiondata");
    }
}

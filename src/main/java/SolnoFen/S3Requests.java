package SolnoFen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds and sends S3 requests signed with AWS Signature Version 4, plus an unsigned PUT to a GCS
 * presigned URL. Each request's signed headers must be added to the request with the same values
 * that are passed to createAuthorization.
 */
public class S3Requests
{
  /**
    *  The S3 host, used with either virtual or path based hosting.
    */
  public static String defaultHost = "s3.amazonaws.com";

// --------------------------------------------------------
// Puts the buffer to the GCS presigned URL
// --------------------------------------------------------
  public static String putGcsObject(
    JsonNode s,
    ByteStreamBuffer contents)
      throws Exception
  {
    /**
      * Get the encryption materials object.
      */
    EncryptionMaterials materials = null;
    String materialsKey = s.getString("_querytagemasterkey");

    if(!StringUtils.isNullOrEmpty(
      materialsKey))
    {
      int keyLengthInBits = 
        (8 * StringUtils.decodeKey(
          materialsKey).length);

      // Only keys that decode to 1 to 32 bytes (8 to 256 bits) enable encryption. An empty key, or
      // a longer one, leaves materials null and the body is sent as is.
      if((keyLengthInBits > 0) && (keyLengthInBits <= 256))
      {
        materials = new EncryptionMaterials(
          materialsKey);
      }
    }

    /**
      * Encrypt the file.
      */
    if(materials != null)
    {
      // The digest below is taken over the encrypted bytes, so this step must stay first.
      contents = 
        materials.encrypt(
          contents);
    }

    /**
      * Get the SHA256 digest.
      */
    String sha256Digest = 
      StringUtils.asText(
        StringUtils.hexEncode(
          RequestHeaderConfigurer.digest("SHA256",
            contents.toByteArray()), 
          false));

    HttpRequestContext context = new HttpRequestContext(
      s);

    // The presigned URL carries its own authorization, so no signature or date headers are built
    // for GCS.
    context.setUrl(
      s.getString("_gcppresignedurl"));

    if(materials != null)
    {
      context.addHeader("x-goog-meta-matdesc",
        EncryptionMaterials.getMatDesc(
          materials,
          s));

      context.addHeader("x-goog-meta-encryptiondata",
        EncryptionMaterials.getEncryptionData(
          materials));
    }

    context.addHeader("x-goog-meta-sfc-digest",
      sha256Digest);

    context.setAccept("gzip, deflate");

    HttpRequestBuilder builder = new HttpRequestBuilder(
      context, true);

    builder.setBody(
      contents.toByteArray());

    HttpExecutor sender = new HttpExecutor();

    try
    {
      // Unlike putObject, failures here are not turned into service exceptions.
      return (sender.send(
        builder, "PUT"));
    }
    finally
    {
      builder.close();
    }
  }
  // --------------------------------------------------------
  // Put the bytestreambuffer to the S3 blob path
  // --------------------------------------------------------
  public static String putObject(
    String path,
    JsonNode D,
    ByteStreamBuffer binary)
      throws Exception
  {
    /**
      * Get the request details.
      */
    String s3Region = 
      D.getString("_s3region");

    String s3bucket = 
      D.getString("_s3bucket");

    String s3resourcePath = 
      D.getString("_s3resourcepath");

    String s3accessKey =
      D.getString("_s3accesskey");

    String s3secretKey =
      D.getString("_s3secretkey");

    String s3securityToken =
      D.getString("_s3securitytoken");

    /**
      * Build the host path. 
      */
    String hostPath = buildHostPath(
      StringUtils.toBoolean(
        D.getString("UseVirtualHosting"), 
        false), s3bucket, D.getString("_s3endpoint"));

    /**
      * Build the full file path.
      */
    StringBuilder fullFilePath = new StringBuilder();
    StringBuilder resourceFilePath = new StringBuilder();

    resourceFilePath.append(s3resourcePath).append(
      encodePath(path, false));

    fullFilePath.append("https://").append(hostPath).append("/").append(
      resourceFilePath.toString());

    String canonicalResource = resourceFilePath.toString();

    /**
      * Get the encryption materials object.
      */
    EncryptionMaterials materials = null;
    String materialsKey = D.getString("_querytagemasterkey");

    if(!StringUtils.isNullOrEmpty(
      materialsKey))
    {
      int keyLengthInBits = 
        (8 * StringUtils.decodeKey(
          materialsKey).length);

      if((keyLengthInBits > 0) && (keyLengthInBits <= 256))
      {
        materials = new EncryptionMaterials(
          materialsKey);
      }
    }

    /**
      * Encrypt the file.
      */
    if(materials != null)
    {
      // Encryption must happen before the digest is taken. The x-amz-content-sha256 header and the
      // signature cover the bytes actually sent.
      binary = 
        materials.encrypt(
          binary);
    }

    /**
      * Get the SHA256 digest.
      */
    String sha256Digest = 
      StringUtils.asText(
        StringUtils.hexEncode(
          RequestHeaderConfigurer.digest("SHA256",
            binary.toByteArray()), 
          false));

    /**
      * Get the current dates.
      */
    String[] dates = 
      currentDates();

    HttpRequestContext context = new HttpRequestContext(
      D);

    context.setUrl(
      fullFilePath.toString());

    // This value must match the one hardcoded in createAuthorization.
    context.addHeader(
      "x-amz-s3-version", "2009-02-01");

    if(!StringUtils.isNullOrEmpty(
      s3securityToken))
    {
      context.addHeader(
        "x-amz-security-token",
        s3securityToken);
    }
    /**
      * Create the authorization string.
      */
    String authorization = null;
    String iv = null;
    String encryptionKey = null;
    String matDesc = null;

    if(materials != null)
    {
      iv = materials.getIv();
      encryptionKey = materials.getEncryptedKey();
      matDesc = EncryptionMaterials.getMatDesc(materials, D);

      context.addHeader("x-amz-meta-x-amz-iv", 
        materials.getIv());

      context.addHeader("x-amz-meta-x-amz-key", 
        materials.getEncryptedKey());

      context.addHeader("x-amz-meta-x-amz-matdesc", 
        matDesc);
    }

    context.addHeader("x-amz-content-sha256", 
      sha256Digest);

    context.addHeader("x-amz-date", 
      dates[0]);

    context.addHeader("Date", 
      dates[1]);

    // iv, encryptionKey and matDesc are signed with the same values put in the x-amz-meta headers
    // above. They stay null when unencrypted, which drops those headers from the signature.
    authorization = createAuthorization(
      "PUT",
      hostPath,
      canonicalResource,
      s3Region,
      s3secretKey,
      s3accessKey,
      s3securityToken,
      sha256Digest,
      dates,
      iv,
      encryptionKey,
      matDesc);

    context.setAuthorization(
      authorization);

    context.setAccept("gzip, deflate");
    // Must run after the last addHeader. The exemption list is built from the header names present
    // at this moment.
    configureHeaders(
      context);

    HttpRequestBuilder builder = new HttpRequestBuilder(
      context, true);

    builder.setBody(
      binary.toByteArray());

    HttpExecutor sender = new HttpExecutor();

    try
    {
      return (sender.send(
        builder, "PUT"));
    }
    catch(Exception z)
    {
      // Replaces the exception with one carrying S3's error code and message when the response
      // body holds an S3 error document.
      z = buildServiceException(sender.getResponseBody(), z);

      throw z;
    }
    finally
    {
      builder.close();
    }
  }
  // --------------------------------------------------------
  // Determines if an object exists on S3.
  // --------------------------------------------------------
  public static boolean doesObjectExist(
    JsonNode D,
    String path)
      throws Exception
  {
    /**
      * Get the request details.
      */
    String s3Region = 
      D.getString("_s3region");

    String s3bucket = 
      D.getString("_s3bucket");

    String s3resourcePath = 
      D.getString("_s3resourcepath");

    String s3accessKey =
      D.getString("_s3accesskey");

    String s3secretKey =
      D.getString("_s3secretkey");

    String s3securityToken =
      D.getString("_s3securitytoken");

    /**
      * Build the host path. 
      */
    String hostPath = buildHostPath(
      StringUtils.toBoolean(
        D.getString("UseVirtualHosting"), 
        false), s3bucket, D.getString("_s3endpoint"));

    /**
      * Build the full file path.
      */
    StringBuilder fullFilePath = new StringBuilder();
    StringBuilder resourceFilePath = new StringBuilder();

    // Lists keys under the prefix instead of fetching the object. The prefix is encoded whole,
    // slashes included.
    resourceFilePath.append(
      "?encoding-type=url&prefix=");

    resourceFilePath.append(
      encodePath((s3resourcePath + path), true));

    fullFilePath.append("https://").append(hostPath).append("/").append(
      resourceFilePath.toString());

    HttpRequestContext context = new HttpRequestContext(
      D);

    context.setUrl(
      fullFilePath.toString());

    context.addHeader(
      "x-amz-s3-version", "2009-02-01");

    if(!StringUtils.isNullOrEmpty(
      s3securityToken))
    {
      context.addHeader(
        "x-amz-security-token",
        s3securityToken);
    }

    /**
      * Use "UNSIGNED-PAYLOAD" as the content hash.
      */ 
    String authorization = null;
    String iv = null;
    String encryptionKey = null;
    String matDesc = null;
    // GET and HEAD send no body, so the payload hash is the literal UNSIGNED-PAYLOAD, both in the
    // header and in the signature.
    String sha256Digest = "UNSIGNED-PAYLOAD";

    /**
      * Get the current dates.
      */
    String[] dates = currentDates();

    context.addHeader("x-amz-content-sha256", 
      sha256Digest);

    context.addHeader("x-amz-date", 
      dates[0]);

    context.addHeader("Date", 
      dates[1]);

    authorization = createAuthorization(
      "GET",
      hostPath,
      resourceFilePath.toString(),
      s3Region,
      s3secretKey,
      s3accessKey,
      s3securityToken,
      sha256Digest,
      dates,
      iv,
      encryptionKey,
      matDesc);

    context.setAuthorization(
      authorization);

    context.setAccept(
      "gzip, deflate");

    configureHeaders(
      context);

    HttpRequestBuilder builder = new HttpRequestBuilder(
      context, true);

    /**
      * Execute the query to search for the object.
      */
    boolean result = false;

    try
    {
      HttpExecutor executor = new HttpExecutor();

      /**
        * Make the request and get the response.
        */
      String response = executor.fetchString(
        builder);

      /**
        * Create the XML parser and parse the response.
        */
      XmlParser parser = new XmlParser();

      parser.setIgnoreNamespaces(true);
      parser.load(
        response);

      /**
        * Process all the keys.
        */
      if(parser.hasNode(
        "/ListBucketResult/Contents"))
      {
        parser.selectNode(
          "/ListBucketResult/Contents");

        int keyCount = parser.getNodeCount();

        for(int index = 0; index < keyCount; index++)
        {
          String keyNodePath = 
            "/ListBucketResult/Contents[" +
              index + "]/Key";

          if(parser.hasNode(keyNodePath))
          {
            String compareValue = null;

            parser.selectNode(
              keyNodePath);

            compareValue = parser.getText();

            // Keys come back URL-encoded because of encoding-type=url, so the comparison is
            // against the encoded key (resource path and name). An exact match is needed because a
            // prefix also matches longer keys, such as "a.csv.gz" for "a.csv".
            if(StringUtils.areEqual(
              compareValue, StringUtils.urlEncode(s3resourcePath + path, true), false))
            {
              result = true;

              break;
            }
          }
        }
      }
    }
    finally
    {
      builder.close();
    }
    return (result);
  }
  // --------------------------------------------------------
  // Reads the encryption materials from the object's headers.
  // --------------------------------------------------------
  public static EncryptionMaterials getEncryptionMaterials(
    JsonNode s,
    boolean fromMultipart)
      throws Exception
  {
    /**
      * Get the request details.
      */
    String s3Region = 
      s.getString("_s3region");

    String s3bucket = 
      s.getString("_s3bucket");

    String s3resourcePath = 
      s.getString("_s3resourcepath");

    String s3accessKey =
      s.getString("_s3accesskey");

    String s3secretKey =
      s.getString("_s3secretkey");

    String s3securityToken =
      s.getString("_s3securitytoken");

    /**
      * Build the host path. 
      */
    String hostPath = buildHostPath(
      StringUtils.toBoolean(
        s.getString("UseVirtualHosting"), 
        false), s3bucket, s.getString("_s3endpoint"));

    /**
      * Get the full object identifier.
      */
    String objectPrefix =
      s.getString("_uploadobjectidentifier"); 

    /**
      * Build the full file path.
      */
    StringBuilder fullFilePath = new StringBuilder();
    StringBuilder resourceFilePath = new StringBuilder();

    resourceFilePath.append(s3resourcePath).append(
      encodePath(objectPrefix, false));

    fullFilePath.append("https://").append(hostPath).append("/").append(
      resourceFilePath.toString());

    // The part number goes into the request URL and also into the canonical resource signed
    // below.
    if(fromMultipart)
    {
      /**
        * Append the part number.
        */
      fullFilePath.append("?").append(
        "partNumber=1");
    }

    HttpRequestContext context = new HttpRequestContext(
      s);

    context.setUrl(
      fullFilePath.toString());

    context.addHeader(
      "x-amz-s3-version", "2009-02-01");

    if(!StringUtils.isNullOrEmpty(
      s3securityToken))
    {
      context.addHeader(
        "x-amz-security-token",
        s3securityToken);
    }

    /**
      * Use "UNSIGNED-PAYLOAD" as the content hash.
      */ 
    String authorization = null;
    String iv = null;
    String encryptionKey = null;
    String matDesc = null;
    String sha256Digest = "UNSIGNED-PAYLOAD";

    /**
      * Get the current dates.
      */
    String[] dates = currentDates();

    context.addHeader("x-amz-content-sha256", 
      sha256Digest);

    context.addHeader("x-amz-date", 
      dates[0]);

    context.addHeader("Date", 
      dates[1]);

    authorization = createAuthorization(
      "HEAD",
      hostPath,
      resourceFilePath.toString() + (fromMultipart ? "?partNumber=1" : ""),
      s3Region,
      s3secretKey,
      s3accessKey,
      s3securityToken,
      sha256Digest,
      dates,
      iv,
      encryptionKey,
      matDesc);

    context.setAuthorization(
      authorization);

    context.setAccept(
      "gzip, deflate");

    configureHeaders(
      context);

    String aesKey = null;
    String aesIV = null;

    HttpRequestBuilder builder = new HttpRequestBuilder(
      context, true);

    try
    {
      // A HEAD request: only the response headers are used.
      builder.executeHead();

      /**
        * Get all response headers. 
        */
      Hashtable responseHeaders = 
        builder.getResponseHeaders();

      Enumeration headerKeys = 
        responseHeaders.keys();

      /**
        * Find the aes encryption key and iv.
        */
      while(headerKeys.hasMoreElements())
      {
        String currentHeader = 
          ((String)headerKeys.nextElement());

        // Header names are compared case-insensitively, since the response may not keep the case
        // of the sent names.
        if(StringUtils.equalsIgnoreCase(
          currentHeader,
          "x-amz-meta-x-amz-key"))
        {
          aesKey = 
            ((String)responseHeaders.get(
              currentHeader));

          continue;
        }
        else if(StringUtils.equalsIgnoreCase(
          currentHeader,
          "x-amz-meta-x-amz-iv"))
        {
          aesIV = 
            ((String)responseHeaders.get(
              currentHeader));

          continue;
        }
        else if(StringUtils.equalsIgnoreCase(
          currentHeader,
          "Content-Range"))
        {
          String[] values = 
            StringUtils.split((String)responseHeaders.get(
              currentHeader), 
                true, "_");

          // The Range value is saved only when the split yields exactly two parts. getObject later
          // sends it as the Range header.
          if(values.length == 2)
          {
            s.setString(
              "S3_Content_Range", 
                StringUtils.format(
                  "{0}={1}", 
                  new String[]
                  {
                    values[0],
                    values[1]
                  }));
          }
        }
      }
    }
    finally
    {
      builder.close();
    }
        
    EncryptionMaterials result = null;

    /**
      * Build the encryption materials.
      */
    String materialsKey = s.getString("_querytagemasterkey");
    
    // The result is null unless both key and IV headers were returned, so a caller sees an object
    // without them as unencrypted.
    if(!StringUtils.isNullOrEmpty(aesIV) &&
      !StringUtils.isNullOrEmpty(aesKey))
    {
      result = new EncryptionMaterials(
        materialsKey, aesKey, aesIV);
    }

    return(result);
  }

// --------------------------------------------------------
// Downloads the object from S3
// --------------------------------------------------------
  public static ByteStreamBuffer getObject(
    JsonNode s)
      throws Exception
  {
    /**
      * Get the request details.
      */
    String s3Region = 
      s.getString("_s3region");

    String s3bucket = 
      s.getString("_s3bucket");

    String s3resourcePath = 
      s.getString("_s3resourcepath");

    String s3accessKey =
      s.getString("_s3accesskey");

    String s3secretKey =
      s.getString("_s3secretkey");

    String s3securityToken =
      s.getString("_s3securitytoken");

    /**
      * Build the host path. 
      */
    String hostPath = buildHostPath(
      StringUtils.toBoolean(
        s.getString("UseVirtualHosting"), 
        false), s3bucket, s.getString("_s3endpoint"));

    /**
      * Get the full object identifier.
      */
    String objectPrefix =
      s.getString("_uploadobjectidentifier"); 

    /**
      * Build the full file path.
      */
    StringBuilder fullFilePath = new StringBuilder();
    StringBuilder resourceFilePath = new StringBuilder();

    resourceFilePath.append(s3resourcePath).append(
      encodePath(objectPrefix, false));

    fullFilePath.append("https://").append(hostPath).append("/").append(
      resourceFilePath.toString());

    HttpRequestContext context = new HttpRequestContext(
      s);

    context.setUrl(
      fullFilePath.toString());

    context.addHeader(
      "x-amz-s3-version", "2009-02-01");

    if(!StringUtils.isNullOrEmpty(
      s3securityToken))
    {
      context.addHeader(
        "x-amz-security-token",
        s3securityToken);
    }

    /**
      * Create the authorization string.
      */
    String authorization = null;
    String iv = null;
    String encryptionKey = null;
    String matDesc = null;

    /**
      * Use "UNSIGNED-PAYLOAD" as the content hash.
      */ 
    String sha256Digest = "UNSIGNED-PAYLOAD";

    /**
      * Get the current dates.
      */
    String[] dates = 
      currentDates();

    context.addHeader("x-amz-content-sha256", 
      sha256Digest);

    context.addHeader("x-amz-date", 
      dates[0]);

    context.addHeader("Date", 
      dates[1]);

    authorization = createAuthorization(
      "GET",
      hostPath,
      resourceFilePath.toString(),
      s3Region,
      s3secretKey,
      s3accessKey,
      s3securityToken,
      sha256Digest,
      dates,
      iv,
      encryptionKey,
      matDesc);

    context.setAuthorization(
      authorization);

    context.setAccept(
      "application/octet-stream");

    /**
      * Do not support compression of the
      * incoming response.
      */
    context.setOptions(
      "AllowHTTPCompression=False");

    /**
      * Get the content range.
      */
    String contentRangeString = s.getString(
      "S3_Content_Range");

    /**
      * If present add the content
      * range constraint.
      */
    if(!StringUtils.isNullOrEmpty(contentRangeString))
    {
      // The Range header is not among the signed headers, so adding it does not affect the
      // signature.
      context.addHeader("Range", 
        contentRangeString);
    }

    /**
      * Modify the default headers.
      */
    configureHeaders(
      context);

    ByteStreamBuffer buffer = null;
    HttpExecutor executor = new HttpExecutor();
    HttpRequestBuilder builder = new HttpRequestBuilder(
      context, true);

    try
    {
      // fetchBytes is given the verb explicitly, and it must match the "GET" signed above.
      buffer = new ByteStreamBuffer(
        executor.fetchBytes(
          builder,
          "GET"));
    }
    finally
    {
      builder.close();
    }
    return (buffer);
  }
  // --------------------------------------------------------
  // Creates file authorization string.
  // --------------------------------------------------------
  public static String createAuthorization(
    String verb,
    String hostPath,
    String filePath,
    String s3Region,
    String s3secretKey,
    String s3accessKey,
    String s3securityToken,
    String sha256Digest,
    String[] dates,
    String iv,
    String encryptionKey,
    String matDesc)
      throws Exception
  {
    /**
      * Build the header names and values
      * that define the signature.
      */
    ArrayList hName = new ArrayList();
    ArrayList hValue = new ArrayList();

    // Signed header names must be lowercase and in alphabetical order. hName and hValue are
    // parallel lists, so every name added here needs its value added at the same position below.
    hName.add(
      "date");

    hName.add(
      "host");

    hName.add(
      "x-amz-content-sha256");

    hName.add(
      "x-amz-date");

    /**
      * Add the encryption headers only if present.
      */
    if(!StringUtils.isNullOrEmpty(
      iv))
    {
      hName.add(
        "x-amz-meta-x-amz-iv");
    }

    if(!StringUtils.isNullOrEmpty(
      encryptionKey))
    {
      hName.add(
        "x-amz-meta-x-amz-key");
    }

    if(!StringUtils.isNullOrEmpty(
      matDesc))
    {
      hName.add(
        "x-amz-meta-x-amz-matdesc");
    }

    hName.add(
      "x-amz-s3-version");

    /**
      * Build the Amazon signature.
      * Make sure the headers are in
      * alphabetical order.
      */
    hValue.add(
      dates[1]);

    // The signed host is the host alone; in path style the "/bucket" after it begins the
    // canonical URI.
    String host = hostPath.indexOf('/') < 0 ? hostPath : hostPath.substring(0, hostPath.indexOf('/'));
    hValue.add(
      host);

    hValue.add(
      sha256Digest);

    hValue.add(
      dates[0]);

    if(!StringUtils.isNullOrEmpty(
      iv))
    {
      hValue.add(
        iv);
    }

    if(!StringUtils.isNullOrEmpty(
      encryptionKey))
    {
      hValue.add(
        encryptionKey);
    }

    if(!StringUtils.isNullOrEmpty(
      matDesc))
    {
      hValue.add(
        matDesc);
    }

    // This literal must equal the x-amz-s3-version header that each request sends. Changing one
    // without the other breaks every signature.
    hValue.add(
      "2009-02-01");

    /**
      * Only add the x-amz-security-token
      * if it is present.
      */
    if(!StringUtils.isNullOrEmpty(
      s3securityToken))
    {
      // The token goes last because "x-amz-s3-version" sorts before "x-amz-security-token" ('3'
      // precedes 'e'). Any new header must be slotted in at its sorted position, not appended.
      hName.add(
        "x-amz-security-token");

      hValue.add(
        s3securityToken);
    }

    StringBuilder translation = new StringBuilder();

    for(int index = 0; index < hName.size(); index++)
    {
      translation.append(
        (String)hName.get(index));

      if((index + 1) < hName.size())
      {
        translation.append(
          ";");
      }
    }

    String signedHeaders = translation.toString();

    /**
      * Build the canonical request.
      */
    translation = new StringBuilder();
    translation.append(verb).append("\n"); 

    /**
      * Check for optional query string parameter
      * and remove them for the canonical request.
      */
    translation.append(hostPath.substring(host.length())).append("/");

    // The canonical URI drops the query string, which is signed separately. For doesObjectExist,
    // "?encoding-type=url&prefix=..." gives a canonical URI of "/" (with the bucket first in path style).
    if(filePath.indexOf('?') >= 0)
    {
      translation.append(
        filePath.substring(0, filePath.indexOf('?')));
    }
    else
    {
      translation.append(
        filePath);
    }
    
    translation.append("\n");

    String query = canonicalQuery(
      filePath);

    // With no query, canonicalQuery returns null and the query line stays empty, but its newline
    // is still written.
    if(!StringUtils.isNullOrEmpty(query))
    {
      translation.append(
        query);
    }

    /**
      * Add the header names 
      * and values.
      */
    translation.append("\n");

    for(int index = 0; index < hName.size(); index++)
    {
      translation.append(
        (String)hName.get(index));

      translation.append(
        ":");

      translation.append(
        (String)hValue.get(index));

      translation.append(
        "\n");
    }

    /**
      * Add the signed headers 
      * and the hashed body. 
      */
    translation.append(
      "\n");

    // The newline before this line plus the one ending the last header line leave the blank line
    // that the canonical request expects before the signed-header list.
    translation.append(
      signedHeaders);

    translation.append(
      "\n");

    translation.append(
      sha256Digest);

    String canonicalRequest = translation.toString();

    /**
      * Build the string to sign.
      */
    translation = new StringBuilder();
    translation.append(
      "AWS4-HMAC-SHA256\n").append(dates[0]).append("\n");

    StringBuilder scope = new StringBuilder();

    // The scope uses the first eight characters of the x-amz-date value, which are its yyyyMMdd
    // part. It is reused in the Credential field, so both always agree.
    scope.append(
      dates[0].substring(0, 8)).append("/").append(
      s3Region).append("/").append(
      "s3/aws4_request");

    translation.append(
      scope.toString()).append(
      "\n");

    /**
      * Add the hashed canonical
      * request.
      */
    translation.append(
      sha256Hex(
        canonicalRequest));

    String stringToSign = translation.toString();
    // Derives the signing key by chaining HMAC-SHA256 over "AWS4" plus the secret, then the
    // yyyyMMdd date, the region, "s3" and "aws4_request". The last HMAC is over the string to
    // sign. The date and region here must match the credential scope, or S3 rejects the signature.
    String signature = null;

    /**
      * Create the HMAC signature.
      */
    byte[] hmacSha256 = HmacHelper.hmac(
      HmacHelper.hmac(
        HmacHelper.hmac(
          HmacHelper.hmac(
            HmacHelper.hmac(
              StringUtils.toBytes(
                "AWS4" + s3secretKey),
              StringUtils.toBytes(
                dates[0].substring(0, 8)),
              "SHA256"),
            StringUtils.toBytes(
              s3Region),
            "SHA256"),
          StringUtils.toBytes(
            "s3"),
          "SHA256"),
        StringUtils.toBytes(
          "aws4_request"),
        "SHA256"),
      StringUtils.toBytes(stringToSign),
      "SHA256");

    /**
      * Convert the signature to hex.
      */
    signature = StringUtils.asText(
      StringUtils.hexEncode(
        hmacSha256, false));

    /**
      * Create the resulting
      * authorization string.
      */
    translation = new StringBuilder();
    translation.append(
      "AWS4-HMAC-SHA256 Credential=").append(s3accessKey).append("/").append(
      scope.toString());

    translation.append(
      ",SignedHeaders=").append(
      signedHeaders);

    translation.append(
      ",Signature=").append(
      signature);

    /**
      * Get the result and return it.
      */
    String result = translation.toString();

    return (result);
  }
  // --------------------------------------------------------
  // Creates the host section string.
  // --------------------------------------------------------
  public static String buildHostPath(
    boolean virtualHostBucket,
    String s3bucket,
    String endPoint)
  {
    StringBuilder hostPathIdentifier = new StringBuilder();
    // The stage's own endpoint, when it names one, takes the place of the default host.
    String host = StringUtils.isEmpty(endPoint) ? defaultHost : endPoint;

    /**
      * Build the host path. Determines
      * to use virtual hosting or path
      * based hosting
      * based on the property
      * value.
      */
    if(virtualHostBucket)
    {
      // With virtual hosting and bucket "b", the result is "b.s3.amazonaws.com". Otherwise it is
      // "s3.amazonaws.com/b". Its part before any "/" is the signed host value.
      hostPathIdentifier.append(s3bucket).append(".").append(host);
    }
    else
    {
      hostPathIdentifier.append(host).append("/").append(
        s3bucket);
    }

    String result = hostPathIdentifier.toString();

    return (result);
  }
  // --------------------------------------------------------
  // Updates the request's header settings for S3.
  // --------------------------------------------------------
  private static void configureHeaders(
    HttpRequestContext c)
  {
    /**
      * Get the existing header names.
      */
    String exemptionNames = StringUtils.join(
      ",", c.getHeaderNames());

    /**
      * Add the security token and encryption
      * data headers to the existing names.
      */
    c.setExemptHeaderNames(exemptionNames +
      ",x-amz-security-token,x-ms-meta-encryptiondata");

    // Response capture is limited to the encryption key and IV headers that getEncryptionMaterials
    // reads.
    c.setCaptureResponseHeaders(
      true);

    /**
      * Response headers holding the
      * encryption key and iv.
      */
    c.setResponseHeadersToCapture(
      "x-amz-meta-x-amz-key,x-amz-meta-x-amz-iv");

    return;
  }
  // --------------------------------------------------------
  // Gets the current date in the ISO 8601 basic and HTTP formats.
  // --------------------------------------------------------
  private static String[] currentDates()
  {
    // Element 0 is the x-amz-date value and the scope date source. Element 1 is the HTTP Date
    // header. Both come from one Date, so they never disagree.
    String[] dates= new String[2];

    /**
      * Get the current dates.
      */
    Date d = new Date();

    // ISO 8601 basic format in UTC, e.g. "yyyyMMddTHHmmssZ". Its first eight characters form the
    // scope date.
    SimpleDateFormat x = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");

    x.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));

    dates[0] = x.format(d);

    // Locale.US keeps day and month names in English whatever the default locale is. "GMT" is
    // appended as a literal after the formatted time.
    x = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ", Locale.US);

    x.setTimeZone(TimeZone.getTimeZone("GMT"));

    dates[1] = x.format(d) + "GMT";

    return(dates);
  }
  // --------------------------------------------------------
  // Returns the canonical query string.  Assumes name=value 
  // and ampersand separated parameters.
  // --------------------------------------------------------
  private static String canonicalQuery(
    String s)
  {
    /**
      * Rebuild the part of the URL after
      * the "?", giving every parameter an "=".
      * Note if no "?" then return null.
      */
    int q = s.indexOf('?');

    if(q >= 0)
    {
      StringBuilder t = new StringBuilder();

      // Parameters keep the order they arrive in and are not sorted. Callers must therefore build
      // query strings already in sorted order, as "encoding-type" before "prefix" does. A bare
      // "flag" is emitted as "flag=".
      String[] parms = StringUtils.splitOnChar(
        s.substring(
          q + 1), 
        true,
        '&');

      for(int z = 0; z < parms.length; z++)
      {
        if(z > 0)
          t.append('&');

        String[] segment_query = StringUtils.splitOnChar(
          parms[z],
          true,
          '=');

        t.append(segment_query[0]).append('=');

        if((segment_query.length == 2) && 
          (!StringUtils.isNullOrEmpty(segment_query[1])))
          t.append(segment_query[1]);
      }
      return(t.toString());
    }
    return(null);
  }
  // --------------------------------------------------------
  // Returns the hex coded sha256 digest of a string.
  // --------------------------------------------------------
  private static String sha256Hex(
    String r)
      throws Exception
  {
    /**
      * Build the hex version 
      * of a SHA256 hash.
      */
    byte[] d = RequestHeaderConfigurer.digest("sha256",
      StringUtils.stringToBytes(
        r));

    /**
      * Return the hex converted
      * hash code.
      */
    return (StringUtils.decodeBytes(
      StringUtils.hexEncode(d, false), "US-ASCII"));
  }
  // --------------------------------------------------------
  // Extracts the S3 error details and builds exception.
  // --------------------------------------------------------
  private static Exception buildServiceException(
    String responseBody,
    Exception detailException)
  {
    // An empty body keeps the original exception.
    if(responseBody.length() == 0)
    {
      return (detailException);
    }

    /**
      * Parse the original response
      * for S3 error details.
      */
    try
    {
      XmlParser x = new XmlParser();

      x.setIgnoreNamespaces(true);
      x.load(
        responseBody);

      /**
        * Get the S3 error code.
        */
      if(x.hasNode("/Error/Code"))
      {
        /**
          * Get the error code text.
          */
        x.selectNode("/Error/Code");

        // Any parse failure, including a missing message node, falls through to the catch and
        // keeps the original exception.
        String errorCode = x.getText();

        /**
          * Get the error details.
          */
        x.selectNode("/Error/Message");

        String errorDetails = x.getText();

        /**
          * Build the new exception.
          */
        return (new CoreException(
          errorCode,
          errorDetails,
          detailException));
      }
      else
      {
        /**
          * Return the original exception.
          */
        return (detailException);
      }
    }
    catch(Exception z)
    {
      /**
        * Return the original exception.
        */
      return (detailException);
    }
  }
  // --------------------------------------------------------
  // URL encodes a path, segment by segment unless encoding
  // it whole, with spaces as %20.
  // --------------------------------------------------------
  private static String encodePath(
    String r,
    boolean g)
      throws Exception
  {
    StringBuilder b = new StringBuilder();

    // Segment mode keeps "/" separators unencoded. Whole mode also encodes the slashes, which the
    // prefix query value needs.
    if(!g)
    {
      String[] x = StringUtils.split(
        r,
        true,
        "/");

      for(int y = 0; y < x.length; y++)
      {
        b.append(
          StringUtils.urlEncode(
            x[y], true));

        if((y + 1) < x.length)
        {
          b.append(
            "/");
        }
      }
    }
    else
    {
      b.append(
        StringUtils.urlEncode(
          r, true));
    }
    // Any "+" in the encoded text becomes "%20", so a space in a key is signed as %20. For
    // example, "my dir/a b.txt" becomes "my%20dir/a%20b.txt".
    return (
      StringUtils.replace(
        b.toString(), "+", "%20"));
  }
}

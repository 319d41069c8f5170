/*
 * Formatter that signs the current value with HMAC-SHA1 using the first parameter as key, and
 * returns the digest as Base64, or as hex when a second parameter is false.
 */
package SolnoFen;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Compute signature for string
 *
 * HMAC SHA1 + Base64 encoding
 *
 */
public class HmacSha1Function extends FormatterBase implements FormatterPlugin {
  /**
   * Supplies the usage text describing the key and toBase64 inputs.
   */
  @Override
public String getInfo() {
    return "<rsb:info title='[rss:attr | hmacsha1([key], [toBase64])]' desc='Encrypt a string with the passed-in key and HmacSHA1 algorithm.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='key' desc='The string as a secret key used for encryption.' required='true' /><input name='toBase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string. Default is true.' required='false' /><output desc='The encrypted result.'/></rsb:info>";
  }

  @Override
public String apply(String currentValue, String[] parameters)
      throws CoreException {
    // The key is required; a null or empty input value is then returned unchanged without signing.
    if (parameters.length < 1) {
      throw new CoreException(StringUtils.componentName(this),
          "You must set at least one parameter.");
    }
    if (StringUtils.isNullOrEmpty(currentValue)) return currentValue;
    try {        
      // Key and input are both encoded as UTF-8, so the same text always yields the same 20-byte
      // digest.
      byte[] keyBytes = parameters[0].getBytes("UTF-8");
      // Get an hmac_sha1 key from the raw key bytes
      SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
      
      // Get an hmac_sha1 Mac instance and initialize with the signing key
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(signingKey);

      // Compute the hmac on input data bytes
      byte[] rawHmac = mac.doFinal(currentValue.getBytes("UTF-8"));

      // toBase64 defaults to true, so hex output needs an explicit false second parameter, as in
      // hmacsha1(key, false).
      if (parameters.length > 1 && !StringUtils.toBoolean(parameters[1], true))
        return StringUtils.toText(StringUtils.encodeHex(rawHmac, true));
      else
        return StringUtils.encodeBase64(rawHmac);
    } catch (Exception e) {
      // Any failure from encoding or the MAC is reported as a CoreException carrying the exception
      // text.
      throw new CoreException(StringUtils.componentName(this),
          e.toString(), e.getCause());
    }
  }
}

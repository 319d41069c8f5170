/*
 * Evaluates HASHBYTES by normalizing the algorithm name, mapping it to a MessageDigest algorithm
 * and digesting the input in one call; a null in either argument gives null.
 */
package SolnoFen;

import java.security.MessageDigest;
import java.sql.Types;
import java.util.Locale;

/**
 * HASHBYTES(algorithm, input): the digest of the input (bytes, or text as UTF-8) by MD2, MD5, SHA,
 * SHA1, SHA2_256 or SHA2_512, as bytes.
 */
public class HashBytesFunction extends ScalarFunction
{
    public HashBytesFunction() {
        super("HASHBYTES", Types.VARBINARY, 2, 2);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0]) || isNull(args[1])) return null;
        String name = NumberUtils.asString(args[0], "").trim().toUpperCase(Locale.ROOT);
        // The name is trimmed and upper-cased first, so " sha2_256 " maps to SHA-256, and both SHA
        // and SHA1 map to SHA-1.
        String algorithm = name.equals("MD2") || name.equals("MD5") ? name
                         : name.equals("SHA") || name.equals("SHA1") ? "SHA-1"
                         : name.equals("SHA2_256") ? "SHA-256" : name.equals("SHA2_512") ? "SHA-512" : null;
        if (algorithm == null) throw ErrorFactory.create("Function", "The hash algorithm {0} is not supported.", new Object[] {name});
        // Input that is not a byte array is taken as text and encoded to UTF-8 before hashing.
        byte[] input = args[1] instanceof byte[] ? (byte[]) args[1] : StringUtils.getUtf8Bytes(NumberUtils.asString(args[1], null));
        return MessageDigest.getInstance(algorithm).digest(input);
    }
}

/*
 * Converts DSA key components between their byte form in DsaParameters and PEM or XML text. encode
 * and decode go through a KeyContext and the JDK KeyFactory, except for the "DSA PRIVATE KEY"
 * layout, which is written with Asn1Element and read by the small DER reader at the bottom.
 * encodeParameters and parse handle the XML form. In DsaParameters, a, b, c, d and f hold P, Q, G,
 * Y and X, and number reads each one as an unsigned value.
 */
package SolnoFen;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DSA keys as text. PEM: "PUBLIC KEY" (X.509 SubjectPublicKeyInfo), "PRIVATE KEY" (PKCS#8) and
 * "DSA PRIVATE KEY" (PKCS#1 style: SEQUENCE { 0, p, q, g, y, x }); the JDK's DSA KeyFactory reads
 * and writes the first two. XML: <DSAKeyValue> with Base64 P, Q, G, Y and X.
 */
public class KeyCodec
{
    /**
     * Group 1 captures the label, and the backreference makes the END line repeat it; DOTALL lets
     * the body span lines, and the lazy body means only the first block is taken.
     */
    private static final Pattern PEM = Pattern.compile("-----BEGIN ([A-Z ]+)-----(.*?)-----END \\1-----", Pattern.DOTALL);
    /**
     * The closing tag must repeat the opening letter, and only P, Q, G, Y or X match, in either
     * case.
     */
    private static final Pattern XML_PART = Pattern.compile("<([PQGYX])>([^<]*)</\\1>", Pattern.CASE_INSENSITIVE);

    /** A private key when the context holds X (PKCS1 or PKCS8 as format says), else a public key. */
    public static String encode(KeyContext ctx, String format) {
        DsaParameters k = ctx.dsaParameters;
        try {
            KeyFactory factory = KeyFactory.getInstance("DSA");
            // With no X there is no private key, so the public key is built from Y, P, Q and G, in
            // the order DSAPublicKeySpec takes them.
            if (k.f == null) {
                return pem("PUBLIC KEY", factory.generatePublic(new DSAPublicKeySpec(number(k.d), number(k.a), number(k.b), number(k.c))).getEncoded());
            }
            if ("PKCS1".equals(format)) {
                // 0x02 is the DER INTEGER tag and 0x30 the SEQUENCE tag; the version 0 comes
                // first, then P, Q, G, Y and X. toByteArray adds a leading zero byte when the top
                // bit is set, so each INTEGER stays positive.
                byte[] body = Asn1Element.encode(0x02, new byte[] {0});
                for (byte[] v : new byte[][] {k.a, k.b, k.c, k.d, k.f}) {
                    body = ByteSlicer.concat(body, Asn1Element.encode(0x02, number(v).toByteArray()));
                }
                return pem("DSA PRIVATE KEY", Asn1Element.encode(0x30, body));
            }
            // The PKCS#8 form needs only X, P, Q and G; Y is left out.
            return pem("PRIVATE KEY", factory.generatePrivate(new DSAPrivateKeySpec(number(k.f), number(k.a), number(k.b), number(k.c))).getEncoded());
        }
        catch (GeneralSecurityException e) {
            throw new DriverException(e, 105, "DSA key parameters incorrect.");
        }
    }

    /** Fills the context from PEM text; keyType stays 0 when the text holds no DSA key. */
    public static void decode(KeyContext ctx, String keyText) {
        // Text with no BEGIN/END pair leaves the context untouched.
        Matcher m = PEM.matcher(keyText);
        if (!m.find()) {
            return;
        }
        DsaParameters k = ctx.dsaParameters;
        try {
            // The MIME decoder skips the line breaks inside the PEM body.
            byte[] der = Base64.getMimeDecoder().decode(m.group(2));
            KeyFactory factory = KeyFactory.getInstance("DSA");
            if (m.group(1).equals("DSA PRIVATE KEY")) {
                // Item 0 is the version, and items 1 to 5 are P, Q, G, Y and X, kept as the raw
                // INTEGER contents.
                List<byte[]> v = readSequence(der);
                k.a = v.get(1);
                k.b = v.get(2);
                k.c = v.get(3);
                k.d = v.get(4);
                k.f = v.get(5);
            }
            else if (m.group(1).equals("PRIVATE KEY")) {
                DSAPrivateKey key = (DSAPrivateKey) factory.generatePrivate(new PKCS8EncodedKeySpec(der));
                DSAParams p = key.getParams();
                setParams(k, p);
                // PKCS#8 holds only X, so Y is derived as G^X mod P.
                k.d = p.getG().modPow(key.getX(), p.getP()).toByteArray();
                k.f = key.getX().toByteArray();
            }
            else if (m.group(1).equals("PUBLIC KEY")) {
                DSAPublicKey key = (DSAPublicKey) factory.generatePublic(new X509EncodedKeySpec(der));
                setParams(k, key.getParams());
                k.d = key.getY().toByteArray();
            }
            else {
                // Other labels, such as an RSA key, leave keyType at 0.
                return;
            }
            // Reached only after one of the three branches finishes without an exception.
            ctx.keyType = 2;
        }
        catch (GeneralSecurityException | RuntimeException e) {
            // not a DSA key, or damaged text: keyType stays 0
        }
    }

    /**
     * Writes the components in the order P, Q, G, Y, X, each as Base64 with no line breaks; null
     * components are skipped, and X appears only when includePrivate is set.
     */
    public static String encodeParameters(DsaParameters k, boolean includePrivate) {
        StringBuilder sb = new StringBuilder("<DSAKeyValue>");
        String[] names = {"P", "Q", "G", "Y", "X"};
        byte[][] values = {k.a, k.b, k.c, k.d, includePrivate ? k.f : null};
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) {
                sb.append('<').append(names[i]).append('>').append(Base64.getEncoder().encodeToString(values[i])).append("</").append(names[i]).append('>');
            }
        }
        return sb.append("</DSAKeyValue>").toString();
    }

    /** The DsaParameters of the <DSAKeyValue> text in the info's store. */
    public static Object parse(ErrorInfo info) {
        DsaParameters k = new DsaParameters();
        // The tags may come in any order, and a repeated tag overwrites the earlier value.
        Matcher m = XML_PART.matcher(info.getStore());
        while (m.find()) {
            // Trimming and the MIME decoder let values carry spaces and line breaks.
            byte[] value = Base64.getMimeDecoder().decode(m.group(2).trim());
            switch (m.group(1).toUpperCase()) {
                case "P": k.a = value; break;
                case "Q": k.b = value; break;
                case "G": k.c = value; break;
                case "Y": k.d = value; break;
                // The pattern admits only P, Q, G, Y and X, so the default case is always X.
                default: k.f = value; break;
            }
        }
        return k;
    }

    private static void setParams(DsaParameters k, DSAParams p) {
        k.a = p.getP().toByteArray();
        k.b = p.getQ().toByteArray();
        k.c = p.getG().toByteArray();
    }

    /**
     * Signum 1 reads the bytes as unsigned, so {0x80} gives 128 rather than -128. A missing
     * component raises error 105, so encode needs P, Q, G and Y to be present.
     */
    private static BigInteger number(byte[] unsigned) {
        if (unsigned == null) {
            throw new DriverException(105, "DSA key parameters incorrect.");
        }
        return new BigInteger(1, unsigned);
    }

    private static String pem(String label, byte[] der) {
        // The MIME encoder breaks the Base64 into 64-character lines separated by
        // ByteConstants.NEWLINE.
        return "-----BEGIN " + label + "-----\r\n" + Base64.getMimeEncoder(64, ByteConstants.NEWLINE).encodeToString(der)
            + "\r\n-----END " + label + "-----\r\n";
    }

    /** The contents of the values inside the DER SEQUENCE. */
    private static List<byte[]> readSequence(byte[] der) {
        // The one-element array lets readValue move the caller's offset forward.
        int[] pos = {0};
        byte[] body = readValue(der, pos);
        List<byte[]> items = new ArrayList<byte[]>();
        // body is a new array, so reading starts again at its first byte.
        pos[0] = 0;
        while (pos[0] < body.length) {
            items.add(readValue(body, pos));
        }
        return items;
    }

    private static byte[] readValue(byte[] der, int[] pos) {
        // The tag byte is skipped. A length byte below 0x80 is the length itself; otherwise its
        // low 7 bits count the length bytes that follow, so 0x82 means two bytes.
        int p = pos[0] + 1;
        int length = der[p++] & 0xFF;
        if (length > 0x80) {
            int size = length & 0x7F;
            length = ByteSlicer.toInt(der, p, size);
            p += size;
        }
        // Moves the offset past this value to the next element.
        pos[0] = p + length;
        return ByteSlicer.slice(der, p, length);
    }
}

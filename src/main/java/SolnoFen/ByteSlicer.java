package SolnoFen;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * Byte-array helpers for the wire formats: big-endian numbers, slices, Base64, and the text
 * helpers the protocol classes call here.
 */
public class ByteSlicer
{
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static byte[] slice(byte[] data, int offset, int count) {
        return Arrays.copyOfRange(data, offset, offset + count);
    }

    /** The n low bytes of v, big-endian. */
    public static byte[] toBytes(int v, int n) {
        byte[] r = new byte[n];
        for (int i = n - 1; i >= 0; i--, v >>>= 8) r[i] = (byte) v;
        return r;
    }

    /** The big-endian unsigned number in n bytes of data from offset. */
    public static int toInt(byte[] data, int offset, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) v = (v << 8) | (data[offset + i] & 0xFF);
        return v;
    }

    public static byte[] toBytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }
    public static String toText(byte[] data) { return new String(data, StandardCharsets.UTF_8); }

    public static byte[] encode(byte[] data, boolean lineBreaks) { return StringUtils.encodeBinary(data, lineBreaks); }
    public static byte[] decodeBytes(String s) { return StringUtils.decodeBase64(s); }
    public static String toBase64Url(byte[] data) { return Base64.getUrlEncoder().encodeToString(data); }

    public static String trimEnd(String s, char[] chars) {
        int end = s.length();
        while (end > 0 && new String(chars).indexOf(s.charAt(end - 1)) >= 0) end--;
        return s.substring(0, end);
    }

    public static String substring(String s, int begin, int end) { return s.substring(begin, end); }

    /** Splits s on sep; trim trims each part, dropEmpty leaves out empty parts. */
    public static String[] split(String s, String sep, boolean trim, boolean dropEmpty) {
        java.util.List<String> parts = new java.util.ArrayList<String>();
        for (String p : s.split(java.util.regex.Pattern.quote(sep), -1)) {
            if (trim) p = p.trim();
            if (!dropEmpty || p.length() > 0) parts.add(p);
        }
        return parts.toArray(new String[0]);
    }

    public static boolean isNullOrEmpty(String s) { return StringUtils.isNullOrEmpty(s); }
    public static boolean isEqual(String a, String b) { return StringUtils.isEqual(a, b); }
    public static boolean textEquals(String a, String b) { return StringUtils.textEquals(a, b); }
}

package SolnoFen;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodes and decodes data in one format: 3 is URL (percent) encoding, which when strict also
 * writes a space as %20 and "*" as %2A, not "+" and "*". The static encodeBytes gives hex.
 */
public class Encoder
{
    protected final Object syncKey;
    private int format;
    private boolean strict;
    private byte[] decodedData = ByteConstants.EMPTY_BYTES;
    private byte[] encodedData = ByteConstants.EMPTY_BYTES;

    public Encoder(Object platform, Object syncKey) {
        this.syncKey = syncKey;
    }

    public void setFormat(int format) { this.format = format; }
    public void setStrict(boolean strict) { this.strict = strict; }
    public byte[] getDecodedData() { return this.decodedData; }
    public void setDecodedData(byte[] data) { this.decodedData = data; }
    public byte[] getEncodedData() { return this.encodedData; }
    public void setEncodedData(byte[] data) { this.encodedData = data; }

    public void encode() {
        checkFormat();
        String text = URLEncoder.encode(ByteSlicer.toText(this.decodedData), StandardCharsets.UTF_8);
        if (this.strict) text = text.replace("+", "%20").replace("*", "%2A");
        this.encodedData = ByteSlicer.toBytes(text);
    }

    public void decode() {
        checkFormat();
        String text = ByteSlicer.toText(this.encodedData);
        if (this.strict) text = text.replace("+", "%2B");
        this.decodedData = ByteSlicer.toBytes(URLDecoder.decode(text, StandardCharsets.UTF_8));
    }

    /** The bytes as hex digits, upper-case when upperCase is set. */
    public static byte[] encodeBytes(byte[] data, boolean upperCase) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format(upperCase ? "%02X" : "%02x", b));
        return ByteSlicer.toBytes(hex.toString());
    }

    private void checkFormat() {
        if (this.format != 3) throw new DriverException(161, "Unsupported encoding format: " + this.format);
    }
}

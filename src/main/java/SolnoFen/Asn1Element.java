package SolnoFen;

import java.io.ByteArrayOutputStream;

/**
 * One DER value: a tag and its content. A value that is not included is left out of its parent's
 * encoding.
 */
public class Asn1Element
{
    private final int tag;
    private final byte[] content;
    private boolean included = true;

    public Asn1Element(int tag, byte[] content) {
        this.tag = tag;
        this.content = content;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public boolean isIncluded() {
        return this.included;
    }

    protected byte[] getContent() {
        return this.content;
    }

    public byte[] getEncoded() {
        return encode(this.tag, getContent());
    }

    /** Tag, DER length (short or long form) and content. */
    public static byte[] encode(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int n = content.length;
        if (n < 0x80) {
            out.write(n);
        }
        else {
            int size = n < 0x100 ? 1 : n < 0x10000 ? 2 : n < 0x1000000 ? 3 : 4;
            out.write(0x80 | size);
            out.writeBytes(ByteSlicer.toBytes(n, size));
        }
        out.writeBytes(content);
        return out.toByteArray();
    }
}

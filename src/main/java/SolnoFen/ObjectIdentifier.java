/*
 * Encodes the dotted value as DER OBJECT IDENTIFIER content bytes (tag 0x06): the first two arcs
 * fold into one number, then each arc is written base 128, most significant group first.
 */
package SolnoFen;

import java.io.ByteArrayOutputStream;

/**
 * A DER OBJECT IDENTIFIER given in dotted form, such as "1.3.14.3.2.26".
 */
public class ObjectIdentifier extends Asn1Element
{
    public String value;

    public ObjectIdentifier() {
        super(0x06, null);
    }

    @Override
    protected byte[] getContent() {
        String[] parts = this.value.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < parts.length; i++) {
            long arc = i == 1 ? Long.parseLong(parts[0]) * 40 + Long.parseLong(parts[1]) : Long.parseLong(parts[i]);
            int shift = 63 - Long.numberOfLeadingZeros(arc | 1);
            // Arc 840 gives shift 9, so s starts at 7: 0x86 (6 with the continuation bit) and then
            // 0x48.
            for (int s = shift / 7 * 7; s > 0; s -= 7) {
                out.write((int) ((arc >>> s) & 0x7F) | 0x80);
            }
            out.write((int) (arc & 0x7F));
        }
        return out.toByteArray();
    }
}

package SolnoFen;

/**
 * An X.509 AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters }. The
 * parameters are NULL unless set otherwise, and are left out when not included.
 */
public class AlgorithmIdentifierBase extends Asn1Element
{
    public ObjectIdentifier algorithm = new ObjectIdentifier();
    public Asn1Element parameters = new Asn1Element(0x05, new byte[0]);

    public AlgorithmIdentifierBase() {
        super(0x30, null);
    }

    @Override
    protected byte[] getContent() {
        byte[] oid = this.algorithm.getEncoded();
        return this.parameters.isIncluded() ? ByteSlicer.concat(oid, this.parameters.getEncoded()) : oid;
    }
}

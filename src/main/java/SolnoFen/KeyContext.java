package SolnoFen;

/**
 * A key on its way to or from key text: its components and its kind (2 for DSA, 0 when the text
 * held no key KeyCodec could read).
 */
public class KeyContext
{
    public DsaParameters dsaParameters = new DsaParameters();
    public int keyType;
}

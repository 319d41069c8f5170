package SolnoFen;

/**
 * The DSA key components as unsigned big-endian bytes: a = P (prime), b = Q (subprime),
 * c = G (generator), d = Y (public value), f = X (private value).
 */
public class DsaParameters
{
    public byte[] a;
    public byte[] b;
    public byte[] c;
    public byte[] d;
    public byte[] f;
}

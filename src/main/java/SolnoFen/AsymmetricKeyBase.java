package SolnoFen;

/**
 * Common base of the key and value objects that copy themselves with clone().
 */
public abstract class AsymmetricKeyBase implements Cloneable
{
}

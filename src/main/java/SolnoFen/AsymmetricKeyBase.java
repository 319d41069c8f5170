package SolnoFen;

/**
 * Common base of the copyable value objects (keys, properties, link states): clone() gives a
 * field-by-field copy.
 */
public abstract class AsymmetricKeyBase implements Cloneable
{
}

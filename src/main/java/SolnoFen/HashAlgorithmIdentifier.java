package SolnoFen;

/**
 * The AlgorithmIdentifier of a hash function.
 */
public class HashAlgorithmIdentifier extends AlgorithmIdentifierBase
{
}

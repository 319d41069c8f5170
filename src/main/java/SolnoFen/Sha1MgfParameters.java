/*
 * Algorithm identifier preset for MGF1 using SHA-1 as its hash, with the hash's own parameters
 * marked as not included.
 */
package SolnoFen;

class Sha1MgfParameters extends AlgorithmIdentifierBase {
	HashAlgorithmIdentifier hashParams = new HashAlgorithmIdentifier();

	public Sha1MgfParameters() {
		super();
		algorithm.value = "1.2.840.113549.1.1.8";	// MGF1
		parameters = hashParams;
		
		hashParams.parameters.setIncluded(false);	// no parameters
		hashParams.algorithm.value = "1.3.14.3.2.26";	// SHA-1
	}
}

package SolnoFen;

/**
 * DES decryption in CBC mode.
 */
class DesCipher extends GenericCipher
{
    DesCipher(CryptoListener listener, Object syncRoot) {
        super(listener, syncRoot);
        this.algorithm = "DES";
    }
}

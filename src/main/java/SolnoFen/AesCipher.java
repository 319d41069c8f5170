/*
 * Sets the GenericCipher fields for AES. setGcm and setMode both write mode, so whichever is
 * called last wins, and setGcm(false) resets mode to 0.
 */
package SolnoFen;

/**
 * AES decryption: CBC, or GCM with its tag length.
 */
class AesCipher extends GenericCipher
{
    AesCipher(CryptoListener listener, Object syncRoot) {
        super(listener, syncRoot);
        this.algorithm = "AES";
    }

    public void setKeySize(int bits) {
        this.keySize = bits;
    }

    public void setGcm(boolean gcm) {
        this.mode = gcm ? MODE_GCM : 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTagLength(int bits) {
        this.tagLength = bits;
    }
}

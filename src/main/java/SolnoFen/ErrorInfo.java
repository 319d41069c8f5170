package SolnoFen;

/**
 * A reference to credentials or key material: the kind of store (17 for key text given inline),
 * the store itself, its password and the subject to pick from it.
 */
public class ErrorInfo
{
    private final int storeType;
    private final String store;
    private final String password;
    private final String subject;

    public ErrorInfo(int storeType, String store, String password, String subject) {
        this.storeType = storeType;
        this.store = store;
        this.password = password;
        this.subject = subject;
    }

    public String getStore() {
        return this.store;
    }
}

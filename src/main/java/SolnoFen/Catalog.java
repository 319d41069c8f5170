package SolnoFen;

/** A catalog (database) of the connection. */
public class Catalog
{
    public final String name;
    public final String remarks;

    public Catalog(String name, String remarks) {
        this.name = name;
        this.remarks = remarks;
    }
}

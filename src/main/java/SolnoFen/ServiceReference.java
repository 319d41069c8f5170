package SolnoFen;

/**
 * A reference in an SMP service group: the document type's id and scheme, and the href of its
 * service metadata.
 */
public class ServiceReference
{
    private String id;
    private String scheme;
    private String href;

    public String getId() { return this.id; }
    public void setId(String value) { this.id = value; }
    public String getScheme() { return this.scheme; }
    public void setScheme(String value) { this.scheme = value; }
    public String getHref() { return this.href; }
    public void setHref(String value) { this.href = value; }
}

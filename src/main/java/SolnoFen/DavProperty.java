/*
 * Mutable holder for a property's namespace, local name, numeric type, text, language tag and
 * version, with a getter and setter for each. clone defers to the superclass.
 */
package SolnoFen;

public class DavProperty extends AsymmetricKeyBase {
    private String localName;
    private int type;
    private String text;
    private String xmlLang;
    private String namespace;
    private String version;

    /**
     * Both shorter constructors set the namespace to "DAV:", the type to 0 and the remaining
     * strings to empty. The no-argument one also leaves the local name empty.
     */
    public DavProperty() {
        this("DAV:", "", 0, "", "", "");
    }

    public DavProperty(String localName) {
        this("DAV:", localName, 0, "", "", "");
    }

    /**
     * The namespace comes before localName here, unlike in the one-argument form.
     */
    public DavProperty(String namespace, String localName, int type, String text, String xmlLang, String version) {
        this.namespace = namespace;
        this.localName = localName;
        this.type = type;
        this.text = text;
        this.xmlLang = xmlLang;
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }

    public String getLocalName() {
        return this.localName;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public int getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }

    public String getXmlLang() {
        return this.xmlLang;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setXmlLang(String xmlLang) {
        this.xmlLang = xmlLang;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

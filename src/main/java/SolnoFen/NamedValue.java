/*
 * Mutable name/value string pair; both start as empty strings, and the setters store whatever they
 * are given without checks.
 */
package SolnoFen;

public class NamedValue extends AsymmetricKeyBase {
	
    private String name = "";
    private String value = "";

	// Create an empty object for manipulation:
    public NamedValue() {
    }

    public NamedValue(String aName, String aValue) {
    	name = aName;
    	value = aValue;
    }
    
    // Public properties:

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String aName) throws DriverException {    	
    	name = aName;    	
    }

    public void setValue(String aValue) throws DriverException {
    	value = aValue;
    }

}

/*
 * Mutable pair of public name and value strings.
 */
package SolnoFen;

class NameValuePair {
    public String name;
    public String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}

/*
 * ValuePair built from a data object and a scale object, with its kind set to 1.
 */
package SolnoFen;

public class ObjectPair extends ValuePair {
    public ObjectPair(Object objData, Object objScale) {
        super(objData, objScale);
        this.setKind(1);
    }
}

package SolnoFen;

/**
 * Extra part of a GroupNode: told about each column the group handles and written after the
 * group's children.
 */
public interface NodeExtension {
    void notifyColumn(ProcessingContext ctx, int identity, String name, int dataType, int cardinality, int scale, ValueObject pojo);

    XmlElement toElement();
}

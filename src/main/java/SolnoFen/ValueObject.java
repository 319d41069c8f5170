package SolnoFen;

/**
 * The object a schema's columns are read into, handed to NodeExtension.notifyColumn.
 */
public interface ValueObject {
}

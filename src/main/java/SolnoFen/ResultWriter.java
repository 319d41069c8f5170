/*
 * Callback contract for result output. It receives attributes, text or binary values tagged with
 * name, id and value, status codes, and string arrays with per-element null flags.
 */
package SolnoFen;

/**
 * Callback interface for writing result output.
 */
public interface ResultWriter
{
    void writeAttribute(String id, String value);

    void writeBinary(
    	String attrName,
        String attrId,
        String attrValue,
        byte[] text);

    void writeText(
    	String attrName,
        String attrId,
        String attrValue,
        String text);

    void writeCode(int code, String message);

    void writeArray(
    	String name,
    	String[] elements,
    	String id, 
    	boolean[] nulls);
}

/*
 * Declares callbacks that a result producer calls to emit output. They cover status codes and
 * messages, errors, format and column descriptions, plain text, byte blobs written whole or in
 * parts, string lists and arrays, records, and closing tail or footer text. Every method returns
 * nothing, and no call order is defined here.
 */
package SolnoFen;

public interface ResultWriter3 {

    void writeCode(int result, String format);

    void writeNamedCode(String name, int value, String format);

    void writeMessage(int result, String format);

    void writeError(int errorCode, String errorMessage);

    void writeDetail(int result, String name, String format);

    void writeFormat(String name, int code, int byteCount, int typeCount, int elementClass, int stringFormat, int isMulti, int darkCount, boolean[] selections);

    void writeText(String text);

    void writeBytes(String name, byte[] data);

    void writeLabel(String label);

    void writeName(String name);

    void writeColumn(String scale, String name, String type,  int typeLevel, String format, int width, boolean[] selections);

    void writeTail(String message);

    void writeBlob(String name, String type, byte[] data, boolean[] selections);

    void writeBlobPart(String name, String field, byte[] buffer);

    void writeList(String[] elements);

    void writeArray(String keyName, String childName, String scheme, String[] list, boolean isElement);

    void writeRecord(byte[] data, String name, String value, String recordType, String schema, String keyName, boolean[] keyLookup);

    void writeFooter(String message);

}

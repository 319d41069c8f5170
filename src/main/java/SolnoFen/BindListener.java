/*
 * Declares six callbacks that receive bound values, most of them keyed by a string id and a
 * position index; each implementation decides what a call does.
 */
package SolnoFen;

/**
 * Callback for bound values.
 */
public interface BindListener extends SchemaBase {
    void bindText(String id, int index, String data);

    void bindFlags(String id, int index, boolean[] value);

    void bindBytes(String id, byte[] value, boolean v);

    void bindAlias(String id, int index, String value);

    void bindOther(String declaration, int typeSize, String s);

    void bindName(String sql);
}

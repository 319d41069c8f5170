/*
 * Declares twelve event callbacks through which results reach an implementation, from single
 * values up to a ten-argument file record; the interface holds no state or logic.
 */
package SolnoFen;

/**
 * Result event listener.
 */
public interface ResultListener {
    void onRowHeader(String a, String b, String c, int d, String e, String f);

    void onCount(int a);

    void onNamed(int a, String b);

    void onFlags(int a, int b, boolean[] c);

    void onPair(String a, String b);

    void onTriple(int a, String b, String c);

    void onRange(int a, long b, long c, int d);

    void onFileRecord(String a, String b, String c, String d, int e, String f, String g, long h, String i, boolean j);

    void onBytes(byte[] a, String b, String c, String d, boolean[] e);

    void onText(String a);

    void onIndex(int a);

    void onBlob(int a, long b, int c, byte[] d);
}

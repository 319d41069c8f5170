/*
 * Declares twelve trace callbacks, eleven of them notifications taking strings and ints; each
 * implementation decides how a call is recorded.
 */
package SolnoFen;

/**
 * Trace listener.
 */
public interface TraceListener {
    void notifyEntry(String a, String b, int c, String d);

    void notifyTriple(String a, String b, String c);

    /**
     * Takes no arguments, unlike every other method here.
     */
    void reset();

    void notifyUpdate(String a, String b, int c, String d);

    void notifyIndexed(int a, String b);

    void notifyPair(String a, String b);

    void notifyQuad(String a, String b, String c, String d);

    void notifyAlias(String a, String b, String c);

    void notifyAlert(String a, String b, String c);

    void notifyMessage(String a);

    void notifyDetail(String a, String b, String c, String d);

    void notifyFull(int a, String b, int c, String d, String e, String f, String g, int h);
}

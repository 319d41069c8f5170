/*
 * Declares thirteen logging callbacks, from plain text and lines to errors, codes, value arrays,
 * pairs, details, properties and levelled messages; each implementer must supply all of them.
 */
package SolnoFen;

public interface LogSink2 
{	
    void write(String p0);

    void writeLine(String p0);

    void writeEntry(String p0, String p1, String p2, boolean p3);

    void writeError(String p0);

    void writeCode(int p0, String p1);

    void writeValues(String p0, String[] p1);

    void writeWarning(String p0);

    void writeInfo(String p0);

    void writeDebug(String p0);

    void writePair(String p0, String p1);

    void writeDetail(String p0, String p1, String p2, boolean p3);

    void writeProperty(String p0, String p1);

    void writeTrace(String p0);
}

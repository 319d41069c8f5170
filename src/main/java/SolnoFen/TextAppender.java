/*
 * Declares a target for appending plain text, lines, indexed text, comments and warnings.
 */
package SolnoFen;

public interface TextAppender {

    void appendText(String text);

    void appendLine(String line);

    void appendIndexed(int index, String text);

    void appendComment(String comment);

    void appendWarning(String warning);
}

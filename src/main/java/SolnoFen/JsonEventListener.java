package SolnoFen;

/**
 * Receives what JsonParser reads, in document order. The document is an element named "json".
 * An object member is onKey(name), onStartToken(name), its value, onEndToken(name). A scalar is
 * onLiteral(type, raw text) and setValue(raw text), strings with their quotes and escapes; in an
 * array each scalar is followed by onEndToken(""). An array is onArrayStart() ... onArrayEnd();
 * with FireEventsOnBrackets=True brackets also come as onStartToken("{" or "[") and
 * onEndToken("}" or "]"). JSON has no comments, so onComment is not called.
 */
public interface JsonEventListener
{
    void onStartToken(String token);
    void onEndToken(String token);
    void setValue(String rawText);
    void onComment(String text);
    void onKey(String name);
    void onLiteral(int type, String rawText);
    void onArrayStart();
    void onArrayEnd();
}

package SolnoFen;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A mutable value that is read and written either as text (UTF-8) or as its bytes.
 */
public class TextHolder
{
    private byte[] bytes = new byte[0];

    public String get() { return new String(this.bytes, StandardCharsets.UTF_8); }
    public void set(String text) { this.bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8); }
    public String getText() { return get(); }
    public void setText(String text) { set(text); }
    public String getString() { return get(); }
    public void setString(String text) { set(text); }
    public String getValue() { return get(); }
    public void setValue(String text) { set(text); }

    public byte[] getBytes() { return this.bytes.clone(); }
    public void setBytes(byte[] value) { this.bytes = value == null ? new byte[0] : value.clone(); }

    /** A new holder with a copy of these bytes. */
    public TextHolder copy() { TextHolder copy = new TextHolder(); copy.bytes = this.bytes.clone(); return copy; }

    public void clear() { this.bytes = new byte[0]; }
    public int length() { return this.bytes.length; }

    /** Replaces the Base64 text held with the bytes it encodes. */
    public void decode() { this.bytes = Base64.getMimeDecoder().decode(this.bytes); }

    public void trim() { set(get().trim()); }
    public boolean startsWith(String prefix) { return get().startsWith(prefix); }
    public int indexOf(String part) { return get().indexOf(part); }
}

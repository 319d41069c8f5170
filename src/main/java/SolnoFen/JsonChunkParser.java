/*
 * Turns a stream of JSON arrays of scalar values, delivered in arbitrary chunks, into rows. Each
 * completed array reaches the listener as a list of strings, with an unquoted null mapped to null.
 * feed drives a character-by-character state machine whose state, value buffer and escape digits
 * persist between calls, so a value or escape split across two chunks resumes where it stopped. A
 * comma between arrays leads on to the next array; other text ends parsing.
 */
package SolnoFen;

import java.util.Vector;

/**
 * Represents a JSON parser that can parse character data received in chunks and
 * assembles it.
 */
class JsonChunkParser {

	private int state = STATE_INITIAL;

	private ChunkListener handler;

	/**
	 * Holds the row being assembled. The same Vector instance is given to onRow and then cleared,
	 * so a listener that keeps a row must copy it first.
	 */
	private Vector values = new Vector();

	// Buffer for the current value being parsed
	private StringBuilder buffer = new StringBuilder();

	// Buffer for unicode escape sequences
	private char[] hexDigits = new char[8];
	private int hexCount = 0;

	// Whether the current value has double-quotes around it
	private boolean quoted = false;

	public JsonChunkParser(ChunkListener handler) {
		this.handler = handler;
	}

	/**
	 * Parses the next chunk of text, forwarding its values from all completed
	 * lists to the listener.
	 */
	public void feed(char[] chunkText, int offset, int maxSize) throws CoreException {
		// Process characters one at a time
		parse(chunkText, offset, maxSize);
	}

	private void parse(char[] chunkText, int offset, int maxSize) throws CoreException {
		// maxSize acts as an exclusive end index, not a count from offset, so offset 10 with
		// maxSize 20 reads ten characters.
		for (int i = offset; i < maxSize; ++i) {
			char ch = chunkText[i];
			switch (state) {
			case STATE_DONE:
				return;
			case STATE_INITIAL:
				if (ch == '[') {
					state = STATE_ARRAY_OPEN;
				}
				break;
			case STATE_ARRAY_OPEN:
				// A ']' with an empty buffer still adds a value, so "[]" yields a row holding one
				// empty string.
				if (ch == ']') {
					addValue();
					handler.onRow(values);
					values.clear();
					state = STATE_AFTER_ARRAY;
					break;
				}
				if (ch == ',') {
					addValue();
					break;
				}
				if (ch == '"') {
					quoted = true;
					state = STATE_IN_STRING;
					break;
				}
				if (!Character.isWhitespace(ch)) {
					quoted = false;
					buffer.append(ch);
					state = STATE_UNQUOTED;
				}
				break;
			case STATE_AFTER_ARRAY:
				if (ch == ',') {
					state = STATE_INITIAL;
					break;
				}
				// Only spaces and tabs are skipped between arrays; a newline or any other
				// character ends parsing for good.
				if (ch != ' ' && ch != '\t') {
					state = STATE_DONE;
				}
				break;
			case STATE_IN_STRING:
				if (ch == '"') {
					state = STATE_AFTER_STRING;
					break;
				}
				if (ch == '\\') {
					state = STATE_ESCAPE;
					break;
				}
				buffer.append(ch);
				break;
			case STATE_AFTER_STRING:
				if (ch == ',') {
					addValue();
					state = STATE_ARRAY_OPEN;
					break;
				}
				if (ch == ']') {
					addValue();
					handler.onRow(values);
					values.clear();
					state = STATE_AFTER_ARRAY;
				}
				break;
			case STATE_ESCAPE:
				if (ch == '"') {
					buffer.append("\"");
				} else if (ch == '\\') {
					buffer.append("\\");
				} else if (ch == '/') {
					buffer.append("/");
				} else if (ch == 'b') {
					buffer.append("\b");
				} else if (ch == 'f') {
					buffer.append("\f");
				} else if (ch == 'n') {
					buffer.append("\n");
				} else if (ch == 'r') {
					buffer.append("\r");
				} else if (ch == 't') {
					buffer.append("\t");
				} else if (ch == 'u') {
					state = STATE_UNICODE;
					hexCount = 0;
					break;
				} else {
					// An unrecognised escape keeps the character itself, so \q becomes q.
					buffer.append(ch);
				}
				state = STATE_IN_STRING;
				break;
			case STATE_UNQUOTED:
				if (ch == ',') {
					addValue();
					state = STATE_ARRAY_OPEN;
					break;
				}
				if (ch == ']') {
					addValue();
					handler.onRow(values);
					values.clear();
					state = STATE_AFTER_ARRAY;
					break;
				}
				// Whitespace inside an unquoted value is dropped, so 1 2 is read as 12.
				if (!Character.isWhitespace(ch)) {
					buffer.append(ch);
				}
				break;
			case STATE_UNICODE:
				if (!isHexDigit(ch)) {
					throw new CoreException("ChunkDataParser", "Invalid unicode escape sequence found.");
				}
				hexDigits[hexCount++] = ch;
				// After exactly four hex digits the code unit is decoded, for example 0041 gives
				// A, and string parsing resumes.
				if (hexCount == 4) {
					appendUnicodeChar();
				}
				break;
			}
		}
	}

	private boolean isHexDigit(char ch) {
		return Character.isDigit(ch) || ch >= 'a' && ch <= 'f' || ch >= 'A' && ch <= 'F';
	}

	private void appendUnicodeChar() {
		String s = new String(hexDigits, 0, hexCount);
		char ch = (char) Integer.parseInt(s, 16);
		buffer.append(ch);
		state = STATE_IN_STRING;
	}

	private void addValue() {
		// Only an unquoted value of exactly the four characters null becomes a Java null; a quoted
		// "null" stays the text null.
		if (isNullLiteral(buffer, quoted)) {
			values.add(null);
		} else {
			String value = buffer.toString();
			values.add(value);
		}
		buffer.setLength(0);
	}

	private boolean isNullLiteral(StringBuilder buffer, boolean quoted) {
		if (quoted || buffer.length() != 4) {
			return false;
		}
		char c1 = buffer.charAt(0);
		char c2 = buffer.charAt(1);
		char c3 = buffer.charAt(2);
		char c4 = buffer.charAt(3);
		return c1 == 'n' && c2 == 'u' && c3 == 'l' && c4 == 'l';
	}

	public static String stripQuotes(String v) {
		// Removes one pair of surrounding double quotes, so a value written with quotes around ab
		// becomes ab; other text is returned unchanged.
		if (v.length() > 0 && v.charAt(0) == '"' && v.charAt(v.length() - 1) == '"') {
			return v.substring(1, v.length() - 1);
		}
		return v;
	}

	private static final int STATE_INITIAL = 0;
	private static final int STATE_ARRAY_OPEN = 1;
	private static final int STATE_AFTER_ARRAY = 2;
	private static final int STATE_IN_STRING = 3;
	private static final int STATE_AFTER_STRING = 4;
	private static final int STATE_ESCAPE = 5;
	private static final int STATE_UNQUOTED = 6;
	private static final int STATE_UNICODE = 8;
	private static final int STATE_DONE = -1;
}

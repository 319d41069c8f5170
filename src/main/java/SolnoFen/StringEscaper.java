package SolnoFen;

class StringEscaper {
    
    /**
     * Prefixes each character found by the scanner with a backslash.
     */
    public static String escape(String value)
    {
        // Null, empty, or a value with no match is returned unchanged. The buffer is allocated
        // only on the first match.
        if (value != null && value.length() != 0) {
        
            EscapeScanner pat = new EscapeScanner(value, EscapeScanner.ESCAPABLE);
        
            int pos = 0, lastPos = 0;
            StringBuilder buf = null;

            while ((pos = pat.next(lastPos, false)) > -1) {
                if (buf == null) {
                    // Double-length to factor the addition of additional chars.
                    buf = new StringBuilder(2 * value.length());
                }

                buf.append(value, lastPos, pos);
                buf.append('\\').append(pat.current());

                // Skips just the one character that was escaped.
                lastPos = pos+1;
            }

            if (buf != null) {
                buf.append(value, lastPos, value.length());
                value = buf.toString();
            }
        }
          
        return value;
    }
    
    /**
     * Replaces each two-character escape sequence found by the scanner with
     * its character.
     */
    public static String unescape(String value)
    {
        if (value != null && value.length() != 0) {
            
            EscapeScanner pat = new EscapeScanner(value, EscapeScanner.ESCAPED);
            
			int pos = 0, lastPos = 0;
			StringBuilder buf = null;

			// Each escape sequence is two characters long. The match is replaced by the single
			// character it stands for, and scanning resumes after both characters.
			while ((pos = pat.next(lastPos, true)) > -1) {
				if (buf == null) {
					// Double-length to factor the addition of additional chars.
					buf = new StringBuilder(2 * value.length());
				}

				buf.append(value, lastPos, pos);
				buf.append(pat.current());

				lastPos = pos+2;
			}

			if (buf != null) {
				buf.append(value, lastPos, value.length());
				value = buf.toString();
			}
		}
		
		return value;
    }
}

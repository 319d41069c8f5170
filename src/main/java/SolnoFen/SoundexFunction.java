package SolnoFen;

import java.sql.Types;
import org.apache.commons.codec.language.Soundex;

/** SOUNDEX(s): the four-character Soundex code of s (letter and three digits). */
public class SoundexFunction extends TextFunction
{
    public SoundexFunction() {
        super("SOUNDEX", Types.VARCHAR, s -> Soundex.US_ENGLISH.encode(s));
    }
}

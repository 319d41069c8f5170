/*
 * Registers UPPER as a text function using String.toUpperCase, which follows the JVM default
 * locale.
 */
package SolnoFen;

import java.sql.Types;

/** UPPER(s): s in capitals. */
public class UpperFunction extends TextFunction
{
    public UpperFunction() {
        super("UPPER", Types.VARCHAR, s -> s.toUpperCase());
    }
}

package SolnoFen;

/**
 * The converter for a change of a column's type. A ResultSource reads its values as any
 * java.sql.Types type asked for (getValue(index, type)), so every change is read natively.
 */
public class ConverterUtils
{
    /** Reads the value from the source as the new type instead of converting it here. */
    public static final Converter NATIVE = (value, options) -> value;

    public static Converter find(int fromType, int toType) {
        return NATIVE;
    }
}

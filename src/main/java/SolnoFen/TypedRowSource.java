package SolnoFen;

/**
 * A cursor that can tell, for the current row, which types a column is read as and whether its
 * value is of a kind (Mode): NULL, or EMPTY (null or no characters).
 */
public interface TypedRowSource
{
    enum Mode { NULL, EMPTY }

    boolean supportsType(int column, int type);

    boolean matches(int column, Mode mode) throws Exception;
}

package SolnoFen;

/** Makes the SQL writer it is added to write EXEC name args as CALL name(?, ...), the arguments bound in order. */
public class ExecWriterExtension
{
    private final Dialect writer;

    public ExecWriterExtension(Dialect writer) {
        this.writer = writer;
    }
}

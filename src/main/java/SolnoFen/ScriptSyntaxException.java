package SolnoFen;

/** A script expression that cannot be read; the position (from 1) is where reading stopped. */
public class ScriptSyntaxException extends Exception
{
    private final int position;

    public ScriptSyntaxException(String message, int position) {
        super(message);
        this.position = position;
    }

    public int getPosition() { return position; }
}

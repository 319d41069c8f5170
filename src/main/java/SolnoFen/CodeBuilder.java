package SolnoFen;

/**
 * A code builder, known by the name it shows.
 */
abstract class CodeBuilder
{
    public abstract String getName();
}

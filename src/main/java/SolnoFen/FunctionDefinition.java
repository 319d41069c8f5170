package SolnoFen;

/**
 * A function the engine can call by name.
 */
public interface FunctionDefinition
{
    String getName();
}

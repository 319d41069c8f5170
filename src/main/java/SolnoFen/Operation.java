package SolnoFen;

/**
 * An operation the command framework runs: CommandExecutor hands it the request that carries its
 * connection properties and parameters and receives the rows it produces.
 */
public interface Operation
{
    String getDescription();

    void execute(CommandRequest request) throws CoreException;
}

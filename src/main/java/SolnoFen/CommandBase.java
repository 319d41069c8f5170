package SolnoFen;

/**
 * A command of the engine: the connection's properties and the engine connection it runs on.
 */
public class CommandBase
{
    protected final Connection connection;
    protected final EngineConnection engine;

    public CommandBase(Connection connection, EngineConnection engine) {
        this.connection = connection;
        this.engine = engine;
    }
}

package SolnoFen;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Represents a command that can be canceled.
 */
public class CancellableCommand extends CommandBase {
  /**
   * The statement currently running; while it is null, cancelStatement does nothing.
   */
  private Statement statement;
  
  /**
   * Initializes the class.
   * 
   * @param conn The connection the cancellable command should use.
   * @param ngConn The database connection.
   */
  public CancellableCommand(Connection conn, EngineConnection ngConn) {
    super(conn, ngConn);
  }
  
    /**
     * Sets the statement currently executing.
     * 
     * @param statement The statement to assign.
     */
  public void setStatement(Statement statement) {
    this.statement = statement;
  }
  
  /**
   * Cancels the statement that is executing.
   * 
   * @throws SQLException
   */
  public void cancelStatement() throws SQLException {
    // Does nothing when no statement has been set.
    if (this.statement != null) {
      this.statement.cancel();
    }
  }
}

package SolnoFen;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A DatabaseDriver over a JDBC driver that is known by its class name only: the class is loaded
 * and made on first use, and connections go through it.
 */
public abstract class JdbcDriverBase implements DatabaseDriver
{
    private Driver driver;

    public abstract String getDriverClassName();

    protected abstract DatabaseDriver createDriver();

    /** A connection from the named JDBC driver; a driver that cannot be loaded or refuses the URL is a DriverException. */
    @Override
    public Connection connect(String url, Properties info) {
        try {
            if (this.driver == null) {
                this.driver = (Driver) Class.forName(getDriverClassName()).getDeclaredConstructor().newInstance();
            }
            Connection connection = this.driver.connect(url, info == null ? new Properties() : info);
            if (connection == null) throw new DriverException(502, "The driver " + getDriverClassName() + " does not accept the URL " + url);
            return connection;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new DriverException(e, 501, "Cannot load the JDBC driver " + getDriverClassName() + ": " + StringUtils.getMessage(e));
        } catch (SQLException e) {
            throw new DriverException(e, e.getErrorCode(), StringUtils.getMessage(e));
        }
    }
}

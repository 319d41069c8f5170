package SolnoFen;

import java.sql.Connection;
import java.util.Properties;

/**
 * A database driver the program opens connections through.
 */
public interface DatabaseDriver
{
    Connection connect(String url, Properties info);
}

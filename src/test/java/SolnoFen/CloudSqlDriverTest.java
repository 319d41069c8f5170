package SolnoFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The Cloud SQL driver wrapper, over the stand-in driver of that class name. */
class CloudSqlDriverTest
{
    @Test
    void connectsThroughTheNamedDriver() throws Exception {
        String url = "jdbc:google:mysql://demo-project:europe-west1:main/shop";
        Properties user = new Properties();
        user.setProperty("user", "root");
        try (Connection c = new CloudSqlDriver().connect(url, user)) {
            c.createStatement().execute("CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(40))");
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO item VALUES (?, ?)")) {
                insert.setInt(1, 1);
                insert.setString(2, "lamp");
                insert.executeUpdate();
            }
        }
        try (Connection c = new CloudSqlDriver().connect(url, user);
             PreparedStatement select = c.prepareStatement("SELECT name FROM item WHERE id = ?")) {
            select.setInt(1, 1);
            ResultSet rs = select.executeQuery();
            rs.next();
            assertEquals("lamp", rs.getString(1));
        }
    }

    @Test
    void refusesAUrlThatIsNotCloudSql() {
        DriverException e = assertThrows(DriverException.class, () -> new CloudSqlDriver().connect("jdbc:mysql://localhost/shop", null));
        assertEquals(502, e.getErrorCode());
    }
}

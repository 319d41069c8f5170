// Stands in for the Google Cloud SQL JDBC driver (com.google.cloud.sql.Driver), which is not on
// Maven Central. It takes the same URLs, jdbc:google:mysql://<instance>/<database>, and hands
// each on to an embedded H2 database of that instance and database (in memory, in MySQL mode,
// kept while the JVM runs).
package com.google.cloud.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver
{
    private static final String PREFIX = "jdbc:google:mysql://";

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        String rest = url.substring(PREFIX.length());
        int query = rest.indexOf('?');
        String name = (query < 0 ? rest : rest.substring(0, query)).replaceAll("[^A-Za-z0-9_]", "_");
        Properties h2 = new Properties();
        h2.setProperty("user", info.getProperty("user", "root"));
        h2.setProperty("password", info.getProperty("password", ""));
        return new org.h2.Driver().connect("jdbc:h2:mem:" + name + ";MODE=MySQL;DB_CLOSE_DELAY=-1", h2);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX) && url.length() > PREFIX.length();
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
    @Override
    public int getMajorVersion() { return 1; }
    @Override
    public int getMinorVersion() { return 0; }
    @Override
    public boolean jdbcCompliant() { return false; }
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}

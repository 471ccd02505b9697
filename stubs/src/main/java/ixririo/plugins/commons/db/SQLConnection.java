// Stand-in for the maker's commons library: one JDBC connection, opened again when it was closed.
package ixririo.plugins.commons.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SQLConnection {

    private final String url, user, password;
    private Connection connection;

    public SQLConnection(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public synchronized Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed())
            connection = DriverManager.getConnection(url, user, password);
        return connection;
    }
}

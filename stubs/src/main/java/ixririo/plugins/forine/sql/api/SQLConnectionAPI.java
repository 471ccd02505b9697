// Stand-in for the SQL connection plugin's API: one MariaDB connection per plugin, set by the
// system properties forine.sql.url, forine.sql.user and forine.sql.password.
package ixririo.plugins.forine.sql.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ixririo.plugins.commons.db.SQLConnection;

public final class SQLConnectionAPI {

    private static final Map<Object, SQLConnection> CONNECTIONS = new ConcurrentHashMap<>();

    private SQLConnectionAPI() {}

    public static SQLConnection getConnection(Object plugin) {
        return CONNECTIONS.computeIfAbsent(plugin, p -> new SQLConnection(
                System.getProperty("forine.sql.url", "jdbc:mariadb://localhost:3306/test"),
                System.getProperty("forine.sql.user", "root"),
                System.getProperty("forine.sql.password", "")));
    }
}

// Stand-in for the maker's SQL library: MariaDB queries built from an entry class's @Table and @Column.
package ixririo.commons.sql;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class SQLBoilerplate {

    private SQLBoilerplate() {}

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields())
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        return fields;
    }

    private static String table(Class<?> type) {
        return "`" + type.getAnnotation(Table.class).value() + "`";
    }

    public static String getCreateTableQuery(Class<?> type) {
        List<Field> fields = columns(type);
        return "CREATE TABLE IF NOT EXISTS " + table(type) + " ("
                + fields.stream().map(f -> "`" + f.getName() + "` " + f.getAnnotation(Column.class).value())
                        .collect(Collectors.joining(", "))
                + ", PRIMARY KEY (" + fields.stream().filter(f -> f.getAnnotation(Column.class).primaryKey())
                        .map(f -> "`" + f.getName() + "`").collect(Collectors.joining(", ")) + "));";
    }

    /** The values are written as literals, each escaped so that it cannot leave its quotes. */
    public static String getInsertOrUpdateQuery(Object entry) {
        List<Field> fields = columns(entry.getClass());
        List<String> values = new ArrayList<>();
        for (Field field : fields)
            try {
                Object value = field.get(entry);
                values.add(value == null ? "NULL" : "'" + value.toString().replace("\\", "\\\\").replace("'", "''") + "'");
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        return "INSERT INTO " + table(entry.getClass()) + " ("
                + fields.stream().map(f -> "`" + f.getName() + "`").collect(Collectors.joining(", "))
                + ") VALUES (" + String.join(", ", values) + ") ON DUPLICATE KEY UPDATE "
                + fields.stream().map(f -> "`" + f.getName() + "`=VALUES(`" + f.getName() + "`)").collect(Collectors.joining(", "))
                + ";";
    }
}

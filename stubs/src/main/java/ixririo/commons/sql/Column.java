// Stand-in for the maker's SQL library: a field stored in a column of this SQL type, named as the field.
package ixririo.commons.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    String value();

    boolean primaryKey() default false;
}

/*
 * Runtime-retained annotation for types that configures their JSON handling: property order,
 * ignored names, type name and key, parse and serialize features, naming strategy and type
 * mappings. Defaults are empty, CamelCase or Void.class.
 */
package app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonType {
    String[] orders() default {};

    String[] ignores() default {};

    String typeName() default "";

    String typeKey() default "";

    Feature[] parseFeatures() default {};

    NamingStrategy naming() default NamingStrategy.CamelCase;

    SerializerFeature[] serialzeFeatures() default {};

    Class<?> mappingTo() default Void.class;

    Class<?>[] seeAlso() default {};
}

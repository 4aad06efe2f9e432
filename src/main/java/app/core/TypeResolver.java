/*
 * Resolves a named type variable to a concrete Type for an owner.
 */
package app.core;

import java.lang.reflect.Type;

public interface TypeResolver extends Option {
    Type resolveType(Object owner, String typeVariable);
}

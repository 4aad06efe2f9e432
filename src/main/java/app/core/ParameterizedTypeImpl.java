/*
 * Value object holding the three parts of a parameterized type, such as raw type List and argument
 * String for List<String>. equals and hashCode compare the argument arrays element by element, and
 * the owner and raw types with null checks. Two instances built from equal parts are therefore
 * equal and hash alike.
 */
package app.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

public class ParameterizedTypeImpl implements ParameterizedType {
    private final Type[] actualTypeArguments;
    private final Type   ownerType;
    private final Type   rawType;

    public ParameterizedTypeImpl(Type[] actualTypeArguments, Type ownerType, Type rawType){
        this.actualTypeArguments = actualTypeArguments;
        this.ownerType = ownerType;
        this.rawType = rawType;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only another ParameterizedTypeImpl can be equal. A ParameterizedType from another
        // implementation with the same parts is not.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ParameterizedTypeImpl that = (ParameterizedTypeImpl) o;

        if (!Arrays.equals(actualTypeArguments, that.actualTypeArguments)) {
            return false;
        }
        if (ownerType != null ? (!ownerType.equals(that.ownerType)) : that.ownerType != null) {
            return false;
        }
        if (rawType != null ? (!rawType.equals(that.rawType)) : that.rawType != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result = (actualTypeArguments != null) ? Arrays.hashCode(actualTypeArguments) : 0;
        result = 31 * result + ((ownerType != null) ? ownerType.hashCode() : 0);
        result = 31 * result + ((rawType != null) ? rawType.hashCode() : 0);
        return result;
    }

    /**
     * Returns the stored array itself, so writing into it changes this object's equality and hash.
     */
    public Type[] getActualTypeArguments() {
        return actualTypeArguments;
    }

    public Type getOwnerType() {
        return ownerType;
    }

    public Type getRawType() {
        return rawType;
    }
}
